package com.belsatra.futuremail;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.BeginActivity;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.CacheStore;
import com.example.threelibrary.util.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps that the letter tests share: the start to the home screen, taps, typing, a signed-in user. */
public abstract class LettersTest extends AppTest {
    private static int accounts;

    /** Starts the app from its launcher, consent given earlier, and returns the home screen. */
    protected static HomeActivity openHome() throws Exception {
        consent();
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        return startNext(begin, HomeActivity.class).get();
    }

    /** Taps the view and returns the screen that the tap opens. */
    protected static <T extends Activity> T tap(Activity from, int id, Class<T> screen) throws Exception {
        from.findViewById(id).performClick();
        return startNext(from, screen).get();
    }

    /** Types the text at the cursor, as the keyboard does. */
    protected static void type(EditText edit, String text) {
        edit.requestFocus();
        edit.getText().insert(edit.getSelectionEnd(), text);
    }

    /** Registers an account on the server and keeps it as signed in, as LoginActivity does. */
    protected static UserInfo signIn() throws Exception {
        String answer = call("/userinfo?tel=1380000" + (1000 + ++accounts) + "&password=secret" + accounts);
        UserInfo user = JsonParser.parseResult(answer, UserInfo.class).getData();
        CacheStore.putObject(RuntimeEnvironment.getApplication(), "userinfo", user);
        return user;
    }

    /** Sends a letter straight to the server, as another copy of the app would. */
    protected static void sendLetter(String content, int open, String uuid) throws Exception {
        call("/insertMail?email=future@mail.example&send_time=1%E5%B9%B4%E5%90%8E&open=" + open
                + "&uuid=" + uuid + "&content=" + java.net.URLEncoder.encode(content, "UTF-8"));
    }

    /** The text of a view of the list's row at position (header rows count), as the screen draws it. */
    protected static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its end and drags on, as a person does to see more. */
    protected static void scrollForMore(RecyclerView list, View refreshLayout) throws Exception {
        list.fling(0, 12000);
        waitFor("the end of the list", () -> !list.canScrollVertically(1));
        long t = SystemClock.uptimeMillis();
        float x = refreshLayout.getWidth() / 2f, y = refreshLayout.getHeight() * 0.8f;
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, y - 25 * i, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, y - 250, 0));
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
