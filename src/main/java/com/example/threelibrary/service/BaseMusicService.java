package com.example.threelibrary.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a playlist of XimaMp3 tracks on Android's MediaPlayer. A screen starts it through
 * BaseActivity.playAlbum after caching the list (TrStatic.cacheXimaList) and passing the "index"
 * extra; it binds it through MusicBinder and follows it with a PlayerListener. The index of the
 * track being played is cached again on each change, where the player screen reads it.
 */
public class BaseMusicService extends Service {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_COMPLETED = 4;
    public static final int STATE_ERROR = -1;

    private static final long PROGRESS_INTERVAL = 500;

    public List<XimaMp3> playList = new ArrayList<>();
    private int index = 0;
    private int playState = STATE_IDLE;
    private MediaPlayer player;
    private PlayerListener listener;
    private final MusicBinder binder = new MusicBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Reports the position every PROGRESS_INTERVAL ms while a track plays. */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (playState == STATE_PLAYING && player != null) {
                if (listener != null) {
                    listener.onProgress(player.getCurrentPosition(), player.getDuration());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public interface PlayerListener {
        void onReady();

        void onTrackChanged();

        void onPlayingChanged(boolean playing);

        void onProgress(long current, long duration);

        void onStateChanged(int state);
    }

    public class MusicBinder extends Binder {
        public BaseMusicService getService() {
            return BaseMusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** An "index" extra starts the cached playlist at that index; a start without it changes nothing. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("index")) {
            List<XimaMp3> list = TrStatic.getXimaList();
            playList = list != null ? list : new ArrayList<XimaMp3>();
            playIndex(intent.getIntExtra("index", 0));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(progressTask);
        releasePlayer();
        listener = null;
        super.onDestroy();
    }

    /** The new listener hears onReady at once and, while a track plays, onPlayingChanged(true). */
    public void setPlayerListener(PlayerListener playerListener) {
        listener = playerListener;
        if (listener != null) {
            listener.onReady();
            if (playState == STATE_PLAYING) {
                listener.onPlayingChanged(true);
            }
        }
    }

    public List<XimaMp3> getPlaylist() {
        return playList;
    }

    public int getIndex() {
        return index;
    }

    /** The index of the loaded track, or -1 while the playlist is empty. */
    public int getPlayingIndex() {
        return playList.isEmpty() ? -1 : index;
    }

    public XimaMp3 getCurrentTrack() {
        return playList.isEmpty() ? null : playList.get(index);
    }

    /** One of the STATE_ constants. */
    public int getPlayState() {
        return playState;
    }

    public void play() {
        if (player != null && (playState == STATE_PAUSED || playState == STATE_COMPLETED)) {
            player.start();
            setState(STATE_PLAYING);
        } else if (playState != STATE_PLAYING && playState != STATE_PREPARING && !playList.isEmpty()) {
            playIndex(index);
        }
    }

    public void pause() {
        if (player != null && playState == STATE_PLAYING) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    /** After the last track it starts again at the first. */
    public void playNext() {
        if (!playList.isEmpty()) {
            playIndex((index + 1) % playList.size());
        }
    }

    /** On the first track it starts that track again. */
    public void playPrevious() {
        if (!playList.isEmpty()) {
            playIndex(Math.max(index - 1, 0));
        }
    }

    /** Seeks to a share of the track, in percent (0-100), as the player screen's seek bar gives it. */
    public void seekTo(int percent) {
        if (player != null && (playState == STATE_PLAYING || playState == STATE_PAUSED
                || playState == STATE_COMPLETED)) {
            int pct = Math.max(0, Math.min(100, percent));
            player.seekTo((int) ((long) player.getDuration() * pct / 100));
            if (listener != null) {
                listener.onProgress(player.getCurrentPosition(), player.getDuration());
            }
        }
    }

    /** Loads and starts the track at position, caching that position for the player screen. */
    private void playIndex(int position) {
        if (playList.isEmpty()) {
            return;
        }
        index = Math.max(0, Math.min(position, playList.size() - 1));
        TrStatic.cacheInt(index);
        releasePlayer();
        if (listener != null) {
            listener.onTrackChanged();
        }
        String url = playList.get(index).getPlayUrl64();
        if (url == null || url.isEmpty()) {
            setState(STATE_ERROR);
            return;
        }
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                setState(STATE_PLAYING);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (index < playList.size() - 1) {
                    playIndex(index + 1);
                } else {
                    setState(STATE_COMPLETED);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                releasePlayer();
                setState(STATE_ERROR);
                return true;
            }
        });
        try {
            player.setDataSource(url);
            setState(STATE_PREPARING);
            player.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            setState(STATE_ERROR);
        }
    }

    private void setState(int state) {
        boolean wasPlaying = playState == STATE_PLAYING;
        playState = state;
        handler.removeCallbacks(progressTask);
        if (state == STATE_PLAYING) {
            handler.post(progressTask);
        }
        if (listener != null) {
            listener.onStateChanged(state);
            if (wasPlaying != (state == STATE_PLAYING)) {
                listener.onPlayingChanged(state == STATE_PLAYING);
            }
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
