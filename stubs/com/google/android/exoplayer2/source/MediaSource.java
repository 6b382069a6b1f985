// Replaces com.google.android.exoplayer2.source.MediaSource (ExoPlayer 2.x). Here a source sets itself
// up on the android.media.MediaPlayer that SimpleExoPlayer plays through.
package com.google.android.exoplayer2.source;

import android.media.MediaPlayer;

import java.io.IOException;

public interface MediaSource {
    /** Gives the player its data; the player is idle and gets prepared afterwards. */
    void prepareSource(MediaPlayer mediaPlayer) throws IOException;
}
