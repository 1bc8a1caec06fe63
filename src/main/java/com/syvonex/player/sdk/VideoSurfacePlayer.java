/*
 * Wraps a VideoPlayer that decodes a panoramic source and exposes its frames through a libGDX
 * external OES texture. The texture, SurfaceTexture and output Surface are created lazily on the
 * first getExternalTexture call. That call also seeks to the start position and prepares playback
 * unless resume has already run. onFrameAvailable counts the frames the decoder delivers, and each
 * getExternalTexture call consumes at most one of them, while player callbacks go on to the
 * listener given at construction.
 */
package com.syvonex.player.sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.view.Surface;

/**
 * Plays a video source and presents its frames via an external texture.
 */

public class VideoSurfacePlayer implements SurfaceTexture.OnFrameAvailableListener, MediaPlayer.OnCompletionListener, PlayerListener {

    public static final String TAG = "aa";
    private com.badlogic.gdx.graphics.GLTexture externalTexture;
    private VideoPlayer player;
    private int startPosition;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private PlayerListener listener;
    private boolean started = false;
    /**
     * Frames signalled but not yet latched; onFrameAvailable and getExternalTexture are both
     * synchronized, so their updates to it do not interleave.
     */
    private int pendingFrames;

    public VideoSurfacePlayer(Context context, Uri sourceUri, int startPosition, PlayerListener listener) {

        MediaSource source = new MediaSource(sourceUri, StreamType.PANORAMIC);
        PlayerStream stream = new PlayerStream(source);
        player = new VideoPlayer(context, stream, this);
        // Source preparation starts here; playback preparation waits until getExternalTexture has
        // created a surface.
        player.prepareWithSource();
        this.startPosition = startPosition;
        this.listener = listener;

    }


    public int getVideoWidth() {
        return player.getBufferedPosition();
    }

    public long getCurrentPosition() {
        return player.getPlaybackPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void onError(Exception exception) {
        if (listener != null)
            listener.onError(exception);
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        pendingFrames++;
    }

    @Override
    public void onReady() {
        if (listener != null)
            listener.onReady();
    }

    @Override
    public void onStateChanged(int state) {
        if (listener != null)
            listener.onStateChanged(state);
    }

    public void pause() {
        started = false;
        player.pause();
    }

    @Override
    public void onPlayerChanged(com.google.android.exoplayer2.SimpleExoPlayer player) {

    }

    @Override
    public void onCompleted() {

    }

    /**
     * Releases the player first, then the Surface and SurfaceTexture it drew into, and then the GL
     * texture.
     */
    public void release() {
        player.release();
        if (surface != null) surface.release();
        if (surfaceTexture != null) surfaceTexture.release();
        if (externalTexture != null) externalTexture.dispose();
    }

    public void resume() {
        started = true;
        player.play();
    }

    public void rewind() {
        player.seekTo(0);
    }

    public void seekTo(long progress) {
        player.seekTo(progress);
    }

    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    /**
     * Must run on a thread with a current GL context, since it creates a GL texture on first use
     * and calls updateTexImage.
     */
    public synchronized com.badlogic.gdx.graphics.GLTexture getExternalTexture() {
        if (externalTexture == null) {
            externalTexture = new com.badlogic.gdx.graphics.GLTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
                @Override
                protected void reload() {

                }

                @Override
                public int getWidth() {
                    return 0;
                }

                @Override
                public int getHeight() {
                    return 0;
                }

                @Override
                public int getDepth() {
                    return 0;
                }

                @Override
                public boolean isManaged() {
                    return false;
                }
            };
            // The SurfaceTexture is bound to the libGDX texture's GL handle, so frames it receives
            // become that texture's contents.
            surfaceTexture = new SurfaceTexture(externalTexture.getTextureObjectHandle());
            surfaceTexture.setOnFrameAvailableListener(this);
            surface = new Surface(surfaceTexture);
            // The decoder renders into this Surface, and its frames arrive in the SurfaceTexture
            // above.
            player.setSurface(surface);
            if (!started) {
                player.seekTo(startPosition);
                player.preparePlayback();
                started = true;
            }
        }
        // Latches one pending frame per call; if several arrived, the rest are consumed on later
        // calls.
        if (pendingFrames > 0) {
            surfaceTexture.updateTexImage();
            pendingFrames--;
        }
        return externalTexture;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }


}
