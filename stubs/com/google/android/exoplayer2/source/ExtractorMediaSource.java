// Replaces com.google.android.exoplayer2.source.ExtractorMediaSource (ExoPlayer 2.x), with the members
// the app calls. MediaPlayer reads and demuxes the file at the uri itself.
package com.google.android.exoplayer2.source;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final Uri uri;

    /** The app passes no event handler or listener; load errors reach the player's prepare. */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
    }

    @Override
    public void prepareSource(MediaPlayer mediaPlayer) throws IOException {
        // Only the uri's path is used; ExoPlayer reads the whole uri through the factory's data
        // source.
        mediaPlayer.setDataSource(uri.getPath());
    }
}
