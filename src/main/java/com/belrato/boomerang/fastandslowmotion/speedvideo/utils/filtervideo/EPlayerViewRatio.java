/*
 * Shows an ExoPlayer's video through OpenGL ES 2, fitted with bars. The renderer builds a shader
 * program and an external texture on the GL thread, wraps the texture in a SurfaceTexture and
 * Surface, and posts that Surface to the main thread for the player. Each decoded frame triggers
 * requestRender; onDrawFrame then latches the frame, computes a centred viewport at the video's
 * display ratio and draws one textured quad. The video size comes from the player on the main
 * thread and the view size from onSurfaceChanged. All GL objects are rebuilt whenever a new
 * context is created.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.utils.filtervideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the player's video. Its renderer makes an external (OES) texture with a SurfaceTexture,
 * hands the player a Surface over it and draws each new frame, fitted to the video's ratio and
 * centred in the view. onResume and onPause are GLSurfaceView's own.
 */
public class EPlayerViewRatio extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener, VideoListener {

    /**
     * Applies the SurfaceTexture's transform to each corner's texture coordinate, so any flip or
     * crop the decoder reports is honoured.
     */
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";
    /**
     * Uses samplerExternalOES, since an ordinary sampler2D cannot read the external texture.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";
    // x, y, s, t for each corner of a strip that covers the viewport.
    private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};

    /**
     * A direct, native-order buffer, as glVertexAttribPointer requires; the constructor fills it
     * once.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final float[] texMatrix = new float[16];
    private SimpleExoPlayer player;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int program;
    private int texture;
    private int viewWidth, viewHeight;
    // Written on the main thread by the player, read by the renderer.
    private volatile int videoWidth, videoHeight;

    public EPlayerViewRatio(Context context) {
        super(context);
        quad.put(QUAD).position(0);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Draws only when requestRender is called, which onFrameAvailable does once per new frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The player draws into this view from the moment the renderer has made its surface.
     */
    public void setSimpleExoPlayer(SimpleExoPlayer player) {
        this.player = player;
        // Registers only for size changes; the Surface itself is handed over later from
        // onSurfaceCreated.
        player.addVideoListener(this);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Stores the display width: a 640 x 480 stream with a pixel ratio of 1.5 is treated as 960
        // x 480.
        videoWidth = (int) (width * pixelWidthHeightRatio);
        videoHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread each time a context is created, so the program and texture ids
        // belong to that context.
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        // External textures accept only nearest or linear filtering and clamp-to-edge wrapping,
        // which are set here.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // A new context has new textures, so the surface of an earlier one is given up.
        releaseSurface();
        surfaceTexture = new SurfaceTexture(texture);
        surfaceTexture.setOnFrameAvailableListener(this);
        final Surface newSurface = new Surface(surfaceTexture);
        surface = newSurface;
        // The player is handed the Surface on the main thread via post, because this method runs
        // on the GL thread.
        post(new Runnable() {
            @Override
            public void run() {
                // Once the view is taken off the screen its player is released.
                if (isAttachedToWindow() && player != null) player.setVideoSurface(newSurface);
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Latches the newest decoded frame into the texture; this must run on the GL thread with
        // the context current.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        int width = viewWidth, height = viewHeight;
        // The sides are compared by cross-multiplying. For a 1080 x 1920 view and a 1920 x 1080
        // video, 1080*1080 is not greater than 1920*1920, so the width stays 1080 and the height
        // becomes 1080*1080/1920 = 607. Before the first size report the whole view is used.
        if (videoWidth > 0 && videoHeight > 0) {
            // The largest size of the video's ratio that fits the view.
            if (viewWidth * videoHeight > viewHeight * videoWidth) width = viewHeight * videoWidth / videoHeight;
            else height = viewWidth * videoHeight / videoWidth;
        }
        // Centres the picture: in the case above the y offset is (1920 - 607) / 2 = 656. glClear
        // ignores the viewport, so the bands above and below stay transparent black.
        GLES20.glViewport((viewWidth - width) / 2, (viewHeight - height) / 2, width, height);

        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        quad.position(0);
        // Each corner is four floats, a 16-byte stride: the position starts at offset 0 and the
        // texture coordinate at offset 2 floats.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The renderer's thread has ended when this returns.
        super.onDetachedFromWindow();
        // Released only after the GL thread has ended, so no draw can use the freed
        // SurfaceTexture.
        releaseSurface();
    }

    private void releaseSurface() {
        // The null checks let this run before any surface exists, or twice in a row.
        if (surface != null) surface.release();
        if (surfaceTexture != null) surfaceTexture.release();
        surface = null;
        surfaceTexture = null;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
