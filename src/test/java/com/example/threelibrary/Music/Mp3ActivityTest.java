/*
 * Tests of the music player screen, each reaching it through play(sheet row, track row) from the
 * base class, which opens a sheet, starts a track and waits for the player to be bound and
 * playing. Checks go through await, so services the screens ask to start are run while the test
 * waits. Results are read from the screen's views and toasts and from the test server's records
 * and requests, covering controls, lyrics, collecting, sharing, commenting, playlists and retrying
 * a failed detail request.
 */
package com.example.threelibrary.Music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.example.threelibrary.R;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.service.BaseMusicService;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.view.PlayPauseView;
import com.example.threelibrary.view.lyric.LyricView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The player screen: controls, lyrics, collect, share, comment, playlists, a failed detail. */
public class Mp3ActivityTest extends MusicAppTest {

    @Test
    public void playPausePreviousNextAndSeek() throws Exception {
        // First sheet, first track; the song names follow the track rows, row 0 being 轻音乐 1.
        Mp3Activity player = play(0, 0);
        await("the song's name", () -> "轻音乐 1".equals(text(player, R.id.xiqu_name)));
        PlayPauseView button = player.findViewById(R.id.playPauseIv);
        await("the pause look", button::isPlaying);
        button.performClick();
        // Both the service state and the button's look must show the pause, since one can change
        // before the other.
        await("the pause", () -> music.getPlayState() == BaseMusicService.STATE_PAUSED && !button.isPlaying());

        SeekBar bar = player.findViewById(R.id.progressSb);
        // setProgress alone only moves the bar; calling the end-of-drag callback is what makes the
        // screen seek.
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Thread.sleep(1200);   // the screen follows the clock again a second after a drag
        button.performClick();
        // The tones last 20 s, so 50 on a bar whose progress reads back 50 at half the song puts
        // the clock at 00:10 of 00:20.
        await("the clock at half the song", () -> "00:10".equals(text(player, R.id.position_time)));
        assertEquals("00:20", text(player, R.id.duration_time));
        assertEquals(50, bar.getProgress());

        // On the first track there is nothing before it, so previous only shows a toast.
        player.findViewById(R.id.pr_btn).performClick();
        await("the toast", () -> "前面没有更多视频了".equals(ShadowToast.getTextOfLatestToast()));
        player.findViewById(R.id.next_btn).performClick();
        await("the next song", () -> "轻音乐 2".equals(text(player, R.id.xiqu_name))
                && music.getPlayState() == BaseMusicService.STATE_PLAYING);
        player.findViewById(R.id.pr_btn).performClick();
        // Going back from the second track must return the service to index 0, not only change the
        // title.
        await("the song before", () -> "轻音乐 1".equals(text(player, R.id.xiqu_name)) && music.getIndex() == 0);
    }

    @Test
    public void theLyricsFollowTheSong() throws Exception {
        // Track row 3 is 轻音乐 4, whose first lyric line is looked for in the lyric view's content
        // description.
        Mp3Activity player = play(0, 3);
        player.findViewById(R.id.geci).performClick();
        LyricView lyric = player.findViewById(R.id.lyricShow);
        await("the lyrics", () -> String.valueOf(lyric.getContentDescription()).contains("轻音乐 4 第一句"));
        assertTrue(server.requests().contains("/newChangshiLrc"));
    }

    @Test
    public void collectAndUncollectShareAndComment() throws Exception {
        // Collecting is tied to a user, so an account is made and stored before the player opens.
        UserInfo me = login();
        Mp3Activity player = play(0, 4);
        View collect = player.findViewById(R.id.collectIv);
        // The collect icon appears only once the song's detail has loaded.
        await("the song's detail", () -> collect.getVisibility() == View.VISIBLE);
        collect.performClick();
        // The collect record must carry both this user's uuid and the song's id, and the icon must
        // switch to the collected one.
        await("the collection", () -> server.records("collect").stream()
                .anyMatch(c -> me.getUuid().equals(c.get("uuid")) && player.mediaId.equals(c.get("mId")))
                && player.findViewById(R.id.collectIvEd).getVisibility() == View.VISIBLE);
        player.findViewById(R.id.collectIvEd).performClick();
        // Uncollecting removes every record for the song's id, checked with noneMatch.
        await("the uncollect", () -> server.records("collect").stream().noneMatch(c -> player.mediaId.equals(c.get("mId"))));

        player.findViewById(R.id.shareIv).performClick();
        await("the share menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ic_weixin) != null);

        player.findViewById(R.id.songCommentTv).performClick();
        // The comment page is opened for the song with fun 4, the value the music screens use.
        SuperDetailActivity comments = startNext(player, SuperDetailActivity.class).get();
        assertEquals(4, comments.getIntent().getIntExtra("fun", 0));
        View page = comments.getWindow().getDecorView();
        findInput(page.findViewById(R.id.comment_area)).setText("好听");
        tap(page, "发送");
        // The sent comment must appear in the page's message area, not only in the input.
        waitFor("the comment", () -> shows(page.findViewById(R.id.msg_area), "好听"));
    }

    /**
     * Depth-first search for the first EditText under root; gives null when there is none.
     */
    private static EditText findInput(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                EditText found = findInput(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void addTheSongToAPlaylistFolder() throws Exception {
        UserInfo me = login();
        // A playlist folder with fun 4 is made on the server before the player opens, so the
        // folder dialog has one entry to list.
        call("/createFolder?uuid=" + me.getUuid() + "&fun=4&name=%E6%88%91%E7%9A%84%E6%AD%8C%E5%8D%95");
        Mp3Activity player = play(0, 5);
        player.findViewById(R.id.songMore).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "添加到歌单");
        Dialog folders = ShadowDialog.getLatestDialog();
        await("my folders", () -> shows(folders.getWindow().getDecorView(), "我的歌单"));
        tap(folders.getWindow().getDecorView(), "我的歌单");
        // Confirming adds the song to the chosen folder; the folder list asked with the song's mId
        // then marks that folder with checked 1.
        folders.findViewById(R.id.success).performClick();
        String mine = "/getFolderList?uuid=" + me.getUuid() + "&queryUuid=" + me.getUuid() + "&fun=4&mId=" + player.mediaId;
        await("the song in the folder", () -> JsonParser.parseList(call(mine), SuperBean.class).getDataList().get(0).getChecked() == 1);
        await("the toast", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedDetailIsAskedAgainFromThePendingIcon() throws Exception {
        // Only the next detail request fails, so the retry from the pending icon gets a real
        // answer.
        server.failNext("/mp3detail");
        Mp3Activity player = play(1, 0);
        View pending = player.findViewById(R.id.collectIvIng);
        // A failed detail shows the pending icon in place of the collect icon.
        await("the failed detail", () -> pending.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, player.findViewById(R.id.collectIv).getVisibility());
        pending.performClick();
        await("the detail", () -> player.findViewById(R.id.collectIv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pending.getVisibility());
    }
}
