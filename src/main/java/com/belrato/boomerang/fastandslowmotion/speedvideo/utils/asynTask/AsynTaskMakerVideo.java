/*
 * Runs VideoUtils.createVideo on AsyncTask's worker thread, then sends 200 to its own listener on
 * the main thread once the file is written.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.utils.asynTask;

import android.os.AsyncTask;

import com.belrato.boomerang.fastandslowmotion.speedvideo.interfaces.OnUpdateProcessingVideo;
import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.VideoUtils;

import java.io.IOException;

/**
 * Encodes the video of a VideoUtils in the background, then tells the listener 200 (done) once the
 * file is written.
 */
public class AsynTaskMakerVideo extends AsyncTask<Void, Void, Boolean> {
    private VideoUtils videoUtils;
    private OnUpdateProcessingVideo onUpdateProcessingVideo;

    public AsynTaskMakerVideo(VideoUtils videoUtils, OnUpdateProcessingVideo onUpdateProcessingVideo) {
        this.videoUtils = videoUtils;
        this.onUpdateProcessingVideo = onUpdateProcessingVideo;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // Only IOException is caught; a failed write returns false and no completion code is
            // sent.
            videoUtils.createVideo();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean written) {
        // The progress that VideoUtils posts goes through the main looper before this result, so
        // 99 arrives ahead of 200.
        if (written) {
            onUpdateProcessingVideo.updateProcessingVideo(200);
        }
    }
}
