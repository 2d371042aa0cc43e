// Stand-in for GSYVideoPlayer (not served): one video played through the served ExoPlayer 2, with
// request headers, looping and, when asked, a disk cache that keeps what was played.
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;
import android.view.TextureView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BasePlayerManager {
    private static final long CACHE_BYTES = 512L * 1024 * 1024;
    /** ExoPlayer allows one SimpleCache per folder in a process. */
    private static final Map<String, SimpleCache> CACHES = new HashMap<>();

    protected ExoPlayer mediaPlayer;

    /**
     * Prepares url (not yet playing). The header "allowCrossProtocolRedirects: true" is not sent but
     * lets http and https redirect into each other.
     */
    public void initVideoPlayer(Context context, String url, Map<String, String> headers, boolean looping,
                                boolean cacheWithPlay, File cachePath, Player.Listener listener) {
        release();
        Map<String, String> props = new HashMap<>();
        if (headers != null) props.putAll(headers);
        boolean crossRedirects = "true".equals(props.remove("allowCrossProtocolRedirects"));
        DataSource.Factory factory = new DefaultDataSource.Factory(context, new DefaultHttpDataSource.Factory()
                .setDefaultRequestProperties(props).setAllowCrossProtocolRedirects(crossRedirects));
        if (cacheWithPlay) {
            File dir = cachePath != null && !cachePath.getPath().isEmpty()
                    ? cachePath : new File(context.getCacheDir(), "gsy_video");
            factory = new CacheDataSource.Factory().setCache(cacheFor(context, dir))
                    .setUpstreamDataSourceFactory(factory);
        }
        // This builds the ExoPlayer directly. In GSYVideoPlayer, BasePlayerManager is abstract,
        // and the default player it picks is IjkPlayer rather than ExoPlayer.
        mediaPlayer = new ExoPlayer.Builder(context.getApplicationContext())
                .setMediaSourceFactory(new DefaultMediaSourceFactory(factory))
                .setAudioAttributes(AudioAttributes.DEFAULT, true)
                .build();
        if (listener != null) mediaPlayer.addListener(listener);
        mediaPlayer.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        mediaPlayer.setMediaItem(mediaItem(url));
        mediaPlayer.prepare();
    }

    /** What is played for url; a subclass may add to it (subtitles). */
    protected MediaItem mediaItem(String url) {
        return MediaItem.fromUri(url);
    }

    private static synchronized SimpleCache cacheFor(Context context, File dir) {
        String key = dir.getAbsolutePath();
        SimpleCache cache = CACHES.get(key);
        if (cache == null) {
            dir.mkdirs();
            cache = new SimpleCache(dir, new LeastRecentlyUsedCacheEvictor(CACHE_BYTES),
                    new StandaloneDatabaseProvider(context.getApplicationContext()));
            CACHES.put(key, cache);
        }
        return cache;
    }

    public ExoPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void addListener(Player.Listener listener) {
        if (mediaPlayer != null && listener != null) mediaPlayer.addListener(listener);
    }

    public void removeListener(Player.Listener listener) {
        if (mediaPlayer != null && listener != null) mediaPlayer.removeListener(listener);
    }

    /** Shows the picture on textureView (replacing the former one). */
    public void setDisplay(TextureView textureView) {
        if (mediaPlayer != null) mediaPlayer.setVideoTextureView(textureView);
    }

    public void start() {
        if (mediaPlayer != null) mediaPlayer.play();
    }

    public void pause() {
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    public void seekTo(long positionMs) {
        if (mediaPlayer != null) mediaPlayer.seekTo(Math.max(0, positionMs));
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        long d = mediaPlayer == null ? C.TIME_UNSET : mediaPlayer.getDuration();
        return d == C.TIME_UNSET ? 0 : d;
    }

    public int getBufferedPercentage() {
        return mediaPlayer == null ? 0 : mediaPlayer.getBufferedPercentage();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
