package com.example.threelibrary.Music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.playback.MusicBindingActivity;
import app.sheet.FolderDetailActivity;

import com.belsatra.futuremail.AppTest;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.BaseFragment;
import com.example.threelibrary.R;
import com.belsatra.futuremail.service.MusicService;
import com.example.threelibrary.service.DownAriaService;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.CacheStore;
import com.example.threelibrary.util.JsonParser;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The music tests' base: consent given, the server's tones playable (20 s each), the music and download
 * services running as Android runs them (a start reaches onStartCommand, a bind gets the service's
 * binder), a user who logs in.
 */
public abstract class MusicAppTest extends AppTest {
    protected MusicService music;
    protected DownAriaService downloads;
    /** The sheet screen that play() went through. */
    protected FolderDetailActivity folder;

    @Before
    public void playableTones() {
        consent();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 10));
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);   // 2 GB free, as on a phone
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);   // granted at install
        music = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), music.onBind(null));
        downloads = Robolectric.buildService(DownAriaService.class).create().get();
    }

    /** Hands the service starts that the screens asked for to the services. */
    protected void startServices() {
        Intent start;
        while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (MusicService.class.getName().equals(start.getComponent().getClassName())) {
                music.onStartCommand(start, 0, 1);
            } else if (DownAriaService.class.getName().equals(start.getComponent().getClassName())) {
                downloads.onStartCommand(start, 0, 1);
            }
        }
    }

    /** waitFor, with the services started meanwhile. */
    protected void await(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, () -> {
            startServices();
            return condition.call();
        });
    }

    /** Registers a new account with the server and stores it as LoginActivity does after a login. */
    protected static UserInfo login() throws Exception {
        String tel = "139" + (10000000 + (long) (Math.random() * 89999999));
        ResultBean<UserInfo> answer = JsonParser.parseResult(call("/userinfo?tel=" + tel + "&password=pw123456"), UserInfo.class);
        CacheStore.putObject(RuntimeEnvironment.getApplication(), "userinfo", answer.getData());
        return answer.getData();
    }

    /** The sheets of 热门, as ForFrameActivity hosts frame 2031 (BaseActivity.createFragment). */
    protected static RecyclerView openSheets(BaseActivity host) throws Exception {
        Bundle args = new Bundle();
        args.putString("category", "热门");
        args.putInt("fun", 4);
        BaseFragment sheets = host.createFragment(2031, args);
        sheets.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sheets).commitNow();
        RecyclerView list = sheets.getView().findViewById(R.id.recyclerView);
        waitFor("the sheets", () -> list.getAdapter().getItemCount() == 2);
        return list;
    }

    /** The row at position of a laid-out list. */
    protected static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Sheets, then the sheet at sheetRow, then its track at trackRow: it plays and the player opens. */
    protected Mp3Activity play(int sheetRow, int trackRow) throws Exception {
        MusicBindingActivity host = Robolectric.buildActivity(MusicBindingActivity.class).setup().get();
        row(openSheets(host), sheetRow).findViewById(R.id.parent).performClick();
        folder = startNext(host, FolderDetailActivity.class).get();
        RecyclerView tracks = folder.findViewById(R.id.musiclist_recyclerview);
        waitFor("the tracks", () -> tracks.getAdapter().getItemCount() > trackRow);
        row(tracks, trackRow).findViewById(R.id.parent).performClick();
        await("the track to play", () -> folder.musicService != null && folder.playing);
        Mp3Activity player = startNext(folder, Mp3Activity.class).get();
        await("the player", () -> player.musicService != null && player.playing);
        return player;
    }

    /** Taps the view under root that shows that text (or the row holding it). */
    protected static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("nothing shows " + text, found.isEmpty());
        View view = found.get(0);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Whether a view under root shows that text. */
    protected static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
