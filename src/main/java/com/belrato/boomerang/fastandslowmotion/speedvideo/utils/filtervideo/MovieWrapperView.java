/*
 * The FrameLayout that hosts the video preview in the layout; it adds nothing of its own to
 * FrameLayout.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.utils.filtervideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame in the layout that holds the video preview; the screen adds a new EPlayerViewRatio to it
 * on every resume.
 */
public class MovieWrapperView extends FrameLayout {

    /**
     * The three constructors mirror FrameLayout's, so the view can be built in code or inflated
     * from XML, with or without a default style.
     */
    public MovieWrapperView(Context context) {
        super(context);
    }

    public MovieWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovieWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
