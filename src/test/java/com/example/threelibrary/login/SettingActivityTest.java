package com.example.threelibrary.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belsatra.futuremail.R;
import com.belsatra.futuremail.user.UserActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Forgotten password, the account settings: phone, WeChat and QQ bindings, deleting the account, logging out. */
public class SettingActivityTest extends AccountTest {
    private Map<String, Object> account(String uuid) {
        return server.records("account").stream().filter(a -> uuid.equals(a.get("uuid"))).findFirst().orElse(null);
    }

    private SettingActivity openSettings(ActivityController<UserActivity> mine) throws Exception {
        mine.get().findViewById(R.id.mine_app_setting).performClick();
        return startNext(mine.get(), SettingActivity.class).get();
    }

    @Test
    public void resetAForgottenPasswordWithAnSmsCode() throws Exception {
        String tel = newPhone();
        call("/userinfo?tel=" + tel + "&password=" + PASSWORD);
        UserActivity mine = openMine().get();
        mine.findViewById(R.id.unlogin).performClick();
        ChooseLoginActivity choose = startNext(mine, ChooseLoginActivity.class).get();
        choose.findViewById(R.id.login_tel).performClick();
        LoginActivity login = startNext(choose, LoginActivity.class).get();
        login.forget(null);
        FogetpasswordActivity forget = startNext(login, FogetpasswordActivity.class).get();
        type(forget, R.id.code, smsCode(forget, tel));
        type(forget, R.id.password, "newpass9");
        forget.findViewById(R.id.submit).performClick();
        startNext(forget, LoginActivity.class);
        assertTrue(call("/tellogin?tel=" + tel + "&password=newpass9").contains("\"typeCode\":1"));
        assertTrue(call("/tellogin?tel=" + tel + "&password=" + PASSWORD).contains("密码错误"));
    }

    @Test
    public void changeTheBoundPhone() throws Exception {
        String uuid = signedIn(newPhone()).getUuid();
        SettingActivity settings = openSettings(openMine());
        settings.findViewById(R.id.tel_wrap).performClick();
        BindTelActivity bind = startNext(settings, BindTelActivity.class).get();
        String tel = newPhone();
        type(bind, R.id.code, smsCode(bind, tel));
        bind.findViewById(R.id.registerpost).performClick();
        waitFor("the new phone", () -> tel.equals(cachedUser().getTel()) && bind.isFinishing());
        assertEquals(tel, account(uuid).get("tel"));
        waitFor("the settings row", () -> tel.equals(text(settings, R.id.tel_content)));
    }

    @Test
    public void deleteTheAccountThenLoggedOut() throws Exception {
        String tel = newPhone();
        String uuid = signedIn(tel).getUuid();
        SettingActivity settings = openSettings(openMine());
        settings.findViewById(R.id.cancellation).performClick();
        CancelActivity cancel = startNext(settings, CancelActivity.class).get();
        type(cancel, R.id.code, smsCode(cancel, tel));
        cancel.findViewById(R.id.registerpost).performClick();
        waitFor("the deletion", () -> account(uuid) == null && cachedUser() == null);
        waitFor("the settings to close", settings::isFinishing);
    }

    @Test
    public void logOut() throws Exception {
        signedIn(newPhone());
        ActivityController<UserActivity> mine = openMine();
        assertEquals(View.VISIBLE, mine.get().findViewById(R.id.login_ed).getVisibility());
        SettingActivity settings = openSettings(mine);
        settings.findViewById(R.id.login_out).performClick();
        assertTrue(settings.isFinishing());
        assertNull(cachedUser());
        mine.pause().resume();
        assertEquals(View.VISIBLE, mine.get().findViewById(R.id.unlogin).getVisibility());
        waitFor("the toast", () -> "已退出".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bindThenUnbindWeChatAndQq() throws Exception {
        String uuid = signedIn(newPhone()).getUuid();
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        UMShareAPI.answerSignIn(SHARE_MEDIA.WEIXIN, Map.of("openid", "wx-" + uuid, "name", "微信", "city", "杭州"));
        UMShareAPI.answerSignIn(SHARE_MEDIA.QQ, Map.of("uid", "qq-" + uuid, "name", "QQ"));
        SettingActivity settings = openSettings(openMine());
        settings.findViewById(R.id.no_weixin).performClick();
        waitFor("WeChat bound", () -> settings.findViewById(R.id.weixin_wrap).getVisibility() == View.VISIBLE);
        settings.findViewById(R.id.no_qq).performClick();
        waitFor("QQ bound", () -> settings.findViewById(R.id.qq_wrap).getVisibility() == View.VISIBLE);
        assertEquals("杭州", account(uuid).get("we_city"));
        assertEquals("qq-" + uuid, account(uuid).get("unionID"));
        settings.findViewById(R.id.weixin_wrap).performClick();
        waitFor("WeChat unbound", () -> settings.findViewById(R.id.no_weixin).getVisibility() == View.VISIBLE);
        assertNull(account(uuid).get("openid"));
        settings.findViewById(R.id.qq_wrap).performClick();
        waitFor("the refusal", () -> "微信和QQ必须绑定一个哦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("qq-" + uuid, account(uuid).get("unionID"));
        UMShareAPI.answerSignIn(SHARE_MEDIA.WEIXIN, null);
        UMShareAPI.answerSignIn(SHARE_MEDIA.QQ, null);
    }
}
