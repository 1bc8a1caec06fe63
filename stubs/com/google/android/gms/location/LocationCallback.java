// Stand-in for com.google.android.gms.location.LocationCallback (play-services-location): receives
// the updates the stand-in FusedLocationProviderClient gets from LocationManager.
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
