package app.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.playback.MusicBindingActivity;

import com.example.threelibrary.BaseFragment;
import com.example.threelibrary.Music.Mp3Activity;
import com.example.threelibrary.Music.MusicAppTest;
import com.example.threelibrary.R;
import com.example.threelibrary.service.BaseMusicService;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Song sheets of a category, a sheet's tracks page by page, playing one in the background. */
public class SongSheetTest extends MusicAppTest {

    /** The sheets of 热门 as ForFrameActivity hosts them for frame 2031 (BaseActivity.createFragment). */
    static RecyclerView openSheets(MusicBindingActivity host) throws Exception {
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

    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls the list to its end and drags the page up, as a person asks for more. */
    static void pullUp(RecyclerView list, View refresh) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = android.os.SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 280; y >= -300; y -= 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, -300, 0));
    }

    @Test
    public void browseSheetsOpenOneAndPageItsTracks() throws Exception {
        MusicBindingActivity host = Robolectric.buildActivity(MusicBindingActivity.class).setup().get();
        RecyclerView sheets = openSheets(host);
        View first = row(sheets, 0);
        assertEquals("轻音乐", ((TextView) first.findViewById(R.id.pref_title)).getText().toString());
        first.findViewById(R.id.parent).performClick();

        FolderDetailActivity folder = startNext(host, FolderDetailActivity.class).get();
        RecyclerView tracks = folder.findViewById(R.id.musiclist_recyclerview);
        waitFor("the first page", () -> tracks.getAdapter().getItemCount() == 20);
        assertEquals("轻音乐 1", ((TextView) row(tracks, 0).findViewById(R.id.item_title)).getText().toString());
        SmartRefreshLayout refresh = folder.findViewById(R.id.musiclist_refreshlayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pullUp(tracks, refresh);
        waitFor("the second page", () -> tracks.getAdapter().getItemCount() == 25);
        assertTrue(server.requests().contains("/folderItemList"));
    }

    @Test
    public void aTappedTrackPlaysInTheBackgroundAndTheCoverOpensThePlayer() throws Exception {
        MusicBindingActivity host = Robolectric.buildActivity(MusicBindingActivity.class).setup().get();
        row(openSheets(host), 1).findViewById(R.id.parent).performClick();
        FolderDetailActivity folder = startNext(host, FolderDetailActivity.class).get();
        RecyclerView tracks = folder.findViewById(R.id.musiclist_recyclerview);
        waitFor("the tracks", () -> tracks.getAdapter().getItemCount() == 3);
        row(tracks, 2).findViewById(R.id.parent).performClick();
        await("the track to play", () -> folder.musicService != null
                && folder.musicService.getPlayState() == BaseMusicService.STATE_PLAYING);
        assertEquals("古典 3", folder.musicService.getCurrentTrack().getTitle());
        shadowOf(folder).getNextStartedActivity();

        View cover = folder.findViewById(R.id.mp3_cirle);
        waitFor("the spinning cover", () -> cover.getVisibility() == View.VISIBLE);
        cover.performClick();
        Mp3Activity player = startNext(folder, Mp3Activity.class).get();
        waitFor("the song's name", () -> "古典 3".equals(((TextView) player.findViewById(R.id.xiqu_name)).getText().toString()));
    }
}
