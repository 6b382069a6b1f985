/*
 * Edits one video, whose path arrives in the intent, by running one tool at a time. Every tool
 * follows the same cycle: startTool stores the output path in pathout, pauses playback and shows
 * the progress dialog, and then a UtilSpeedVideo call or AsynTrimVideo writes that file. The
 * result comes back through resultCommand or onPostExecute into endTool, which makes it the
 * current video and re-reads its size and duration. The shared fields pathvideo, pathout, duration
 * and playwhenready therefore change only between startTool and endTool. Music takes two commands
 * in a row, mute and then add audio.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.screens.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.adapters.AdapterFilter;
import com.belrato.boomerang.fastandslowmotion.speedvideo.adapters.AdapterMusic;
import com.belrato.boomerang.fastandslowmotion.speedvideo.dialogs.ConfirmDialog;
import com.belrato.boomerang.fastandslowmotion.speedvideo.dialogs.ProcessingDialog;
import com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces.OnListenLoadVideo;
import com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces.ResultCommand;
import com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces.UpdateProressBar;
import com.belrato.boomerang.fastandslowmotion.speedvideo.objects.FilterObjects;
import com.belrato.boomerang.fastandslowmotion.speedvideo.objects.MusicObject;
import com.belrato.boomerang.fastandslowmotion.speedvideo.objects.VideoObject;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Ads;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.AnimationTranslate;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.AssetsReader;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Contants;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.EditorVideo;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.LoadMediaExternal;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.SpacesItemDecoration;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.TrimVideo;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.UtilSpeedVideo;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Utils;
import com.belrato.boomerang.fastandslowmotion.speedvideo.widgets.rangeseekbar.RangeSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Plays the video it is given in a loop and edits it with the Contants.TypeEdit tools. Each tool
 * writes a new file under PATHTEMP; on success that file becomes the current video, on "fail" the
 * current video stays. Save moves the current video into PATHVIDEO and opens PreviewVideoActivity.
 */
public class EditVideoActivity extends AppCompatActivity implements View.OnClickListener, ResultCommand, UpdateProressBar, OnListenLoadVideo {
    /**
     * The Iv back.
     */
    private ImageView iv_back;

    /**
     * The Tv title.
     */
    private TextView tv_title;

    /**
     * The Tv save.
     */
    private TextView tv_save;

    /**
     * The Videoview.
     */
    private VideoView videoview;

    /**
     * The current video: the one given to the screen, then each tool's result.
     */
    private String pathvideo;

    /**
     * The type the screen was opened with (slow, fast, reverse).
     */
    private String type;

    /**
     * The file the running tool writes.
     */
    private String pathout;

    /**
     * The song picked in the music panel.
     */
    private String pathMusic;

    /**
     * Size and duration (ms) of the current video.
     */
    private int widthVideo, heightVideo, duration;

    /**
     * False from startTool until endTool, so onResume does not restart playback during a tool run.
     */
    private boolean playwhenready = true;

    private ImageView iv_music, iv_trim, iv_filter, iv_frame;
    private ListView lv_music;
    private LinearLayout ln_trim;
    private RangeSeekBar rangeSeekBar;
    private TextView tv_apply;
    private RecyclerView rv_filter, rv_frame;

    private AdapterMusic adapterMusic;
    private AdapterFilter adapterFilter, adapterFrame;
    /**
     * -1 means no row of that list has been picked yet.
     */
    private int indexMusic = -1, indexFilter = -1, indexFrame = -1;

    /**
     * Receives this activity for all three constructor arguments; its results return through
     * resultCommand and updateProress.
     */
    private UtilSpeedVideo speedVideo;
    private ProcessingDialog dialog;
    private ConfirmDialog confirmDialog;
    private RelativeLayout rlads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar and makes the navigation bar translucent; onWindowFocusChanged then
        // hides the bars fully.
        getWindow().setFlags
                (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_edit_video);
        pathvideo = getIntent().getStringExtra(Contants.DATAINTENT);
        type = getIntent().getStringExtra(Contants.DATAINTENTTYPE);
        speedVideo = new UtilSpeedVideo(this, this, this);
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied each time the window regains focus, for example after a dialog closes, so
        // that the bars stay hidden.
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
     * Init.
     */
    public void init() {
        initAds();
        initDialog();
        initToolbar();
        initToolEdit();
        // Must run before initTrim and initFrame, because its readVideo fills duration, widthVideo
        // and heightVideo, which those two read.
        initVideoView();
        initMusic();
        initTrim();
        initFilter();
        // The frame list follows the video's ratio, which the tools never change.
        initFrame();
    }

