// Replaces com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler of FFmpegAndroid
// (its ffmpeg binaries only run on Android devices); see FFmpeg in this folder.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Told by FFmpeg.loadBinary whether an ffmpeg program can be run.
 */
public class LoadBinaryResponseHandler {

    public void onSuccess() {
    }

    public void onFailure() {
    }
}
