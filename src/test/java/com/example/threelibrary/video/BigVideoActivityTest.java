package com.example.threelibrary.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.example.threelibrary.util.TrStatic;
import com.google.android.exoplayer2.Player;
import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Watching a video full screen (VideoPlayerPresenter's player) and closing it. */
public class BigVideoActivityTest extends VideoAppTest {

    @Test
    public void watchAVideoFullScreenThenClose() throws Exception {
        tapTile("video", "{\"data\":{\"mId\":\"7\",\"title\":\"好看视频7\"}}");
        BigVideoActivity screen = started(BigVideoActivity.class).get();
        GSYVideoPlayer player = screen.videoPlayer.player;
        View content = screen.findViewById(android.R.id.content);
        tap(player, "播放");
        waitFor("the video to play", () -> player.getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING);
        // The server's own file, asked for with the app's headers (the presenter sets nihao).
        assertEquals("7.mp4", last("videoFile").get("file"));
        assertEquals("nihao", last("videoFile").get("nihao"));
        // Looping, and what was played is kept in the video cache.
        assertEquals(Player.REPEAT_MODE_ONE, player.getGSYVideoManager().getPlayer().getMediaPlayer().getRepeatMode());
        waitFor("the cache", () -> Files.walk(Paths.get(TrStatic.videoCacheDir)).anyMatch(f -> f.toString().endsWith(".exo")));

        int held = screen.getRequestedOrientation();
        tap(player, "全屏");
        GSYVideoPlayer full = content.findViewById(R.id.full_id);
        assertNotNull("the full-screen player", full);
        waitFor("it to play on full screen", () -> full.getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING);
        // The presenter keeps the screen as it is held (lockLand off): no turn to landscape.
        assertEquals(held, screen.getRequestedOrientation());
        tap(content, "全屏");
        assertNull(content.findViewById(R.id.full_id));
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, player.getCurrentState());

        tap(content, "关闭视频");
        assertTrue(screen.isFinishing());
    }
}
