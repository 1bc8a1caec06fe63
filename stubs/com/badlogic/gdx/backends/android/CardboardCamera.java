// Stand-in for com.badlogic.gdx.backends.android.CardboardCamera (a community LibGDX Cardboard
// backend, not part of gdx-backend-android): not served by any registry here. A gdx Camera whose
// view is the eye's view adjustment times its own look-at view, and whose projection is the eye's.
package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

public class CardboardCamera extends Camera {

    private final Matrix4 eyeViewAdjustMatrix = new Matrix4();
    private final Vector3 target = new Vector3();

    public void setEyeViewAdjustMatrix(Matrix4 eyeViewAdjustMatrix) {
        this.eyeViewAdjustMatrix.set(eyeViewAdjustMatrix);
    }

    public void setEyeProjection(Matrix4 projection) {
        this.projection.set(projection);
    }

    @Override
    public void update() {
        update(true);
    }

    @Override
    public void update(boolean updateFrustum) {
        view.setToLookAt(position, target.set(position).add(direction), up);
        view.mulLeft(eyeViewAdjustMatrix);
        combined.set(projection).mul(view);
        if (updateFrustum) {
            invProjectionView.set(combined).inv();
            frustum.update(invProjectionView);
        }
    }
}
