// Replaces com.google.android.exoplayer2.trackselection.DefaultTrackSelector (ExoPlayer 2.x).
// MediaPlayer plays the file's default video and audio tracks, so nothing is left to select.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
