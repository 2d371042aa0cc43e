/*
 * Drives the music screens end to end: a category's sheet list opens one sheet's track screen,
 * whose list loads a first page of twenty and, after a pull-up gesture, a second page of five
 * more. A track played from a sheet keeps playing after its player screen is finished, and the
 * cover on the sheet screen reopens the player on the same song. pullUp builds the
 * scroll-then-drag touch sequence that the paging step needs.
 */
package app.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.playback.MusicBindingActivity;

import com.example.threelibrary.Music.Mp3Activity;
import com.example.threelibrary.Music.MusicAppTest;
import com.example.threelibrary.R;
import com.example.threelibrary.service.BaseMusicService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Song sheets of a category, a sheet's tracks page by page, playing one in the background. */
public class SongSheetTest extends MusicAppTest {

    /** Scrolls the list to its end and drags the page up, as a person asks for more. */
    static void pullUp(RecyclerView list, View refresh) {
        // Brings the last row into view first so the drag acts at the end of the list; idling the
        // main looper lets that scroll lay out before any touch arrives.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // Thirty moves from y 280 down to -300 in steps of 20, each stamped 300 - y ms after the
        // down, so the first lands at t+20 and the last at t+600; with the up at t+700 this is a
        // 600-pixel upward drag from y 300.
        for (int y = 280; y >= -300; y -= 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, -300, 0));
    }

    @Test
    public void browseSheetsOpenOneAndPageItsTracks() throws Exception {
        MusicBindingActivity host = Robolectric.buildActivity(MusicBindingActivity.class).setup().get();
        View first = row(openSheets(host), 0);
        tap(first, "轻音乐");
        FolderDetailActivity folder = startNext(host, FolderDetailActivity.class).get();
        RecyclerView tracks = folder.findViewById(R.id.musiclist_recyclerview);
        // Twenty rows is the size of the first page.
        waitFor("the first page", () -> tracks.getAdapter().getItemCount() == 20);
        assertTrue(shows(row(tracks, 0), "轻音乐 1"));
        // Moves the looper clock on two seconds so delayed work from the first load runs before
        // the drag begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pullUp(tracks, folder.findViewById(R.id.musiclist_refreshlayout));
        // Twenty-five rows means the pull-up fetched a second page of five.
        waitFor("the second page", () -> tracks.getAdapter().getItemCount() == 25);
        assertTrue(server.requests().contains("/folderItemList"));
    }

    @Test
    public void aTappedTrackPlaysInTheBackgroundAndTheCoverOpensThePlayer() throws Exception {
        Mp3Activity player = play(1, 2);
        // The service, not the screen, reports the track, so the same service can be checked after
        // the player closes.
        assertEquals("古典 3", player.musicService.getCurrentTrack().getTitle());
        // Finishing the player leaves the service playing, which is what keeps the cover visible
        // below.
        player.finish();
        View cover = folder.findViewById(R.id.mp3_cirle);
        assertEquals(View.VISIBLE, cover.getVisibility());
        cover.performClick();
        Mp3Activity again = startNext(folder, Mp3Activity.class).get();
        await("the song's name", () -> "古典 3".equals(text(again, R.id.xiqu_name)));
        assertEquals(BaseMusicService.STATE_PLAYING, again.musicService.getPlayState());
    }
}
