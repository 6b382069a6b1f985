package com.belrato.boomerang.fastandslowmotion.speedvideo.screens.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.TestMedia;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Contants;
import com.belrato.boomerang.fastandslowmotion.speedvideo.widgets.rangeseekbar.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TrimVideoActivityTest {
    @Test
    public void trimsTwoToFourAndOpensReverse() throws Exception {
        TestMedia.mediaInfo();
        String clip = TestMedia.clip(Contants.PATH + "/clip.mp4", 6, false).getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimVideoActivity.class)
                .putExtra("dataintent", clip).putExtra("dataintentype", "reverse");
        TrimVideoActivity activity = Robolectric.buildActivity(TrimVideoActivity.class, intent).setup().get();
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(clip);
        mp.prepare();
        shadowOf((VideoView) activity.findViewById(R.id.video)).getOnPreparedListener().onPrepared(mp);
        RangeSeekBar bar = activity.findViewById(R.id.sb_seek);
        bar.setSelectedMinValue(2);
        bar.setSelectedMaxValue(4);
        activity.findViewById(R.id.iv_trim).performClick();
        TestMedia.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReverseActivity.class.getName(), next.getComponent().getClassName());
        String out = next.getStringExtra("dataintent");
        assertEquals(Contants.PATHTEMP + "/VideoTrim.mp4", out);
        assertEquals(2.0, TestMedia.duration(new File(out)), 0.1);
    }
}
