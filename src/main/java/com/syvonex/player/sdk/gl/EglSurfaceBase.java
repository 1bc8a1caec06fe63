package com.syvonex.player.sdk.gl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.util.Log;

/**
 * Common base class for EGL surfaces.
 * <p>
 * There can be multiple surfaces associated with a single context.
 */
public class EglSurfaceBase {

    protected EglCore eglCore;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * Negative means no cached size, so getWidth and getHeight ask EGL on every call.
     */
    private int cachedWidth = -1;
    private int cachedHeight = -1;

    // EglCore object we're associated with.  It may be associated with multiple surfaces.
    protected EglSurfaceBase(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    /**
     * Creates a window surface.
     * <p>
     *
     * @param surface May be a Surface or SurfaceTexture.
     */
    public void createWindowSurface(Object surface) {
        // One EGL surface per object; call releaseSurface before creating another.
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = eglCore.createWindowSurface(surface);
    }

    /**
     * Returns the surface's height, in pixels.
     */
    public int getHeight() {
        if (cachedHeight < 0) {
            return eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT);
        } else {
            return cachedHeight;
        }
    }

    /**
     * Returns the surface's width, in pixels.
     */
    public int getWidth() {
        if (cachedWidth < 0) {
            return eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH);
        } else {
            return cachedWidth;
        }
    }

    /**
     * Makes our EGL context and surface current.
     */
    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    /**
     * Makes our EGL context and surface current for drawing, using the supplied surface
     * for reading.
     */
    public void makeCurrentWithRead(EglSurfaceBase readSurface) {
        eglCore.makeCurrentWithRead(eglSurface, readSurface.eglSurface);
    }

    /**
     * Releases the EGL surface held by this object.
     */
    public void releaseSurface() {
        eglCore.destroySurface(eglSurface);
        // Going back to EGL_NO_SURFACE lets createWindowSurface run again, and the cached size is
        // dropped with the surface.
        eglSurface = EGL14.EGL_NO_SURFACE;
        cachedWidth = cachedHeight = -1;
    }

    /**
     * Sets the presentation time stamp.
     */
    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    /**
     * Swaps the buffers of this surface.  Use this to "publish" the current frame.
     *
     * @return false on failure
     */
    public boolean swapBuffers2() {
        // A failed swap is only logged here; the caller decides what to do with false.
        boolean result = eglCore.swapBuffers(eglSurface);
        if (!result) {
            Log.d("Grafika", "WARNING: swapBuffers() failed");
        }
        return result;
    }
}
