package com.syvonex.player.sdk;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

/**
 * Renderer used when the output is a GLSurfaceView. It draws, overlays and records like
 * LogoRecordingRenderer, into the SurfaceTexture it is given; the view itself is not drawn to.
 */
class PanoramaRenderer extends LogoRecordingRenderer {

    PanoramaRenderer(SurfaceTexture surfaceTexture, int width, int height, GlRenderer.StopListener listener, GLSurfaceView glSurfaceView) {
        super(surfaceTexture, width, height, listener);
    }
}
