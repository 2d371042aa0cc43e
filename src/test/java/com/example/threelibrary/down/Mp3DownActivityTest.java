/*
 * Tests music downloads through Aria against the test server. download plays a song of the first
 * sheet and taps download. It waits until a DownFile row keyed by the player's mediaId has a task
 * id, then closes the player, and Mp3DownActivity afterwards lists that one row. A speed limit on
 * Aria's download config keeps a download running long enough to be paused. Files from an earlier
 * version under TrStatic.downMp3Dir are reached through the old_down_mp3 button.
 */
package com.example.threelibrary.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.example.threelibrary.AppConfig;
import com.example.threelibrary.Music.Mp3Activity;
import com.example.threelibrary.Music.MusicAppTest;
import com.example.threelibrary.R;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.util.TrStatic;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Music downloads: from the player into my downloads, pause, resume, delete, play, old downloads. */
public class Mp3DownActivityTest extends MusicAppTest {

    /** Logs in, plays the song of the first sheet at row and taps download; gives the song's row. */
    private DownFile download(int row) throws Exception {
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Mp3Activity player = play(0, row);
        View down = player.findViewById(R.id.downloadIv);
        // The download button shows only once the song's detail has loaded.
        await("the song's detail", () -> down.getVisibility() == View.VISIBLE);
        down.performClick();
        await("the download task", () -> {
            DownFile f = AppConfig.db.findById(DownFile.class, player.mediaId);
            // A row alone is not enough; a non-zero task id shows that Aria has taken the task.
            return f != null && f.getTaskId() != 0;
        });
        player.finish();
        // Read again after finish so the caller gets the stored row with its path.
        return AppConfig.db.findById(DownFile.class, player.mediaId);
    }

    private RecyclerView list(Mp3DownActivity screen) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Each test downloads one song, so the list is ready at exactly one row.
        await("my downloads", () -> list.getAdapter().getItemCount() == 1);
        return list;
    }

    @Test
    public void downloadASongSeeItWithTheFreeSpaceAndPlayIt() throws Exception {
        DownFile song = download(6);
        // 320044 bytes is the full size of the served song file, so reaching that length marks the
        // end of the download.
        await("the file", () -> new File(song.getPath()).length() == 320044);
        Mp3DownActivity screen = Robolectric.buildActivity(Mp3DownActivity.class).setup().get();
        RecyclerView list = list(screen);
        // Row 6 of the sheet is the song titled 轻音乐 7, and a finished row hides its
        // down_controler.
        await("the finished download", () -> shows(row(list, 0), "轻音乐 7")
                && row(list, 0).findViewById(R.id.down_controler).getVisibility() == View.GONE);
        assertTrue(text(screen, R.id.leave_memory).startsWith("剩余空间："));
        row(list, 0).findViewById(R.id.parent).performClick();
        Mp3Activity player = startNext(screen, Mp3Activity.class).get();
        await("the downloaded song", () -> "轻音乐 7".equals(text(player, R.id.xiqu_name)) && player.playing);
        // The player's current track plays the local path rather than the server address.
        assertEquals(song.getPath(), music.getCurrentTrack().getPlayUrl64());
        // Only one row exists, so position 1 is past the end and the call must return without
        // throwing.
        screen.selectAndPlay(1);   // a position past the list is let go
    }

    @Test
    public void pauseResumeAndDeleteADownload() throws Exception {
        // At 64 the download is slow enough to still be running when 暂停 is tapped.
        Aria.get(RuntimeEnvironment.getApplication()).getDownloadConfig().setMaxSpeed(64);   // a slow line
        DownFile song = download(7);
        ActivityController<Mp3DownActivity> screen = Robolectric.buildActivity(Mp3DownActivity.class).setup();
        RecyclerView list = list(screen.get());
        await("the running download", () -> shows(row(list, 0), "暂停"));
        tap(row(list, 0), "暂停");
        // Leaving and returning makes the list show the paused state, so the row offers 继续.
        screen.pause().stop().restart().resume();
        await("the paused download", () -> shows(row(list(screen.get()), 0), "继续"));
        // a person's tap on 继续 comes after Aria's slowed thread wrote the piece it held and ended
        await("the paused thread's end", () -> !threadRuns("aria.core.task.ThreadTask.call"));
        // With the limit lifted, the resumed part completes and the file reaches the same 320044
        // bytes as an unbroken download.
        Aria.get(RuntimeEnvironment.getApplication()).getDownloadConfig().setMaxSpeed(0);   // the line is fast again
        tap(row(list, 0), "继续");
        await("the finished download", () -> new File(song.getPath()).length() == 320044);

        // ic_why switches the list into edit mode, which shows each row's delete button.
        shadowOf(screen.get()).clickMenuItem(R.id.ic_why);
        row(list, 0).findViewById(R.id.task_action_btn_del).performClick();
        // Deleting removes the DownFile row, the file on disk and the list entry.
        await("the delete", () -> AppConfig.db.findById(DownFile.class, song.getmId()) == null
                && !new File(song.getPath()).exists() && list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void songsOfAnEarlierVersionPlayInThePlayer() throws Exception {
        // A one-byte .mp3 in the old download folder is enough to make old_down_mp3 appear, and
        // its name without .mp3 becomes the player's title.
        File old = new File(TrStatic.downMp3Dir + "旧歌.mp3");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[]{1});
        Mp3DownActivity screen = Robolectric.buildActivity(Mp3DownActivity.class).setup().get();
        View button = screen.findViewById(R.id.old_down_mp3);
        waitFor("the old downloads", () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        Mp3Activity player = startNext(screen, Mp3Activity.class).get();
        await("the old song", () -> "旧歌".equals(text(player, R.id.xiqu_name)) && player.playing);
    }
}
