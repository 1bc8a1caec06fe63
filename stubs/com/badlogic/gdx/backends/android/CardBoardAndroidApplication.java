// Stand-in for com.badlogic.gdx.backends.android.CardBoardAndroidApplication (a community LibGDX
// Cardboard backend, not part of gdx-backend-android): not served by any registry here, and the
// real host needs a GL surface, the phone's sensors and gdx's native library. A plain Activity
// that drives its listener on the main looper: while resumed, about 60 frames a second, each
// onNewFrame, onDrawEye for the left (type 1) then the right (type 2) eye, onFinishFrame; create
// and resize before the first frame; pause/resume with the Activity; onRendererShutdown and
// dispose when it is destroyed. initialize sets Gdx.app/graphics/gl/input/files as the real host
// does, to the plain stand-ins of CardboardHost (no GL context: nothing is drawn).
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;

public class CardBoardAndroidApplication extends Activity {

    private static final long FRAME_MS = 16;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HeadTransform headTransform = new HeadTransform();
    private final Eye leftEye = new Eye(1);
    private final Eye rightEye = new Eye(2);
    private final Viewport viewport = new Viewport();
    private CardBoardApplicationListener listener;
    private boolean created;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!created) {
                created = true;
                listener.create();
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                listener.resize(metrics.widthPixels, metrics.heightPixels);
            }
            listener.onNewFrame(headTransform);
            listener.onDrawEye(leftEye);
            listener.onDrawEye(rightEye);
            listener.onFinishFrame(viewport);
            mainHandler.postDelayed(this, FRAME_MS);
        }
    };

    public void initialize(CardBoardApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        CardboardHost.install(this, listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listener != null) {
            if (created) {
                listener.resume();
            }
            mainHandler.post(frame);
        }
    }

    @Override
    protected void onPause() {
        mainHandler.removeCallbacks(frame);
        if (created) {
            listener.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mainHandler.removeCallbacks(frame);
        if (created) {
            listener.onRendererShutdown();
            listener.dispose();
        }
        super.onDestroy();
    }
}
