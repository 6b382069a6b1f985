package com.belrato.boomerang.fastandslowmotion.speedvideo.utils;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the ad service: no ad network is reached here, so every request reports onError
 * and the screens hide their ad container.
 */
public class Ads {
    public static void loadAds(Context context, ViewGroup container, OnAdsListener listener) {
        listener.onError();
    }

    public interface OnAdsListener {
        void onError();

        void onAdLoaded();

        void onAdOpened();
    }
}
