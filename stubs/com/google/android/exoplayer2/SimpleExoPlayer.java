// Replaces com.google.android.exoplayer2.SimpleExoPlayer (ExoPlayer 2.x), with the members the app and
// EPlayerViewRatio call. It plays through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    /** What getDuration returns while the length is not known yet, as ExoPlayer's C.TIME_UNSET. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private boolean prepared;
    private boolean playWhenReady;
    private float volume = 1f;
    private PlaybackParameters playbackParameters;

    SimpleExoPlayer() {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                applyPlaybackParameters();
                setPlayWhenReady(playWhenReady);
                for (Player.EventListener listener : new ArrayList<>(listeners)) {
                    // Listeners hear this once per prepare, with an empty Timeline that holds no
                    // windows or periods, unlike ExoPlayer's.
                    listener.onTimelineChanged(new Timeline(), null);
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                for (VideoListener listener : new ArrayList<>(videoListeners)) {
                    listener.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    /** MediaPlayer draws the video into this surface. */
    public void setVideoSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    /** Opens the source; the player starts once it is prepared if setPlayWhenReady(true) was asked. */
    public void prepare(MediaSource mediaSource) {
        try {
            mediaSource.prepareSource(mediaPlayer);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A source that cannot be opened is only logged; ExoPlayer would report it to
            // listeners through onPlayerError.
            Log.e("SimpleExoPlayer", "cannot open the source", e);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // Unlike ExoPlayer, no listener hears of the play or pause change.
        this.playWhenReady = playWhenReady;
        if (!prepared) return;
        if (playWhenReady) {
            mediaPlayer.start();
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** The length in milliseconds, or a negative value until the source is prepared. */
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : TIME_UNSET;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(long positionMs) {
        // A seek before the source is prepared is dropped, while ExoPlayer keeps it and starts
        // from that position.
        if (prepared) mediaPlayer.seekTo((int) positionMs);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        mediaPlayer.setVolume(volume, volume);
    }

    public float getVolume() {
        return volume;
    }

    /** Kept until the source is prepared; MediaPlayer changes speed from Android 6.0 on. */
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters;
        applyPlaybackParameters();
    }

    private void applyPlaybackParameters() {
        if (!prepared || playbackParameters == null || Build.VERSION.SDK_INT < 23) return;
        mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackParameters.speed).setPitch(playbackParameters.pitch));
        // A prepared MediaPlayer starts when it gets a speed; ExoPlayer keeps speed and pause apart.
        if (!playWhenReady && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public void stop() {
        if (prepared) mediaPlayer.stop();
        prepared = false;
    }

    public void release() {
        mediaPlayer.release();
        prepared = false;
    }
}
