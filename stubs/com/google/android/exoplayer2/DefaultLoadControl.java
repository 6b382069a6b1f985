// Replaces com.google.android.exoplayer2.DefaultLoadControl (ExoPlayer 2.x). MediaPlayer does its own
// buffering, so nothing is left to control.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
