/*
 * Tests the camera recording screen under Robolectric against DeviceCamera, a camera shadow that
 * behaves like a device's. setUp reports OpenGL ES 2 support, registers a back and a front camera,
 * resets the busy flag and starts the activity in boomerang mode. The tests tap the screen's
 * buttons, advance the main looper, and then check the started intent, the GPUImage filter chain
 * read by reflection, the opened camera id, toasts and whether the activity finishes.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.screens.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.adapters.AdapterFilter;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Contants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoomerangActivityTest.DeviceCamera.class)
public class BoomerangActivityTest {
    /**
     * Robolectric's camera, acting as a device's: it lists focus modes and preview sizes, takes no
     * preview size it does not list, and opens only a camera it has while no other app holds it.
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Static because Camera.open is static. It lives across tests, which is why setUp sets it
         * back to false.
         */
        static boolean busy;

        @Implementation
        protected static Camera open(int id) {
            // Throws the same message a device gives when the camera is held or the id does not
            // exist.
            if (busy || id >= Camera.getNumberOfCameras()) throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open(id);
        }

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            // Lists autofocus and continuous-video focus.
            parameters.set("focus-mode-values", "auto,continuous-video");
            // Sizes are listed largest first; setParameters rejects any other size.
            parameters.set("preview-size-values", "1280x720,960x720,720x720,640x480");
            return parameters;
        }

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            // A preview size that is not listed fails the call, so any aspect-ratio choice that
            // computes an unlisted size breaks the test.
            if (!parameters.getSupportedPreviewSizes().contains(parameters.getPreviewSize())) throw new RuntimeException("setParameters failed");
            super.setParameters(parameters);
        }
    }

    private BoomerangActivity activity;

    @Before
    public void setUp() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 means OpenGL ES
        // 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            // 90 for the back camera and 270 for the front match a typical portrait phone sensor.
            info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
            // The facing constant serves as the camera id, so the back camera is 0 and the front
            // camera is 1.
            ShadowCamera.addCameraInfo(facing, info);
        }
        DeviceCamera.busy = false;
        open();
    }

    private void open() {
        // The "boomerang" extra puts the screen in boomerang mode, which the preview intent must
        // echo back.
        activity = Robolectric.buildActivity(BoomerangActivity.class, new Intent().putExtra("dataintent", "boomerang")).setup().get();
    }

    @Test
    public void recordOpensPreviewAfter1200ms() {
        // Starts recording; the next screen is only started once 1200 ms of looper time have
        // passed.
        activity.findViewById(R.id.iv_record).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("dataintent");
        // The recorded file must sit directly in the temp directory and already exist when the
        // preview opens.
        assertTrue(path.startsWith(Contants.PATHTEMP + "/") && new File(path).exists());
        assertEquals("boomerang", next.getStringExtra("dataintentype"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filterTapUsesItsToneCurve() {
        activity.findViewById(R.id.iv_filter).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rc_filter);
        // Taps the thumbnail of the third filter in the list.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_image).performClick();
        assertTrue(((AdapterFilter) list.getAdapter()).getItem(2).isStatus());

        Object gpuImage = ReflectionHelpers.getField(activity, "mGPUImage");
        // Reads the GPUImage filter group: its second filter must be the screen's movie writer and
        // its first the tone curve.
        List<GPUImageFilter> filters = ((GPUImageFilterGroup) ReflectionHelpers.getField(gpuImage, "mFilter")).getFilters();
        assertSame(ReflectionHelpers.getField(activity, "mMovieWriter"), filters.get(1));
        // Compared with a fresh tone curve filter, the chosen filter must carry different control
        // points.
        assertNotEquals(curves(new GPUImageToneCurveFilter()), curves((GPUImageToneCurveFilter) filters.get(0)));
    }

    /**
     * Copies each channel's control-point array into a List, so that equals compares contents;
     * arrays compare only by identity.
     */
    private static List<List<Object>> curves(GPUImageToneCurveFilter filter) {
        List<List<Object>> curves = new ArrayList<>();
        for (String color : new String[]{"RgbComposite", "Red", "Green", "Blue"})
            curves.add(Arrays.asList((Object[]) ReflectionHelpers.getField(filter, "m" + color + "ControlPoints")));
        return curves;
    }

    @Test
    public void stopBeforeTheTimerBringsTheButtonsBack() {
        // A second tap before the timer fires stops recording, and the filter and switch buttons
        // must show again.
        activity.findViewById(R.id.iv_record).performClick();
        activity.findViewById(R.id.iv_record).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_filter).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_switch).getVisibility());
    }

    @Test
    public void eachRatioAndSwitchTakeAListedPreviewSize() {
        // Every ratio button must choose a listed preview size; otherwise
        // DeviceCamera.setParameters throws.
        for (int id : new int[]{R.id.iv_1x1, R.id.iv_3x4, R.id.iv_4x3, R.id.iv_9x16, R.id.iv_16x9}) {
            activity.findViewById(id).performClick();
        }
        activity.findViewById(R.id.iv_switch).performClick();
        // After the switch, camera 0, the back camera registered in setUp, must be the last one
        // opened, and the screen must stay open.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void oneCameraOpensItAndABusyCameraClosesTheScreen() {
        // Leaves a single camera whose info has default fields, at id 0.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        open();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.iv_record).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
        // The width passed on to the preview is expected to be 640, from 640x480, the only listed
        // size that is 640 wide.
        assertEquals(640, shadowOf(activity).getNextStartedActivity().getIntExtra("width", 0));

        // With busy set, open() throws, and the new screen must show the unavailable toast and
        // finish.
        DeviceCamera.busy = true;
        open();
        assertEquals(activity.getString(R.string.camera_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flashOnFrontCameraWithoutFlashShowsToast() {
        // Tapping flash on the camera the screen starts with must show only the no-flash toast.
        activity.findViewById(R.id.iv_flash).performClick();
        assertEquals(activity.getString(R.string.no_support_flash), ShadowToast.getTextOfLatestToast());
    }
}
