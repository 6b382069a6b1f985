/*
 * Wraps the static android.hardware.Camera calls in instance methods. hasFrontCamera and
 * hasBackCamera scan every camera id through getCameraInfo and compare its facing value.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.utils.camera;

import android.app.Activity;
import android.hardware.Camera;

/**
 * Thin wrapper over android.hardware.Camera: counts, opens and describes the device's cameras.
 */
public class CameraHelper {

    public CameraHelper(Activity activity) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Throws whatever Camera.open throws when the camera cannot be opened.
     */
    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    /**
     * Copies facing and orientation into the caller's object, so one CameraInfo2 can be refilled
     * for many ids.
     */
    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private boolean hasCamera(int facing) {
        CameraInfo2 cameraInfo = new CameraInfo2();
        // Ids run from 0 to count-1 and the first match stops the scan; with no cameras the loop
        // is skipped and the result is false.
        for (int i = 0; i < getNumberOfCameras(); i++) {
            getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plain holder that getCameraInfo fills; facing holds Camera.CameraInfo's CAMERA_FACING_FRONT
     * or CAMERA_FACING_BACK values.
     */
    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
