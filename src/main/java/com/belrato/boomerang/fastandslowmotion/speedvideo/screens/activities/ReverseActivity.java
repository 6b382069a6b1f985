/*
 * Previews a video with a play/pause button and seek bar, and on the reverse button builds a
 * reversed copy that then opens in EditVideoActivity. onCreate reads the video's size and duration
 * with a short-lived MediaPlayer; these feed the output scale and the progress maths. Reversing
 * runs in two stages reported through the listener interfaces: UtilSpeedVideo extracts scaled
 * frames at 25 fps, then resultCommand starts AsynTaskMakerVideo. Both stages feed one dialog,
 * using normal as an offset: 0 during extraction, 50 once the maker starts. A Handler loop
 * refreshes the seek bar and time label every second until onDestroy removes it.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.screens.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.dialogs.ProcessingDialog;
import com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces.OnUpdateProcessingVideo;
import com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces.ResultCommand;
import com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces.UpdateProressBar;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.AnimationTranslate;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Contants;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.EditorVideo;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.UtilSpeedVideo;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Utils;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.VideoUtils;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.asynTask.AsynTaskMakerVideo;

import java.io.File;

public class ReverseActivity extends AppCompatActivity implements View.OnClickListener, ResultCommand, UpdateProressBar, OnUpdateProcessingVideo {
    /**
     * The Iv back.
     */
    private ImageView iv_back;

    /**
     * The Tv title.
     */
    private TextView tv_title;

    /**
     * The Videoview.
     */
    private VideoView videoview;

    /**
     * The Iv play.
     */
    private ImageView iv_play;

    /**
     * The Playwhenready.
     */
    private boolean playwhenready = true;

    /**
     * The Tv timevideo.
     */
    private TextView tv_timevideo;

    /**
     * The Sb timevideo.
     */
    private SeekBar sb_timevideo;

    /**
     * The Handler timevideo.
     */
    private Handler handlerTimeVideo = new Handler();

    /**
     * The constant DEFAULT_MS.
     */
    public static final int DEFAULT_MS = 1000;

    /**
     * The Iv reverse.
     */
    private ImageView iv_reverse;

    /**
     * The Pathvideo.
     */
    private String pathvideo;

    /**
     * The Pathout.
     */
    private String pathout;

    /**
     * The Videoutils.
     */
    private VideoUtils videoutils;

    /**
     * The Normal.
     */
    private int normal = 0;

    /**
     * The Duration.
     */
    private int duration;

    /**
     * The Dialog.
     */
    private ProcessingDialog dialog;

    /**
     * The Width video.
     */
    private int widthVideo;

    /**
     * The Height video.
     */
    private int heightVideo;

    /**
     * The Speed video.
     */
    private UtilSpeedVideo speedVideo;

    /**
     * The Check camera.
     */
    private boolean checkCamera = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags
                (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_reverse);
        pathvideo = getIntent().getStringExtra(Contants.DATAINTENT);
        // Read from the intent; nothing else in this class reads it.
        checkCamera = getIntent().getBooleanExtra(Contants.DATAINTENTCAMERA, false);
        speedVideo = new UtilSpeedVideo(this, this, this);
        // VideoUtils reports through a static listener, so this activity registers itself before
        // any processing can start.
        VideoUtils.onUpdateProcessingVideo = this;
        Uri videoURI = Uri.parse(pathvideo);
        // Used only to read size and duration before the views are built, then released.
        MediaPlayer mp = MediaPlayer.create(getBaseContext(), videoURI);
        // Width and height decide the output scale; duration turns the extractor's time strings
        // into percentages.
        widthVideo = mp.getVideoWidth();
        heightVideo = mp.getVideoHeight();
        duration = mp.getDuration();
        mp.release();
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Init toolbar.
     */
    public void initToolbar() {
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        iv_reverse = findViewById(R.id.iv_reverse);
        iv_reverse.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        iv_reverse.setOnClickListener(this);
        tv_title.setText(getResources().getString(R.string.reverse));

    }


    /**
     * Init.
     */
    public void init() {
        // Starting true makes onResume begin playback and setImageViewPlay show the stop icon.
        playwhenready = true;
        dialog = new ProcessingDialog(this);
        initToolbar();
        initVideoView();
        iv_play = findViewById(R.id.iv_play);
        iv_play.setOnClickListener(this);
        setImageViewPlay();
    }

    /**
     * Init time video.
     *
     * @param mp the mp
     */
    public void initTimeVideo(MediaPlayer mp) {
        // Runs from onPrepared, so the bar's maximum is the real duration in milliseconds, the
        // same unit as getCurrentPosition.
        tv_timevideo = findViewById(R.id.tv_timevideo);
        sb_timevideo = findViewById(R.id.sb_timevideo);
        sb_timevideo.setMax(mp.getDuration());
        sb_timevideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // progress is already in milliseconds
                    videoview.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // A new preparation (after the app comes back) replaces the running refresh.
        handlerTimeVideo.removeCallbacksAndMessages(null);
        // Re-posts itself every DEFAULT_MS until the screen is destroyed, so the bar and label
        // refresh once a second.
        handlerTimeVideo.postDelayed(new Runnable() {
            @Override
            public void run() {
                sb_timevideo.setProgress(videoview.getCurrentPosition());
                tv_timevideo.setText(Utils.MMStohhmmss(videoview.getCurrentPosition()));
                handlerTimeVideo.postDelayed(this, DEFAULT_MS);
            }
        }, DEFAULT_MS);
    }

    public void initVideoView() {
        videoview = findViewById(R.id.videoview);
        // Only looping and the timer are set here; playback begins from onResume's start, which
        // VideoView holds until the player is prepared.
        videoview.setVideoURI(Uri.parse(pathvideo));
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                initTimeVideo(mp);
            }
        });

    }

    /**
     * Sets image view play.
     */
    public void setImageViewPlay() {
        if (!playwhenready) {
            iv_play.setImageResource(R.drawable.ic_play);
        } else {
            iv_play.setImageResource(R.drawable.ic_stop);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                AnimationTranslate.previewAnimation(this);
                break;
            case R.id.iv_play:
                // Flips the intended state first, then brings the player and icon in line with it.
                playwhenready = !playwhenready;
                if (playwhenready) {
                    videoview.start();
                    iv_play.setImageResource(R.drawable.ic_stop);
                } else {
                    videoview.pause();
                    iv_play.setImageResource(R.drawable.ic_play);
                }
                break;

            case R.id.iv_reverse:
                // normal goes back to 0 so extraction progress starts at the bottom; playwhenready
                // false stops onResume from restarting the preview mid-processing.
                normal = 0;
                playwhenready = false;
                videoview.pause();
                dialog.show();
                String framePath = Contants.PATHTEMPIMAGE;
                final File location = new File(framePath);
                if (!location.exists()) {
                    location.mkdirs();
                }
                framePath = framePath + "/image%04d.jpg";
                // Frames are extracted at 25 per second.
                int framesPerSec = 25;
                // scale the longer side down to at most 720 px
                float scale = 1f;
                // The longer side decides the scale; a square video goes through the height
                // branch.
                if (widthVideo > heightVideo) {
                    if (widthVideo > Contants.sizeVideo) {
                        scale = (Contants.sizeVideo / widthVideo);
                    }
                } else {
                    if (heightVideo > Contants.sizeVideo) {
                        scale = (Contants.sizeVideo / heightVideo);
                    }
                }
                float width = widthVideo * scale;
                float height = heightVideo * scale;
                // Odd dimensions are rounded up to even, as many H.264 encoders need even sizes,
                // e.g. 405.3 becomes 406.3, then 406 once cast.
                if ((int) width % 2 != 0) {
                    width++;
                }
                if ((int) height % 2 != 0) {
                    height++;
                }
                // The size is stored in VideoUtils' static fields before extraction starts.
                VideoUtils.VIDEO_HEIGHT = (int) height;
                VideoUtils.VIDEO_WIDTH = (int) width;
                String scaleSize = VideoUtils.VIDEO_WIDTH + "x" + VideoUtils.VIDEO_HEIGHT;
                Log.d("DEBUGSIZE", scaleSize);
                // scaleSize is passed as a "WIDTHxHEIGHT" string, e.g. "406x720".
                speedVideo.extraFrameToVideo(pathvideo, framePath, framesPerSec, scaleSize);
                break;
        }
    }

    @Override
    public void resultCommand(String command, String path) {
        // Any other command ("fail") closes the dialog.
        if (command.equals(EditorVideo.EXTRAFRAME)) {
            //COMMAND EXTRA FRAME
            normal = 50;
            // The reversed video is written to a new file in PATHVIDEO, kept in pathout for the
            // hand-off.
            pathout = Utils.creatFileVideo(Contants.PATHVIDEO, "Reverse");
            videoutils = new VideoUtils(pathout);
            AsynTaskMakerVideo asynTaskMakerVideo = new AsynTaskMakerVideo(videoutils, this);
            asynTaskMakerVideo.execute();
        } else {
            dialog.dismiss();
        }
    }


    @Override
    public void updateProress(String time) {
        // Empty time strings are skipped; during extraction normal is 0, so the value shown is
        // half the time-based percent.
        if (!time.equals("")) {
            dialog.updateDialog(normal + Utils.convertTimeToPercent(duration, time) / 2);
        }
    }

    @Override
    public void updateProcessingVideo(int percent) {
        // Values below 99 fill the upper half after extraction: with normal 50, a reported 60
        // shows 80. Values from 99 to 199 are ignored, and 200 means done.
        if (percent < 99) {
            dialog.updateDialog(normal + percent / 2);
        } else if (percent == 200) {
            dialog.dismiss();
            // Hands the reversed file to EditVideoActivity, tagged REVERSE, and closes this
            // screen.
            Intent intent = new Intent(this, EditVideoActivity.class);
            intent.putExtra(Contants.DATAINTENT, pathout);
            intent.putExtra(Contants.DATAINTENTTYPE, EditorVideo.REVERSE);
            startActivity(intent);
            finish();
            AnimationTranslate.nextAnimation(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoview.pause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes only if the user last chose play and no reverse has started.
        if (playwhenready) {
            videoview.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the once-a-second refresh loop so it does not keep running after the views are
        // gone.
        handlerTimeVideo.removeCallbacksAndMessages(null);
    }
}
