// Replaces com.google.android.exoplayer2.extractor.DefaultExtractorsFactory (ExoPlayer 2.x).
// MediaPlayer demuxes the file itself, so no extractor is made here.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
