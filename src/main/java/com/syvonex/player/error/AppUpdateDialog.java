/*
 * Wraps an AlertDialog that asks the user to update the app, in a blocking form for type 1 and a
 * skippable form for any other type. create2 builds the dialog at once; show and showIfPending
 * display it, rebuilding it when release or hide has dropped it. The showing flag records whether
 * the dialog should be on screen. Every button goes through release, which clears the flag,
 * dismisses and drops the dialog and tells the application to dismiss its dialog; the update
 * button first opens the store link and finishes the activity.
 */
package com.syvonex.player.error;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.error.TextPair;

import syvonex.socialgoal.R;

public class AppUpdateDialog {

    private static final String LOG_TAG = "a";

    /**
     * Read from resources when the instance is built; openStore parses it as the intent data.
     */
    private final String playMarketLink;
    /**
     * 1 selects the blocking form; any other value selects the skippable one.
     */
    private final int dialogType;
    private AlertDialog dialog;
    /**
     * Stays true after hide, which is what lets showIfPending bring the dialog back; only release
     * resets it.
     */
    private boolean showing = false;

    private final TextPair dialogInfo;

    private AppUpdateDialog(Activity activity, int dialogType, TextPair dialogInfo) {
        this.playMarketLink = activity.getString(R.string.play_market_link);
        this.dialogType = dialogType;
        this.dialogInfo = dialogInfo;
    }

    /**
     * Builds the dialog at once but does not show it; a later show or showIfPending call is
     * needed.
     */
    public static synchronized AppUpdateDialog create2(final Activity activity, final int dialogType, TextPair dialogInfo) {
        AppUpdateDialog updateDialog = new AppUpdateDialog(activity, dialogType, dialogInfo);
        updateDialog.buildDialog(activity, dialogType);
        return updateDialog;
    }

    /**
     * True only for an existing type 2 dialog and a new type 1 request: (2, 1) gives true, while
     * (1, 1) and (2, 3) give false. appDialog must not be null.
     */
    public static boolean isUpdateRequired(final AppUpdateDialog appDialog, final int dialogType) {
        return appDialog.dialogType == 2 && dialogType == 1;
    }

    public synchronized void close() {
        release();
    }

    /**
     * Does nothing unless the dialog is marked showing. Dropping the dialog makes the next show
     * rebuild it against whatever activity is then passed.
     */
    public synchronized void hide() {
        if (showing && dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Shows the dialog again if it was showing before it was hidden.
     */
    public synchronized void showIfPending(Activity activity) {
        if (showing) {
            showDialog(activity, dialogType);
        }
    }

    public synchronized void show(Activity activity) {
        showDialog(activity, dialogType);
    }

    /**
     * Type 1 only offers to update or exit; any other type also lets the user skip the update.
     */
    private void buildDialog(final Activity activity, int dialogType) {
        if (dialogType == 1) {
            String title;
            String message;
            // When dialogInfo is given it replaces both title and message; otherwise both come
            // from string resources.
            if (dialogInfo != null) {
                title = this.dialogInfo.first;
                message = this.dialogInfo.second;
            } else {
                title = activity.getString(R.string.support_application_not_supported);
                message = activity.getString(R.string.support_please_update_your_app_to_last_version);
            }

            // Not cancelable, so back or a tap outside cannot close it; only the two buttons do.
            dialog = new AlertDialog.Builder(activity, R.style.SupportDialog)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(R.string.support_exit_application, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Exit finishes the activity first, then releases the dialog.
                            activity.finish();
                            release();
                        }
                    })
                    .setPositiveButton(R.string.support_update_application, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openStore(activity);
                            release();
                        }
                    })
                    .setCancelable(false)
                    .create();
        } else {
            String title;
            String message;
            if (dialogInfo != null) {
                title = this.dialogInfo.first;
                message = this.dialogInfo.second;
            } else {
                title = activity.getString(R.string.support_new_version_available);
                message = activity.getString(R.string.support_please_update_your_app_to_last_version);
            }
            dialog = new AlertDialog.Builder(activity, R.style.SupportDialog).setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(R.string.support_skip_dialog, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            release();
                        }
                    })
                    .setPositiveButton(R.string.support_update_application, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openStore(activity);
                            release();
                        }
                    })
                    .setCancelable(false)
                    .create();
        }
    }

    private void openStore(Activity activity) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(playMarketLink));
        // NEW_TASK together with CLEAR_TASK opens the store view in a fresh task, and then the
        // current activity finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * With a dialog present it is shown unless already marked showing. Without one, as after hide
     * or release, it is rebuilt for the given activity and shown.
     */
    private synchronized void showDialog(final Activity activity, int dialogType) {
        if (dialog != null) {
            if (!showing) {
                displayDialog();
            } else {
                Log.i(LOG_TAG, "Dialog is showing already");
            }
        } else {
            buildDialog(activity, dialogType);
            displayDialog();
            Log.d(LOG_TAG, "Cant show dialog; Dialog == null");
        }
    }

    /**
     * Callers must make sure dialog is not null before calling; showDialog builds it first when it
     * is missing.
     */
    private synchronized void displayDialog() {
        showing = true;
        dialog.show();
    }


    /**
     * A repeat call with no dialog only clears the flag and notifies the application again.
     */
    private synchronized void release() {
        showing = false;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        SyvonexApplication.getInstance2().dismissDialog();
    }
}
