// Replaces com.google.android.exoplayer2.PlaybackParameters (ExoPlayer 2.x): the speed and pitch
// that SimpleExoPlayer hands to MediaPlayer as android.media.PlaybackParams.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    /** 1 is normal speed, 0.5 half, 2 double. */
    public final float speed;
    /** 1 keeps the pitch; other values shift it by the same factor. */
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
