package com.syvonex.player.sdk.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

/**
 * Some OpenGL utility functions.
 */
public class GlUtil {

    /**
     * The array elements can still be written; a write would change the matrix for every user.
     */
    public static final float identityMatrix[] = new float[16];

    static {
        Matrix.setIdentityM(identityMatrix, 0);
    }

    /**
     * Checks for OpenGL errors, throwing a RuntimeException if one is hit.
     *
     * @param msg Log message.  Use a brief uppercase identifier for the function, e.g. "glBlahBlah".
     */
    public static void checkGlError(String msg) {
        int error;
        // Throws on the first error read, so any further queued errors stay for the next check.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            String str = msg + ": glError 0x" + Integer.toHexString(error);
            Log.e("Grafika", str);
            throw new RuntimeException(str);
        }
    }
}
