// Replaces com.google.android.exoplayer2.Timeline (ExoPlayer 2.x). SimpleExoPlayer hands one to its
// listeners when MediaPlayer has prepared the file; the app only receives it.
package com.google.android.exoplayer2;

public final class Timeline {
    Timeline() {
    }
}
