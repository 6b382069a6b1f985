/*
 * Drives a repeating tick on the main looper. start records the start time and posts message 0;
 * each handled message reports the elapsed time and schedules the next one 100 ms later. stop
 * clears the flag and removes any pending message.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.utils.filtervideo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Calls back on the main thread a few times a second, from start until stop, so the screen can move
 * its time bar. Every tick is message 0.
 */
public class PlayerTimer extends Handler {
    private static final long INTERVAL_MS = 100;

    public interface Callback {
        /**
         * @param timeMillis milliseconds since start
         */
        void onTick(long timeMillis);
    }

    private Callback callback;
    private long startTime;
    private boolean running;

    public PlayerTimer() {
        super(Looper.getMainLooper());
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        running = true;
        startTime = SystemClock.elapsedRealtime();
        // Removing a pending tick keeps a repeated start from running two chains at once.
        removeMessages(0);
        sendEmptyMessage(0);
    }

    public void stop() {
        running = false;
        removeMessages(0);
    }

    @Override
    public void handleMessage(Message msg) {
        // A message handled after stop ends the chain here without reporting or rescheduling.
        if (!running) return;
        // Time is measured from start, not counted in ticks, so delays between ticks do not build
        // up in the value: ticks near 0, 100 and 200 ms report about those times.
        if (callback != null) callback.onTick(SystemClock.elapsedRealtime() - startTime);
        sendEmptyMessageDelayed(0, INTERVAL_MS);
    }
}
