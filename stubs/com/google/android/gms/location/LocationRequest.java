// Stand-in for com.google.android.gms.location.LocationRequest (play-services-location): the
// parameters of a location request, read by the stand-in FusedLocationProviderClient and
// SettingsClient. Defaults as in the library: balanced power, 1 h interval, unlimited updates.
package com.google.android.gms.location;

import android.location.LocationManager;

public class LocationRequest {

    private static final int PRIORITY_HIGH_ACCURACY = 100;
    private static final int PRIORITY_NO_POWER = 105;

    private int priority = 102;
    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private int numUpdates = Integer.MAX_VALUE;

    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    long getInterval() {
        return interval;
    }

    long getFastestInterval() {
        return fastestInterval;
    }

    int getNumUpdates() {
        return numUpdates;
    }

    /** The Android provider that serves this priority: GPS for high accuracy, passive for no power, else network. */
    String getProvider() {
        if (priority == PRIORITY_HIGH_ACCURACY) {
            return LocationManager.GPS_PROVIDER;
        }
        if (priority == PRIORITY_NO_POWER) {
            return LocationManager.PASSIVE_PROVIDER;
        }
        return LocationManager.NETWORK_PROVIDER;
    }
}
