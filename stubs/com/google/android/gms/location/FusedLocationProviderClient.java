// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location):
// the Google Play services app is not there under Robolectric, so readings come from Android's
// LocationManager (the provider the request's priority names) and are handed back as served
// play-services-tasks Tasks.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private final LocationManager locationManager;

    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known reading of all providers; null when none has one. */
    @SuppressLint("MissingPermission")
    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }

    /**
     * Delivers readings to the callback on the looper until numUpdates have been delivered or the
     * callback is removed; readings closer than the fastest interval to the last delivered one are
     * dropped. A callback already registered is replaced.
     */
    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(final LocationRequest request, final LocationCallback callback, Looper looper) {
        removeListener(callback);
        LocationListener listener = new LocationListener() {
            private int delivered;
            private Location lastDelivered;

            @Override
            public void onLocationChanged(Location location) {
                if (lastDelivered != null && location.getTime() - lastDelivered.getTime() < request.getFastestInterval()) {
                    return;
                }
                lastDelivered = location;
                delivered++;
                if (delivered >= request.getNumUpdates()) {
                    removeListener(callback);
                }
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        locationManager.requestLocationUpdates(request.getProvider(), request.getInterval(), 0f, listener, looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        removeListener(callback);
        return Tasks.forResult(null);
    }

    private void removeListener(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
