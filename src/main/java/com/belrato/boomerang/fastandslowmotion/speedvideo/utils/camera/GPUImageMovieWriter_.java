/*
 * Records what a GPUImage filter chain draws. onDraw first draws normally; while recording it then
 * copies the drawn pixels with glReadPixels and queues them on a single-thread executor. That
 * executor creates the jcodec encoder, turns each frame into a scaled Bitmap and encodes it, and
 * finally closes the file, all in the order submitted. mLock guards the executor reference and
 * record size, which are shared between the thread calling start and stop and the GL thread. Call
 * startRecording, then stopRecording, which blocks until the queued frames are written.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.utils.camera;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Draws like the plain filter. While recording, every drawn frame is also read back from GL and
 * encoded into an MP4 with jcodec. Reading happens on the GL thread; converting and encoding run
 * in order on a single background thread.
 */
public class GPUImageMovieWriter_ extends GPUImageFilter {

    private static final String TAG = "GPUImageMovieWriter_";
    /** Camera previews arrive at about 30 frames per second. */
    private static final int FRAME_RATE = 30;

    private final Object mLock = new Object();
    /**
     * Non-null exactly while recording; onDraw tests it to decide whether to capture a frame.
     */
    private ExecutorService mEncoderThread;
    /**
     * Touched only by tasks on the executor, so it needs no lock; it stays null if creation
     * failed, and frames are then dropped.
     */
    private AndroidSequenceEncoder mEncoder;
    private int mRecordWidth;
    private int mRecordHeight;

    /**
     * Opens the MP4 at outputPath; frames drawn from now on are scaled to width x height.
     */
    public void startRecording(final String outputPath, final int width, final int height) {
        synchronized (mLock) {
            // jcodec takes even sizes only, so an odd side is cut by one pixel.
            mRecordWidth = width / 2 * 2;
            mRecordHeight = height / 2 * 2;
            mEncoderThread = Executors.newSingleThreadExecutor();
            // Queued as the executor's first task, so the encoder exists before any frame task
            // runs.
            mEncoderThread.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mEncoder = AndroidSequenceEncoder.createSequenceEncoder(new File(outputPath), FRAME_RATE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Waits until the frames already read are encoded, then closes the file. Does nothing when not
     * recording.
     */
    public void stopRecording() {
        ExecutorService encoderThread;
        synchronized (mLock) {
            encoderThread = mEncoderThread;
            // Cleared under the lock first, so onDraw stops queuing before the finish task is
            // added.
            mEncoderThread = null;
        }
        if (encoderThread == null) {
            return;
        }
        // Runs after every frame already queued, because the executor has a single thread.
        encoderThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mEncoder != null) {
                        mEncoder.finish();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mEncoder = null;
            }
        });
        encoderThread.shutdown();
        try {
            // Blocks the calling thread for up to one minute; if the backlog takes longer, this
            // returns while the remaining tasks keep running.
            encoderThread.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        synchronized (mLock) {
            if (mEncoderThread == null) {
                return;
            }
            final int width = getOutputWidth();
            final int height = getOutputHeight();
            // Four bytes per RGBA pixel, so a 720 x 1280 output needs 3,686,400 bytes. A new
            // buffer is allocated each frame because the queued task holds it until the frame is
            // encoded.
            final ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
            // Done here on the GL thread right after super.onDraw, so it reads the frame just
            // drawn.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            // Copied under the lock so that frames already queued keep the size in force when they
            // were read.
            final int recordWidth = mRecordWidth;
            final int recordHeight = mRecordHeight;
            mEncoderThread.execute(new Runnable() {
                @Override
                public void run() {
                    encodeFrame(pixels, width, height, recordWidth, recordHeight);
                }
            });
        }
    }

    private void encodeFrame(ByteBuffer pixels, int width, int height, int recordWidth, int recordHeight) {
        if (mEncoder == null) {
            return;
        }
        // GL gives RGBA bytes with the bottom row first; the Bitmap wants ARGB ints, top row first.
        IntBuffer rgba = pixels.order(ByteOrder.BIG_ENDIAN).asIntBuffer();
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Bytes R,G,B,A read big-endian form 0xRRGGBBAA, and rotating right by 8 gives
                // 0xAARRGGBB, e.g. 0x112233FF becomes 0xFF112233. Row y is stored at row
                // height-1-y to flip the image.
                argb[(height - 1 - y) * width + x] = Integer.rotateRight(rgba.get(y * width + x), 8);
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        // Scales from the GL output size to the even record size.
        Bitmap scaled = Bitmap.createScaledBitmap(frame, recordWidth, recordHeight, true);
        try {
            mEncoder.encodeImage(scaled);
        } catch (IOException e) {
            Log.e(TAG, "encode frame", e);
        }
        frame.recycle();
        scaled.recycle();
    }
}
