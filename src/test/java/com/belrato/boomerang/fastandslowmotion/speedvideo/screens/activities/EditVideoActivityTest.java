/*
 * Tests the editing screen's tools on a real five-second clip with a tone, made with ffmpeg in
 * DCIM before each test. The run helper starts a tool and waits until the VideoView switches to a
 * new file or a toast appears, then returns the current file. Outputs are checked by probing
 * durations and by comparing decoded RGB frames byte by byte or pixel by pixel. The tests also
 * cover the music list backed by the fake MediaStore, the confirmation dialog on back, and the
 * final save that hands off to the preview screen.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.screens.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.VideoView;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.TestMedia;
import com.belrato.boomerang.fastandslowmotion.speedvideo.adapters.AdapterMusic;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Contants;
import com.belrato.boomerang.fastandslowmotion.speedvideo.widgets.rangeseekbar.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditVideoActivityTest {
    private final String dir = Environment.getExternalStorageDirectory() + "/DCIM/";
    private EditVideoActivity act;

    @Before
    public void setUp() {
        // mediaInfo() must run before the activity starts, so its players get real durations and
        // sizes.
        TestMedia.mediaInfo();
        TestMedia.clip(dir + "clip.mp4", 5, true);
        // Opens the editor in "slow" mode on the clip.
        act = Robolectric.buildActivity(EditVideoActivity.class, new Intent()
                .putExtra("dataintent", dir + "clip.mp4").putExtra("dataintentype", "slow")).setup().get();
    }

    /**
     * The path last set on the VideoView, that is, the video the editor currently shows.
     */
    private String current() {
        return shadowOf((VideoView) act.findViewById(R.id.videoview)).getVideoPath();
    }

    /** Runs a tool until its file becomes the current video or a toast tells it failed. */
    private File run(Runnable pick) {
        // The path and the toast count are taken before the tool starts, so the wait detects a
        // change.
        String before = current();
        int toasts = ShadowToast.shownToastCount();
        pick.run();
        TestMedia.idleUntil(() -> !current().equals(before) || ShadowToast.shownToastCount() > toasts);
        // On failure the path is unchanged, so the returned file is still the input.
        return new File(current());
    }

    private void pick(int panel, int id, int pos) {
        act.findViewById(panel).performClick();
        RecyclerView rv = act.findViewById(id);
        // Waits for the list to lay out and bind the item at pos, because it is built through the
        // looper after the panel opens.
        TestMedia.idleUntil(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.iv_image).performClick();
    }

    private static void near(byte[] a, int i, int r, int g, int b) {
        // Bytes are masked with 255 to read them unsigned. The distance is the sum of the three
        // channel differences, and i is a byte offset, so i/3 is the pixel index.
        int d = Math.abs((a[i] & 255) - r) + Math.abs((a[i + 1] & 255) - g) + Math.abs((a[i + 2] & 255) - b);
        assertTrue("pixel " + i / 3 + " off by " + d, d < 40);
    }

    @Test
    public void musicReplacesTheSoundAMissingSongLeavesTheVideoBackAsks() {
        // Each entry is name, seconds and frequency. A frequency of "0" makes no file, so gone.m4a
        // is a MediaStore row that points to a missing file.
        String[][] songs = {{"low.m4a", "2", "220"}, {"high.m4a", "3", "880"}, {"gone.m4a", "1", "0"}};
        for (String[] s : songs) {
            if (!s[2].equals("0"))
                TestMedia.ffmpeg(dir + s[0], "-f", "lavfi", "-i", "sine=frequency=" + s[2] + ":duration=" + s[1]);
            ContentValues v = new ContentValues();
            v.put(MediaStore.Audio.Media.DISPLAY_NAME, s[0]);
            v.put(MediaStore.Audio.Media.DATA, dir + s[0]);
            v.put(MediaStore.Audio.Media.ALBUM_ID, "1");
            // The insert goes to TestMedia.Media, which the music list queries.
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        }
        act.findViewById(R.id.iv_music).performClick();
        ListView lv = act.findViewById(R.id.lv_music);
        TestMedia.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);

        // Picking the missing song leaves the clip as it was and shows the edit failure toast.
        assertEquals(dir + "clip.mp4", run(() -> lv.performItemClick(null, 2, 2)).getPath());
        assertEquals(act.getString(R.string.edit_fail), ShadowToast.getTextOfLatestToast());

        // Picks the 3-second 880 Hz song.
        File out = run(() -> lv.performItemClick(null, 1, 1));
        AdapterMusic adapter = (AdapterMusic) lv.getAdapter();
        // Only the picked song may be marked.
        assertTrue(adapter.getItem(1).isStatus());
        assertFalse(adapter.getItem(2).isStatus());
        assertTrue(out.getPath().startsWith(Contants.PATHTEMP));
        String audio = TestMedia.probe(out, "-select_streams", "a", "-show_entries", "stream=duration", "-of", "csv=p=0");
        // The audio lasts 3 s, the song's length rather than the clip's 5 s, so the sound was
        // replaced.
        assertEquals(3.0, Double.parseDouble(audio), 0.1);

        // The first back press must only ask; confirming with OK then finishes the screen.
        act.onBackPressed();
        assertFalse(act.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void trimFilterFrameThenSave() throws Exception {
        // Trim first: mp4parser cuts on key frames, and the clip has one each second.
        act.findViewById(R.id.iv_trim).performClick();
        RangeSeekBar bar = act.findViewById(R.id.sb_seek);
        // The seek bar's maximum is the clip length in seconds.
        assertEquals(5, bar.getSelectedMaxValue().intValue());
        bar.setSelectedMinValue(1);
        bar.setSelectedMaxValue(3);
        // Keeps seconds 1 to 3, two seconds, each bound on a keyframe.
        File trimmed = run(() -> act.findViewById(R.id.tv_apply).performClick());
        assertEquals(2.0, TestMedia.duration(trimmed), 0.2);
        byte[] clip = TestMedia.frame(trimmed, 0);
        // The trimmed video's first frame must match the original's frame at 1 s byte for byte.
        assertArrayEquals(TestMedia.frame(new File(dir + "clip.mp4"), 1), clip);

        byte[] f = TestMedia.frame(run(() -> pick(R.id.iv_filter, R.id.rv_filter, 4)), 0);
        // Curves keep 0 and 255: look at the mid tones (the identity curve moves them by about 6).
        int diff = 0, n = 0;
        // Looks only at bytes whose source value lies in 64..192, and averages their absolute
        // change.
        for (int i = 0; i < f.length; i++)
            if ((clip[i] & 255) >= 64 && (clip[i] & 255) <= 192) {
                diff += Math.abs((f[i] & 255) - (clip[i] & 255));
                n++;
            }
        assertTrue("changed " + diff / n, diff / n > 15);

        File framed = run(() -> pick(R.id.iv_frame, R.id.rv_frame, 0));
        byte[] fr = TestMedia.frame(framed, 0);
        // Byte offsets of the pixel at row 60, column 80 (the centre of 160x120) and of the pixel
        // at row 60, column 3 near the left edge, at 3 bytes per pixel.
        int mid = (60 * 160 + 80) * 3, edge = (60 * 160 + 3) * 3;
        // The edge pixel must take the frame's colour.
        near(fr, edge, 229, 57, 53);
        // The centre must keep the filtered frame's colour, so the frame only covers the border.
        near(fr, mid, f[mid] & 255, f[mid + 1] & 255, f[mid + 2] & 255);

        // Saving must start the preview with a file in the video folder, remove the framed
        // temporary file and keep the 2 s length.
        act.findViewById(R.id.tv_save).performClick();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), i.getComponent().getClassName());
        File saved = new File(i.getStringExtra("dataintent"));
        assertEquals(Contants.PATHVIDEO, saved.getParent());
        assertTrue(saved.exists() && !framed.exists());
        assertEquals(2.0, TestMedia.duration(saved), 0.2);
    }
}
