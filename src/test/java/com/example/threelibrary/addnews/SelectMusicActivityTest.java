/*
 * Runs the background-music picker under Robolectric. Once the screen has loaded the server's
 * three choices and hidden its loading view, a tap on the row titled 午后 must start the activity's
 * media player, then hide that row's progress view and show its check mark.
 */
package com.example.threelibrary.addnews;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.example.threelibrary.Music.MusicAppTest;
import com.example.threelibrary.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Background music: the server's choices listed, a tapped one plays as a preview. */
public class SelectMusicActivityTest extends MusicAppTest {
    @Test
    public void previewABackgroundMusic() throws Exception {
        SelectMusicActivity screen = Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.music_listview);
        waitFor("the music", () -> list.getAdapter().getCount() == 3);
        assertTrue(screen.findViewById(R.id.music_loading).getVisibility() == View.GONE);
        // A ListView creates no child rows until it is measured and laid out, so getChildAt(1) and
        // the tap by text depend on these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        tap(list, "午后");
        waitFor("the preview", () -> screen.mediaPlayer != null && screen.mediaPlayer.isPlaying()
                && list.getChildAt(1).findViewById(R.id.music_progress).getVisibility() == View.GONE);
        assertTrue(list.getChildAt(1).findViewById(R.id.music_check).getVisibility() == View.VISIBLE);
    }
}
