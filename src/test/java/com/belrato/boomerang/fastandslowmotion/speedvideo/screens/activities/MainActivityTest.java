/*
 * Robolectric tests of the home screen: refusing permissions and the warning dialog, emptying the
 * temp folder on start, opening the trim screen from the device-video list, deleting from the
 * own-videos list, and the rate button. Each test creates MainActivity through start, which first
 * grants MainActivity.PERMISSIONS when granted is true. list taps a menu button and then waits
 * until the shared R.id.rv_video list shows the expected number of rows. setUp calls
 * TestMedia.mediaInfo before every test, ahead of any activity creation.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.screens.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.TestMedia;
import com.belrato.boomerang.fastandslowmotion.speedvideo.dialogs.WarningDialog;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Contants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        TestMedia.mediaInfo();
    }

    private MainActivity start(boolean granted) {
        // Permissions are granted before buildActivity because setup runs the creation in which
        // the screen checks them; with granted false the screen requests them instead, as the
        // first test relies on.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private RecyclerView list(MainActivity a, int id, int rows) {
        a.findViewById(id).performClick();
        RecyclerView rv = a.findViewById(R.id.rv_video);
        // getChildCount counts laid-out rows, so rows means rows on screen; the test waits for
        // that count instead of checking right after the click.
        TestMedia.idleUntil(() -> rv.getChildCount() == rows);
        return rv;
    }

    @Test
    public void refusedShowsWarningOkAsksAgainOutsideCloses() {
        MainActivity a = start(false);
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED, given once per requested permission, so every
        // permission is refused.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{-1, -1, -1, -1});
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof WarningDialog && d.isShowing());
        d.findViewById(R.id.tv_ok).performClick();
        // Tapping OK must send a new permission request, so the last request is no longer r, and
        // must keep the screen open.
        assertNotSame(r, shadowOf(a).getLastRequestedPermission());
        assertFalse(a.isFinishing());
        // A second refusal must show the same dialog d again.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{-1, -1, -1, -1});
        assertTrue(d.isShowing());
        d.cancel(); // a touch outside
        // Cancelling the warning, unlike tapping OK, finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void secondDeviceVideoOpensTrim() throws Exception {
        for (String n : new String[]{"a.mp4", "b.mp4"}) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Video.Media.DISPLAY_NAME, n);
            v.put(MediaStore.Video.Media.DATA, "/sdcard/DCIM/" + n);
            v.put(MediaStore.Video.Media.SIZE, 2048000);
            // a row the scanner has not measured yet has no duration
            v.put(MediaStore.Video.Media.DURATION, n.equals("a.mp4") ? null : 3000);
            // Both rows go into Robolectric's media content provider, where the list is expected
            // to find them.
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        }
        File junk = new File(Contants.PATHTEMP, "junk");
        junk.getParentFile().mkdirs();
        junk.createNewFile();
        MainActivity a = start(true);
        // Starting with permissions held empties Contants.PATHTEMP, so the stray file is gone.
        assertFalse(junk.exists());
        // Two rows means that a.mp4, whose duration is null, is still listed; row 1 is b.mp4, as
        // the path in the intent shows.
        list(a, R.id.iv_reverse, 2).getChildAt(1).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(TrimVideoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/b.mp4", i.getStringExtra("dataintent"));
        // The type of the tapped menu button travels as dataintentype: iv_reverse gives reverse.
        assertEquals("reverse", i.getStringExtra("dataintentype"));
    }

    @Test
    public void myVideosRemoveDeletesOne() {
        File a1 = TestMedia.clip(Contants.PATHVIDEO + "/a.mp4", 1, false);
        File b1 = TestMedia.clip(Contants.PATHVIDEO + "/b.mp4", 1, false);
        MainActivity a = start(true);
        RecyclerView rv = list(a, R.id.iv_myvideo, 2);
        // Every player used while the clips are listed must already be released.
        for (ShadowMediaPlayer p : TestMedia.players) assertEquals(ShadowMediaPlayer.State.END, p.getState());
        rv.getChildAt(0).findViewById(R.id.iv_remove_video).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_remove).performClick();
        TestMedia.idleUntil(() -> rv.getChildCount() == 1);
        // Exactly one of the two files is deleted; which one depends on row order, which the test
        // does not pin.
        assertTrue(a1.exists() != b1.exists());
    }

    @Test
    public void rateOpensStoreAndAdsHide() {
        MainActivity a = start(true);
        // Ads.loadAds here always calls onError, so the ad container ends up GONE.
        assertEquals(View.GONE, a.findViewById(R.id.layout_ads).getVisibility());
        a.findViewById(R.id.iv_rate).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The rate button opens this package's store page through a market URI.
        assertEquals("market://details?id=" + a.getPackageName(), i.getDataString());
    }
}
