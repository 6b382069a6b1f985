package com.belrato.boomerang.fastandslowmotion.speedvideo.screens.activities;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.EditorVideo;

/**
 * Fast-motion screen: SlowmotionActivity's screen and export chain for speeds from 1.0x to 2.0x in
 * steps of 0.2x, titled "Fast", with the result type "fast".
 */
public class FastmotionActivity extends SlowmotionActivity {

    public FastmotionActivity() {
        super(10, 2, R.string.fast, EditorVideo.FAST);
    }
}
