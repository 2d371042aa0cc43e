/*
 * Static helpers for the account tests. Accounts are made on the test server and signed in by
 * caching the parsed UserInfo under "userinfo", which cachedUser reads back, so null there means
 * logged out. Screens are reached from home to Mine and driven by view id. SMS codes are read from
 * the SMS SDK once it has issued them.
 */
package com.example.threelibrary.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageInfo;
import android.widget.*;

import com.belsatra.futuremail.*;
import com.belsatra.futuremail.user.UserActivity;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.*;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.Map;

/** Helpers of the account tests: accounts on the server, the Mine tab from home, taps, SMS codes. */
public abstract class AccountTest extends AppTest {
    protected static final String PASSWORD = "secret1";
    private static int phones;

    /** Statics outlive a test: its screens stay on the EventBus, FileProvider keeps its files folder. */
    @After
    public void reset() throws Exception {
        // The sign-in and pay answers are static, so they are reset after each test; otherwise
        // answers set by one test would carry into the next.
        UMShareAPI.answerSignIn(SHARE_MEDIA.WEIXIN, null);
        UMShareAPI.answerSignIn(SHARE_MEDIA.QQ, null);
        WXAPIFactory.answerPay(-2);
    }

    protected static Map<String, Object> account(String key, Object value) {
        // Returns the first account record whose field key equals value, or null if none matches.
        // value must not be null, because equals is called on it.
        return server.records("account").stream().filter(a -> value.equals(a.get(key))).findFirst().orElse(null);
    }

    protected static String newPhone() {
        // Builds 139 plus eight zero-padded digits from the microsecond clock plus a counter, and
        // the counter keeps two calls in the same microsecond apart. For example, 123456789012 µs
        // with phones at 0 gives 13956789012.
        return String.format("139%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
    }

    /** Registers the phone on the server, signs in as LoginActivity does. */
    protected static UserInfo signedIn(String tel) throws Exception {
        call("/userinfo?tel=" + tel + "&password=" + PASSWORD);
        UserInfo user = JsonParser.parseResult(call("/tellogin?tel=" + tel + "&password=" + PASSWORD), UserInfo.class).getData();
        CacheStore.putObject(RuntimeEnvironment.getApplication(), "userinfo", user);
        return user;
    }

    protected static UserInfo cachedUser() {
        return CacheStore.getObject(RuntimeEnvironment.getApplication(), "userinfo", UserInfo.class);
    }

    /** The Mine tab as a person reaches it: home, then "user". */
    protected static ActivityController<UserActivity> openMine() throws Exception {
        consent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.user).performClick();
        // The returned controller lets tests pause and resume Mine after a sign-in or logout.
        return startNext(home, UserActivity.class);
    }

    protected static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void agree(Activity screen) {
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
    }

    protected static String smsCode(Activity screen, String tel) throws Exception {
        type(screen, R.id.tel, tel);
        tap(screen, R.id.btn_djs);
        // The code is polled from the SMS SDK, keyed by country code 86 and the number, then read
        // again once it is present.
        waitFor("the SMS code", () -> cn.smssdk.SMSSDK.issuedCode("86", tel) != null);
        return cn.smssdk.SMSSDK.issuedCode("86", tel);
    }

    protected static String dialogMessage() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives the message of the latest android.app.AlertDialog, or null when none has been
        // shown.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Clicks the positive button of the latest dialog; the cast fails unless that dialog is an
     * androidx AlertDialog.
     */
    protected static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** (Routes start screens from the app.) */
    protected static Intent started(Activity screen) {
        Intent i = shadowOf(screen).getNextStartedActivity();
        // Falls back to starts made through the application context; each lookup consumes the
        // intent it returns.
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registering the package with the shadow PackageManager makes the app see it as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
