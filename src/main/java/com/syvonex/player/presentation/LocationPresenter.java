package com.syvonex.player.presentation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.util.SystemUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Tracks the device location and reports it to a {@link LocationView}. */
public class LocationPresenter implements LifecycleObserver, Presenter {

	/**
	 * 10,000 ms: the age past which a fix counts as stale, and the window in which a more accurate
	 * fix replaces the current one.
	 */
	private static final long maxLocationAgeMillis = TimeUnit.SECONDS.toMillis(10);

	private static final String tag = LocationPresenter.class.getSimpleName();

	static String getTag() { return tag; }

	/** Provides access to the fused location provider. */
	private FusedLocationProviderClient fusedClient;

	/**
	 * Provides access to the Location Settings API.
	 */
	private SettingsClient settingsClient;

	/**
	 * Stores parameters for requests to the FusedLocationProviderApi.
	 */
	private LocationRequest locationRequest;

	/**
	 * Stores the types of location services the client is interested in using. Used for checking
	 * settings to determine if the device has optimal location settings.
	 */
	private LocationSettingsRequest locationSettingsRequest;

	/**
	 * Callback for Location events.
	 */
	private LocationCallback locationCallback;

	/**
	 * Represents a geographical location.
	 */
	private Location lastLocation;

	/** Request code used to resolve unsatisfied location settings. */
	private final int REQUEST_CHECK_SETTINGS = 35;

	/**  Whether location requests have been started  */
	private volatile boolean updatesRunning = false;

	/**  Whether location updates have been asked for  */
	private boolean startRequested;

	/**
	 * Time when the location was updated represented as a String.
	 */
	private String lastUpdateTime;

	private ToastProvider errorReporter;

	private Activity activity;
	private Fragment fragment;

	private LocationView locationView;

	private Task<LocationSettingsResponse> pendingSettingsTask;

	private Lifecycle lifecycle;

	/**
	 * The fragment must be attached, since the location clients are built from its activity. As a
	 * lifecycle observer, resume starts location work and pause stops it.
	 */
	public LocationPresenter(Fragment fragment, LocationView locationView, ServiceLocator serviceLocator, Lifecycle lifecycle) {
		SystemUtils.checkNotNull(fragment, " Fragment for LocationPresenter can't be null");
		this.activity = fragment.getActivity();
		SystemUtils.checkNotNull(activity, " Activity for LocationPresenter can't be null");
		this.lifecycle = lifecycle;
		this.lifecycle.addObserver(this);
		this.locationView = locationView;
		this.fusedClient = LocationServices.getFusedLocationProviderClient(activity);
		this.settingsClient = LocationServices.getSettingsClient(activity);
		this.fragment = fragment;
		this.errorReporter = serviceLocator.getToastProvider();
		// Order matters: the settings request reads locationRequest.
		init();
	}

	@Override
	public void onDetach() {
		lifecycle.removeObserver(this);
		locationView = null;
		fragment = null;
		activity = null;
	}

	/**
	 * Returns true only for the settings resolution code. An OK result re-enters
	 * startLocationIfReady, which acts only while a start is requested and none is running.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CHECK_SETTINGS:
				switch (resultCode) {
					case Activity.RESULT_OK:
						startLocationIfReady();
						break;
					case Activity.RESULT_CANCELED:
						// Both flags are cleared, so nothing retries until the next onAttach.
						startRequested = false;
						updatesRunning = false;
						Log.e(tag, "User denied using GPS. Can't get location without GPS. ");
						break;
				}
				break;
			default:
				return false;
		}
		return true;
	}

	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 34 must match the code used in requestLocationPermission.
		if (requestCode == 34) {

			if (grantResults.length <= 0) {
				// If user interaction was interrupted, the permission request is cancelled and you
				// receive empty arrays.
				Log.i(tag, "User interaction was cancelled.");
			} else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Granting only reads the last location; true is returned even when the view is
				// gone.
				if (locationView != null) {
					if (activity != null)
						requestLastLocation(activity);
				} else {
					Log.e(tag, " Can't start LocationProvider; locationProviderView==null ");
				}
				return true;
			} else {
				// Denial clears the request, so later resumes don't prompt again before the next
				// onAttach.
				startRequested = false;
			}
		}
		return false;
	}

	@Override
	public void onAttach() {
		startRequested = true;
		startLocationIfReady();
	}

	/**
	 * Builds the request used with a {@link SettingsClient}
	 * to make sure that the device's system settings are properly configured for the app's
	 * location needs.
	 */
	private void buildLocationSettingsRequest() {
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(locationRequest);
		builder.setAlwaysShow(true);
		locationSettingsRequest = builder.build();
	}


