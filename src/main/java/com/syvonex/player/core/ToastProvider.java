/*
 * Declares toast operations without behaviour of its own; the application core calls showOn with
 * each newly registered activity so an implementation knows where to display toasts.
 */
package com.syvonex.player.core;

import android.app.Activity;
import android.widget.Toast;

public abstract class ToastProvider {

    public abstract Toast makeToast(int message, int duration, int gravity, float yOffset);

    public abstract void dismiss();

    public abstract void showText(String text, int duration, int gravity);

    public abstract void showToast(int message, int duration, int gravity);

    public abstract void makeTextToast(String text, int duration, int gravity, float yOffset);

    public abstract void showOn(Activity activity);

    public abstract void showDelayed(int message, int duration, int gravity, float yOffset);
}
