// Stand-in for com.google.vrtoolkit.cardboard.HeadTransform (Google Cardboard SDK): not served by
// any registry here, and head tracking needs the phone's sensors. The head looks straight ahead.
package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

public class HeadTransform {

    public void getHeadView(float[] headView, int offset) {
        Matrix.setIdentityM(headView, offset);
    }
}
