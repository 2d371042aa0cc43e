/*
 * A player manager that builds each media item from the video URL and, when a subtitle address was
 * given at construction, adds it as a side-loaded SubRip track. addPlayerListener exposes the base
 * addListener so views outside the class can receive cue callbacks.
 */
package com.example.gsyvideoplayer.exosubtitle;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.MimeTypes;
import com.shuyu.gsyvideoplayer.player.BasePlayerManager;

public class SubtitlePlayerManager extends BasePlayerManager {
    private final String subtitle;

    public SubtitlePlayerManager(String subtitle) {
        this.subtitle = subtitle;
    }

    /** The video with its SubRip subtitles as a side-loaded text track, shown by default. */
    @Override
    protected MediaItem mediaItem(String url) {
        MediaItem.Builder item = new MediaItem.Builder().setUri(url);
        // With a null address the item is the plain video with no subtitle configuration.
        if (subtitle != null) {
            // The default selection flag lets the player pick this text track without an explicit
            // track choice.
            item.setSubtitleConfigurations(java.util.Collections.singletonList(
                    new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitle))
                            .setMimeType(MimeTypes.APPLICATION_SUBRIP).setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build()));
        }
        return item.build();
    }

    public void addPlayerListener(Player.Listener listener) {
        addListener(listener);
    }

}
