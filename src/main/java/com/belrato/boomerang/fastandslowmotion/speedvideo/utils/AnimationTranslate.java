/*
 * Two helpers that set the slide animation for the screen change just started or finished. Each
 * must be called right after startActivity or finish to take effect.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.utils;

import android.app.Activity;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;

/**
 * Screen transitions: forward slides the new screen in from the right, back from the left.
 */
public class AnimationTranslate {
    /**
     * Used when going forward: the old screen leaves to the left.
     */
    public static void nextAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void previewAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
