/*
 * Previews a video at a chosen playback speed, exports it at that speed with or without sound, and
 * hands the result to EditVideoActivity. onCreate reads the path and the source size and builds
 * the views. onResume builds a looping ExoPlayer, its view and a progress timer, and onPause and
 * the back path tear them down again. The export button passes videoEffectObject to
 * UtilSpeedVideo, which calls resultCommand when a step ends and updateProress while it runs. A
 * muted export takes two steps: the audio is stripped into a temporary file, then the speed change
 * is applied to that file.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.screens.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.dialogs.ConfirmDialog;
import com.belrato.boomerang.fastandslowmotion.speedvideo.dialogs.ProcessingDialog;
import com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces.ResultCommand;
import com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces.UpdateProressBar;
import com.belrato.boomerang.fastandslowmotion.speedvideo.objects.VideoEffectObject;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Ads;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.AnimationTranslate;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Contants;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.EditorVideo;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.UtilSpeedVideo;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Utils;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.filtervideo.EPlayerViewRatio;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.filtervideo.MovieWrapperView;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.filtervideo.PlayerTimer;

/**
 * Plays three callback roles itself: click listener for the toolbar and controls, ResultCommand
 * for finished export steps, and UpdateProressBar for progress while a step runs.
 */
public class SlowmotionActivity extends AppCompatActivity implements View.OnClickListener, ResultCommand, UpdateProressBar {
    /**
     * Milliseconds per unit of the time bar, so that bar counts whole seconds.
     */
    public static final int DEFAULT_MS = 1000;
    /**
     * Top of the speed bar; the default constructor also passes it as speedFirst.
     */
    public static final int MAX_SPEED = 5;

    /**
     * Carries the input and output paths, the sound flag and the speed to UtilSpeedVideo; in a
     * muted export the output path of the first step becomes the input of the second.
     */
    private VideoEffectObject videoEffectObject;
    private String pathVideo;
    private UtilSpeedVideo speedVideo;
    private ProcessingDialog ffmpegDialog;
    private ConfirmDialog confirmDialog;

    private SeekBar sb_speed;
    private TextView tv_speed;
    private SeekBar sb_timevideo;
    private TextView tv_timevideo;
    private ImageView iv_play;
    private MovieWrapperView mw_video;
    private EPlayerViewRatio ePlayerView;
    private SimpleExoPlayer player;
    /**
     * Whether the player should play. releasePlayer clears it and the field outlives the player,
     * so it carries across pause and resume and drives the play icon.
     */
    private boolean playWhenReady = true;
    private PlayerTimer playerTimer;
    private TextView tv_title;
    private ImageView iv_back;
    private ImageView iv_slow;
    private LinearLayout ln_sound;
    private ImageView iv_sound;

    /**
     * Source size read in onCreate; for portrait videos setUoGlPlayerView overwrites both with the
     * on-screen size.
     */
    private int videoWidth, videoHeight;
    /**
     * Player volume read in onResume before any muting, so turning sound back on restores it.
     */
    private float volume;
    /**
     * 50 while an export with sound runs, which makes updateProress show a percentage; 0 for muted
     * exports, which show only a text.
     */
    private int normal = 0;
    /**
     * Expected length in ms of the exported video, used as the total for the percentage.
     */
    private int durationExport;

    // What FastmotionActivity changes: the speed is (progress * speedStep + speedFirst) / 10 on the
    // 0..MAX_SPEED bar, the bar starts at 1.0x, and the title and result type.
    private final int speedFirst, speedStep;
    private final int title;
    private final String type;

    /**
     * Slow motion uses speedFirst 5 and speedStep 1, so progress 2 gives (2 * 1 + 5) / 10 = 0.7x.
     */
    public SlowmotionActivity() {
        this(MAX_SPEED, 1, R.string.slow, EditorVideo.SLOW);
    }

