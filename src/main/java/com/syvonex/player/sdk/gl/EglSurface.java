package com.syvonex.player.sdk.gl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * EGL window surface backed by a Surface or a SurfaceTexture.
 */
public class EglSurface extends EglSurfaceBase {
    private Surface surface;
    private boolean releaseSurfaceOnClose;

    /**
     * Creates a window surface for the given Surface.
     *
     * @param surface               Surface to draw into
     * @param releaseSurfaceOnClose whether release() also releases the Surface
     */
    public EglSurface(EglCore eglCore, Surface surface, boolean releaseSurfaceOnClose) {
        super(eglCore);
        createWindowSurface(surface);
        this.surface = surface;
        this.releaseSurfaceOnClose = releaseSurfaceOnClose;
    }

    /**
     * Creates a window surface for the given SurfaceTexture.
     *
     * @param surfaceTexture SurfaceTexture to draw into
     */
    public EglSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore);
        // No Surface is kept for this constructor, so release() only destroys the EGL surface and
        // never touches the SurfaceTexture.
        createWindowSurface(surfaceTexture);
    }

    /**
     * Releases the EGL surface and, if requested at construction, the Surface.
     */
    public void release() {
        releaseSurface();
        if (surface != null) {
            if (releaseSurfaceOnClose) {
                surface.release();
            }
            // Clearing the field makes a repeat release() skip Surface.release().
            surface = null;
        }
    }

}
