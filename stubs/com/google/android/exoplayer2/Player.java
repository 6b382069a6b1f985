// Replaces com.google.android.exoplayer2.Player (ExoPlayer 2.x): only its listener types, which the
// app uses.
package com.google.android.exoplayer2;

public interface Player {

    /**
     * Unlike ExoPlayer's, this listener offers only onTimelineChanged.
     */
    interface EventListener {
        /** Called once the source is prepared and its length is known. */
        void onTimelineChanged(Timeline timeline, Object manifest);
    }

    abstract class DefaultEventListener implements EventListener {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }
    }
}
