package com.example.threelibrary.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.belsatra.futuremail.R;
import com.belsatra.futuremail.user.UserActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Registering, logging in with phone and password, with WeChat or QQ; the SMS code rule. */
public class LoginTest extends AccountTest {
    private LoginActivity phoneLogin(UserActivity mine) throws Exception {
        mine.findViewById(R.id.unlogin).performClick();
        ChooseLoginActivity choose = startNext(mine, ChooseLoginActivity.class).get();
        choose.findViewById(R.id.login_tel).performClick();
        return startNext(choose, LoginActivity.class).get();
    }

    private RegisterActivity register(String tel) throws Exception {
        LoginActivity login = phoneLogin(openMine().get());
        login.register(null);
        RegisterActivity reg = startNext(login, RegisterActivity.class).get();
        ((CheckBox) reg.findViewById(R.id.checkBox)).setChecked(true);
        return reg;
    }

    @Test
    public void registerWithSmsCodeAndInviteCodeThenSetTheNickname() throws Exception {
        String tel = newPhone();
        RegisterActivity reg = register(tel);
        type(reg, R.id.code, smsCode(reg, tel));
        type(reg, R.id.password, "pw2024");
        type(reg, R.id.yaoqingcode, "INV7");
        reg.findViewById(R.id.registerpost).performClick();
        waitFor("the nickname dialog", () -> reg.findViewById(R.id.characterEditText) != null);
        type(reg, R.id.characterEditText, "小明");
        reg.findViewById(R.id.dialog_sure).performClick();
        waitFor("the nickname", () -> "小明".equals(cachedUser().getNickname()));
        Map<String, Object> acc = server.records("account").stream().filter(a -> tel.equals(a.get("tel"))).findFirst().get();
        assertEquals("pw2024", acc.get("password"));
        assertEquals("INV7", acc.get("yaoqingcode"));
        assertEquals("小明", acc.get("nickname"));
        assertTrue(reg.isFinishing());
    }

    @Test
    public void onlyTheCodeSentToThePhoneIsAccepted() throws Exception {
        String tel = newPhone();
        RegisterActivity reg = register(tel);
        String code = smsCode(reg, tel);
        type(reg, R.id.code, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.password, PASSWORD);
        reg.findViewById(R.id.registerpost).performClick();
        waitFor("the refusal", () -> "验证码不正确".equals(dialogMessage()));
        assertTrue(server.records("account").stream().noneMatch(a -> tel.equals(a.get("tel"))));
        type(reg, R.id.code, code);
        reg.findViewById(R.id.registerpost).performClick();
        waitFor("the account", () -> server.records("account").stream().anyMatch(a -> tel.equals(a.get("tel"))));
    }

    @Test
    public void logInWithPhoneAndPasswordShowsTheNicknameOnMine() throws Exception {
        String tel = newPhone();
        call("/userinfo?tel=" + tel + "&password=" + PASSWORD);
        ActivityController<UserActivity> mine = openMine();
        LoginActivity login = phoneLogin(mine.get());
        type(login, R.id.tel, tel);
        type(login, R.id.password, PASSWORD);
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.submit).performClick();
        waitFor("login", () -> cachedUser() != null && login.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        mine.pause().resume();
        String nickname = "用户" + tel.substring(7);
        waitFor("the nickname", () -> nickname.equals(text(mine.get(), R.id.nickname)));
    }

    @Test
    public void aWrongPasswordIsRefusedOnTheScreen() throws Exception {
        String tel = newPhone();
        call("/userinfo?tel=" + tel + "&password=" + PASSWORD);
        LoginActivity login = phoneLogin(openMine().get());
        type(login, R.id.tel, tel);
        type(login, R.id.password, "wrong");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.submit).performClick();
        waitFor("the refusal", () -> "密码错误".equals(dialogMessage()));
        assertNull(cachedUser());
    }

    @Test
    public void logInWithWeChatOrQq() throws Exception {
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        UMShareAPI.answerSignIn(SHARE_MEDIA.WEIXIN, Map.of("openid", "wx-open-1", "name", "微信用户", "gender", "女"));
        UMShareAPI.answerSignIn(SHARE_MEDIA.QQ, Map.of("uid", "qq-uid-1", "name", "QQ用户", "gender", "男"));
        for (int id : new int[]{R.id.login_weixin, R.id.login_qq}) {
            UserActivity mine = openMine().get();
            mine.findViewById(R.id.unlogin).performClick();
            ChooseLoginActivity choose = startNext(mine, ChooseLoginActivity.class).get();
            ((CheckBox) choose.findViewById(R.id.checkBox)).setChecked(true);
            choose.findViewById(id).performClick();
            String nickname = id == R.id.login_weixin ? "微信用户" : "QQ用户";
            waitFor("sign-in", () -> cachedUser() != null && nickname.equals(cachedUser().getNickname()));
            org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("cache_values", 0).edit().clear().commit();
        }
        assertTrue(server.records("account").stream().anyMatch(a -> "wx-open-1".equals(a.get("openid")) && "1".equals(String.valueOf(a.get("sex")))));
        assertTrue(server.records("account").stream().anyMatch(a -> "qq-uid-1".equals(a.get("unionID")) && "2".equals(String.valueOf(a.get("sex")))));
        UMShareAPI.answerSignIn(SHARE_MEDIA.WEIXIN, null);
        UMShareAPI.answerSignIn(SHARE_MEDIA.QQ, null);
    }
}
