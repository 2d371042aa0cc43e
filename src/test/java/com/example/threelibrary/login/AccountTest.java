package com.example.threelibrary.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belsatra.futuremail.AppTest;
import com.belsatra.futuremail.HomeActivity;
import com.belsatra.futuremail.R;
import com.belsatra.futuremail.user.UserActivity;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.CacheStore;
import com.example.threelibrary.util.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.smssdk.SMSSDK;

/** Helpers of the account tests: accounts made on the server, the Mine tab from home, typing, SMS codes. */
public abstract class AccountTest extends AppTest {
    protected static final String PASSWORD = "secret1";
    private static int phones = 0;

    /** The screens of a finished test stay subscribed to the static EventBus: the next test gets a new one. */
    @After
    public void newEventBus() throws Exception {
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** A phone number that no test has used yet. */
    protected static String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
    }

    /** Registers the phone on the server and signs in as LoginActivity does (the user in the cache). */
    protected static UserInfo signedIn(String tel) throws Exception {
        call("/userinfo?tel=" + tel + "&password=" + PASSWORD);
        UserInfo user = JsonParser.parseResult(call("/tellogin?tel=" + tel + "&password=" + PASSWORD), UserInfo.class).getData();
        CacheStore.putObject(RuntimeEnvironment.getApplication(), "userinfo", user);
        return user;
    }

    protected static UserInfo cachedUser() {
        return CacheStore.getObject(RuntimeEnvironment.getApplication(), "userinfo", UserInfo.class);
    }

    /** The Mine tab as a person reaches it: the home screen, then its user button. */
    protected static ActivityController<UserActivity> openMine() throws Exception {
        consent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.user).performClick();
        ActivityController<UserActivity> mine = startNext(home, UserActivity.class);
        waitFor("the Mine tab", () -> mine.get().findViewById(R.id.unlogin) != null);
        return mine;
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps "send code" and waits for the code that the SMS service sent to the phone. */
    protected static String smsCode(Activity screen, String tel) throws Exception {
        type(screen, R.id.tel, tel);
        screen.findViewById(R.id.btn_djs).performClick();
        waitFor("the SMS code", () -> SMSSDK.issuedCode("86", tel) != null);
        return SMSSDK.issuedCode("86", tel);
    }

    /** The message of the dialog shown last (TrStatic.showMessageDialog), or null. */
    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The screen that the last tap started, from the screen or (routes) from the app. */
    protected static android.content.Intent started(Activity screen) {
        android.content.Intent i = shadowOf(screen).getNextStartedActivity();
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Installs a client app (WeChat, QQ) on the phone. */
    protected static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
