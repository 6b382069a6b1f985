/*
 * Plays a finished video on a loop and lets the user share or delete it; for a boomerang request
 * it first builds that video. In boomerang mode, onCreate has UtilSpeedVideo extract frames into
 * the temp image folder. resultCommand then starts AsynTaskMakerVideo on a new output file, and
 * updateProcessingVideo swaps that file into pathvideo when it reports 200. isReload gates
 * playback: onResume loads pathvideo only once the flag is set, which for a boomerang happens
 * after the build finishes. Sharing goes through FileProvider content URIs, and the deletions in
 * resetfolder and in the remove dialog are each followed by a media-scan broadcast.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.screens.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.dialogs.ProcessingDialog;
import com.belrato.boomerang.fastandslowmotion.speedvideo.dialogs.RemmoveVideoDialog;
import com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces.OnUpdateProcessingVideo;
import com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces.ResultCommand;
import com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces.UpdateProressBar;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Ads;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.AnimationTranslate;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Contants;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.EditorVideo;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.UtilSpeedVideo;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Utils;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.VideoUtils;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.asynTask.AsynTaskMakerVideo;

import java.io.File;

public class PreviewVideoActivity extends AppCompatActivity implements ResultCommand, UpdateProressBar, OnUpdateProcessingVideo {
    /**
     * The Ln share.
     */
    private LinearLayout ln_share;

    /**
     * The Ln fb.
     */
    private LinearLayout ln_fb;

    /**
     * The Ln in.
     */
    private LinearLayout ln_in;

    /**
     * The Iv remove.
     */
    private ImageView iv_remove;

    /**
     * The Tv title.
     */
    private TextView tv_title;

    /**
     * The Iv back.
     */
    private ImageView iv_back;

    /**
     * The Videoview.
     */
    private VideoView videoview;

    /**
     * The Pathvideo.
     */
    private String pathvideo;

    /**
     * The Pathv video cache.
     */
    String pathVideoCache;

    /**
     * The Videoutils.
     */
    private VideoUtils videoutils;

    /**
     * The Pack in.
     */
    private String packIN;

    /**
     * The Pack fb.
     */
    private String packFB;

    /**
     * The Type.
     */
    private String type;

    /**
     * The Dialog.
     */
    private ProcessingDialog dialog;

    /**
     * The Utils video.
     */
    private UtilSpeedVideo utilsVideo;

    /**
     * Ad container: hidden when loading fails, shown once an ad loads or is opened.
     */
    private RelativeLayout rlads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags
                (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_preview_video);
        // The dialog is created before the boomerang branch because that branch shows it straight
        // away.
        dialog = new ProcessingDialog(this);
        // pathvideo is the file that is played, shared and removed; type picks between building a
        // boomerang and plain preview.
        pathvideo = getIntent().getStringExtra(Contants.DATAINTENT);
        type = getIntent().getStringExtra(Contants.DATAINTENTTYPE);
        // These package names are used both to check that the app is installed and to aim the
        // share intent at it.
        packFB = "com.facebook.katana";
        packIN = "com.instagram.android";
        init();
        // The null check lets a missing type extra fall through to plain preview instead of
        // throwing.
        if (type != null && type.equals(EditorVideo.BOOMERAMG)) {
            utilsVideo = new UtilSpeedVideo(this, this, this);
            dialog.show();
            // Old frames are cleared first so leftovers from an earlier run are not mixed into the
            // new frame sequence.
            resetfolderImage();
            String framePath = Contants.PATHTEMPIMAGE;
            final File location = new File(framePath);
            if (!location.exists()) {
                location.mkdirs();
            }
            // The pattern numbers each frame with four zero-padded digits, e.g. image0007.jpg.
            framePath = framePath + "/image%04d.jpg";
            int framesPerSec = 5;
            utilsVideo.extraFrameToVideoBoomerang(pathvideo, framePath, framesPerSec);
        } else {
            // A non-boomerang video already exists, so onResume may load it at once.
            isReload = true;
        }
    }

    @Override
    public void resultCommand(String command, String path) {
        // "extraframe" means extraction has finished and starts the second stage. The new file in
        // PATHVIDEO is kept in pathVideoCache until updateProcessingVideo reports 200.
        if (command.equals(EditorVideo.EXTRAFRAME)) {
            //COMMAND EXTRA FRAME
            pathVideoCache = Utils.creatFileVideo(Contants.PATHVIDEO, "boomerang");
            // The output goes to pathVideoCache; the boomerang flag is set on VideoUtils before
            // the task runs, and the task is given this activity as its listener.
            videoutils = new VideoUtils(pathVideoCache);
            videoutils.setBoomerang(true);
            AsynTaskMakerVideo asynTaskMakerVideo = new AsynTaskMakerVideo(videoutils, this);
            asynTaskMakerVideo.execute();

        } else {
            // any other command: close the processing dialog
            dialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Immersive flags are re-applied whenever focus returns, because system bars can
            // reappear after dialogs or app switches.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


    /**
     * Resetfolderpath.
     */
    public void resetfolder() {
        // If the folder is missing, listFiles returns null and the loop throws; the catch below
        // absorbs that, so nothing is deleted.
        try {
            File path = new File(Contants.PATHTEMP);
            File[] files = path.listFiles();
            // Only one level deep: subfolders are emptied but kept, and the top-level .nomedia
            // file stays so the media scanner keeps skipping the folder.
            for (File file : files) {
                if (file.isDirectory()) {
                    for (File f : file.listFiles()) {
                        f.delete();
                        updateContenProvider(f);
                    }
                } else if (!file.getName().equals(".nomedia")) {
                    file.delete();
                    updateContenProvider(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resetfolderimage public void.
     */
    public void resetfolderImage() {
        // Deletes only top-level files and sends no scan broadcast, unlike resetfolder.
        try {
            File path = new File(Contants.PATHTEMPIMAGE);
            File[] files = path.listFiles();
            for (File file : files) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        iv_remove = findViewById(R.id.iv_remove);
        // On confirm, deletes the current pathvideo, tells the media scanner, returns to
        // MainActivity and closes this screen; cancel does nothing.
        remmoveVideoDialog = new RemmoveVideoDialog(this, new RemmoveVideoDialog.OnButtonClicked() {
            @Override
            public void onRemoveVideo() {
                File file = new File(pathvideo);
                file.delete();
                updateContenProvider(file);
                Intent i = new Intent(PreviewVideoActivity.this, MainActivity.class);
                startActivity(i);
                finish();
                AnimationTranslate.previewAnimation(PreviewVideoActivity.this);
            }

            @Override
            public void onCancelRemove() {

            }
        });
        rlads = findViewById(R.id.layout_ads);
        Ads.loadAds(PreviewVideoActivity.this, rlads, new Ads.OnAdsListener() {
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
        // The remove button is hidden by default in the layout, so it is shown here.
        iv_remove.setVisibility(View.VISIBLE);
        iv_remove.setOnClickListener(on_click);
        videoview = findViewById(R.id.videoview);
        ln_fb = findViewById(R.id.ln_fb);
        ln_in = findViewById(R.id.ln_in);
        ln_share = findViewById(R.id.ln_more);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.sharevideo));
        ln_fb.setOnClickListener(on_click);
        ln_in.setOnClickListener(on_click);
        ln_share.setOnClickListener(on_click);
        iv_back.setOnClickListener(on_click);

    }

    /**
     * Stays false during a boomerang build, so onResume never tries to play a file that does not
     * exist yet.
     */
    boolean isReload = false;

    /**
     * Time-based progress is ignored here; this screen's dialog is driven only by
     * updateProcessingVideo.
     */
    @Override
    public void updateProress(String time) {
    }

    @Override
    public void updateProcessingVideo(int percent) {
        // 200 marks completion; any other value is a progress percentage passed to the dialog.
        if (percent == 200) {
            dialog.dismiss();
            isReload = true;
            // From here on, share and remove act on the new boomerang file rather than the source.
            pathvideo = pathVideoCache;
            updateContenProvider(new File(pathvideo));
            videoview.setVideoPath(pathvideo);
            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    videoview.start();
                }

            });
            // Temp files are cleared only after the result is showing.
            resetfolder();

        } else {
            dialog.updateDialog(percent);
        }
    }

    /**
     * Limits the intent to one app by package; the chooser still appears, listing only that app's
     * targets.
     */
    public void creatShare(String packgetShare, String path) {

        Intent Share = new Intent(Intent.ACTION_SEND);
        Share.setType("video/*");

        Share.setPackage(packgetShare);
        // The authority string must match the FileProvider declared in the app manifest, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(PreviewVideoActivity.this, "com.belrato.boomerang.fastandslowmotion.speedvideo.provider",
                new File(path));
        Share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(Share, "Share to"));
    }

    public void creatShare(String path) {
        Uri uri = FileProvider.getUriForFile(PreviewVideoActivity.this, "com.belrato.boomerang.fastandslowmotion.speedvideo.provider",
                new File(path));
        Intent Share = new Intent(Intent.ACTION_SEND);
        Share.setType("video/*");
        // Grants the receiving app read access to the content URI.
        Share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(Share, "Share to"));
    }

    /**
     * Presence is tested by the lookup itself: a NameNotFoundException means the package is
     * absent.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private View.OnClickListener on_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.ln_fb:
                    if (isPackageInstalled(packFB)) {
                        creatShare(packFB, pathvideo);
                    } else {
                        // Shown instead of sharing when the target app is not installed.
                        Toast.makeText(PreviewVideoActivity.this, "FB notavaible", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.ln_in:
                    if (isPackageInstalled(packIN)) {
                        creatShare(packIN, pathvideo);
                    } else {
                        Toast.makeText(PreviewVideoActivity.this, "IS notavaible", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.ln_more:
                    creatShare(pathvideo);
                    break;
                case R.id.iv_back:
                    AnimationTranslate.previewAnimation(PreviewVideoActivity.this);
                    finish();
                    break;
                case R.id.iv_remove:
                    remmoveVideoDialog.show();
                    break;
            }

        }
    };
    private RemmoveVideoDialog remmoveVideoDialog;

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here pairs with onResume, which reloads the path and restarts from the
        // beginning.
        releasePlayer();
    }

    private void releasePlayer() {
        videoview.pause();
    }

    @Override
    public void onBackPressed() {
        // The player is paused and the exit animation set before the default back handling runs.
        releasePlayer();
        finish();
        AnimationTranslate.previewAnimation(PreviewVideoActivity.this);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setVideoPath is called again on every resume, so playback restarts from the start and
        // the temp folder is cleared again.
        if (isReload) {
            videoview.setVideoPath(pathvideo);
            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    videoview.start();
                }

            });
            resetfolder();
        }
    }

    /**
     * Update repair new content.
     *
     * @param path the path
     */
    public void updateContenProvider(File path) {
        // Asks the media scanner to rescan this file, so galleries see an added file or drop a
        // deleted one.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(path));
        sendBroadcast(intent);

    }
}
