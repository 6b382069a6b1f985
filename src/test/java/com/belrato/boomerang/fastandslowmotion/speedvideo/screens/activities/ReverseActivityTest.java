/*
 * End-to-end tests of the reverse screen. A 2 s ramp clip is reversed and the order of its frames
 * is checked by mean luma; an audio-only input must close the processing dialog without opening
 * the editor; and the time bar must stop moving after the screen is destroyed. luma reads a frame
 * through TestMedia.ffmpeg after an optional filter prefix, scaled to one gray pixel, so a single
 * byte gives the brightness of a flat frame.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.screens.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.TestMedia;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Contants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReverseActivityTest {
    @Test
    public void reverseOpensEditorWithFramesBackwards() throws Exception {
        TestMedia.mediaInfo();
        // A ramp: frame n has luma 20 + 4 n (limited range), so each frame tells its place.
        File clip = TestMedia.ffmpeg(Contants.PATH + "/ramp.mp4", "-f", "lavfi", "-i", "color=s=160x120:r=25:d=2",
                "-vf", "geq=lum=20+N*4:cb=128:cr=128", "-pix_fmt", "yuv420p");
        // The clip path reaches the screen as the dataintent extra, the key every screen in these
        // tests reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReverseActivity.class).putExtra("dataintent", clip.getPath());
        ReverseActivity activity = Robolectric.buildActivity(ReverseActivity.class, intent).setup().get();
        // The player that was opened on creation only to measure the clip is already released.
        assertEquals(ShadowMediaPlayer.State.END, TestMedia.players.get(0).getState());
        activity.findViewById(R.id.iv_reverse).performClick();
        // Reversing finishes after the click returns, so the test waits for the started intent.
        TestMedia.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("reverse", next.getStringExtra("dataintentype"));
        File out = new File(next.getStringExtra("dataintent"));
        // The reversed file is written to Contants.PATHVIDEO, not to the temp folder.
        assertEquals(Contants.PATHVIDEO, out.getParent());
        // Within two frames' steps: jcodec quantises the flat frames coarsely.
        assertEquals(luma(clip, "reverse,"), luma(out, ""), 8);
        // Worked numbers: 25 fps over 2 s gives 50 frames, with luma 20 at frame 0 up to 20 + 49*4
        // = 216 at frame 49; the output's first frame must read near 216 and its last near 20,
        // each within 8.
        assertEquals(luma(clip, ""), luma(out, "reverse,"), 8);
        // Reversing keeps the 2 s length, within 0.1 s.
        assertEquals(2.0, TestMedia.duration(out), 0.1);
    }

    @Test
    public void soundOnlyClipFailsAndClosesTheDialog() {
        TestMedia.mediaInfo();
        // The sine source gives a file with sound only, so there are no video frames to reverse.
        File sound = TestMedia.ffmpeg(Contants.PATH + "/sound.mp4", "-f", "lavfi", "-i", "sine=duration=2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReverseActivity.class).putExtra("dataintent", sound.getPath());
        ReverseActivity activity = Robolectric.buildActivity(ReverseActivity.class, intent).setup().get();
        activity.findViewById(R.id.iv_reverse).performClick();
        Dialog processing = ShadowDialog.getLatestDialog();
        // Failure shows only as the processing dialog closing, with no activity started.
        TestMedia.idleUntil(() -> !processing.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void timeBarStopsWithTheScreen() throws Exception {
        TestMedia.mediaInfo();
        File clip = TestMedia.clip(Contants.PATH + "/clip.mp4", 2, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReverseActivity.class).putExtra("dataintent", clip.getPath());
        ActivityController<ReverseActivity> controller = Robolectric.buildActivity(ReverseActivity.class, intent).setup();
        VideoView video = controller.get().findViewById(R.id.videoview);
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(clip.getPath());
        mp.prepare();
        // The VideoView's OnPreparedListener is called by hand with a prepared player, as when
        // playback starts, so that the time-bar updates begin.
        shadowOf(video).getOnPreparedListener().onPrepared(mp);
        // After destroy, a seek to 1000 ms and 2 s of main-looper time must leave the bar at 0; an
        // update still scheduled would have moved it.
        controller.pause().stop().destroy();
        video.seekTo(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ((SeekBar) controller.get().findViewById(R.id.sb_timevideo)).getProgress());
    }

    /** Mean luma of the first frame after the filter. */
    private static int luma(File video, String filter) throws Exception {
        // filter is placed before scale=1:1, so "reverse," makes the first frame read the source's
        // last; the ramp frames are flat, so the single pixel holds their luma.
        File raw = TestMedia.ffmpeg(video + ".raw", "-i", video.getPath(), "-vf", filter + "scale=1:1",
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "gray");
        // The mask & 0xff turns the signed byte into 0..255; without it a value such as 216 would
        // read as negative.
        return Files.readAllBytes(raw.toPath())[0] & 0xff;
    }
}
