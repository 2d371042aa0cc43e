/*
 * Drives phone registration, phone login and WeChat or QQ login from the Mine tab, checking both
 * the cached user and the server's account records. phoneLogin reaches LoginActivity through the
 * login chooser and is also used by SettingActivityTest.
 */
package com.example.threelibrary.login;

import static org.junit.Assert.*;

import com.belsatra.futuremail.R;
import com.belsatra.futuremail.user.UserActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;

import java.util.Map;

/** Registering (the SMS code rule), logging in with phone and password, with WeChat or QQ. */
public class LoginTest extends AccountTest {
    static LoginActivity phoneLogin(UserActivity mine) throws Exception {
        tap(mine, R.id.unlogin);
        var choose = startNext(mine, ChooseLoginActivity.class).get();
        tap(choose, R.id.login_tel);
        return startNext(choose, LoginActivity.class).get();
    }

    @Test
    public void registerWithTheSmsCodeThenSetTheNickname() throws Exception {
        String tel = newPhone();
        LoginActivity login = phoneLogin(openMine().get());
        // The register handler takes a view and is called here with null.
        login.register(null);
        var reg = startNext(login, RegisterActivity.class).get();
        agree(reg);
        String code = smsCode(reg, tel);
        // Whatever code was issued, a different six-digit code is typed: 111111 if the code is
        // 000000, otherwise 000000.
        type(reg, R.id.code, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.password, "pw2024");
        type(reg, R.id.yaoqingcode, "INV7");
        tap(reg, R.id.registerpost);
        waitFor("the refusal", () -> "验证码不正确".equals(dialogMessage()));
        // A refused code must not create the account.
        assertNull(account("tel", tel));
        type(reg, R.id.code, code);
        tap(reg, R.id.registerpost);
        waitFor("the nickname dialog", () -> reg.findViewById(R.id.characterEditText) != null);
        type(reg, R.id.characterEditText, "小明");
        tap(reg, R.id.dialog_sure);
        waitFor("the nickname", () -> "小明".equals(cachedUser().getNickname()) && reg.isFinishing());
        Map<String, Object> acc = account("tel", tel);
        assertEquals("pw2024 INV7 小明", acc.get("password") + " " + acc.get("yaoqingcode") + " " + acc.get("nickname"));
    }

    @Test
    public void aWrongPasswordIsRefusedThenTheRightOneLogsIn() throws Exception {
        String tel = newPhone();
        // Creates the account on the server only, so nothing is cached yet.
        call("/userinfo?tel=" + tel + "&password=" + PASSWORD);
        var mine = openMine();
        LoginActivity login = phoneLogin(mine.get());
        type(login, R.id.tel, tel);
        type(login, R.id.password, "wrong");
        agree(login);
        tap(login, R.id.submit);
        waitFor("the refusal", () -> "密码错误".equals(dialogMessage()));
        assertNull(cachedUser());
        type(login, R.id.password, PASSWORD);
        tap(login, R.id.submit);
        waitFor("login", () -> cachedUser() != null && login.isFinishing());
        // Mine is paused and resumed so that its resume path runs with the user now cached.
        mine.pause().resume();
        // The default nickname is 用户 plus the last four digits of the number; for example,
        // 13956789012 gives 用户9012.
        waitFor("the nickname", () -> ("用户" + tel.substring(7)).equals(text(mine.get(), R.id.nickname)));
    }

    @Test
    public void logInWithWeChatOrQq() throws Exception {
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        UMShareAPI.answerSignIn(SHARE_MEDIA.WEIXIN, Map.of("openid", "wx-1", "name", "微信用户", "gender", "女"));
        UMShareAPI.answerSignIn(SHARE_MEDIA.QQ, Map.of("uid", "qq-1", "name", "QQ用户", "gender", "男"));
        // Each pass opens a fresh Mine and signs in with one platform's answer. It clears the
        // cache at the end so the next pass starts logged out.
        for (int id : new int[]{R.id.login_weixin, R.id.login_qq}) {
            UserActivity mine = openMine().get();
            tap(mine, R.id.unlogin);
            var choose = startNext(mine, ChooseLoginActivity.class).get();
            agree(choose);
            tap(choose, id);
            String nickname = id == R.id.login_weixin ? "微信用户" : "QQ用户";
            waitFor("sign-in", () -> cachedUser() != null && nickname.equals(cachedUser().getNickname()));
            com.example.threelibrary.util.CacheStore.putObject(mine, "userinfo", null);
        }
        // The WeChat answer's gender 女 is stored as 1 and QQ's 男 as 2, and the QQ uid is stored
        // under unionID.
        assertEquals(1, account("openid", "wx-1").get("sex"));
        assertEquals(2, account("unionID", "qq-1").get("sex"));
    }
}
