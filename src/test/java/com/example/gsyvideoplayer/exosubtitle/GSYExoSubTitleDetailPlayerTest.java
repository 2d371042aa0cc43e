package com.example.gsyvideoplayer.exosubtitle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.example.threelibrary.video.VideoAppTest;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The subtitle player (a demo screen): the video with its SubRip subtitles, on full screen too. */
public class GSYExoSubTitleDetailPlayerTest extends VideoAppTest {

    private static boolean shows(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void playWithSubtitlesOnFullScreen() throws Exception {
        GSYExoSubTitleDetailPlayer screen = open(GSYExoSubTitleDetailPlayer.class, "{}").get();
        View content = screen.findViewById(android.R.id.content);
        tap(screen.videoView, "播放");
        // Off Wi-Fi the player asks first (this screen leaves that question on).
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's AudioTrack takes a whole sound track at once: without sound, from the start,
        // the clock paces the video.
        ExoPlayer exo = ExoFullscreenManager.getInstance().getPlayer().getMediaPlayer();
        exo.setTrackSelectionParameters(exo.getTrackSelectionParameters().buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true).build());
        exo.seekTo(0);
        waitFor("the first subtitle", () -> shows(screen.videoView, "未来的你好"));
        assertTrue(server.records("videoFile").stream().anyMatch(r -> "subtitle2.srt".equals(r.get("file"))));

        tap(screen.videoView, "全屏");
        GSYExoSubTitleVideoView full = content.findViewById(ExoFullscreenManager.fullId);
        assertNotNull("the full-screen player", full);
        assertTrue(ExoFullscreenManager.getInstance().getPlayer() instanceof SubtitlePlayerManager);
        exo.seekTo(3000);   // the next subtitle's start: a loaded machine plays slowly
        waitFor("a later subtitle on full screen",
                () -> shows(full, "这是一封来自过去的信") || shows(full, "祝你一切都好"));

        screen.onBackPressed();
        assertNull("back leaves full screen", content.findViewById(ExoFullscreenManager.fullId));
        assertFalse("and stays on the screen", screen.isFinishing());
    }
}
