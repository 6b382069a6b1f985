/*
 * Records a short camera clip through a GPUImage preview and hands it to PreviewVideoActivity.
 * onCreate builds the views, the filter list, CameraHelper and the inner CameraLoader. onResume
 * opens the current camera into mGPUImage, and onPause releases it. The movie writer is the last
 * filter in the GPUImage chain, so the filtered preview is what gets recorded; picking a filter
 * rebuilds the chain with the writer behind it. Tapping record starts the writer at the shared
 * width and height and posts a 1.2 second timer that stops it and opens the preview screen.
 * Tapping again or pausing cancels that timer.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.screens.activities;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.adapters.AdapterFilter;
import com.belrato.boomerang.fastandslowmotion.speedvideo.objects.FilterObjects;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.AnimationTranslate;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.AssetsReader;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Contants;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.SpacesItemDecoration;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Utils;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.camera.CameraHelper;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.camera.GPUImageMovieWriter_;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.camera.GPUVideoFilterTools;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class BoomerangActivity extends AppCompatActivity implements View.OnClickListener, AdapterFilter.OnClickFilter {

    private GLSurfaceView surfaceView;
    /**
     * Sits at the end of the GPUImage filter chain; startRecording and stopRecording bracket each
     * clip.
     */
    private GPUImageMovieWriter_ mMovieWriter;
    private CameraLoader mCamera;
    private CameraHelper mCameraHelper;
    private GPUImage mGPUImage;
    /**
     * Toggled by the record button; onPause checks it to stop a clip that is still running.
     */
    private boolean mIsRecording = false;
    private ImageView iv_capture, iv_flash, iv_switch, iv_filter, iv_ratio;
    private ImageView iv_1x1, iv_3x4, iv_4x3, iv_9x16, iv_16x9;
    /**
     * Flash mode cycle advanced by onClickFlash: 0 off, 1 auto, 2 torch.
     */
    private int isFlash = 0;
    private FrameLayout fl_contain;
    /**
     * Preview size shared by CameraLoader and recording: the camera setup reads it, the ratio
     * buttons rewrite width from height, and both values go to startRecording and to the preview
     * intent.
     */
    private int height;
    private int width;
    /**
     * Position of the selected entry in the adapter list, or -1 before any filter has been picked.
     */
    private int indexFilter = -1;
    private boolean isShowFilter = false;
    private LinearLayout ln_ratio;
    private boolean isShowRatio = false;
    private RecyclerView rc_filter;
    private AdapterFilter adapterFilter;
    private ArrayList<FilterObjects> lsFilters;
    private GPUImageFilter mFilter;
    private int counter = 0;

    /**
     * A new handler is created on each recording start; it holds the 1200 ms stop timer.
     */
    private Handler handler;
    private Runnable recordRunnable;
    private String pathVideoCapture;
    private GPUVideoFilterTools videoFilterTools;

    private String type;
    /**
     * Whether the front camera reports a flash. It stays false below Lollipop, so camera 1 then
     * never offers flash modes.
     */
    private boolean isFlashFront = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen with translucent navigation; onWindowFocusChanged adds the immersive flags on
        // top.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_boomerang);
        // Forwarded unchanged to the preview screen as Contants.DATAINTENTTYPE.
        type = getIntent().getStringExtra(Contants.DATAINTENT);
        // init creates mCameraHelper and mCamera, which onResume uses to open the camera.
        init();

        // checkFlashFront uses the camera2 API, which exists only from API 21; older devices are
        // treated as having no front flash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isFlashFront = checkFlashFront();
        }else {
            isFlashFront = false;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, so the immersive flags are set again whenever the window comes
        // back to the front.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_switch:
                mCamera.switchCamera();
                break;
            case R.id.iv_flash:
                // Camera id 1 is handled as the front camera here; with no front flash reported, a
                // toast is shown and the flash mode is left unchanged.
                if(mCamera.mCurrentCameraId == 1 && !isFlashFront){
                    Toast.makeText(this, getString(R.string.no_support_flash), Toast.LENGTH_SHORT).show();
                }else {
                    onClickFlash();
                }
                break;
            case R.id.iv_record:
                handleCaptureVideo();
                break;
            case R.id.iv_filter:
                handleClickFilter();
                break;
            case R.id.iv_1x1:
                // Each ratio button reopens the camera and resizes the surface through
                // changeSizeCamera.
                mCamera.changeSizeCamera(Contants.TypeRatio.RATIO1x1);
                break;
            case R.id.iv_3x4:
                mCamera.changeSizeCamera(Contants.TypeRatio.RATIO3x4);
                break;
            case R.id.iv_4x3:
                mCamera.changeSizeCamera(Contants.TypeRatio.RATIO4x3);
                break;
            case R.id.iv_9x16:
                mCamera.changeSizeCamera(Contants.TypeRatio.RATIO9x16);
                break;
            case R.id.iv_16x9:
                mCamera.changeSizeCamera(Contants.TypeRatio.RATIO16x9);
                break;
            // The ratio row and the filter list share fl_contain: opening the ratios hides the
            // filter list, and the second tap hides the whole container.
            case R.id.iv_rato:
                isShowRatio = !isShowRatio;
                if (isShowRatio) {
                    fl_contain.setVisibility(View.VISIBLE);
                    rc_filter.setVisibility(View.GONE);
                    ln_ratio.setVisibility(View.VISIBLE);
                } else {
                    fl_contain.setVisibility(View.GONE);
                }
                break;
            // Tapping the preview closes whichever panel is open in fl_contain.
            case R.id.sf_camera:
                fl_contain.setVisibility(View.GONE);

                break;
            default:
                break;
        }
    }

    @Override
    public void onClickFilter(int position) {
        FilterObjects filterObjects = adapterFilter.getItem(position);
        // The old selection is cleared before the new one is marked, so only one entry has status
        // true; on the first pick indexFilter is -1 and nothing is cleared.
        if (indexFilter != -1) {
            adapterFilter.getLs().get(indexFilter).setStatus(false);
        }
        adapterFilter.getLs().get(position).setStatus(true);
        indexFilter = position;
        adapterFilter.notifyDataSetChanged();
        GPUImageFilter gpuImageFilter = null;
        try {
            // The GPU filter is built from the tapped entry's pathAcv.
            gpuImageFilter = videoFilterTools.createFilterForType(getBaseContext(), filterObjects.getPathAcv());
        } catch (IOException e) {
            e.printStackTrace();
        }
        switchFilterTo(gpuImageFilter);
    }

    /**
     * Owns the open Camera and maps camera ids to preview rotation: id 0 gets 90 degrees and id 1
     * gets 270. It writes the activity's width and height, which recording later reads.
     */
    private class CameraLoader {
        /**
         * Starts on id 1, so the first preview rotates by 270 degrees and fills width and height
         * from that camera. A device with one camera starts on id 0.
         */
        private int mCurrentCameraId = Math.min(1, mCameraHelper.getNumberOfCameras() - 1);
        /**
         * Null when no camera is open; releaseCamera checks this, so a second release does
         * nothing.
         */
        private Camera mCameraInstance;

        public void onResume() {
            if (mCurrentCameraId == 0) {
                setUpCamera(mCurrentCameraId, 90);
            } else {
                setUpCamera(mCurrentCameraId, 270);
            }
        }

        public void onPause() {
            releaseCamera();
        }

        public void switchCamera() {
            releaseCamera();
            // Cycles through the ids modulo the camera count; with two cameras, 1 goes to 0 and 0
            // goes to 1.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            if (mCurrentCameraId == 0) {
                setUpCamera(mCurrentCameraId, 90);
                // The flash button comes back for camera 0 after being hidden for a camera 1
                // without front flash.
                iv_flash.setVisibility(View.VISIBLE);
            } else if (mCurrentCameraId == 1) {
                setUpCamera(mCurrentCameraId, 270);
                if(!isFlashFront) {
                    iv_flash.setVisibility(View.INVISIBLE);
                }
            }
            Log.d("CameraFront", "" + mCurrentCameraId);

        }

        private void setUpCamera(final int id, final int degrees) {
            mCameraInstance = getCameraInstance(id);
            // A camera that cannot be opened (held by another app) closes the screen.
            if (mCameraInstance == null) {
                Toast.makeText(BoomerangActivity.this, getString(R.string.camera_unavailable), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            Camera.Parameters parameters = mCameraInstance.getParameters();
            // Camera 1, or the first camera set up, defines width and height. Camera 0 is later
            // given the listed size nearest them.
            if (mCurrentCameraId == 1 || width == 0) {
                height = parameters.getPreviewSize().height;
                width = parameters.getPreviewSize().width;
                Log.d("CAMERABACKSIZE ", "" + width + "\t" + height);
            }

            // The continuous video focus mode is set only when the camera lists it, because
            // setParameters rejects values the camera does not support.
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            if (mCurrentCameraId == 0) {
                setPreviewSizeNear(parameters);
                Log.d("CAMERAFRONTSIZE ", "" + width + "\t" + height);
            }
            mCameraInstance.setParameters(parameters);

            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            // Front-facing cameras are mirrored horizontally in the preview; the rotation comes
            // from the caller.
            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mGPUImage.setUpCamera(mCameraInstance, degrees, flipHorizontal, false);

        }

        /**
         * Returns null instead of throwing when opening fails, which setUpCamera turns into a
         * toast and finish.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        private void releaseCamera() {
            if (mCameraInstance == null) {
                return;
            }
            // The preview callback is detached before release, and the field is nulled afterwards
            // so the early return covers a later call.
            mCameraInstance.setPreviewCallback(null);
            mCameraInstance.release();
            mCameraInstance = null;
        }

        /**
         * Each flash method reads, changes and writes back the whole parameter set; "on" uses
         * torch mode so the light stays lit while recording.
         */
        private void turnonFlash() {
            Camera.Parameters p = mCameraInstance.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCameraInstance.setParameters(p);
        }

        private void autoFlash() {
            Camera.Parameters p = mCameraInstance.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            mCameraInstance.setParameters(p);
        }

        private void turnoffFlash() {
            Camera.Parameters p = mCameraInstance.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCameraInstance.setParameters(p);
        }

        /**
         * Reopens the current camera and takes its default preview size. It then rewrites width
         * from height to match the chosen ratio, and sizes the surface to the screen width times
         * the same ratio. Example: with height 720 and RATIO3x4, width = 720*4/3 = 960, and on a
         * 1080-wide screen the surface becomes 1080 x 1440.
         */
        private void changeSizeCamera(Contants.TypeRatio typeRatio) {
            releaseCamera();
            mCameraInstance = getCameraInstance(mCurrentCameraId);
            Camera.Parameters parameters = mCameraInstance.getParameters();
            height = parameters.getPreviewSize().height;
            width = parameters.getPreviewSize().width;

            int orientation;
            // Same rotation rule as onResume, with 90 for any id above 1.
            if (mCurrentCameraId == 0) {
                orientation = 90;
            } else if (mCurrentCameraId == 1) {
                orientation = 270;

            }else {
                orientation = 90;
            }
            int widthSurfaceview = 0;
            int heightSurfaceview = 0;

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            widthSurfaceview = Utils.getWidthScreen(getBaseContext());
            switch (typeRatio) {
                case RATIO1x1:
                    // Square: width becomes height, for example 720 x 720.
                    heightSurfaceview = widthSurfaceview;
                    width = height;
                    break;
                case RATIO3x4:
                    heightSurfaceview = widthSurfaceview * 4 / 3;
                    width = height * 4 / 3;
                    break;
                case RATIO4x3:
                    heightSurfaceview = widthSurfaceview * 3 / 4;
                    width = height * 3 / 4;
                    break;
                case RATIO9x16:
                    heightSurfaceview = widthSurfaceview * 16 / 9;
                    width = height * 16 / 9;

                    break;
                case RATIO16x9:
                    // Integer division truncates: height 720 gives a width of 720*9/16 = 405.
                    heightSurfaceview = widthSurfaceview * 9 / 16;
                    width = height * 9 / 16;

                    break;
            }
            Log.d("CAMERABACKSIZE ", "" + width + "\t" + height);
            // The surface is resized to the same ratio as the recording so the image is not
            // stretched.
            layoutParams.width = widthSurfaceview;
            layoutParams.height = heightSurfaceview;
            surfaceView.setLayoutParams(layoutParams);
            // Must come after the switch, because setPreviewSizeNear reads the width and height
            // just rewritten.
            setPreviewSizeNear(parameters);
            mCameraInstance.setParameters(parameters);

            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            // Same mirroring rule as setUpCamera, with the rotation chosen above.
            mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);

        }

        /**
         * The camera takes only a preview size it lists: width x height when listed, else the
         * listed size nearest its ratio. The recording keeps width and height.
         */
        private void setPreviewSizeNear(Camera.Parameters parameters) {
            // Example: width 960 and height 720 give a ratio of 1.333. With 1280x720 (1.778)
            // listed before 640x480 (1.333), the loop takes 1280x720 first and then replaces it
            // with 640x480.
            float ratio = (float) width / height;
            Camera.Size near = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                // An exact match has a ratio difference of zero, so no later size can replace it;
                // sizes equally close to the ratio keep the one listed first.
                if (near == null || size.width == width && size.height == height
                        || Math.abs((float) size.width / size.height - ratio) < Math.abs((float) near.width / near.height - ratio)) {
                    near = size;
                }
            }
            parameters.setPreviewSize(near.width, near.height);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the camera each time the activity comes back; onPause releases it.
        mCamera.onResume();
    }

    @Override
    protected void onPause() {
        // The camera is released before the activity pauses, and any active recording is stopped
        // with its timer, so no clip is left open and no preview opens from the background.
        mCamera.onPause();
        super.onPause();
        if (mIsRecording) {
            stopRecoding();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binds the five ratio buttons; their taps land in onClick.
     */
    public void initRatioCamera() {
        ln_ratio = findViewById(R.id.ln_ratio);
        iv_1x1 = findViewById(R.id.iv_1x1);
        iv_3x4 = findViewById(R.id.iv_3x4);
        iv_4x3 = findViewById(R.id.iv_4x3);
        iv_9x16 = findViewById(R.id.iv_9x16);
        iv_16x9 = findViewById(R.id.iv_16x9);
        iv_9x16.setOnClickListener(this);
        iv_16x9.setOnClickListener(this);
        iv_4x3.setOnClickListener(this);
        iv_3x4.setOnClickListener(this);
        iv_1x1.setOnClickListener(this);
    }

    /**
     * Binds the record, filter, switch, flash and ratio buttons, which handleCaptureVideo and
     * stopRecoding show and hide; the record button's view id is iv_record.
     */
    public void initCapture() {
        fl_contain = findViewById(R.id.fl_contain);
        iv_capture = findViewById(R.id.iv_record);
        iv_filter = findViewById(R.id.iv_filter);
        iv_switch = findViewById(R.id.iv_switch);
        iv_flash = findViewById(R.id.iv_flash);
        iv_ratio = findViewById(R.id.iv_rato);
        iv_capture.setOnClickListener(this);
        iv_flash.setOnClickListener(this);
        iv_filter.setOnClickListener(this);
        iv_switch.setOnClickListener(this);
        iv_ratio.setOnClickListener(this);
    }

    /**
     * The filter entries are read from assets once, and the adapter reports taps back through
     * onClickFilter.
     */
    public void initFilter() {
        rc_filter = findViewById(R.id.rc_filter);
        rc_filter.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rc_filter.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.s5dp)));
        lsFilters = AssetsReader.getDrawableFromAssetsFilter(getBaseContext());
        adapterFilter = new AdapterFilter(getBaseContext(), lsFilters, this);
        rc_filter.setAdapter(adapterFilter);
    }

    /**
     * mCameraHelper must be created before CameraLoader, because CameraLoader's id field reads the
     * camera count when it is built. initGUI must also run first, since the camera setup passes
     * the camera to mGPUImage.
     */
    public void init() {
        initRatioCamera();
        initCapture();
        initFilter();
        initGUI();
        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();
        iv_switch.setOnClickListener(this);
        // Switching is offered only when both a front and a back camera exist; stopRecoding uses
        // the same test when it restores the button.
        if (!mCameraHelper.hasFrontCamera() || !mCameraHelper.hasBackCamera()) {
            iv_switch.setVisibility(View.GONE);
        }

    }

    public void initGUI() {
        videoFilterTools = new GPUVideoFilterTools();
        mGPUImage = new GPUImage(this);
        surfaceView = findViewById(R.id.sf_camera);
        mGPUImage.setGLSurfaceView(surfaceView);
        mMovieWriter = new GPUImageMovieWriter_();
        // The writer starts as the only filter, so recording works with no filter picked;
        // switchFilterTo later puts a chosen filter in front of it.
        mGPUImage.setFilter(mMovieWriter);
        surfaceView.setOnClickListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean checkFlashFront(){
        // A CameraAccessException counts as no front flash.
        CameraManager c = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            if(hasFlashForFrontCamera(c)){
                return true;
            }else {
                return false;
            }
        } catch (CameraAccessException e){
            e.printStackTrace();
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    boolean hasFlashForFrontCamera(CameraManager c) throws CameraAccessException {
        // Returns the flash flag of the first front-facing camera listed, or false if no camera
        // faces front.
        for (String id : c.getCameraIdList()) {
            CameraCharacteristics cc = c.getCameraCharacteristics(id);
            if (cc.get(CameraCharacteristics.LENS_FACING) ==
                    CameraMetadata.LENS_FACING_FRONT) return cc.get(
                    CameraCharacteristics.FLASH_INFO_AVAILABLE);
        }
        return false;
    }

    public void onClickFlash() {
        // Cycles 0 → 1 → 2 → 0 (off, auto, torch) and sets the icon to match. Example: from 2
        // (torch), a tap gives 0 and turns the flash off.
        if (isFlash == 2) {
            isFlash = 0;
        } else {
            isFlash++;
        }
        if (isFlash == 0) {
            iv_flash.setImageResource(R.drawable.ic_flash_off);
            mCamera.turnoffFlash();
        } else if (isFlash == 1) {
            iv_flash.setImageResource(R.drawable.ic_flash_auto);
            mCamera.autoFlash();
        } else {
            iv_flash.setImageResource(R.drawable.ic_flash_on);
            mCamera.turnonFlash();
        }
    }

    public void handleCaptureVideo() {
        // The same button starts and stops; the flag flips first, so the branch below sees the new
        // state.
        mIsRecording = !mIsRecording;

        if (mIsRecording) {
            // Filter, flash and switch stay hidden for the clip; stopRecoding shows them again.
            iv_filter.setVisibility(View.INVISIBLE);
            iv_flash.setVisibility(View.INVISIBLE);
            iv_switch.setVisibility(View.INVISIBLE);
            iv_capture.setImageResource(R.drawable.ic_record_stop);
            // Utils.creatFileVideo supplies the clip's output path under Contants.PATHTEMP, and
            // the same path is later sent to the preview screen.
            pathVideoCapture = Utils.creatFileVideo(Contants.PATHTEMP,"captureboomerang");
            // Uses the width and height last set by CameraLoader or a ratio button.
            mMovieWriter.startRecording(pathVideoCapture, height, width);
            Log.d("DEBUG", "start record");
            handler = new Handler();
            // After 1200 ms the clip is stopped and its path, type and size go to
            // PreviewVideoActivity, after which this screen finishes.
            handler.postDelayed(recordRunnable = new Runnable() {
                @Override
                public void run() {

                    // stopRecoding runs first, so the writer has stopped before the preview screen
                    // receives the path.
                    stopRecoding();
                    Intent previewVideoActivity = new Intent(BoomerangActivity.this,PreviewVideoActivity.class);
                    previewVideoActivity.putExtra(Contants.DATAINTENT,pathVideoCapture);
                    previewVideoActivity.putExtra(Contants.DATAINTENTTYPE,type);
                    previewVideoActivity.putExtra(Contants.WIDTH,width);
                    previewVideoActivity.putExtra(Contants.HEIGHT,height);

                    startActivity(previewVideoActivity);
                    finish();
                    AnimationTranslate.nextAnimation(BoomerangActivity.this);

                }
            }, 1200);

        } else {
            // Stopping here also removes the pending runnable, so the preview screen is not
            // opened and the camera buttons come back.
            stopRecoding();
        }
    }

    public void handleClickFilter() {
        // Mirror of the ratio toggle: shows the filter list and hides the ratio row, and the
        // second tap hides the container.
        isShowFilter = !isShowFilter;
        if (isShowFilter) {
            fl_contain.setVisibility(View.VISIBLE);
            rc_filter.setVisibility(View.VISIBLE);
            ln_ratio.setVisibility(View.GONE);
        } else {
            fl_contain.setVisibility(View.GONE);
        }
    }



    /**
     * Reached from the record button, the timer and onPause. It resets the flag, restores the
     * buttons and cancels the pending timer; any exception is printed and otherwise ignored.
     */
    public void stopRecoding() {
        try {
            mIsRecording = false;
            mMovieWriter.stopRecording();
            iv_capture.setImageResource(R.drawable.ic_record_start);
            iv_filter.setVisibility(View.VISIBLE);
            iv_flash.setVisibility(View.VISIBLE);
            iv_switch.setVisibility(mCameraHelper.hasFrontCamera() && mCameraHelper.hasBackCamera() ? View.VISIBLE : View.GONE);
            // onPause reaches this as well, so pausing mid-clip also cancels the timed hand-off.
            handler.removeCallbacks(recordRunnable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the chain as the chosen filter followed by the writer, so the recording carries the
     * filter; the writer has to stay last to take the filtered frames.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        mFilter = filter;
        GPUImageFilterGroup g_imageFilterGroup = new GPUImageFilterGroup();
        g_imageFilterGroup.addFilter(mFilter);
        g_imageFilterGroup.addFilter(mMovieWriter);
        mGPUImage.setFilter(g_imageFilterGroup);
    }


}
