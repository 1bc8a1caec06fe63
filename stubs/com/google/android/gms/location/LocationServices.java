// Stand-in for com.google.android.gms.location.LocationServices (play-services-location): the
// Google Play services app is not there under Robolectric, so its clients answer from Android's
// own LocationManager.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
