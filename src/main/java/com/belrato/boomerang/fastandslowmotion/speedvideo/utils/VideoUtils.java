/*
 * Collects the numbered frame images from the temp folder and puts them in reverse order or
 * forward-then-back order. It then feeds them one by one to a jcodec encoder that writes the MP4
 * at pathOut. Progress goes out through the static listener, posted to the main looper so
 * createVideo can run off the main thread. The frames are deleted after encoding, so each call
 * uses up one extraction and a second call finds none. Call setBoomerang before createVideo: the
 * flag picks both the frame order and the frame rate.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces.OnUpdateProcessingVideo;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Encodes the frames that ffmpeg left in Contants.PATHTEMPIMAGE (image0001.jpg, image0002.jpg, ...)
 * into an MP4 at the path given, with jcodec. By default the last frame comes first (reverse);
 * with setBoomerang(true) the frames play forward, then back. The frames carry the size to encode.
 */
public class VideoUtils {
    /**
     * Reverse frames are extracted at 25 fps, so 25 fps keeps the clip's length.
     */
    public static final int FPS_REVERSE = 25;

    /**
     * Boomerang frames are extracted at 5 fps. At 10 fps each way plays twice as fast, so forward
     * and back together last as long as the recorded clip.
     */
    public static final int FPS_BOOMERANG = 10;

    /**
     * Size of the extracted frames, set by ReverseActivity before extraction.
     */
    public static int VIDEO_WIDTH;
    public static int VIDEO_HEIGHT;

    /**
     * Receives the percent done (0..99) on the main thread while a video is encoded.
     */
    public static OnUpdateProcessingVideo onUpdateProcessingVideo;

    private String pathOut;
    private boolean boomerang = false;
    /**
     * Bound to the main looper, so listener calls land on the UI thread whatever thread
     * createVideo runs on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public VideoUtils(String pathOut) {
        this.pathOut = pathOut;
    }

    public void setBoomerang(boolean boomerang) {
        this.boomerang = boomerang;
    }

    /**
     * Writes the video; runs on a background thread.
     */
    public void createVideo() throws IOException {
        List<File> frames = new ArrayList<>();
        File frame;
        // Probes image0001.jpg, image0002.jpg and so on, and stops at the first missing number, so
        // a gap ends the list; Locale.US keeps the digits ASCII.
        while ((frame = new File(Contants.PATHTEMPIMAGE, String.format(Locale.US, "image%04d.jpg", frames.size() + 1))).exists()) {
            frames.add(frame);
        }
        List<File> order = new ArrayList<>();
        if (boomerang) {
            // Back without the two turning frames, so the looped clip shows no frame twice in a row.
            order.addAll(frames);
            // With frames 1..4 the order becomes 1,2,3,4,3,2, six frames; with one or two frames
            // nothing is added on the way back.
            for (int i = frames.size() - 2; i > 0; i--) {
                order.add(frames.get(i));
            }
        } else {
            // Frames 1..4 become 4,3,2,1.
            for (int i = frames.size() - 1; i >= 0; i--) {
                order.add(frames.get(i));
            }
        }
        AndroidSequenceEncoder encoder = AndroidSequenceEncoder.createSequenceEncoder(new File(pathOut),
                boomerang ? FPS_BOOMERANG : FPS_REVERSE);
        int reported = -1;
        for (int i = 0; i < order.size(); i++) {
            // Integer division over the frames already written: with 6 frames this gives
            // 0,16,33,50,66,83, so 100 is never reached here.
            int percent = i * 100 / order.size();
            // With more than 100 frames several frames share a percent, so only changes are
            // posted.
            if (percent != reported) {
                reported = percent;
                updateProcessing(percent);
            }
            Bitmap bitmap = BitmapFactory.decodeFile(order.get(i).getPath());
            encoder.encodeImage(bitmap);
            bitmap.recycle();
        }
        encoder.finish();
        // The frames are used up: a later, shorter clip must not pick up this one's extra frames.
        for (File used : frames) {
            used.delete();
        }
        // Sent after encoding and cleanup; completion itself is signalled by the 200 that
        // AsynTaskMakerVideo sends.
        updateProcessing(99);
    }

    private void updateProcessing(final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read when the message runs on the main thread, so a listener cleared in the
                // meantime gets nothing.
                if (onUpdateProcessingVideo != null) {
                    onUpdateProcessingVideo.updateProcessingVideo(percent);
                }
            }
        });
    }
}
