// Stand-in for com.badlogic.gdx.backends.android.CardBoardApplicationListener (a community LibGDX
// Cardboard backend, not part of gdx-backend-android): not served by any registry here. The
// ApplicationListener that CardBoardAndroidApplication drives, plus the Cardboard callbacks.
package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.ApplicationListener;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;

public interface CardBoardApplicationListener extends ApplicationListener {

    void onNewFrame(HeadTransform headTransform);

    void onDrawEye(Eye eye);

    void onFinishFrame(Viewport viewport);

    void onRendererShutdown();

    void onCardboardTrigger();
}
