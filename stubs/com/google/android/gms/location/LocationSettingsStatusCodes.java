// Stand-in for com.google.android.gms.location.LocationSettingsStatusCodes (play-services-location):
// the location-settings status code beyond the served CommonStatusCodes, with the library's value.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    /** The settings cannot be changed from the app (e.g. the device lacks the needed provider). */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
