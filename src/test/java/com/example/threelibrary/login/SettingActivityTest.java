/*
 * Tests the account flows reached from Settings and from the forgotten-password screen, each
 * starting from a fresh number from newPhone. Each change is checked on both sides: the cached
 * user and the server's account record, looked up by uuid or phone. Steps guarded by SMS fetch
 * their code through smsCode.
 */
package com.example.threelibrary.login;

import static org.junit.Assert.*;

import android.view.View;

import com.belsatra.futuremail.R;
import com.belsatra.futuremail.user.UserActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Forgotten password; the account settings: phone, WeChat and QQ bindings, deleting the account, logging out. */
public class SettingActivityTest extends AccountTest {
    private SettingActivity settings(UserActivity mine) throws Exception {
        tap(mine, R.id.mine_app_setting);
        return startNext(mine, SettingActivity.class).get();
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private boolean shown(SettingActivity s, int id) {
        return s.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void resetAForgottenPasswordWithAnSmsCode() throws Exception {
        String tel = newPhone();
        call("/userinfo?tel=" + tel + "&password=" + PASSWORD);
        LoginActivity login = LoginTest.phoneLogin(openMine().get());
        login.forget(null);
        var forget = startNext(login, FogetpasswordActivity.class).get();
        type(forget, R.id.code, smsCode(forget, tel));
        type(forget, R.id.password, "newpass9");
        tap(forget, R.id.submit);
        // Submitting is expected to lead back to LoginActivity.
        startNext(forget, LoginActivity.class);
        // The server's login reply carries typeCode 1 when the new password is used.
        assertTrue(call("/tellogin?tel=" + tel + "&password=newpass9").contains("\"typeCode\":1"));
    }

    @Test
    public void changeTheBoundPhone() throws Exception {
        String uuid = signedIn(newPhone()).getUuid();
        SettingActivity settings = settings(openMine().get());
        tap(settings, R.id.tel_wrap);
        var bind = startNext(settings, BindTelActivity.class).get();
        // A second fresh number, so the new phone differs from the signed-in one.
        String tel = newPhone();
        type(bind, R.id.code, smsCode(bind, tel));
        tap(bind, R.id.registerpost);
        waitFor("the new phone", () -> tel.equals(cachedUser().getTel()) && bind.isFinishing());
        assertEquals(tel, account("uuid", uuid).get("tel"));
        // Settings stays open underneath and must show the new number once the bind screen
        // finishes.
        waitFor("the settings row", () -> tel.equals(text(settings, R.id.tel_content)));
    }

    @Test
    public void deleteTheAccountThenLoggedOut() throws Exception {
        String tel = newPhone();
        String uuid = signedIn(tel).getUuid();
        SettingActivity settings = settings(openMine().get());
        tap(settings, R.id.cancellation);
        var cancel = startNext(settings, CancelActivity.class).get();
        // The deletion code goes to the account's own phone.
        type(cancel, R.id.code, smsCode(cancel, tel));
        tap(cancel, R.id.registerpost);
        waitFor("the deletion", () -> account("uuid", uuid) == null && cachedUser() == null && settings.isFinishing());
    }

    @Test
    public void logOut() throws Exception {
        signedIn(newPhone());
        ActivityController<UserActivity> mine = openMine();
        SettingActivity settings = settings(mine.get());
        tap(settings, R.id.login_out);
        // Checked without waiting, because logging out clears the cached user at once.
        assertNull(cachedUser());
        // Mine is paused and resumed so that it shows the logged-out state.
        mine.pause().resume();
        assertEquals(View.VISIBLE, mine.get().findViewById(R.id.unlogin).getVisibility());
    }

    @Test
    public void bindThenUnbindWeChatAndQq() throws Exception {
        String uuid = signedIn(newPhone()).getUuid();
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        // The answers carry the uuid, so the bound ids belong to this test's account only.
        UMShareAPI.answerSignIn(SHARE_MEDIA.WEIXIN, Map.of("openid", "wx-" + uuid, "city", "杭州"));
        UMShareAPI.answerSignIn(SHARE_MEDIA.QQ, Map.of("uid", "qq-" + uuid));
        SettingActivity settings = settings(openMine().get());
        tap(settings, R.id.no_weixin);
        waitFor("WeChat bound", () -> shown(settings, R.id.weixin_wrap));
        tap(settings, R.id.no_qq);
        waitFor("QQ bound", () -> shown(settings, R.id.qq_wrap));
        // WeChat's city is stored as we_city and the QQ uid as unionID.
        assertEquals("杭州 qq-" + uuid, account("uuid", uuid).get("we_city") + " " + account("uuid", uuid).get("unionID"));
        tap(settings, R.id.weixin_wrap);
        // Unbinding WeChat brings back its bind button and clears openid on the server.
        waitFor("WeChat unbound", () -> shown(settings, R.id.no_weixin) && account("uuid", uuid).get("openid") == null);
        tap(settings, R.id.qq_wrap);
        // With WeChat unbound, QQ is the last binding left, so the attempt to unbind it is refused
        // with a toast.
        waitFor("the refusal", () -> "微信和QQ必须绑定一个哦".equals(ShadowToast.getTextOfLatestToast()));
    }
}
