package com.syvonex.player.sdk;

import android.graphics.SurfaceTexture;

/**
 * Renderer for the modes other than HD and HIGHLIGHT. It draws the whole video frame with the
 * bitmap overlays on top and records like LogoRecordingRenderer, whose navigation methods leave
 * the picture as it is.
 */
class OverlayVideoRecorder extends LogoRecordingRenderer {

    OverlayVideoRecorder(SurfaceTexture surfaceTexture, int width, int height, GlRenderer.StopListener listener) {
        super(surfaceTexture, width, height, listener);
    }
}