    public void initAds() {
        rlads = findViewById(R.id.layout_ads);
        // The ad panel is hidden on error and shown once an ad loads or opens.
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
        dialog = new ProcessingDialog(this);
        confirmDialog = new ConfirmDialog(this, new ConfirmDialog.OnButtonClicked() {
            @Override
            public void onOkClicked() {
                // OK leaves the screen without saving, and plays the backward transition.
                finish();
                AnimationTranslate.previewAnimation(EditVideoActivity.this);
            }
        });
    }

    /**
     * Init toolbar.
     */
    public void initToolbar() {
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        tv_save = findViewById(R.id.tv_save);
        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_title.setText(getResources().getString(R.string.edit_video));
    }

    public void initToolEdit() {
        iv_music = findViewById(R.id.iv_music);
        iv_trim = findViewById(R.id.iv_trim);
        iv_filter = findViewById(R.id.iv_filter);
        iv_frame = findViewById(R.id.iv_frame);
        iv_music.setOnClickListener(this);
        iv_trim.setOnClickListener(this);
        iv_filter.setOnClickListener(this);
        iv_frame.setOnClickListener(this);
    }

    public void initVideoView() {
        videoview = findViewById(R.id.videoview);
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Loops so the preview keeps playing until a tool pauses it.
                mp.setLooping(true);
            }
        });
        // Reads size and duration before playback starts, so the later init steps see the right
        // values.
        readVideo();
        videoview.setVideoPath(pathvideo);
    }

    /**
     * Reads the size and duration of the current video with a throwaway player.
     */
    public void readVideo() {
        // A separate player is created only for the metadata and released at once; width and
        // height are in pixels, duration in milliseconds.
        MediaPlayer mp = MediaPlayer.create(getBaseContext(), Uri.parse(pathvideo));
        widthVideo = mp.getVideoWidth();
        heightVideo = mp.getVideoHeight();
        duration = mp.getDuration();
        mp.release();
    }

    public void initMusic() {
        lv_music = findViewById(R.id.lv_music);
        lv_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the picked row.
                if (indexMusic != -1) {
                    adapterMusic.getItem(indexMusic).setStatus(false);
                }
                adapterMusic.getItem(position).setStatus(true);
                indexMusic = position;
                adapterMusic.notifyDataSetChanged();
                // Kept in a field because the song is added only in the second step, in
                // resultCommand.
                pathMusic = adapterMusic.getItem(position).getPath();
                // First the video's own sound goes; resultCommand then adds the song.
                startTool(Utils.creatFileVideo(Contants.PATHTEMP, "mute"));
                // removeSoundVideo reads pathout after startTool has set it, so this order must
                // stay.
                speedVideo.removeSoundVideo(pathvideo, pathout);
            }
        });
    }

    public void initTrim() {
        ln_trim = findViewById(R.id.ln_trim);
        rangeSeekBar = findViewById(R.id.sb_seek);
        tv_apply = findViewById(R.id.tv_apply);
        tv_apply.setOnClickListener(this);
        initRangerTrim();
    }

    /**
     * The bar works in whole seconds of the current video.
     */
    public void initRangerTrim() {
        // Integer division drops the part-second: 12500 ms gives a range of 0..12, and a clip
        // under one second gives 0..0.
        int durations = duration / 1000;
        rangeSeekBar.setRangeValues(0, durations);
        rangeSeekBar.setSelectedMinValue(0);
        rangeSeekBar.setSelectedMaxValue(durations);
        rangeSeekBar.setEnabled(true);
    }

    public void initFilter() {
        rv_filter = findViewById(R.id.rv_filter);
        rv_filter.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_filter.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.s5dp)));
        adapterFilter = new AdapterFilter(getBaseContext(), AssetsReader.getDrawableFromAssetsFilter(getBaseContext()), new AdapterFilter.OnClickFilter() {
            @Override
            public void onClickFilter(int pos) {
                // The row is marked before the copy, so it stays marked even when the copy fails
                // and no tool runs.
                indexFilter = markItem(adapterFilter, indexFilter, pos);
                // Null means the asset could not be copied; the toast is shown and the video stays
                // as it is.
                String pathFilter = copyFilter(adapterFilter.getItem(pos).getPathAcv());
                if (pathFilter == null) {
                    Toast.makeText(EditVideoActivity.this, getResources().getString(R.string.edit_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                startTool(Utils.creatFileVideo(Contants.PATHTEMP, "filter"));
                speedVideo.addFilterVideo(pathvideo, pathout, pathFilter);
            }
        });
        rv_filter.setAdapter(adapterFilter);
    }

    public void initFrame() {
        rv_frame = findViewById(R.id.rv_frame);
        rv_frame.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_frame.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.s5dp)));
        ArrayList<FilterObjects> lsFrame;
        // Any ratio that detectRatioVideo does not report as 1x1, 3x4, 4x3 or 9x16 gets the 16x9
        // frames.
        switch (Utils.detectRatioVideo(widthVideo, heightVideo)) {
            case RATIO1x1:
                lsFrame = AssetsReader.getDrawableFromAssetsFrame1x1(getBaseContext());
                break;
            case RATIO3x4:
                lsFrame = AssetsReader.getDrawableFromAssetsFrame3x4(getBaseContext());
                break;
            case RATIO4x3:
                lsFrame = AssetsReader.getDrawableFromAssetsFrame4x3(getBaseContext());
                break;
            case RATIO9x16:
                lsFrame = AssetsReader.getDrawableFromAssetsFrame9x16(getBaseContext());
                break;
            default:
                lsFrame = AssetsReader.getDrawableFromAssetsFrame16x9(getBaseContext());
                break;
        }
        adapterFrame = new AdapterFilter(getBaseContext(), lsFrame, new AdapterFilter.OnClickFilter() {
            @Override
            public void onClickFilter(int pos) {
                indexFrame = markItem(adapterFrame, indexFrame, pos);
                // Loads the overlay from the asset named by the tapped entry.
                Bitmap bitmap = AssetsReader.getBitmapFromAsset(getBaseContext(), adapterFrame.getItem(pos).getIv_review());
                startTool(Utils.creatFileVideo(Contants.PATHTEMP, "frame"));
                // Always the same file, so each frame pick overwrites the previous overlay image.
                String pathFrame = Contants.PATHTEMP + "/frame.png";
                Utils.saveBitmapToFile(bitmap, pathFrame);
                // Scaled to the video's own size, so the frame covers the whole picture.
                speedVideo.addFrameOnVideo(pathvideo, pathFrame, pathout, widthVideo, heightVideo);
            }
        });
        rv_frame.setAdapter(adapterFrame);
    }

    /**
     * Marks the picked entry only and returns its position.
     */
    private int markItem(AdapterFilter adapter, int index, int pos) {
        // Clears the previous mark first; if pos equals index, the same entry is cleared and set
        // again.
        if (index != -1) {
            adapter.getLs().get(index).setStatus(false);
        }
        adapter.getLs().get(pos).setStatus(true);
        adapter.notifyDataSetChanged();
        return pos;
    }

    /**
     * Copies a filter's .acv from the assets into PATHFILTER, where ffmpeg can read it.
     */
    private String copyFilter(String pathAcv) {
        File folder = new File(Contants.PATHFILTER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Keeps only the asset's file name: "filters/x.acv" becomes PATHFILTER + "/x.acv",
        // overwriting any earlier copy.
        String pathFilter = Contants.PATHFILTER + "/" + new File(pathAcv).getName();
        try {
            InputStream in = getAssets().open(pathAcv);
            OutputStream out = new FileOutputStream(pathFilter);
            // Copies in 1 KiB chunks until read returns -1 at the end of the asset.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Null tells onClickFilter to show the failure toast.
            return null;
        }
        return pathFilter;
    }

    /**
     * Shows one tool's panel and hides the others.
     */
    public void showPanel(Contants.TypeEdit typeEdit) {
        lv_music.setVisibility(typeEdit == Contants.TypeEdit.MUSIC ? View.VISIBLE : View.GONE);
        ln_trim.setVisibility(typeEdit == Contants.TypeEdit.TRIM ? View.VISIBLE : View.GONE);
        rv_filter.setVisibility(typeEdit == Contants.TypeEdit.FILTER ? View.VISIBLE : View.GONE);
        rv_frame.setVisibility(typeEdit == Contants.TypeEdit.FRAME ? View.VISIBLE : View.GONE);
    }

    /**
     * Pauses the preview and shows the dialog while a tool writes out.
     */
    public void startTool(String out) {
        // Set before the tool call, because every tool reads its output path from this field.
        pathout = out;
        playwhenready = false;
        videoview.pause();
        dialog.show();
        dialog.updateDialog(getResources().getString(R.string.processing));
    }

    /**
     * The tool's file becomes the current video and plays; null keeps the current one.
     */
    public void endTool(String out) {
        dialog.dismiss();
        if (out != null) {
            // The tool's output replaces the current video, so the next tool starts from it.
            pathvideo = out;
            readVideo();
            // Resets the bar to the full new length: trimming 3..8 out of a 12 s clip leaves a bar
            // of about 0..5.
            initRangerTrim();
            videoview.setVideoPath(pathvideo);
        } else {
            Toast.makeText(this, getResources().getString(R.string.edit_fail), Toast.LENGTH_SHORT).show();
        }
        // Playback resumes in both cases, either with the new file or with the unchanged video.
        playwhenready = true;
        videoview.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                confirmDialog.show();
                break;
            case R.id.tv_save:
                // A file already in PATHVIDEO is saved where it is.
                if (!new File(pathvideo).getParent().equals(Contants.PATHVIDEO)) {
                    // Other files are moved under a new "Edit" name in PATHVIDEO, and pathvideo
                    // follows the move before it is passed on.
                    String pathSave = Utils.creatFileVideo(Contants.PATHVIDEO, "Edit");
                    Utils.moveFile(pathvideo, pathSave);
                    pathvideo = pathSave;
                }
                Intent intent = new Intent(this, PreviewVideoActivity.class);
                intent.putExtra(Contants.DATAINTENT, pathvideo);
                startActivity(intent);
                // Finishing keeps back on the preview screen from returning to this editor.
                finish();
                AnimationTranslate.nextAnimation(this);
                break;
            case R.id.iv_music:
                showPanel(Contants.TypeEdit.MUSIC);
                // The device's songs are read once, off the main thread.
                if (adapterMusic == null) {
                    // AsynLoadMusic reports through onListenLoadMusic, which creates adapterMusic,
                    // so later taps skip the reload.
                    new AsynLoadMusic(this).execute();
                }
                break;
            case R.id.iv_trim:
                showPanel(Contants.TypeEdit.TRIM);
                break;
            case R.id.iv_filter:
                showPanel(Contants.TypeEdit.FILTER);
                break;
            case R.id.iv_frame:
                showPanel(Contants.TypeEdit.FRAME);
                break;
            case R.id.tv_apply:
                startTool(Utils.creatFileVideo(Contants.PATHTEMP, "trim"));
                // AsynTrimVideo reads the bar and pathout in the background and ends in endTool.
                new AsynTrimVideo().execute();
                break;
            default:
                break;
        }
    }

    @Override
    public void resultCommand(String command, String path) {
        switch (command) {
            case EditorVideo.MUTEAUDIO:
                // The silent copy gets the picked song.
                startTool(Utils.creatFileVideo(Contants.PATHTEMP, "music"));
                // The silent copy in path is the input; startTool has just moved pathout to the
                // new "music" file.
                speedVideo.addAudioWithVideo(path, pathMusic, pathout);
                break;
            case EditorVideo.ADDMUSIC:
            case EditorVideo.ADDFILTER:
            case EditorVideo.ADDFRAME:
                endTool(path);
                break;
            default:
                // Any other command, a failure included, keeps the current video and shows the
                // failure toast.
                endTool(null);
                break;
        }
    }

    @Override
    public void updateProress(String time) {
        // Empty progress strings are ignored; the rest become a percentage of the current video's
        // duration.
        if (!time.equals("")) {
            dialog.updateDialog(Utils.convertTimeToPercent(duration, time));
        }
    }

    @Override
    public void onListenLoadVideo(ArrayList<VideoObject> items) {

    }

    @Override
    public void onListenLoadMusic(ArrayList<MusicObject> items) {
        // A new adapter wraps the loaded songs; indexMusic stays -1 until a row is tapped.
        adapterMusic = new AdapterMusic(items, this);
        lv_music.setAdapter(adapterMusic);
    }

    public class AsynLoadMusic extends AsyncTask<Void, Void, ArrayList<MusicObject>> {
        private OnListenLoadVideo onListenLoadVideo;

        public AsynLoadMusic(OnListenLoadVideo onListenLoadVideo) {
            this.onListenLoadVideo = onListenLoadVideo;
        }

        @Override
        protected ArrayList<MusicObject> doInBackground(Void... params) {
            return LoadMediaExternal.getAllFileMusic(getBaseContext());
        }

        @Override
        protected void onPostExecute(ArrayList<MusicObject> items) {
            super.onPostExecute(items);
            // onPostExecute runs on the main thread, so the callback may touch views.
            onListenLoadVideo.onListenLoadMusic(items);
        }
    }

    public class AsynTrimVideo extends AsyncTask<Void, Void, Uri> {
        @Override
        protected Uri doInBackground(Void... params) {
            try {
                // Whole seconds, as TrimVideo compares them with the track time in seconds.
                long start = rangeSeekBar.getSelectedMinValue().intValue();
                long end = rangeSeekBar.getSelectedMaxValue().intValue();
                // startTrim returns the output's Uri; an IOException turns into null, which
                // endTool treats as a failure.
                return TrimVideo.startTrim(new File(pathvideo), new File(pathout), start, end);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            // The Uri's string form becomes the new current video path.
            endTool(uri != null ? uri.toString() : null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving straight away; only OK finishes the
        // screen.
        confirmDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback always pauses with the activity, even while a tool runs.
        videoview.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Not while a tool is writing out.
        if (playwhenready) {
            videoview.start();
        }
    }
}
