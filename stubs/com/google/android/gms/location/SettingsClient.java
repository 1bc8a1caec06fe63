// Stand-in for com.google.android.gms.location.SettingsClient (play-services-location): the Google
// Play services app is not there under Robolectric, so the check asks Android's LocationManager
// whether the provider of each request exists and is on. A provider that is off fails the served
// Task with RESOLUTION_REQUIRED, resolved by Android's location settings screen; a provider the
// device lacks fails it with SETTINGS_CHANGE_UNAVAILABLE.
package com.google.android.gms.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class SettingsClient {

    private final Context context;
    private final LocationManager locationManager;

    SettingsClient(Activity activity) {
        context = activity.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        List<String> providers = locationManager.getAllProviders();
        boolean allOn = true;
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            String provider = locationRequest.getProvider();
            if (!providers.contains(provider)) {
                return Tasks.forException(new ApiException(new Status(
                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "No " + provider + " location provider")));
            }
            if (!locationManager.isProviderEnabled(provider)) {
                allOn = false;
            }
        }
        if (allOn) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        PendingIntent resolution = PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(new Status(
                CommonStatusCodes.RESOLUTION_REQUIRED, "Location is off", resolution)));
    }
}
