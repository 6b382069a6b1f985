/*
 * Tests the trim screen. Next without trimming passes the source on to the screen chosen by
 * dataintentype. Trimming seconds 2 to 3 of a 6 s clip must give a 1 s, 25-frame VideoTrim.mp4 in
 * the temp folder that starts on the source frame at second 2. A Matroska source must fail with
 * edit_fail, and no seek may move playback after the screen is destroyed. open builds the screen
 * from a path and a type and keeps its controller; selectSecondTwo also calls the VideoView's
 * prepared listener with a real prepared player before it selects 2 to 3 on the range bar.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.screens.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TrimVideoActivityTest {
    private ActivityController<TrimVideoActivity> controller;

    private TrimVideoActivity open(String clip, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimVideoActivity.class)
                .putExtra("dataintent", clip).putExtra("dataintentype", type);
        controller = Robolectric.buildActivity(TrimVideoActivity.class, intent);
        return controller.setup().get();
    }

    /** Opens the trim screen on a prepared clip with seconds 2 to 3 selected. */
    private TrimVideoActivity selectSecondTwo(File src) throws Exception {
        TrimVideoActivity activity = open(src.getPath(), "reverse");
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(src.getPath());
        mp.prepare();
        // The listener is called by hand with a prepared player, as when playback starts, before
        // any range is set.
        shadowOf((VideoView) activity.findViewById(R.id.video)).getOnPreparedListener().onPrepared(mp);
        RangeSeekBar bar = activity.findViewById(R.id.sb_seek);
        // The bar values are the clip's seconds, which match the 1.0 s length checked later.
        bar.setSelectedMinValue(2);
        bar.setSelectedMaxValue(3);
        return activity;
    }

    @Test
    public void trimsSecondTwoAndOpensReverseNextKeepsTheType() throws Exception {
        TestMedia.mediaInfo();
        File src = TestMedia.clip(Contants.PATH + "/clip.mp4", 6, false);
        // With type fast and no trim, next opens FastmotionActivity on the untouched source path.
        TrimVideoActivity fast = open(src.getPath(), "fast");
        fast.findViewById(R.id.tv_next).performClick();
        Intent untrimmed = shadowOf(fast).getNextStartedActivity();
        assertEquals(FastmotionActivity.class.getName(), untrimmed.getComponent().getClassName());
        assertEquals(src.getPath(), untrimmed.getStringExtra("dataintent"));

        // selectSecondTwo opens with type reverse, so after trimming ReverseActivity follows.
        TrimVideoActivity activity = selectSecondTwo(src);
        activity.findViewById(R.id.iv_trim).performClick();
        TestMedia.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReverseActivity.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("dataintent"));
        // The trim is always written to the same name in Contants.PATHTEMP.
        assertEquals(Contants.PATHTEMP + "/VideoTrim.mp4", out.getPath());
        assertEquals(1.0, TestMedia.duration(out), 0.1);
        // -count_frames decodes the whole stream; the one-second cut must hold 25 frames.
        assertEquals("25", TestMedia.probe(out, "-count_frames", "-select_streams", "v:0",
                "-show_entries", "stream=nb_read_frames", "-of", "csv=p=0"));
        // The cut's first frame must equal, byte for byte, the frame TestMedia.frame reads at
        // second 2 of the source, so the cut starts exactly there.
        assertArrayEquals(TestMedia.frame(src, 2), TestMedia.frame(out, 0));
    }

    @Test
    public void matroskaClipFailsAndClosesTheDialog() throws Exception {
        TestMedia.mediaInfo();
        TrimVideoActivity activity = selectSecondTwo(TestMedia.clip(Contants.PATH + "/clip.mkv", 6, false));
        activity.findViewById(R.id.iv_trim).performClick();
        Dialog processing = ShadowDialog.getLatestDialog();
        TestMedia.idleUntil(() -> !processing.isShowing());
        // The failure shows as the edit_fail toast, with no activity started.
        assertEquals(activity.getString(R.string.edit_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loopStopsWithTheScreen() throws Exception {
        TestMedia.mediaInfo();
        TrimVideoActivity activity = selectSecondTwo(TestMedia.clip(Contants.PATH + "/clip.mp4", 6, false));
        VideoView video = activity.findViewById(R.id.video);
        // After destroy, a seek to 3000 ms (the range end) and 2 s of looper time must leave the
        // position at 3000; any check still scheduled would have moved it.
        controller.pause().stop().destroy();
        video.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3000, video.getCurrentPosition());
    }
}