    /**
     * Subclasses pass their own speed mapping, title string resource and result type here.
     */
    protected SlowmotionActivity(int speedFirst, int speedStep, int title, String type) {
        this.speedFirst = speedFirst;
        this.speedStep = speedStep;
        this.title = title;
        this.type = type;
    }

    /**
     * The math stays integer until the division, so speeds move in tenths; progress 5 with the
     * default arguments gives 10 / 10f, exactly 1.0f, which the equality tests in onClick and
     * resultCommand depend on.
     */
    private float speedOf(int progress) {
        return (progress * speedStep + speedFirst) / 10f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_slowmotion);

        Intent intent = getIntent();
        pathVideo = intent.getStringExtra(Contants.DATAINTENT);
        videoEffectObject = new VideoEffectObject(pathVideo);
        speedVideo = new UtilSpeedVideo(this, this, this);
        // A short-lived MediaPlayer reads only the source width and height and is released at
        // once; these choose the preview layout in setUoGlPlayerView.
        MediaPlayer mp = MediaPlayer.create(getBaseContext(), Uri.parse(pathVideo));
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        mp.release();
        // Builds the views and listeners that onResume, which follows onCreate, uses.
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the status and navigation bars again whenever the window regains focus, for
        // example after a dialog closes.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:

                // Progress above 1 asks for confirmation through confirmDialog, and 0 or 1 closes
                // the screen at once; with the default start at 5, an untouched bar also asks.
                if (sb_speed.getProgress() > 1) {
                    confirmDialog.show();
                } else {
                    finish();
                    AnimationTranslate.previewAnimation(this);
                }
                break;

            case R.id.iv_sound:
            case R.id.ln_sound:
                // Flips the sound flag, then the icon and the preview volume follow it; the same
                // flag chooses the export path below.
                if (!videoEffectObject.isSound())
                    videoEffectObject.setSound(true);
                else videoEffectObject.setSound(false);
                if (videoEffectObject.isSound()) {
                    iv_sound.setImageResource(R.drawable.ic_check);
                    player.setVolume(volume);
                } else {
                    iv_sound.setImageResource(R.drawable.ic_uncheck);
                    player.setVolume(0);
                }
                break;

            case R.id.iv_slow:
                // Pauses the preview for the export; the play icon is not changed here.
                playWhenReady = false;
                player.setPlayWhenReady(playWhenReady);
                // progress 0..5 maps to speed 0.5x..1.0x (FastmotionActivity: 1.0x..2.0x)
                float speed = speedOf(sb_speed.getProgress());
                // At 1.0x there is no speed change. With sound, the original file goes straight to
                // the editor; without sound, only the audio is stripped and resultCommand opens
                // the editor on MUTEAUDIO.
                if (speed == 1.0f) {
                    if (videoEffectObject.isSound()) {
                        Intent intent = new Intent(this, EditVideoActivity.class);
                        intent.putExtra(Contants.DATAINTENT, videoEffectObject.getPathin());
                        intent.putExtra(Contants.DATAINTENTTYPE, type);
                        startActivity(intent);
                        finish();
                        AnimationTranslate.nextAnimation(this);
                    } else {
                        normal = 0;
                        ffmpegDialog.show();
                        String outPath = Utils.creatFileVideo(Contants.PATHTEMP, "slow");
                        videoEffectObject.setPathout(outPath);
                        speedVideo.executeMuteVideoCommand(videoEffectObject);
                    }
                    return;
                }
                // Example: a 10000 ms video at 0.5x gives 20000 ms, the total that updateProress
                // measures against.
                durationExport = (int) (player.getDuration() / speed);
                ffmpegDialog.show();

                // With sound, one command changes the speed, keeps the audio, writes straight to
                // PATHVIDEO and ends in MOTIONSOUND. Without sound, the mute step writes to
                // PATHTEMP first and resultCommand chains the speed step.
                if (videoEffectObject.isSound()) {
                    normal = 50;
                    videoEffectObject.setPathout("");
                    String outPath = Utils.creatFileVideo(Contants.PATHVIDEO, "slow");
                    videoEffectObject.setPathout(outPath);
                    speedVideo.executeMotionWithSoundVideoCommand(videoEffectObject);
                } else {
                    normal = 0;
                    String outPath = Utils.creatFileVideo(Contants.PATHTEMP, "slow");
                    videoEffectObject.setPathout(outPath);
                    speedVideo.executeMuteVideoCommand(videoEffectObject);
                }

