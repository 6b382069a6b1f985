// Replaces com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException of FFmpegAndroid
// (its ffmpeg binaries only run on Android devices); see FFmpeg in this folder.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Thrown by FFmpeg.execute while a command of the same FFmpeg is still running.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
