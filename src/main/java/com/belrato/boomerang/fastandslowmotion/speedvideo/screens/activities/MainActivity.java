/*
 * Serves as the launcher screen that holds a menu and one video list in the same layout.
 * showListVideo hides the menu, sets the type field and starts LoadVideo, whose result refills the
 * shared listVideo that adapterVideo shows. The same type decides where LoadVideo reads from and
 * which screen a tapped row opens. Removing a video goes through posRemove and RemmoveVideoDialog,
 * then reloads the list. Permissions are checked in onCreate and checked again after each request
 * result.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.screens.activities;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;
import com.belrato.boomerang.fastandslowmotion.speedvideo.adapters.AdapterVideo;
import com.belrato.boomerang.fastandslowmotion.speedvideo.dialogs.RemmoveVideoDialog;
import com.belrato.boomerang.fastandslowmotion.speedvideo.dialogs.WarningDialog;
import com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces.OnListenLoadVideo;
import com.belrato.boomerang.fastandslowmotion.speedvideo.objects.MusicObject;
import com.belrato.boomerang.fastandslowmotion.speedvideo.objects.VideoObject;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Ads;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.AnimationTranslate;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Contants;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.EditorVideo;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.LoadMediaExternal;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.SpacesItemDecoration;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Launcher. Asks for the permissions the app needs, creates its folders, then shows the menu. Slow
 * motion, Fast motion and Reverse list the device's videos and a row opens TrimVideoActivity with
 * that type; My videos lists the app's own videos and a row opens PreviewVideoActivity.
 */
