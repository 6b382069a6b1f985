/*
 * Checks that GPUImageMovieWriter_ writes only the frames drawn between startRecording and
 * stopRecording, at an even size. A stop and a draw before any recording must create no file; the
 * 12 draws while recording must give 12 frames; the draw after the final stop must add none.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.utils.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belrato.boomerang.fastandslowmotion.speedvideo.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.FloatBuffer;

@RunWith(RobolectricTestRunner.class)
public class GPUImageMovieWriter_Test {
    @Test
    public void writesEveryFrameDrawnWhileRecordingAtAnEvenSize() {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "writer.mp4");
        GPUImageMovieWriter_ writer = new GPUImageMovieWriter_();
        writer.init();
        writer.onOutputSizeChanged(320, 240);
        writer.stopRecording();
        // stopRecording before any start must do no harm, and this draw must write nothing.
        writer.onDraw(0, FloatBuffer.allocate(8), FloatBuffer.allocate(8));
        assertFalse(out.exists());

        // A height of 121 is odd; the probe expects 120 (width 160 stays), so the odd height is
        // rounded down by one.
        writer.startRecording(out.getPath(), 160, 121);
        for (int i = 0; i < 12; i++) writer.onDraw(0, FloatBuffer.allocate(8), FloatBuffer.allocate(8));
        writer.stopRecording();
        writer.onDraw(0, FloatBuffer.allocate(8), FloatBuffer.allocate(8));
        assertEquals("160,120,12", TestMedia.probe(out, "-count_frames", "-select_streams", "v:0",
                "-show_entries", "stream=width,height,nb_read_frames", "-of", "csv=p=0"));
    }
}
