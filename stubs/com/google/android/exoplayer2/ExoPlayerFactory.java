// Replaces com.google.android.exoplayer2.ExoPlayerFactory (ExoPlayer 2.x), with the one member the app calls.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    /**
     * A player that plays through android.media.MediaPlayer. MediaPlayer picks the tracks and
     * buffers by itself, so the track selector and the load control only stand in the call.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        // The context is ignored too; ExoPlayer uses it to build renderers.
        return new SimpleExoPlayer();
    }
}
