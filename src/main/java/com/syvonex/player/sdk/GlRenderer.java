/*
 * Drives an OpenGL render loop on its own thread for a subclass. start() sets running and spawns a
 * thread whose run() makes an EGL context current on the SurfaceTexture, calls onInitGl, then
 * loops roughly every 16 ms. Each pass runs any pendingTask, then either draws through onFrame or
 * presents the surface again. stopRecording asks the loop for one last frame followed by
 * onStopped. When running, frameAvailable and the stop request are all false, the thread calls
 * onFinish, releases GL and notifies the finish listener, in that order.
 */
package com.syvonex.player.sdk;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.util.Log;

import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class GlRenderer implements SurfaceTexture.OnFrameAvailableListener, Runnable{

    private final static String TAG = GlRenderer.class.getSimpleName();

    protected int viewWidth;
    protected int viewHeight;
    protected int outputWidth;
    protected int outputHeight;
    protected int frameRate = 60;
    protected boolean resumed = false;
    protected boolean mirrored = false;
    protected boolean released = false;

    protected SurfaceTexture texture;
    protected com.syvonex.player.sdk.gl.EglCore eglCore;
    protected com.syvonex.player.sdk.gl.EglSurface surface;
    /**
     * Volatile so the render loop sees changes made on other threads; while true it keeps the loop
     * alive even after running is cleared.
     */
    protected volatile boolean frameAvailable;

    protected MediaCodecRenderer renderer;
    protected VideoPlayer muxer;
    protected boolean glInitialized = false;
    /**
     * Set by start() before the thread exists, so the first loop check passes.
     */
    protected AtomicBoolean running = new AtomicBoolean(false);
    private RenderCallback callback;
    private long startTime = 0;
    private volatile boolean stopRequested = false;
    /**
     * Runs once on the render thread, with the context current, at the top of the next iteration,
     * and is then cleared.
     */
    protected Runnable pendingTask;
    private FinishListener finishListener;
    protected RenderListener listener;

    public GlRenderer(SurfaceTexture surface, int viewWidth, int viewHeight) {
        this.texture = surface;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public int getOutputHeight() {
        return outputHeight;
    }
    public int getOutputWidth() {
        return outputWidth;
    }

    public RenderCallback getCallback() {
        return callback;
    }
    public boolean isReady() {
        return glInitialized;
    }
    public boolean isFrameAvailable() {
        return frameAvailable;
    }

    protected abstract boolean shouldDrawFrame();

    public void pause() {
        resumed = false;
    }

    public void resume() {
        resumed = true;
    }

    protected abstract void onFrame(long timestamp);

    protected abstract void onFinish();
    protected abstract void onInitGl();

    /**
     * The context is made current on the calling thread, so this must run on the render thread;
     * glInitialized becomes true only if every step succeeds.
     */
    protected void initGl() {
        eglCore = new com.syvonex.player.sdk.gl.EglCore(null, 3);
        Log.d(TAG, "initGL: texture:" + texture);
        surface = new com.syvonex.player.sdk.gl.EglSurface(eglCore, texture);
        surface.makeCurrent();
        GLES20.glClearColor(1f, 0f, 0f, 1.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        glInitialized = true;
    }

    /**
     * The surface is released before the context that owns it; either can be null if initGl failed
     * part way.
     */
    protected void releaseGl() {
        Log.d(TAG, "OpenGL deinit started.. " + Thread.currentThread().getId());
        if (surface != null) {
            surface.release();
        }
        if (eglCore != null) {
            eglCore.release();
        }
        Log.d(TAG, "OpenGL deinit finished.. " + Thread.currentThread().getId());
    }

    @Override
    public void run() {
        // If setup fails and a callback is set, the EGL error code is reported and execution falls
        // through with glInitialized false, so the loop is skipped but onFinish, releaseGl and the
        // finish listener still run; without a callback, cleanup and the listener run here and the
        // exception is rethrown out of the thread.
        try {
            initGl();
            onInitGl();
            Log.d(TAG, "OpenGL init OK.");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            glInitialized = false;
            if (callback != null) {
                int error = EGL14.eglGetError();
                callback.onGlError(error);
            } else {
                releaseGl();
                running.set(false);
                if (finishListener != null) {
                    finishListener.onFinished();
                }
                throw e;
            }
        }
        if (glInitialized && callback != null) {
            callback.onStarted();
        } else {
            Log.e(TAG, " Error during initialisation happens");
        }

        while (glInitialized && ((running.get() || frameAvailable) || stopRequested)) {
            long now = System.currentTimeMillis();

            // run pending task if any
            if (pendingTask != null) {
                pendingTask.run();
                pendingTask = null;
            }

            // A stop request bypasses shouldDrawFrame but completes only when a frame is
            // available: that frame is drawn, onStopped runs, then both flags are cleared; until
            // then the loop only swaps buffers.
            if (shouldDrawFrame() || stopRequested) {
                if(frameAvailable) {
                    onFrame(System.nanoTime());
                    if (stopRequested) {
                        onStopped();
                        frameAvailable = false;
                        stopRequested = false;
                    }
                } else {
                    // no new frame: present the current surface content again
                    surface.swapBuffers2();
                }
            }

            // keep the loop at roughly one iteration every 16 ms
            long delay = 16L - (System.currentTimeMillis() - now);
            // Example: a 5 ms iteration sleeps 11 ms, while a 20 ms one gives -4 and skips the
            // sleep. An interrupt is only logged.
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // onFinish runs while the GL context is still current, before releaseGl tears it down.
        onFinish();
        releaseGl();
        glInitialized = false;
        if (finishListener != null) {
            finishListener.onFinished();
        }
    }

    public void setCallback(RenderCallback renderCallback) { this.callback = renderCallback; }

    public void setTexture(SurfaceTexture texture) {
        this.texture = texture;
        Log.d(TAG, "setTexture: texture:" + texture );
    }

    public void setViewSize(int width, int height){
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setOutputSize(int width, int height){
        this.outputWidth = width;
        this.outputHeight = height;
    }
    public void setOutputFormat(int width, int height, MediaFormat format){
        setOutputSize(width, height);
    }

    public void start() {
        if (!running.get()) {
            running.set(true);
            Thread t = new Thread(this);
            t.start();
            Log.d(TAG, "new Thread is Started:"+ t.getId());
        }
    }

    /**
     * Fields are set before prepareOutput so the subclass hook can read them.
     */
    public void setup(MediaCodecRenderer renderer, VideoPlayer muxer, File output, RenderListener listener, int frameRate){
        this.listener = listener;
        this.renderer = renderer;
        this.muxer = muxer;
        this.frameRate = frameRate;
        prepareOutput(output);
    }

    /**
     * Also clears running, so the loop exits once no frame or stop request is pending.
     */
    public void setFinishListener(FinishListener listener){
        finishListener = listener;
        running.set(false);
    }

    public void stopRecording() {
        Log.d(TAG, "stopRecording: ");
        stopRequested = true;
    }

    protected abstract void onStopped();
    public abstract SurfaceTexture getSurfaceTexture();
    public abstract int locateMarker(Bitmap bitmap, PointF result, PointF align);
    public abstract void flush();
    public abstract double getProgress();
    public abstract int getEncodedDurationUs();
    public abstract void onError(int value);
    public abstract void setStopListener(StopListener callback);
    protected abstract void prepareOutput(File output);

    public interface RenderCallback {
        void onStarted();
        void onGlError(int error);
    }

    interface RenderListener {
        void onDone();
        void onFailed(Exception ex);
    }

    interface StopListener {
        void onStop();
    }

    public interface FinishListener {
        void onFinished();
    }
}
