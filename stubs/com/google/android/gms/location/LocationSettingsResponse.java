// Stand-in for com.google.android.gms.location.LocationSettingsResponse (play-services-location):
// the success result of SettingsClient.checkLocationSettings; callers read nothing from it.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
