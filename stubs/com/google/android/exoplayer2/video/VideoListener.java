// Replaces com.google.android.exoplayer2.video.VideoListener (ExoPlayer 2.x): what EPlayerViewRatio
// listens to for the video's size.
package com.google.android.exoplayer2.video;

public interface VideoListener {
    /**
     * MediaPlayer reports the size as shown, with square pixels and the rotation applied, so
     * SimpleExoPlayer passes 0 degrees and a ratio of 1.
     */
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
}
