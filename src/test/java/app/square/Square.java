/*
 * Helpers shared by the square tests, built on AppTest's server calls and looper waiting.
 * register, login and post set up accounts and posts straight through the server, with login
 * storing the user the way the app expects. frame opens a ForFrameActivity on a given frame number
 * with its arguments. texts, items, shows and find read what a screen or list actually draws, and
 * shows waits until a given row contains the text.
 */
package app.square;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.belsatra.futuremail.AppTest;
import com.belsatra.futuremail.ForFrameActivity;
import com.example.threelibrary.AppConfig;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.CacheStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Shared by the square's tests: accounts, posts, screens, lists. */
public abstract class Square extends AppTest {
    public static String register(String nickname) throws Exception {
        // The phone number carries System.nanoTime() so every registration gets a new account; the
        // uuid comes from data.uuid in the answer.
        String uuid = JSON.parseObject(call("/userinfo?password=1&tel=1" + System.nanoTime()))
                .getJSONObject("data").getString("uuid");
        call("/userinfo?uuid=" + uuid + "&nickname=" + enc(nickname));
        return uuid;
    }

    /** Signs in as the login screen does. */
    public static void login(String uuid) throws Exception {
        // The app treats the "userinfo" object in CacheStore as the signed-in user, so the
        // server's /newMyinfo data is stored there as a UserInfo.
        CacheStore.putObject(AppConfig.context, "userinfo", JSON.parseObject(call("/newMyinfo?uuid=" + uuid)).getObject("data", UserInfo.class));
    }

    public static String post(String uuid, String summary, String extra) throws Exception {
        // extra is appended raw, so it must begin with '&', as in "&secondCategoryMId=101"; an
        // empty string adds nothing. Returns the new post's mId.
        return JSON.parseObject(call("/postSquare?uuid=" + uuid + "&summary=" + enc(summary) + extra)).getJSONObject("data").getString("mId");
    }

    public static String enc(String s) {
        // Nicknames and summaries are Chinese, so they are UTF-8 percent-encoded before going into
        // a query.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** As ActionRouter.open(frame, bundle). */
    public static ForFrameActivity frame(int frame, Bundle bundle) {
        // Frame_Key picks the screen; setup() runs it through create, start and resume.
        Intent intent = new Intent(AppConfig.context, ForFrameActivity.class).putExtras(bundle).putExtra("Frame_Key", frame);
        return Robolectric.buildActivity(ForFrameActivity.class, intent).setup().get();
    }

    public static Bundle args(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    /**
     * Walks the tree depth first, adding each visible TextView's text followed by '|'; a hidden
     * view hides its whole subtree. A row showing name, time and text gives "小林|刚刚|动态12|", and an
     * empty TextView still adds "|".
     */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    public static List<View> items(RecyclerView list) {
        // An exact 1080 by 99999 measure and layout gives rows a child view down to that height;
        // children are returned in layout order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(99999, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 99999);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            views.add(list.getChildAt(i));
        }
        return views;
    }

    public static RecyclerView shows(RecyclerView list, int index, String text) throws Exception {
        // Checks the item count first so get(index) is safe, and returns the list so calls can be
        // chained.
        waitFor(text, () -> list.getAdapter().getItemCount() > index && texts(items(list).get(index)).contains(text));
        return list;
    }

    /** The last text view that shows the text. */
    public static View find(View v, String text) {
        // Unlike texts(), this ignores visibility; a later match in the tree replaces an earlier
        // one, so the last one wins.
        View found = v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            found = f == null ? found : f;
        }
        return found;
    }

    public static View latestDialog() {
        // The decor view lets find() and texts() search the newest dialog's whole window.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
