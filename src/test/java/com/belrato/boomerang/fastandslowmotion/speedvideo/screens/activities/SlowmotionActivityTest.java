/*
 * Tests SlowmotionActivity and its subclass FastmotionActivity through the speed bar, the sound
 * toggle and export, and measures the exported file with TestMedia.duration and TestMedia.probe.
 * setUp makes the clip and keeps its path in clip, which open passes as dataintent, so a test may
 * replace clip before it calls open. open keeps the ActivityController in controller for later
 * lifecycle calls and checks that every screen starts at 1.0x; speed sets the bar as a user drag
 * would; export taps iv_slow and waits for the editor intent.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.screens.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.TestMedia;
import com.belrato.boomerang.fastandslowmotion.speedvideo.dialogs.ConfirmDialog;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Contants;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** SlowmotionActivity and FastmotionActivity (its speeds 1.0x..2.0x) on a 4 s clip with sound. */
@RunWith(RobolectricTestRunner.class)
public class SlowmotionActivityTest {
    private String clip;
    private ActivityController<? extends SlowmotionActivity> controller;

    @Before
    public void setUp() {
        TestMedia.mediaInfo();
        clip = TestMedia.clip(Contants.PATH + "/clip.mp4", 4, true).getPath();
    }

    private SlowmotionActivity open(Class<? extends SlowmotionActivity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("dataintent", clip);
        controller = Robolectric.buildActivity(screen, intent).setup();
        SlowmotionActivity activity = controller.get();
        // The main looper is idled so that work posted during setup is done before the player and
        // label are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The player that only read the video size is let go.
        assertEquals(ShadowMediaPlayer.State.END, TestMedia.players.get(0).getState());
        assertEquals("1.0x", ((TextView) activity.findViewById(R.id.tv_speed)).getText().toString());
        return activity;
    }

    /** Drags the speed bar to progress and lets go, as a user does. */
    private void speed(SlowmotionActivity activity, int progress, String label) {
        SeekBar bar = activity.findViewById(R.id.sb_speed);
        bar.setProgress(progress);
        // setProgress from code does not call onStopTrackingTouch, so the listener is called by
        // hand as on release, and the label is checked after it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(label, ((TextView) activity.findViewById(R.id.tv_speed)).getText().toString());
    }

    /** Taps export and returns the file the editor is opened with. */
    private File export(SlowmotionActivity activity, String type) {
        activity.findViewById(R.id.iv_slow).performClick();
        TestMedia.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), next.getComponent().getClassName());
        // A null type skips the check on dataintentype for tests that do not care about it.
        if (type != null) assertEquals(type, next.getStringExtra("dataintentype"));
        return new File(next.getStringExtra("dataintent"));
    }

    @Test
    public void slowHalfSpeedWithSoundIsTwiceAsLong() {
        SlowmotionActivity activity = open(SlowmotionActivity.class);
        speed(activity, 0, "0.5x");
        File out = export(activity, "slow");
        // Progress 0 gives 0.5x, which stretches the 4 s clip to 8 s, within 0.3 s.
        assertEquals(8.0, TestMedia.duration(out), 0.3);
        // The probe prints codec_type once per audio stream, so "audio" means exactly one audio
        // stream was kept.
        assertEquals("audio", TestMedia.probe(out, "-select_streams", "a", "-show_entries", "stream=codec_type", "-of", "csv=p=0"));
    }

    @Test
    public void slowNormalSpeedWithoutSoundHasNoAudio() {
        SlowmotionActivity activity = open(SlowmotionActivity.class);
        // Tapping ln_sound turns sound off before export.
        activity.findViewById(R.id.ln_sound).performClick();
        File out = export(activity, null);
        assertEquals(4.0, TestMedia.duration(out), 0.3);
        // An empty probe result means the file has no audio stream; at 1.0x the length stays 4 s.
        assertEquals("", TestMedia.probe(out, "-select_streams", "a", "-show_entries", "stream=codec_type", "-of", "csv=p=0"));
    }

    @Test
    public void fastDoubleSpeedWithoutSoundIsHalfAsLong() {
        SlowmotionActivity activity = open(FastmotionActivity.class);
        assertEquals("Fast", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.ln_sound).performClick();
        // In FastmotionActivity progress 5 reads 2.0x (and 3 reads 1.6x below), so the 4 s clip
        // halves to 2 s.
        speed(activity, 5, "2.0x");
        File out = export(activity, "fast");
        assertEquals(2.0, TestMedia.duration(out), 0.3);
    }

    @Test
    public void silentClipWithSoundFailsAndClosesTheDialog() {
        // The default clip is replaced by a 2 s silent one before open, so exporting with sound on
        // asks for audio the file does not have.
        clip = TestMedia.clip(Contants.PATH + "/silent.mp4", 2, false).getPath();
        SlowmotionActivity activity = open(SlowmotionActivity.class);
        speed(activity, 0, "0.5x");
        activity.findViewById(R.id.iv_slow).performClick();
        Dialog processing = ShadowDialog.getLatestDialog();
        // The processing dialog shows while the work runs and must be closed by the time the
        // failure toast appears.
        assertTrue(processing.isShowing());
        TestMedia.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertFalse(processing.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void comingBackKeepsTheSpeedAndSound() {
        SlowmotionActivity activity = open(SlowmotionActivity.class);
        speed(activity, 0, "0.5x");
        activity.findViewById(R.id.ln_sound).performClick();
        // Pausing and resuming must reapply both the chosen speed and the muted sound to the
        // player.
        controller.pause().resume();
        // The private field player and ExoPlayer's playbackParameters are read by reflection, so
        // renaming either field breaks this test; volume 0 means sound off.
        SimpleExoPlayer player = ReflectionHelpers.getField(activity, "player");
        assertEquals(0f, player.getVolume(), 0f);
        assertEquals(0.5f, ((PlaybackParameters) ReflectionHelpers.getField(player, "playbackParameters")).speed, 0f);
    }

    @Test
    public void backAfterSpeedChangeAsksToConfirm() {
        SlowmotionActivity activity = open(FastmotionActivity.class);
        // After a speed change, back must show a ConfirmDialog and leave the screen open.
        speed(activity, 3, "1.6x");
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!activity.isFinishing());
    }
}
