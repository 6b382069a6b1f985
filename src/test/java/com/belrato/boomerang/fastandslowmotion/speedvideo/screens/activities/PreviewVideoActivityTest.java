/*
 * Tests the finished-video screen, which setUp opens on a one-second clip in Contants.PATHVIDEO
 * passed as dataintent: sharing through a content URI, the toast when Facebook is missing, and
 * removing the video. Before it makes the clip, setUp points the shadow external storage at the
 * parent of Contants.PATH, so that storage-based paths and the clip agree.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.screens.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.TestMedia;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Contants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreviewVideoActivityTest {
    private File video;
    private PreviewVideoActivity a;

    @Before
    public void setUp() {
        // Contants.PATH was fixed when the class loaded: the device's storage is there.
        ShadowEnvironment.setExternalStorageDirectory(new File(Contants.PATH).getParentFile().toPath());
        TestMedia.mediaInfo();
        video = TestMedia.clip(Contants.PATHVIDEO + "/v.mp4", 1, false);
        a = Robolectric.buildActivity(PreviewVideoActivity.class,
                new Intent().putExtra("dataintent", video.getPath())).setup().get();
    }

    @Test
    public void shareOffersContentUri() throws Exception {
        a.findViewById(R.id.ln_more).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and the stream URI sits on that inner
        // intent.
        Uri u = ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority must be the package name plus .provider, so the file is shared through the
        // app's own provider and not as a file path.
        assertEquals("content://" + a.getPackageName() + ".provider", u.getScheme() + "://" + u.getAuthority());
        // Opening the URI and matching its stat size to the file length shows that the URI
        // resolves to this very file.
        assertEquals(video.length(), a.getContentResolver().openFileDescriptor(u, "r").getStatSize());
    }

    @Test
    public void facebookMissingToasts() {
        a.findViewById(R.id.ln_fb).performClick();
        // Robolectric has no Facebook app installed, so the screen shows this exact toast text and
        // starts nothing.
        assertEquals("FB notavaible", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void removeDeletesAndOpensHome() {
        a.findViewById(R.id.iv_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_remove).performClick();
        // Confirming in the dialog deletes the file, then starts MainActivity and finishes this
        // screen.
        assertFalse(video.exists());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
