// Stand-in for com.google.android.gms.common.GoogleApiAvailability (play-services-base): the
// Google Play services app is not there under Robolectric. This one answers that the services are
// present; the error codes are read with the served GoogleApiAvailabilityLight (basement).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    private final GoogleApiAvailabilityLight light = GoogleApiAvailabilityLight.getInstance();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** Always {@link ConnectionResult#SUCCESS}: the stand-in plays the services itself. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return light.isUserResolvableError(errorCode);
    }

    /**
     * Shows a dialog naming the error; its button starts the resolution (for a result with
     * requestCode). Returns false when the error has no resolution, and no dialog is shown then.
     */
    public boolean showErrorDialogFragment(final Activity activity, int errorCode, final int requestCode) {
        final Intent resolution = light.getErrorResolutionIntent(activity, errorCode, "d");
        if (resolution == null) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage(light.getErrorString(errorCode))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(resolution, requestCode);
                    }
                })
                .show();
        return true;
    }
}
