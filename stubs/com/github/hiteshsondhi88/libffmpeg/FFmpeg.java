// Replaces com.github.hiteshsondhi88.libffmpeg.FFmpeg of FFmpegAndroid: that library only carries ffmpeg
// binaries built for Android devices. This one runs the ffmpeg program found on PATH (Debian's ffmpeg).
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs one ffmpeg command at a time on a background thread and reports it on the main thread.
 */
public class FFmpeg {
    private static final String PROGRAM = "ffmpeg";
    private static FFmpeg instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    private FFmpeg() {
    }

    /**
     * The context is ignored in this stub; the library's getInstance keeps it.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Nothing to unpack here: reports onSuccess when "ffmpeg -version" runs and exits with 0.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) {
        // Runs synchronously and calls only onSuccess or onFailure, unlike the library, whose
        // loadBinary works in a background task and also calls onStart and onFinish.
        boolean ok;
        try {
            Process process = new ProcessBuilder(PROGRAM, "-version").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            ok = process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            ok = false;
        }
        if (ok) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
    }

    /**
     * An empty cmd runs bare ffmpeg here, whereas the library rejects it with
     * IllegalArgumentException.
     */
    public void execute(String[] cmd, final ExecuteBinaryResponseHandler responseHandler)
            throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
            }
            running = true;
        }
        responseHandler.onStart();
        final List<String> command = new ArrayList<>();
        command.add(PROGRAM);
        command.addAll(Arrays.asList(cmd));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                int exitCode;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    // No answer to any question ffmpeg may ask (e.g. overwrite?): it reads "no".
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    // readLine also splits at '\r', which ends ffmpeg's "frame= ... time=" lines.
                    while ((line = reader.readLine()) != null) {
                        final String message = line;
                        output.append(line).append('\n');
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                responseHandler.onProgress(message);
                            }
                        });
                    }
                    exitCode = process.waitFor();
                } catch (IOException | InterruptedException e) {
                    output.append(e).append('\n');
                    exitCode = -1;
                }
                final boolean success = exitCode == 0;
                // Free before the callbacks, so a handler may start the next command.
                running = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            responseHandler.onSuccess(output.toString());
                        } else {
                            responseHandler.onFailure(output.toString());
                        }
                        responseHandler.onFinish();
                    }
                });
            }
        }).start();
    }
}
