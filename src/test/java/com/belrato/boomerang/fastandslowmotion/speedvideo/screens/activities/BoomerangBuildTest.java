/*
 * Checks that the preview screen turns a two-second silent recording into a boomerang: it shows a
 * progress dialog, builds the video in the background, then plays the result from the video
 * folder. mediaInfo() runs first so that media players report the clip's real length, and
 * idleUntil waits for the dialog to close before the built file is probed for its packet count.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.screens.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.TestMedia;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Contants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BoomerangBuildTest {
    @Test
    public void buildsForwardThenBackAndPlaysIt() {
        TestMedia.mediaInfo();
        // The clip goes where the camera screen writes its recordings, so the preview sees the
        // same kind of input.
        String clip = TestMedia.clip(Contants.PATHTEMP + "/camera.mp4", 2, false).getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewVideoActivity.class)
                .putExtra("dataintent", clip).putExtra("dataintentype", "boomerang");
        PreviewVideoActivity activity = Robolectric.buildActivity(PreviewVideoActivity.class, intent).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog closing marks the end of the background build.
        TestMedia.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        File made = new File(shadowOf((VideoView) activity.findViewById(R.id.videoview)).getVideoPath());
        assertEquals(Contants.PATHVIDEO, made.getParent());
        assertTrue(made.getName().startsWith("boomerang"));
        // 2 s at 5 fps: 10 frames, played forward then back.
        String frames = TestMedia.probe(made, "-count_packets", "-show_entries", "stream=nb_read_packets", "-of", "csv=p=0");
        // Allows 2 packets either way around the 20 expected.
        assertEquals(20, Integer.parseInt(frames), 2);
    }
}
