/*
 * Shows toasts with a custom layout on the activity registered through showOn, and falls back to
 * plain application toasts when that activity is gone or was never set. The text paths end in
 * makeTextToast, which runs showToast directly when the current thread id is 1 and otherwise posts
 * it to the main looper. showToast cancels the previous custom toast before it builds and shows
 * the next, so only one is tracked at a time. The fallback toasts log before and after show
 * through a CrashReporter, and CustomToast logs through Crashlytics when Fabric is initialised.
 */
package com.syvonex.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.syvonex.player.auth.CrashReporter;
import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.util.ExceptionLogger;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;

import syvonex.socialgoal.R;

/**
 * <em>Implementation of Toast provider.</em>
 */
public class ToastProviderImpl extends ToastProvider {

    private static final String TAG = "ToastProviderImpl";

    /**
     * Used only by the plain-toast fallbacks for their before and after log lines.
     */
    private final ExceptionLogger logger = new CrashReporter("release");

    /**
     * Weak, so the registered activity is never kept alive by this provider; it starts empty,
     * which sends every toast to the fallback until showOn is called.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    /**
     * Last custom toast shown, which dismiss and showToast cancel; toasts returned by makeToast
     * are not stored here.
     */
    private Toast toast;

    ToastProviderImpl() {
    }

    @Override
    public void dismiss() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Builds the toast without showing it and returns null when no activity is registered, so
     * callers must check the result.
     */
    @Nullable
    @Override
    public Toast makeToast(@StringRes int messageId,
                           int uiType,
                           int duration,
                           float marginMultiplier) {
        Activity atv = activityRef.get();
        if (atv != null) {
            return buildToastFromResource(atv, uiType, messageId, duration, marginMultiplier);
        } else {
            Log.e("TAG", " Can't display toast message; Activity == null");
        }
        return null;
    }

