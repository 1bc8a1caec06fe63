/*
 * Keeps at most one AppUpdateDialog and one queued DialogFragment, and hides or shows them as the
 * application's activity callbacks report pauses and resumes. getOrCreateDialog reuses the current
 * dialog unless AppUpdateDialog.isUpdateRequired says the new request type needs a fresh one, in
 * which case the old dialog is closed first. queueDialogFragment stores a fragment that
 * resumeDialog shows on the next resumed activity, but only while no update dialog is held.
 * clearDialog drops the update dialog so the next request builds a new one.
 */
package com.syvonex.player;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.syvonex.player.error.AppUpdateDialog;
import com.syvonex.player.core.error.TextPair;

/**
 * <em>Manages the dialogs shown from SyvonexApplication lifecycle callbacks.</em>
 */
public class DialogManager {

    private static final String TAG = "b";

    private AppUpdateDialog currentDialog;
    private DialogFragment pendingDialogFragment;
    private String pendingDialogTag;

    /**
     * Double-checked creation: the outer null test avoids locking when a dialog exists, and the
     * inner test under the lock stops two threads from both creating one. Both paths replace the
     * dialog when isUpdateRequired returns true for the new request type.
     */
    public AppUpdateDialog getOrCreateDialog(@Nullable final Activity activity,
                                             final int requestType,
                                             @NonNull final TextPair messagePair) {

        // Only logs; execution continues and the null activity is passed on to create2.
        if (activity == null) {
            Log.w(TAG, "Current activity == null; Cant show dialog");
        }

        if (currentDialog == null) {
            synchronized (this) {
                if (currentDialog == null) {
                    currentDialog = AppUpdateDialog.create2(activity, requestType, messagePair);
                } else if (AppUpdateDialog.isUpdateRequired(currentDialog, requestType)) {
                    currentDialog.close();
                    currentDialog = AppUpdateDialog.create2(activity, requestType, messagePair);
                }
            }
        } else if (AppUpdateDialog.isUpdateRequired(currentDialog, requestType)) {
            currentDialog.close();
            currentDialog = AppUpdateDialog.create2(activity, requestType, messagePair);
        }

        return currentDialog;
    }

    public boolean hasDialog() {
        return currentDialog != null;
    }

    public void pauseDialog(Activity activity) {
        pauseDialog(currentDialog, activity);
    }

    public void resumeDialog(Activity activity) {
        resumeDialog(currentDialog, activity);
    }

    /**
     * Dismisses a queued fragment that is already attached, shows the new fragment at once and
     * empties the queue, so resumeDialog shows nothing extra later; the tag is still recorded.
     */
    public void showDialogFragment(@NonNull FragmentManager fragmentManager,
                                   final @NonNull DialogFragment dialogFragment,
                                   final @NonNull String tag) {
        if (this.pendingDialogFragment != null) {
            if (this.pendingDialogFragment.isAdded()) {
                this.pendingDialogFragment.dismiss();
            }
        }

        dialogFragment.show(fragmentManager, tag);

        this.pendingDialogTag = tag;
        this.pendingDialogFragment = null;
    }

    /**
     * Replaces any queued fragment, dismissing an attached one first, so at most one fragment is
     * ever queued.
     */
    public void queueDialogFragment(DialogFragment dialogFragment,
                                    String tag) {
        if (this.pendingDialogFragment != null
                && this.pendingDialogFragment.isAdded()) {
            this.pendingDialogFragment.dismiss();
        }

        this.pendingDialogTag = tag;
        this.pendingDialogFragment = dialogFragment;
    }

    /**
     * Hides rather than closes, so the same dialog can come back in resumeDialog.
     */
    private void pauseDialog(AppUpdateDialog appUpdateDialog, Activity activity) {
        if (appUpdateDialog != null) {
            appUpdateDialog.hide();
        }
    }


    /**
     * The update dialog takes priority, and a queued fragment is shown only when none is held. The
     * cast throws ClassCastException for an activity that is not an AppCompatActivity. Clearing
     * the field afterwards means each queued fragment is shown once.
     */
    private void resumeDialog(AppUpdateDialog appUpdateDialog, Activity activity) {
        if (activity != null) {
            if (appUpdateDialog != null) {
                appUpdateDialog.showIfPending(activity);
            } else if (this.pendingDialogFragment != null) {
                this.pendingDialogFragment.show(
                        ((AppCompatActivity) activity).getSupportFragmentManager(),
                        this.pendingDialogTag);

                this.pendingDialogFragment = null;
            }
        }
    }

    /**
     * Package-private; the application reaches it through dismissDialog.
     */
    void clearDialog() {
        currentDialog = null;
    }

}