	private boolean hasLocationPermission(Activity activity) {
		// Only fine location counts; coarse permission alone is treated as missing.
		return ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == (PackageManager.PERMISSION_GRANTED);
	}

	private void createLocationCallback() {
		locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				// Main place where location updates are processed
				lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
				// The view gets only readings that isBetterLocation keeps; lastLocation is that
				// reading.
				if (isBetterLocation(locationResult.getLastLocation()) && locationView != null) {
					locationView.showLocation(lastLocation);
				}
			}
		};
	}

	private void createLocationRequest() {
		locationRequest = new LocationRequest();
		locationRequest.setInterval(500L);
		locationRequest.setNumUpdates(1);
		locationRequest.setFastestInterval(100L);
		locationRequest.setPriority(100);
	}

	/**
	 * Reads the last known location and falls back to requesting location updates when it is
	 * missing or can't be read.
	 */
	@SuppressLint("MissingPermission")
	private void requestLastLocation(final Activity activity) {
		// A non-null last location is shown, and refreshed by updates if old or coarse; a null or
		// failed result falls back to updates. A failed task reaches both listeners; the second
		// call is skipped while the first settings check is pending.
		fusedClient
				.getLastLocation()
				.addOnCompleteListener(activity, new OnCompleteListener<Location>() {
					@Override
					public void onComplete(@NonNull Task<Location> task) {
						if (task.isSuccessful() && task.getResult() != null) {
							lastLocation = task.getResult();
							refreshIfStale(activity, lastLocation);
							if (locationView != null) {
								locationView.showLocation(lastLocation);
							} else {
								Log.e(tag, "Can't display last location; locationProviderView != null");
							}
						} else {
							Log.w(tag, "getLastLocation:exception", task.getException());
							startLocationUpdates2(activity);
						}
					}
				}).addOnFailureListener(activity, new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				startLocationUpdates2(activity);
			}
		});

	}

	private void init() {
		createLocationCallback();

		createLocationRequest();

		buildLocationSettingsRequest();
	}

	private void startLocationIfReady() {
		// updatesRunning is set before the async work, so a repeat resume or attach can't start a
		// second run.
		if (startRequested && !updatesRunning) {
			if (locationView == null) {
				Log.e(tag," Can't start LocationProvider; locationProviderView == null ");
				return;
			}
			if (fragment == null || activity == null) {
				Log.e(tag, " Can't start LocationPresenter; Activity == null ");
				return;
			}
			updatesRunning = true;
			if (hasLocationPermission(activity))
				requestLastLocation(activity);
			else
				requestPermission(fragment);
		}
	}

	/** Determines whether one Location reading is better than the current Location fix and keeps it if so
	 * @param newLoc  The new Location that you want to evaluate
	 */
	private boolean isBetterLocation(Location newLoc) {
		// Lower accuracy values are better. A first reading is always kept; a more accurate one
		// only if it is at most 10 s newer; any reading more than 10 s newer always. Example,
		// current 50 m at 0 s: 30 m at 8 s kept, 80 m at 12 s kept, 80 m at 5 s rejected.
		if (lastLocation != null && newLoc != null) {
			if (lastLocation.getAccuracy() > newLoc.getAccuracy() && (newLoc.getTime() - lastLocation.getTime() <= maxLocationAgeMillis)) {
				lastLocation = newLoc;
				return true;
			}
			if ((newLoc.getTime() - lastLocation.getTime() > maxLocationAgeMillis)) {
				lastLocation = newLoc;
				return true;
			}
			return false;
		} else if (lastLocation == null && newLoc != null) {
			lastLocation = newLoc;
			return true;
		} else {
			return false;
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	private void onLifecycleResume() {
		startLocationIfReady();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	private void onLifesycleStop() {
		stopLocationUpdates();
	}

	private void requestPermission(Fragment fragment) {
		if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
			// Provide an additional rationale to the user. This would happen if the user denied the
			// request previously, but didn't check the "Don't ask again" checkbox.
			Log.i(tag, "Displaying permission rationale to provide additional context.");
			requestLocationPermission(fragment);
		} else {
			// Request permission. It's possible this can be auto answered if device policy
			// sets the permission in a given state or the user denied the request
			// previously and checked "Never ask again".
			Log.i(tag, "Requesting permission");
			requestLocationPermission(fragment);
		}
	}

	@SuppressLint("MissingPermission")
	private void refreshIfStale(Activity activity, Location loc) {
		// Starts updates when the fix is over 10 s old or its accuracy radius exceeds 300 m.
		if (System.currentTimeMillis() - loc.getTime() > maxLocationAgeMillis) {
			startLocationUpdates2(activity);
		} else if (loc.getAccuracy() > 300.0F) {
			startLocationUpdates2(activity);
		}
	}

	/**
	 * Requests the fine location permission.
	 */
	private void requestLocationPermission(Fragment fragment) {
		fragment
				.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 34);
	}

	/**
	 * Requests location updates.
	 * <p>
	 * The location settings are checked first. When they can be resolved the user is prompted
	 * to change them, otherwise an error message is shown.
	 */
	@SuppressLint("MissingPermission")
	private void startLocationUpdates2(final Activity activity) {
		// Only one settings check runs at a time; both listeners clear the guard when it finishes.
		if (pendingSettingsTask == null) {

			pendingSettingsTask = settingsClient
					.checkLocationSettings(locationSettingsRequest).addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
						@Override
						@SuppressLint("MissingPermission")
						public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
							pendingSettingsTask = null;
							Log.i(tag, "All location settings are satisfied.");
							if (locationCallback != null) {
								// Updates are delivered on the looper of the thread running this
								// listener.
								fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
							} else {
								Log.e(tag, "Can't request location; locationCallback == null");
							}
						}
					}).addOnFailureListener(activity, new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							pendingSettingsTask = null;
							int statusCode = ((ApiException) e).getStatusCode();
							switch (statusCode) {
								// The system dialog's answer returns through onActivityResult with
								// REQUEST_CHECK_SETTINGS; updatesRunning stays set meanwhile.
								case CommonStatusCodes.RESOLUTION_REQUIRED:
									Log.i(tag, "LocationEntity settings are not satisfied. Attempting to upgrade " + "location settings ");
									try {
										((ResolvableApiException) e).startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
									} catch (IntentSender.SendIntentException sie) {
										Log.i(tag, "PendingIntent unable to execute request.");
									}
									break;
								case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
									String errorMessage = "LocationEntity settings are inadequate, and cannot be fixed here. Fix " + "in Settings.";
									Log.e(tag, errorMessage);
									errorReporter.showText(errorMessage, Toast.LENGTH_LONG, Toast.LENGTH_LONG);
									// Cleared so a later resume can try again. Other status codes
									// change nothing.
									updatesRunning = false;
							}
						}
					});
		} else {
			Log.e(tag, "Skipping repeating startLocationUpdates()");
		}
	}

	/** Removes location updates from the FusedLocationApi. */
	private void stopLocationUpdates() {
		// updatesRunning clears only after removal completes, and only while the activity is set;
		// until then a resume won't restart updates.
		if (locationView == null) {
			Log.e(tag, "Can't handle fragment state onPause; locationProviderView == null");
		} else if (fragment == null) {
			Log.e(tag, "Can't handle fragment state onPause; fragment == null");
		} else {
			if (locationCallback != null) {
				final Task<Void> removeTask = fusedClient.removeLocationUpdates(locationCallback);
				if (activity != null) {
					removeTask.addOnCompleteListener(activity, new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							updatesRunning = false;
						}
					});
				}
			} else {
				Log.e(tag, "Can't remove location callback; locationCallback == null");
			}
		}
	}
}
