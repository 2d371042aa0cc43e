package app.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belsatra.futuremail.AppTest;
import com.belsatra.futuremail.ForFrameActivity;
import com.example.threelibrary.AppConfig;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.CacheStore;

import org.robolectric.Robolectric;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the square's tests share: accounts, posts, the frame screens and reading a list. */
public abstract class Square extends AppTest {
    private static int tel = 1000;

    /** Registers an account with a nickname and returns its uuid. */
    public static String register(String nickname) throws Exception {
        String phone = "139" + (System.nanoTime() % 100000) + (tel++);
        String uuid = data(call("/userinfo?tel=" + phone + "&password=123456")).getString("uuid");
        call("/userinfo?uuid=" + uuid + "&nickname=" + enc(nickname));
        return uuid;
    }

    /** Signs the account in on this device, as the login screen does (the "userinfo" object). */
    public static void login(String uuid) throws Exception {
        UserInfo user = JSON.parseObject(call("/newMyinfo?uuid=" + uuid)).getObject("data", UserInfo.class);
        CacheStore.putObject(AppConfig.context, "userinfo", user);
    }

    /** Publishes a post as the account; returns its mId. */
    public static String post(String uuid, String summary, String extra) throws Exception {
        return data(call("/postSquare?uuid=" + uuid + "&summary=" + enc(summary) + extra)).getString("mId");
    }

    public static JSONObject data(String answer) {
        return JSON.parseObject(answer).getJSONObject("data");
    }

    public static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Opens a frame screen as ActionRouter.open(frame, bundle) does. */
    public static ForFrameActivity frame(int frame, Bundle bundle) {
        Intent intent = new Intent(AppConfig.context, ForFrameActivity.class).putExtras(bundle).putExtra("Frame_Key", frame);
        return Robolectric.buildActivity(ForFrameActivity.class, intent).setup().get();
    }

    /** The texts of a view and all its children, joined. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The item views a list shows (laid out), after its header views. */
    public static List<View> items(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            views.add(list.getChildAt(i));
        }
        return views;
    }

    /** Taps the (last) text view that shows the text, as a person taps a button or a menu entry. */
    public static void tap(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("nothing shows " + text + " in " + texts(root));
        }
        found.performClick();
    }

    private static View find(View v, String text) {
        View found = v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                found = f == null ? found : f;
            }
        }
        return found;
    }

    public static View latestDialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    public static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }
}
