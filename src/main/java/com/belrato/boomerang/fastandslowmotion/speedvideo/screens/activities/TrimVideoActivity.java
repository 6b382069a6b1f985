/*
 * Android screen that plays the video whose path arrives in the intent and lets the user pick a
 * range of whole seconds on a range seek bar. Playback loops inside that range, driven by a
 * handler runnable that checks the position once per second. If the full range is kept, trimming
 * is skipped and the source path is passed on. Otherwise a background task writes the trimmed clip
 * to a temp file and opens the editor screen matching the type extra. The seek bar only takes
 * input after the player is prepared, because its range is set from the video's length.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.screens.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.dialogs.ProcessingDialog;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Ads;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.AnimationTranslate;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Contants;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.EditorVideo;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.TrimVideo;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Utils;
import com.belrato.boomerang.fastandslowmotion.speedvideo.widgets.rangeseekbar.RangeSeekBar;

import java.io.File;
import java.io.IOException;

public class TrimVideoActivity extends AppCompatActivity {
    private String pathvideo, pathout, type;
    private TextView title, tv_start, tv_end, tv_second_trim, tv_next;
    private VideoView video;
    private ImageView iv_back, iv_trim;
    private RangeSeekBar rangeSeekBar;
    /**
     * Length of the loaded video in milliseconds, set when the player is prepared; after a
     * successful trim it is overwritten with the trimmed clip's length.
     */
    private int duration;
    private boolean checkCamera = false;
    /**
     * Selected range bounds in whole seconds, written both by the seek bar listener and by the
     * trim task.
     */
    private long start, end;
    /**
     * Kept in a field so the same instance can be removed from the handler before reposting and in
     * onDestroy.
     */
    private Runnable loopRunnable;
    /**
     * Created while the activity is built, which happens on the main thread, so its runnables run
     * there and may touch views.
     */
    private Handler handler = new Handler();

    /**
     * Converts seconds to milliseconds and is also the period of the loop check.
     */
    public static final int DEFAULT_MS = 1000;

    public static final int DEFAULT_MIN = 0;
    private ProcessingDialog proressDialog;
    private RelativeLayout rlads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_trim_video);
        // Extras are read before init because setupvideo needs the path; the type is read later by
        // startActivityFunction.
        pathvideo = getIntent().getStringExtra(Contants.DATAINTENT);
        type = getIntent().getStringExtra(Contants.DATAINTENTTYPE);
        checkCamera = getIntent().getBooleanExtra(Contants.DATAINTENTCAMERA, false);
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are applied again each time the window regains focus, so the bars
        // hide again after a dialog closes.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnimationTranslate.previewAnimation(this);


    }

    /**
     * The ad container is shown only once an ad loads or opens, and is hidden if loading fails.
     */
    public void initAds() {
        rlads = findViewById(R.id.layout_ads);
        Ads.loadAds(this, rlads, new Ads.OnAdsListener() {
            @Override
            public void onError() {
                rlads.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                rlads.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                rlads.setVisibility(View.VISIBLE);
            }
        });
    }

    public void initToolbar() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(on_click);
        iv_trim = findViewById(R.id.iv_trim);
        iv_trim.setVisibility(View.VISIBLE);
        iv_trim.setOnClickListener(on_click);
        tv_next = findViewById(R.id.tv_next);
        tv_next.setOnClickListener(on_click);
        title = findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.trim_video));
    }

    public void init() {
        initAds();
        initToolbar();
        proressDialog = new ProcessingDialog(this);
        video = findViewById(R.id.video);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        tv_second_trim = findViewById(R.id.tv_second_cut);
        tv_second_trim.setVisibility(View.GONE);
        rangeSeekBar = findViewById(R.id.sb_seek);
        setupvideo();
    }

    public void setupvideo() {
        video.setVideoPath(pathvideo);
        // The range needs the duration, which is only known on prepare, so the bar stays disabled
        // until initRangerTrim enables it.
        rangeSeekBar.setEnabled(false);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                initRangerTrim(mp);
                handleLoopVideoTrim();
            }
        });

    }

    public void handleLoopVideoTrim() {
        // A new preparation (after the app comes back) replaces the running loop.
        handler.removeCallbacks(loopRunnable);
        handler.postDelayed(loopRunnable = new Runnable() {
            @Override
            public void run() {
                // When the end is the full length, looping makes the player wrap to 0 by itself
                // and ignore the selected start. So within the last second it is sent to the start
                // instead: with duration 10500 and position 10200, the gap is 300, which is under
                // 1000, so it seeks to start×1000.
                if (rangeSeekBar.getSelectedMaxValue().intValue() == duration / DEFAULT_MS) {
                    Log.d("TRUE2", video.getCurrentPosition() + "\t" + video.getDuration());
                    if (Math.abs(video.getDuration() - video.getCurrentPosition()) < DEFAULT_MS) {
                        video.seekTo(rangeSeekBar.getSelectedMinValue().intValue() * DEFAULT_MS);
                        Log.d("TRUE1", video.getCurrentPosition() + "\t" + video.getDuration());
                    }
                }
                // Position is truncated to whole seconds: with a range of 2 to 5 and position
                // 5300, 5 ≥ 5, so it seeks to 2000. Since the check runs once a second, playback
                // can run up to about a second past the end.
                if (video.getCurrentPosition() / DEFAULT_MS >= rangeSeekBar.getSelectedMaxValue().intValue()) {
                    video.seekTo(rangeSeekBar.getSelectedMinValue().intValue() * DEFAULT_MS);
                }
                // The runnable reposts itself every second until the screen is destroyed; the loop
                // check runs once per second, not per frame.
                handler.postDelayed(loopRunnable, DEFAULT_MS);
            }
        }, DEFAULT_MS);
    }

    /**
     * The range is in whole seconds, truncated, so a 10500 ms clip gives 0 to 10 and an 800 ms
     * clip gives 0 to 0.
     */
    public void initRangerTrim(MediaPlayer mp) {
        duration = mp.getDuration();
        int durations = duration / DEFAULT_MS;
        tv_start.setText("00:00:00");
        tv_end.setText(Utils.getTime(duration / DEFAULT_MS));
        // Looping keeps playback going when the range reaches the end of the file; the loop
        // runnable handles the return to the selected start.
        mp.setLooping(true);

        rangeSeekBar.setRangeValues(DEFAULT_MIN, durations);
        rangeSeekBar.setSelectedMinValue(DEFAULT_MIN);
        rangeSeekBar.setSelectedMaxValue(durations);
        rangeSeekBar.setEnabled(true);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue) {
                // Each change seeks to the new start, so the preview restarts at the selection.
                video.seekTo(bar.getSelectedMinValue().intValue() * DEFAULT_MS);
                tv_second_trim.setVisibility(View.VISIBLE);
                start = bar.getSelectedMinValue().intValue();
                end = bar.getSelectedMaxValue().intValue();
                // Shows the selected length, for example 8 − 3 = 5 seconds.
                tv_second_trim.setText(Utils.getTime((int) end - (int) start));
                tv_start.setText(Utils.getTime((int) start));
                tv_end.setText(Utils.getTime((int) end));
            }
        });
    }

    /**
     * Runs the trim off the main thread and returns the output Uri, or null if an IOException is
     * thrown. The progress dialog shown by the click handler stays open until onPostExecute.
     */
    public class AsynTrimVideo extends AsyncTask<Void, Void, Uri> {
        @Override
        protected Uri doInBackground(Void... params) {
            try {
                start = rangeSeekBar.getSelectedMinValue().intValue();
                end = rangeSeekBar.getSelectedMaxValue().intValue();
                // A selected end of 0, as for a clip under one second where the range is 0 to 0,
                // is replaced by 1 second.
                if (end == 0) {
                    end = 1;
                }
                File file = new File(pathvideo);
                // The output keeps the source extension, dot included, so "/a/clip.mp4" gives
                // ".mp4"; a name without one gives "".
                String extension = pathvideo.lastIndexOf(".") < 0 ? "" : pathvideo.substring(pathvideo.lastIndexOf("."), pathvideo.length());
                // Start and end go to TrimVideo in seconds, as read from the bar. Each trim
                // targets the same file name under the temp folder.
                return TrimVideo.startTrim(file, new File(Contants.PATHTEMP + "/VideoTrim" + extension), start, end);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            if (uri != null) {
                pathout = uri.toString();
                // The output is opened only to read its length, then released at once.
                MediaPlayer mp = MediaPlayer.create(getBaseContext(), uri);
                duration = mp.getDuration();
                mp.release();

                proressDialog.dismiss();
                startActivityFunction(pathout);

            } else {
                // The trim failed: the dialog closes and the screen stays for another try.
                proressDialog.dismiss();
                Toast.makeText(TrimVideoActivity.this, getString(R.string.edit_fail), Toast.LENGTH_SHORT).show();
            }
            cancel(true);
        }
    }

    /**
     * The path goes under the same extra key for every type, and the reverse screen also gets the
     * camera flag. Each launching branch finishes this screen before the forward animation runs.
     * The boomerang type and unknown types open nothing, so the screen stays.
     */
    public void startActivityFunction(String path) {
        switch (type) {
            case EditorVideo.SLOW:
                Intent intent = new Intent(this, SlowmotionActivity.class);
                intent.putExtra(Contants.DATAINTENT, path);
                startActivity(intent);
                finish();
                AnimationTranslate.nextAnimation(this);
                break;
            case EditorVideo.FAST:
                Intent fast = new Intent(this, FastmotionActivity.class);
                fast.putExtra(Contants.DATAINTENT, path);
                startActivity(fast);
                finish();
                AnimationTranslate.nextAnimation(this);
                break;
            case EditorVideo.REVERSE:
                Intent reverse = new Intent(this, ReverseActivity.class);
                reverse.putExtra(Contants.DATAINTENT, path);
                reverse.putExtra(Contants.DATAINTENTCAMERA, checkCamera);
                startActivity(reverse);
                finish();
                AnimationTranslate.nextAnimation(this);
                break;
            case EditorVideo.BOOMERAMG:
                break;
            default:
                break;
        }
    }

    private View.OnClickListener on_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    AnimationTranslate.previewAnimation(TrimVideoActivity.this);
                    break;
                case R.id.iv_trim:
                    proressDialog.show();
                    // A full selection needs no trim, so the source path goes straight on and the
                    // just-shown dialog is closed.
                    if (rangeSeekBar.getSelectedMinValue().intValue() == 0
                            && rangeSeekBar.getSelectedMaxValue().intValue() == duration / DEFAULT_MS) {
                        proressDialog.dismiss();
                        startActivityFunction(pathvideo);
                    } else {
                        new AsynTrimVideo().execute();
                    }
                    break;
                case R.id.tv_next:
                    // Next goes on with the untrimmed video to the screen of the picked type.
                    startActivityFunction(pathvideo);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Only playback pauses; the loop runnable keeps reposting, since just onDestroy removes
        // it.
        video.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs after onCreate, so playback starts on first display as well as on each
        // return.
        video.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the self-reposting chain; without this the handler would keep running the check
        // against this screen's views after it is gone.
        handler.removeCallbacks(loopRunnable);
    }
}
