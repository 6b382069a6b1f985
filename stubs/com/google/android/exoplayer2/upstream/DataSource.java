// Replaces com.google.android.exoplayer2.upstream.DataSource (ExoPlayer 2.x), with the members the
// app calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * Unlike ExoPlayer's, it lacks read and close.
 */
public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the data and returns its length in bytes. */
    long open(DataSpec dataSpec) throws IOException;

    /** The uri opened last, or null before a successful open. */
    Uri getUri();
}