                break;

            case R.id.iv_play:
                // The icon shows stop while playing and play while paused.
                playWhenReady = !playWhenReady;
                if (playWhenReady)
                    iv_play.setImageResource(R.drawable.ic_stop);
                else iv_play.setImageResource(R.drawable.ic_play);
                player.setPlayWhenReady(playWhenReady);
                break;
            default:
                break;
        }
    }

    @Override
    public void resultCommand(String command, String path) {
        // UtilSpeedVideo calls this when a step finishes; command names the step that ended and
        // decides what happens next.
        Intent intent = new Intent(this, EditVideoActivity.class);
        switch (command) {
            // Second step of a muted export is done, and the slowed silent file opens in the
            // editor.
            case EditorVideo.MOTION:
                ffmpegDialog.dismiss();
                intent.putExtra(Contants.DATAINTENT, videoEffectObject.getPathout());
                intent.putExtra(Contants.DATAINTENTTYPE, type);
                startActivity(intent);
                finish();
                AnimationTranslate.nextAnimation(this);
                break;
            case EditorVideo.MUTEAUDIO:
                // Mute step is done. At 1.0x it was the only step and the file opens typed as
                // FAST. Otherwise the muted file becomes the input of executeMotion, written to
                // PATHVIDEO, and the dialog stays up until MOTION arrives.
                if (speedOf(sb_speed.getProgress()) == 1.0f) {
                    ffmpegDialog.dismiss();
                    intent.putExtra(Contants.DATAINTENT, videoEffectObject.getPathout());
                    intent.putExtra(Contants.DATAINTENTTYPE, EditorVideo.FAST);
                    startActivity(intent);
                    finish();
                    AnimationTranslate.nextAnimation(this);
                } else {
                    String outPath = Utils.creatFileVideo(Contants.PATHVIDEO, "slow");
                    videoEffectObject.setPathin(videoEffectObject.getPathout());
                    videoEffectObject.setPathout(outPath);
                    speedVideo.executeMotion(videoEffectObject);
                }
                break;

            // The single-step export with sound is done.
            case EditorVideo.MOTIONSOUND:
                ffmpegDialog.dismiss();
                intent.putExtra(Contants.DATAINTENT, videoEffectObject.getPathout());
                intent.putExtra(Contants.DATAINTENTTYPE, type);
                startActivity(intent);
                finish();
                AnimationTranslate.nextAnimation(this);
                break;

            default:
                // Any other command ("fail") closes the dialog, leaves this screen open and shows
                // the output path in a toast.
                ffmpegDialog.dismiss();
                Toast.makeText(this, "erro \t" + videoEffectObject.getPathout(), Toast.LENGTH_SHORT).show();
                break;
        }

    }

    @Override
    public void updateProress(String time) {
        // Empty time strings are ignored. With sound the time becomes a percent of durationExport;
        // muted exports, including the chained speed step, show only the processing text because
        // normal is 0.
        if (!time.equals("")) {
            if (normal == 50) {
                int resultProcess = Utils.convertTimeToPercent(durationExport, time);
                ffmpegDialog.updateDialog(resultProcess);
            } else
                ffmpegDialog.updateDialog(getResources().getString(R.string.processing));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Player and timer are torn down here and rebuilt in onResume, so a player exists only
        // between onResume and onPause.
        releasePlayer();
        if (playerTimer != null) {
            playerTimer.stop();
            playerTimer.removeMessages(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back button in onClick. Releasing here means onPause calls
        // releasePlayer a second time, and its try block absorbs the fields that are null by then.
        if (sb_speed.getProgress() > 1) {
            confirmDialog.show();
        } else {
            releasePlayer();
            if (playerTimer != null) {
                playerTimer.stop();
                playerTimer.removeMessages(0);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player must exist before setUoGlPlayerView binds it and before its volume and speed
        // are read or set. On the first resume playWhenReady is still true from init, so playback
        // starts; after an onPause it is false and later resumes start paused.
        prepareExoPlayerFromFileUri(Uri.parse(pathVideo));
        setUoGlPlayerView();
        setUpTimer();
        // Read before the mute below, so it holds the player's own volume rather than 0.
        volume = player.getVolume();
        // The new player takes the speed on the bar and the sound setting, and starts paused, as
        // the play button now shows.
        setImageViewPlay();
        float speed = speedOf(sb_speed.getProgress());
        // The second argument is pitch, so the preview's sound pitch moves with the speed.
        player.setPlaybackParameters(new PlaybackParameters(speed, speed));
        if (!videoEffectObject.isSound()) {
            player.setVolume(0);
        }
    }


    /**
     * The ad layout is hidden on a load error and shown once an ad loads or opens.
     */
    public void initAds() {
        final RelativeLayout rlads = findViewById(R.id.layout_ads);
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

    public void initDialog() {
        // Confirming leaves the screen without exporting, with the backward transition.
        confirmDialog = new ConfirmDialog(this, new ConfirmDialog.OnButtonClicked() {
            @Override
            public void onOkClicked() {
                finish();
                AnimationTranslate.previewAnimation(SlowmotionActivity.this);
            }
        });
        ffmpegDialog = new ProcessingDialog(this);
    }

    public void initToolbar() {
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        iv_slow = findViewById(R.id.iv_slow);
        iv_slow.setVisibility(View.VISIBLE);
        iv_slow.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // title is the string resource id given to the constructor.
        tv_title.setText(getResources().getString(title));
    }

    public void init() {
        initAds();
        initDialog();
        initToolbar();
        // Makes the first show start playing; prepareExoPlayerFromFileUri applies this flag.
        playWhenReady = true;
        ln_sound = findViewById(R.id.ln_sound);
        iv_sound = findViewById(R.id.iv_sound);
        ln_sound.setOnClickListener(this);
        iv_sound.setOnClickListener(this);
        initSeekbarSpeed();
        mw_video = findViewById(R.id.mw_video);
        initSeekbarTimeVideo();
        setImageViewPlay();
    }

    public void initSeekbarSpeed() {
        sb_speed = findViewById(R.id.sb_speed);
        tv_speed = findViewById(R.id.tv_speed);
        // The bar holds 0..MAX_SPEED. The start (10 - speedFirst) / speedStep is where speedOf
        // gives 1.0x, which is 5 with the default arguments.
        sb_speed.setMax(MAX_SPEED);
        sb_speed.setProgress((10 - speedFirst) / speedStep);
        // The listener is attached after setProgress, so the start value does not fire it and
        // tv_speed keeps its layout text until the bar moves. The label follows the thumb live,
        // but the speed reaches videoEffectObject and the player only when the touch ends.
        sb_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float speed = speedOf(seekBar.getProgress());
                tv_speed.setText(speed + "x");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float speed = speedOf(seekBar.getProgress());
                tv_speed.setText(speed + "x");
                videoEffectObject.setSpeed(speed);
                player.setPlaybackParameters(new PlaybackParameters(videoEffectObject.getSpeed(), videoEffectObject.getSpeed()));
            }
        });
    }

    public void initSeekbarTimeVideo() {
        iv_play = findViewById(R.id.iv_play);
        iv_play.setOnClickListener(this);
        sb_timevideo = findViewById(R.id.sb_timevideo);
        sb_timevideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Bar units are seconds, so progress 12 seeks to 12000 ms; the timer's own updates
                // are ignored here.
                if (fromUser)
                    player.seekTo(progress * DEFAULT_MS);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        tv_timevideo = findViewById(R.id.tv_timevideo);
    }

    public void setImageViewPlay() {
        if (!playWhenReady)
            iv_play.setImageResource(R.drawable.ic_play);
        else iv_play.setImageResource(R.drawable.ic_stop);
    }

    private void setUoGlPlayerView() {
        if (mw_video != null)
            mw_video.removeAllViews();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.mw_video.getLayoutParams();
        // Portrait videos get a box 2/3 as tall as the screen minus 80dp, with width scaled to
        // keep the aspect. Example: 1680 px available gives height 1120, and a 1080x1920 source
        // gets ratio 1120/1920 ≈ 0.583 and width 630. Other videos keep the layout's parameters.
        if (videoWidth < videoHeight) {
            int height = Utils.getHeightScreen(getBaseContext()) - getResources().getDimensionPixelSize(R.dimen.s80dp);
            float rato = height / 3f * 2 / videoHeight;
            params.height = (int) (height / 3f * 2);
            params.width = (int) (rato * videoWidth);
            // Storing the scaled size keeps later resumes stable: the ratio becomes 1120/1120 = 1
            // and the size stays 630x1120.
            videoWidth = params.width;
            videoHeight = params.height;
        }
        // A new view is made on each resume and bound to the player just created.
        ePlayerView = new EPlayerViewRatio(this);
        ePlayerView.setSimpleExoPlayer(player);
        ePlayerView.setLayoutParams(params);
        mw_video.addView(ePlayerView);
        ePlayerView.onResume();
    }

    private void setUpTimer() {
        playerTimer = new PlayerTimer();
        playerTimer.setCallback(new PlayerTimer.Callback() {
            @Override
            public void onTick(long timeMillis) {
                try {
                    long position = player.getCurrentPosition();
                    long duration = player.getDuration();
                    // The duration is not positive until the source is prepared, so early ticks do
                    // nothing.
                    if (duration <= 0) return;
                    // At the exact end position this only sets play again; the looping source
                    // restarts the clip.
                    if (position == duration) {
                        player.setPlayWhenReady(true);
                    } else {
                        if (position == 0)
                            Log.d("DEBUGVIDEO", "" + position);
                        // The cast applies to position before the division, so the bar gets whole
                        // seconds; its max is set again on every tick, after the progress.
                        sb_timevideo.setProgress((int) position / DEFAULT_MS);
                        tv_timevideo.setText(Utils.MMStohhmmss(position));
                        sb_timevideo.setMax((int) duration / DEFAULT_MS);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        playerTimer.start();
    }


    private void prepareExoPlayerFromFileUri(Uri uri) {
        // A fresh player is made on each resume, and releasePlayer releases it.
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), new DefaultLoadControl());
        player.addListener(new Player.DefaultEventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                super.onTimelineChanged(timeline, manifest);
            }
        });
        // The file is opened once here, and the factory hands out that same opened instance on
        // every call; an open failure is only printed.
        DataSpec dataSpec = new DataSpec(uri);
        final FileDataSource fileDataSource = new FileDataSource();
        try {
            fileDataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }

        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return fileDataSource;
            }
        };

        // The Uri comes from the opened source, and LoopingMediaSource repeats the clip without
        // end.
        ExtractorMediaSource videoSource = new ExtractorMediaSource(fileDataSource.getUri(), factory, new DefaultExtractorsFactory(), null, null);
        LoopingMediaSource loopingMediaSource = new LoopingMediaSource(videoSource);
        player.prepare(loopingMediaSource);
        player.setPlayWhenReady(playWhenReady);
    }

    private void releasePlayer() {
        // Clearing the flag makes the next onResume start paused.
        playWhenReady = false;
        mw_video.removeAllViews();
        // If the fields are already null, as on the second call after onBackPressed, the exception
        // is printed and the remaining steps are skipped.
        try {
            ePlayerView.onPause();
            ePlayerView = null;
            player.stop();
            player.release();
            player = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
