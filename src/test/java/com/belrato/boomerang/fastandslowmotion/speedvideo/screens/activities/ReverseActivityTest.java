package com.belrato.boomerang.fastandslowmotion.speedvideo.screens.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.TestMedia;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Contants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReverseActivityTest {
    @Test
    public void reverseOpensEditorWithFramesBackwards() throws Exception {
        TestMedia.mediaInfo();
        // A ramp: frame n has luma 20 + 4 n (limited range), so each frame tells its place.
        File clip = TestMedia.ffmpeg(Contants.PATH + "/ramp.mp4", "-f", "lavfi", "-i", "color=s=160x120:r=25:d=2",
                "-vf", "geq=lum=20+N*4:cb=128:cr=128", "-pix_fmt", "yuv420p");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReverseActivity.class).putExtra("dataintent", clip.getPath());
        ReverseActivity activity = Robolectric.buildActivity(ReverseActivity.class, intent).setup().get();
        activity.findViewById(R.id.iv_reverse).performClick();
        TestMedia.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("reverse", next.getStringExtra("dataintentype"));
        File out = new File(next.getStringExtra("dataintent"));
        assertEquals(Contants.PATHVIDEO, out.getParent());
        // Within two frames' steps: jcodec quantises the flat frames coarsely.
        assertEquals(luma(clip, "reverse,"), luma(out, ""), 8);
        assertEquals(luma(clip, ""), luma(out, "reverse,"), 8);
        assertEquals(2.0, TestMedia.duration(out), 0.1);
    }

    /** Mean luma of the first frame after the filter. */
    private static int luma(File video, String filter) throws Exception {
        File raw = TestMedia.ffmpeg(video + ".raw", "-i", video.getPath(), "-vf", filter + "scale=1:1",
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "gray");
        return Files.readAllBytes(raw.toPath())[0] & 0xff;
    }
}
