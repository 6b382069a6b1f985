// Replaces com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler of FFmpegAndroid
// (its ffmpeg binaries only run on Android devices); see FFmpeg in this folder.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Receives the course of one FFmpeg.execute on the main thread: onStart, onProgress for each line
 * ffmpeg prints, onSuccess (exit code 0) or onFailure with everything it printed, then onFinish.
 */
public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