    /**
     * Replaces any earlier registration; the new activity is used by all later toasts.
     */
    @Override
    public void showOn(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    @Deprecated
    public void showToast(@StringRes int messageId, int type,
                          int duration) {
        Activity atv = activityRef.get();
        if (atv != null) {
            String text = atv.getString(messageId);
            showText(text, type, duration);
        } else {
            showToastResource(messageId, duration);
            Log.e("TAG", " Can't display toast message; Activity == null");
        }
    }

    @Override
    public void showDelayed(@StringRes int messageId,
                            int uiType,
                            int duration,
                            float verticalPos) {

        // Resolves the text through the application context, so this works with no registered
        // activity; verticalPos becomes the toast's vertical margin.
        Context context = SyvonexApplicationCore.getInstance().getApplicationContext();
        String text = context
                .getString(messageId);

        makeTextToast(text, uiType, duration, verticalPos);
    }

    @Override
    @Deprecated
    public void showText(String message, int type, int duration) {
        // Vertical margin is a fraction of the screen height, so 0.18 places the toast 18 percent
        // down from the top.
        makeTextToast(message, type, duration, .18f);
    }

    @Override
    public void makeTextToast(final String message,
                              final int type,
                              final int duration,
                              final float vert) {
        // Read once, so the posted Runnable keeps a strong reference to the activity until it
        // runs.
        final Activity atv = activityRef.get();
        if (atv != null) {
            if (Thread.currentThread().getId() == 1) {
                showToast(atv, type, vert, message, duration);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(atv, type, vert, message, duration);
                    }
                });
            }
        } else {
            showToastText(message, duration);
            Log.e("TAG", " Can't display toast message; Activity == null");
        }
    }

    private Toast buildToastFromResource(Activity activity,
                                         int type,
                                         @StringRes int messageId,
                                         int duration,
                                         float verticalPosition) {

        String text = activity
                .getString(messageId);

        return buildCustomToast(activity, type, text, duration, verticalPosition);
    }

    private Toast buildCustomToast(Activity activity,
                                   int type,
                                   String message,
                                   int duration,
                                   float verticalPosition) {
        // Inflates with attachToRoot false, using the container only for layout parameters when
        // the activity has one.
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_toast,
                (ViewGroup) activity.findViewById(R.id.custom_toast_container), false);
        int drawableRes;
        // Type 0 selects the default background and 1 the warning one; any other value logs an
        // error and uses the default.
        switch (type) {
            case 0:
                drawableRes = R.drawable.toast_background_default;
                break;
            case 1:
                drawableRes = R.drawable.toast_background_warning;
                break;
            default: {
                Log.e(TAG, " Can't customise Toast UI, using default; Unknown ToastUiType; type = " + type);
                drawableRes = R.drawable.toast_background_default;
                break;
            }
        }

        // Looked up by the support library's text id, so the custom_toast layout must give its
        // TextView that id.
        TextView textView = (TextView) view.findViewById(android.support.v4.R.id.text);
        textView.setBackgroundResource(drawableRes);
        textView.setText(message);

        // CustomToast keeps the message for its show logs. With TOP gravity and zero offsets, the
        // vertical margin alone sets the position; for example 0.18 puts it 18 percent down the
        // screen.
        Toast toast = new CustomToast(activity, message);
        toast.setMargin(0, verticalPosition);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(duration);
        toast.setView(view);

        return toast;
    }

    private void logToastShown(@StringRes int messageId) {
        logger.logMessage(TAG, "Show toast..." +
                "Message:" + messageId +
                "Thread:" + Thread.currentThread().getId());
    }

    private void logToastShown(String messageId) {
        logger.logMessage(TAG, "Show toast..." +
                "Message:" + messageId +
                "Thread:" + Thread.currentThread().getId());
    }

    private void logToastFinished(@StringRes int messageId) {
        logger.logMessage(TAG, "Toast is finished..." +
                "Message:" + messageId +
                "Thread:" + Thread.currentThread().getId());
    }

    private void logToastFinished(String messageId) {
        logger.logMessage(TAG, "Toast is finished..." +
                "Message:" + messageId +
                "Thread:" + Thread.currentThread().getId());
    }

    /**
     * Cancelling first keeps at most one custom toast on screen, and the new toast replaces the
     * field.
     */
    private void showToast(Activity activity,
                           int type,
                           float vert,
                           String message,
                           int duration) {
        if (toast != null) {
            toast.cancel();
        }

        toast = buildCustomToast(activity, type, message, duration, vert);
        toast.show();
    }

    /**
     * Same thread rule as makeTextToast: direct on thread id 1, otherwise posted to the main
     * looper; the application instance is the context, so no activity is needed.
     */
    private void showToastResource(@StringRes final int resId, final int duration) {
        if (Thread.currentThread().getId() == 1) {
            logToastShown(resId);
            Toast.makeText(SyvonexApplication.getInstance2(), resId, duration).show();
            logToastFinished(resId);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    logToastShown(resId);
                    Toast.makeText(SyvonexApplication.getInstance2(), resId, duration).show();
                    logToastFinished(resId);
                }
            });
        }
    }

    /**
     * String counterpart of showToastResource, with the same thread rule and the same before and
     * after logging.
     */
    private void showToastText(final String message, final int duration) {
        if (Thread.currentThread().getId() == 1) {
            logToastShown(message);
            Toast.makeText(SyvonexApplication.getInstance2(), message, duration).show();
            logToastFinished(message);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    logToastShown(message);
                    Toast.makeText(SyvonexApplication.getInstance2(), message, duration).show();
                    logToastFinished(message);
                }
            });
        }
    }

    /**
     * Toast subclass that keeps its message so show can write it to Crashlytics before and after
     * calling super; when Fabric is not initialised it skips the logging and only shows.
     */
    private static class CustomToast extends Toast {

        public final String message;

        CustomToast(Context context, String message) {
            super(context);

            this.message = message;
        }

        @Override
        public void show() {
            if (Fabric.isInitialized()) {
                Crashlytics.log(Log.DEBUG, TAG, "Show Custom Toast. " +
                        "Message" + message +
                        ". Thread:" + Thread.currentThread().getId());
            }

            super.show();

            if (Fabric.isInitialized()) {
                Crashlytics.log(Log.DEBUG, TAG, "Custom Toast Finished. " +
                        "Message:" + message +
                        ". Thread:" + Thread.currentThread().getId());
            }
        }
    }

}