public class MainActivity extends AppCompatActivity implements OnListenLoadVideo {
    /**
     * Matched in onRequestPermissionsResult to pick out this screen's own request.
     */
    public static final int REQUEST_PERMISSION = 100;
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};

    private ImageView iv_boomerang, iv_slow, iv_fast, iv_reverse, iv_myvideo, iv_rate, iv_back;
    private FrameLayout fl_back;
    private TextView tv_title;
    private LinearLayout ln_menu;
    private RecyclerView rv_video;
    private AdapterVideo adapterVideo;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place, never replaced.
     */
    private ArrayList<VideoObject> listVideo = new ArrayList<>();
    private WarningDialog warningDialog;
    private RemmoveVideoDialog remmoveVideoDialog;
    private RelativeLayout rlads;
    /**
     * "slow", "fast" or "reverse" for the device's videos, "myvideo" for the app's own.
     */
    private String type;
    /**
     * Row whose remove icon was tapped last.
     */
    private int posRemove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_main);
        // init runs first so that warningDialog exists before any permission result arrives.
        init();
        checkPermissionApp();
    }

    /**
     * Creates the folders when every permission is granted, otherwise asks for them.
     */
    public void checkPermissionApp() {
        if (Utils.checkPermission(PERMISSIONS, this) == 0) {
            creatFolder();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSION);
        }
    }

    public void creatFolder() {
        try {
            // A failure is only logged; the menu still opens.
            Utils.creatFolder();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // A single refusal is enough to warn; OK asks again, any other close ends the app.
            if (Utils.checkPermission(PERMISSIONS, this) == 0) {
                creatFolder();
            } else {
                warningDialog.show();
            }
        }
    }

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

    public void initDialog() {
        // OK runs the whole check again, which asks again for any permission still missing.
        warningDialog = new WarningDialog(this, new WarningDialog.OnButtonClicked() {
            @Override
            public void onOkClicked() {
                checkPermissionApp();
            }

            @Override
            public void backPressOrFocusOutSide() {
                finish();
            }
        });
        remmoveVideoDialog = new RemmoveVideoDialog(this, new RemmoveVideoDialog.OnButtonClicked() {
            @Override
            public void onRemoveVideo() {
                // The file goes first, then its MediaStore row, then the list is read again.
                File file = new File(adapterVideo.getItem(posRemove).getPath());
                file.delete();
                // Also removes the file's MediaStore entry, so the device listing does not keep
                // showing it.
                Utils.deleteFileFromMediaStore(getContentResolver(), file);
                // Reloads with the current type, so the open list reflects the deletion.
                new LoadVideo().execute();
            }

            @Override
            public void onCancelRemove() {

            }
        });
    }

    public void init() {
        initAds();
        initDialog();
        fl_back = findViewById(R.id.fl_back);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        ln_menu = findViewById(R.id.ln_menu);
        iv_boomerang = findViewById(R.id.iv_boomerang);
        iv_slow = findViewById(R.id.iv_slow);
        iv_fast = findViewById(R.id.iv_fast);
        iv_reverse = findViewById(R.id.iv_reverse);
        iv_myvideo = findViewById(R.id.iv_myvideo);
        iv_rate = findViewById(R.id.iv_rate);
        iv_back.setOnClickListener(on_click);
        iv_boomerang.setOnClickListener(on_click);
        iv_slow.setOnClickListener(on_click);
        iv_fast.setOnClickListener(on_click);
        iv_reverse.setOnClickListener(on_click);
        iv_myvideo.setOnClickListener(on_click);
        iv_rate.setOnClickListener(on_click);

        rv_video = findViewById(R.id.rv_video);
        rv_video.setLayoutManager(new LinearLayoutManager(this));
        // getDimension gives a float, which is truncated to whole pixels.
        rv_video.addItemDecoration(new SpacesItemDecoration((int) getResources().getDimension(R.dimen.s5dp)));
        adapterVideo = new AdapterVideo(listVideo, this, new AdapterVideo.OnClickVideo() {
            @Override
            public void onClickVideo(int pos) {
                String path = adapterVideo.getItem(pos).getPath();
                // type is set by showListVideo, and rows appear only after it has run.
                if (type.equals("myvideo")) {
                    Intent intent = new Intent(MainActivity.this, PreviewVideoActivity.class);
                    intent.putExtra(Contants.DATAINTENT, path);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, TrimVideoActivity.class);
                    intent.putExtra(Contants.DATAINTENT, path);
                    intent.putExtra(Contants.DATAINTENTTYPE, type);
                    startActivity(intent);
                }
                AnimationTranslate.nextAnimation(MainActivity.this);
            }

            @Override
            public void onRemoveVideo(int pos) {
                posRemove = pos;
                // The dialog's remove callback reads posRemove to find the file.
                remmoveVideoDialog.show();
            }
        });
        rv_video.setAdapter(adapterVideo);
    }

    /**
     * Swaps the menu for the list of the given type and loads that list.
     */
    public void showListVideo(String type, int title) {
        // Set first, because LoadVideo captures type when it is constructed.
        this.type = type;
        tv_title.setText(getString(title));
        ln_menu.setVisibility(View.GONE);
        fl_back.setVisibility(View.VISIBLE);
        rv_video.setVisibility(View.VISIBLE);
        // Emptied right away, so the previous list's rows are not shown while the new one loads.
        listVideo.clear();
        adapterVideo.notifyDataSetChanged();
        new LoadVideo().execute();
    }

    public void showMenu() {
        // Leaves type and listVideo as they are, so a load still running for this type fills the
        // hidden list.
        tv_title.setText(getString(R.string.app_name));
        rv_video.setVisibility(View.GONE);
        // INVISIBLE keeps the back button's space in the toolbar.
        fl_back.setVisibility(View.INVISIBLE);
        ln_menu.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener on_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_boomerang:
                    Intent intent = new Intent(MainActivity.this, BoomerangActivity.class);
                    // Passes the boomerang mode through the same DATAINTENT key that other screens
                    // use for a path.
                    intent.putExtra(Contants.DATAINTENT, EditorVideo.BOOMERAMG);
                    startActivity(intent);
                    AnimationTranslate.nextAnimation(MainActivity.this);
                    break;
                case R.id.iv_slow:
                    showListVideo(EditorVideo.SLOW, R.string.slow_motion);
                    break;
                case R.id.iv_fast:
                    showListVideo(EditorVideo.FAST, R.string.fast_motion);
                    break;
                case R.id.iv_reverse:
                    showListVideo(EditorVideo.REVERSE, R.string.reverse);
                    break;
                case R.id.iv_myvideo:
                    showListVideo("myvideo", R.string.my_videos);
                    break;
                case R.id.iv_rate:
                    Utils.rateApp(MainActivity.this);
                    break;
                case R.id.iv_back:
                    showMenu();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // From a list, back returns to the menu; from the menu it leaves the app.
        if (rv_video.getVisibility() == View.VISIBLE) {
            showMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onListenLoadVideo(ArrayList<VideoObject> items) {
        // Replaces the contents in place, which keeps the adapter's reference valid.
        listVideo.clear();
        listVideo.addAll(items);
        adapterVideo.notifyDataSetChanged();
    }

    @Override
    public void onListenLoadMusic(ArrayList<MusicObject> items) {

    }

    /**
     * Reads the list of the current type off the main thread and hands it to onListenLoadVideo.
     */
    public class LoadVideo extends AsyncTask<Void, Void, ArrayList<VideoObject>> {
        /**
         * The field initializer runs on the main thread when the task is created, fixing the type
         * this load belongs to.
         */
        private String typeLoad = type;

        @Override
        protected ArrayList<VideoObject> doInBackground(Void... voids) {
            if (typeLoad.equals("myvideo")) {
                // "myvideo" reads the app's own edited videos; every other type reads all of the
                // device's videos.
                return LoadMediaExternal.getVideoEditor(MainActivity.this);
            }
            return LoadMediaExternal.getAllFileVideo(MainActivity.this);
        }

        @Override
        protected void onPostExecute(ArrayList<VideoObject> items) {
            super.onPostExecute(items);
            // A list that loaded after the user moved to another one is dropped.
            if (typeLoad.equals(type)) {
                // Tapping Slow and then Fast quickly drops the slow result, because "slow" no
                // longer equals type "fast".
                MainActivity.this.onListenLoadVideo(items);
            }
        }
    }
}
