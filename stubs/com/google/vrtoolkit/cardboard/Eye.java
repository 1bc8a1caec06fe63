// Stand-in for com.google.vrtoolkit.cardboard.Eye (Google Cardboard SDK): not served by any
// registry here, and it needs the phone's lenses and sensors. An eye of a fixed viewer: type 1 is
// the left eye, 2 the right; its view is the head's (no eye offset) and its projection a 90 degree
// square frustum.
package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

public class Eye {

    private final int type;
    private final float[] eyeView = new float[16];

    public Eye(int type) {
        this.type = type;
        Matrix.setIdentityM(eyeView, 0);
    }

    public int getType() {
        return type;
    }

    public float[] getEyeView() {
        return eyeView;
    }

    public float[] getPerspective(float zNear, float zFar) {
        float[] perspective = new float[16];
        Matrix.frustumM(perspective, 0, -zNear, zNear, -zNear, zNear, zNear, zFar);
        return perspective;
    }
}
