/*
 * Tests the video download screen with the test server and the download service. A video is opened
 * from a tile, and a DownFile row for it is passed to TrStatic.fetchDownloadInfo. The started
 * DownAriaService is then built and run by hand. The server's video route can be held to keep a
 * download unfinished. VideoDownActivity is left and reopened so its list shows the new status. A
 * finished download must play from its local path without new file requests.
 */
package com.example.threelibrary.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.R;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.service.DownAriaService;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.video.BigVideoActivity;
import com.example.threelibrary.video.VideoAppTest;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.VideoRoutes;

/** My video downloads: a download in progress is paused and resumed, then played offline; delete. */
public class VideoDownActivityTest extends VideoAppTest {

    /** A video as the base library downloads it (/downFile, the DownFile table, the download service). */
    private static DownFile download(BigVideoActivity from, String mId) throws Exception {
        // These are the fields the download request carries for this video: detailType haokan and
        // fun 1.
        DownFile file = new DownFile();
        file.setmId(mId);
        file.setDetailType("haokan");
        file.setFun(1);
        TrStatic.fetchDownloadInfo(file, from);
        runDownloadService();
        // Returns the row written for this mId, which holds the url and the local path.
        return AppConfig.db.selector(DownFile.class).where("mId", "=", mId).findFirst();
    }

    /** The mId of the server's video at index i (好看视频 i + 1). */
    private static String video(int i) {
        return String.valueOf(server.records("video").get(i).get("mId"));
    }

    /** Android runs the service that the app started. */
    private static void runDownloadService() throws Exception {
        // Robolectric only records startService calls, so the intent is consumed here and given to
        // a service built and started by hand with start id 1.
        waitFor("the download service", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownAriaService.class, intent).create().startCommand(0, 1);
    }

    private static String status(VideoDownActivity screen) {
        // Reads the status of the first row; each test has just one download.
        View row = ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0);
        return ((TextView) row.findViewById(R.id.task_status_tv)).getText().toString();
    }

    /** Leaves the screen and comes back (the list is read again on start). */
    private static void comeBack(ActivityController<VideoDownActivity> c, String status) throws Exception {
        c.pause().stop().restart().start().resume();
        waitFor("the row to show " + status, () -> status.equals(status(c.get())));
    }

    @Test
    public void downloadPauseResumeThenPlayOffline() throws Exception {
        String mId = video(4), title = "好看视频5";
        // The tile data names this video's mId and title as the server would send them.
        tapTile("video", "{\"data\":{\"mId\":\"" + mId + "\",\"title\":\"" + title + "\"}}");
        BigVideoActivity watching = started(BigVideoActivity.class).get();
        // Holding the video route keeps the download from finishing, so the row still offers 暂停.
        server.video().hold(true);
        DownFile row = download(watching, mId);
        // The url that fetchDownloadInfo fills in is an http address.
        assertEquals("http", row.getUrl().substring(0, 4));

        ActivityController<VideoDownActivity> c = open(VideoDownActivity.class, "{}");
        VideoDownActivity downs = c.get();
        waitFor("the running download", () -> "暂停".equals(status(downs)));
        // Tapping a running row pauses it with the toast 已暂停; tapping it once paused restarts it
        // with 开始下载, through the service again.
        tap(downs.findViewById(R.id.recyclerView), title);
        assertEquals("已暂停", ShadowToast.getTextOfLatestToast());
        comeBack(c, "继续");

        server.video().hold(false);
        tap(downs.findViewById(R.id.recyclerView), title);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        runDownloadService();
        File mp4 = new File(row.getPath());
        // VideoRoutes.MP4.length is the whole file, so reaching it marks completion.
        waitFor("the whole file", () -> mp4.length() == VideoRoutes.MP4.length);
        String range = String.valueOf(last("videoFile").get("range"));
        // The last request's Range header starts at a positive byte, so the download continued
        // rather than starting again at 0.
        assertTrue("it went on from where it stopped: " + range, range.matches("bytes=[1-9]\\d*-.*"));
        comeBack(c, "已完成");

        // A finished row opens BigVideoActivity with the local file as videoUrl.
        tap(downs.findViewById(R.id.recyclerView), title);
        BigVideoActivity offline = started(BigVideoActivity.class).get();
        assertEquals(mp4.getPath(), offline.getIntent().getStringExtra("videoUrl"));
        // Request count before playback; an equal count afterwards shows that playback read only
        // the file.
        int asked = server.records("videoFile").size();
        tap(offline.videoPlayer.player, "播放");
        waitFor("it to play from the file", () -> offline.videoPlayer.player.getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING);
        assertEquals("nothing fetched", asked, server.records("videoFile").size());
    }

    @Test
    public void editModeDeletesADownloadAndItsFile() throws Exception {
        String mId = video(5);
        tapTile("video", "{\"data\":{\"mId\":\"" + mId + "\",\"title\":\"好看视频6\"}}");
        DownFile row = download(started(BigVideoActivity.class).get(), mId);
        File mp4 = new File(row.getPath());
        waitFor("the whole file", () -> mp4.length() == VideoRoutes.MP4.length);

        VideoDownActivity downs = open(VideoDownActivity.class, "{}").get();
        // ic_why puts the list into edit mode, which shows the delete button.
        shadowOf(downs).clickMenuItem(R.id.ic_why);
        waitFor("the delete button", () -> downs.findViewById(R.id.task_action_btn_del).getVisibility() == View.VISIBLE);
        downs.findViewById(R.id.task_action_btn_del).performClick();
        // The database row is gone at once, while the file is waited for because it is removed
        // later.
        assertNull(AppConfig.db.selector(DownFile.class).where("mId", "=", mId).findFirst());
        waitFor("the file to go", () -> !mp4.exists());
        // The screen's own downFiles list no longer holds the row.
        assertFalse(downs.downFiles.contains(row));
    }
}
