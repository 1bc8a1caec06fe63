/*
 * Stores app settings in the context's default SharedPreferences, with each named preference
 * mapped to a fixed key and the generic accessors taking the key directly. Instances come from
 * create, the only place the preferences field is set. Most writes use apply, which updates memory
 * at once and writes to disk in the background; the two set-adding methods use commit under a
 * class-wide lock instead. Settings listeners are kept in a list, and one SharedPreferences
 * listener is registered only while that list is non-empty.
 */
package com.syvonex.player.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syvonex.player.core.api.AuthStorage;
import com.syvonex.player.core.api.PrefsAuthStorage;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SharedPrefsSettings implements Settings {

	private static final String TAG = "m";

	private SharedPreferences preferences;

	/**
	 * Not synchronized; becoming empty or non-empty here drives registration of
	 * preferenceListener.
	 */
	private final List<SettingsListener> listeners = new LinkedList<>();

	/**
	 * Forwards each changed key to every registered listener in the order they were added.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
			for (SettingsListener listener : listeners) {
				listener.onSettingChanged(key);
			}
		}
	};

	/**
	 * Each call gives a separate instance, so listeners added on one are not seen by another.
	 */
	public static SharedPrefsSettings create(final Context context) {
		final SharedPrefsSettings settings = new SharedPrefsSettings();
		settings.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return settings;
	}

	/**
	 * Reads the set, copies it, adds the number as a string and commits synchronously. Locking on
	 * the class makes this read-modify-write atomic among all callers of the two set-adding
	 * methods, across instances, and commit finishes before the lock is released. Adding a number
	 * already present leaves the set unchanged.
	 */
	@SuppressLint("ApplySharedPref")
	public void addIntToSet(final String key, int valueToSave) {
		synchronized (SharedPrefsSettings.class) {
			// copy: the set returned by SharedPreferences must not be modified
			Set<String> toSave = new HashSet<>(getStringSet(key));
			toSave.add(String.valueOf(valueToSave));
			preferences.edit().putStringSet(key, toSave).commit();
		}
	}

	/**
	 * Same locked copy-add-commit pattern as addIntToSet, fixed to the personal notifications key.
	 */
	@SuppressLint("ApplySharedPref")
	public void addPersonalNotification(int value) {
		synchronized (SharedPrefsSettings.class) {
			// copy: the set returned by SharedPreferences must not be modified
			Set<String> toSave = new HashSet<>(getPersonalNotifications());
			toSave.add(String.valueOf(value));
			preferences.edit().putStringSet("prefs_notifications_personal", toSave).commit();
		}
	}

	@Override
	public void clearAllData() {
		Log.d(TAG, " clearAllData ");
		// The deep link and tokens are read before the wipe, because editor.clear removes every
		// key, theirs included.
		final DeepLinksHelper deepLinksHelper = new DeepLinksHelper(preferences);
		final String deepLinkAction = deepLinksHelper.getDeepLinkAction();
		final String deepLinkActionInfo = deepLinksHelper.getDeepLinkActionInfo();

		final AuthStorage authStorage = new PrefsAuthStorage(this);

		// Keeps the previous token if it is not blank, otherwise the current access token, so the
		// last known token survives the wipe as the previous one.
		String previousAccessToken = authStorage.getPreviousAccessToken();
		if (!ValidationUtils.isNotBlank(previousAccessToken)) {
			previousAccessToken = authStorage.getAccessToken();
		}

		final SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		// apply changes the in-memory map at once, so the restoring calls below run on the already
		// cleared state and are not wiped.
		editor.apply();

		deepLinksHelper.saveDeepLink(deepLinkAction, deepLinkActionInfo);
		authStorage.setPreviousAccessToken(previousAccessToken);
	}

	/**
	 * Same effect as removeKey.
	 */
	public void removeAndApply(final String key) {
		preferences.edit().remove(key).apply();
	}

	@Override
	public void removeKey(final String key) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		editor.apply();
	}

	@Override
	public void removeKeys(final List<String> keys) {
		final SharedPreferences.Editor editor = preferences.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.apply();
	}

	@Override
	public boolean getFullMessage() {
		return preferences.getBoolean("prefs_full_message", false);
	}

	@Override
	public int getNearestClubsDistance() {
		final int defaultDistance;
		defaultDistance = -1;
		return preferences.getInt("prefs_app_nearest_clubs_distance", defaultDistance);
	}

	@Override
	public void setNearestClubsDistance(final int toSave) {
		preferences.edit().putInt("prefs_app_nearest_clubs_distance", toSave).apply();
	}

	@Override
	public String getAppLogo() {
		final String defaultLogo;
		defaultLogo = "";
		// Returns an empty string when no logo has been stored.
		return preferences.getString("prefs_app_logo", defaultLogo);
	}

	@Override
	public void setAppLogo(final String logo) {
		preferences.edit().putString("prefs_app_logo", logo).apply();
	}

	@Override
	public void setFlag(final String flagName, final boolean state) {
		preferences.edit().putBoolean(flagName, state).apply();
	}

	@Override
	public boolean getBoolean(final String flagName, final boolean defValue) {
		return preferences.getBoolean(flagName, defValue);
	}

	@Override
	public int getDroppedFramesNotifications(final int defValue) {
		return preferences.getInt("prefs_count_dropped_frames_notifications", defValue);
	}

	@Override
	public int getConfigurationFailed(final int defValue) {
		return preferences.getInt("prefs_configuration_failed", defValue);
	}

	public String getEventName() {
		return preferences.getString("prefs_event_name", "");
	}

	@Override
	public void setEventName(final String name) {
		preferences.edit().putString("prefs_event_name", name).apply();
	}

	@Override
	public long getFirstTimeError(final long defValue) {
		return preferences.getLong("prefs_first_time_error", defValue);
	}

	public long getHdDuration() {
		// This and the highlight and pano durations return 0 when never set.
		return preferences.getLong("prefs_hd_duration", 0L);
	}

	@Override
	public void setHdDuration(final long toSave) {
		preferences.edit().putLong("prefs_hd_duration", toSave).apply();
	}

	public long getHighlightDuration() {
		return preferences.getLong("prefs_highlight_duration", 0L);
	}

	@Override
	public void setHighlightDuration(final long toSave) {
		preferences.edit().putLong("prefs_highlight_duration", toSave).apply();
	}

	public String getMainBackendId() {
		return preferences.getString("prefs_main_backend_id", "");
	}

	@Override
	public void setMainBackendId(final String toSave) {
		preferences.edit().putString("prefs_main_backend_id", toSave).apply();
	}

	public Set<String> getStringSet(String key){
		// Returns the stored set itself, which callers must copy before changing, as addIntToSet
		// does, or a new empty set when the key is absent.
		return preferences.getStringSet(key, new HashSet<String>());
	}
	public long getPanoDuration() {
		return preferences.getLong("prefs_pano_duration", 0L);
	}

	@Override
	public void setPanoDuration(final long toSave) {
		preferences.edit().putLong("prefs_pano_duration", toSave).apply();
	}

	public Set<String> getPersonalNotifications() {
		return preferences.getStringSet("prefs_notifications_personal", new HashSet<String>());
	}


	@Override
	public boolean getShouldShowDialog(final boolean defValue) {
		return preferences.getBoolean("prefs_should_show_dialog", defValue);
	}

	@Override
	public String getStringOrEmpty(final String key) {
		return preferences.getString(key, "");
	}
	@Override
	public String getString(final String key, final String defValue) {
		return preferences.getString(key, defValue);
	}



	public String getVideoType() {
		return preferences.getString("prefs_video_type", "");
	}

	@Override
	public void setVideoType(final String state) {
		preferences.edit().putString("prefs_video_type", state).apply();
	}

	public String getTrackedEventLabel() {
		// Unlike the other string getters here, this defaults to null.
		return preferences.getString("prefs_tracked_event_label", null);
	}

	@Override
	public void setTrackedEventLabel(final String state) {
		preferences.edit().putString("prefs_tracked_event_label", state).apply();
	}

	@Override
	public void setAverageFrameRate(final int state) {
		preferences.edit().putInt("prefs_average_frame_rate", state).apply();
	}

	@Override
	public void setDroppedFramesNotifications(final int state) {
		preferences.edit().putInt("prefs_count_dropped_frames_notifications", state).apply();
	}

	@Override
	public void setConfigurationFailed(final int state) {
		preferences.edit().putInt("prefs_configuration_failed", state).apply();
	}

	@Override
	public void setFirstTimeError(final long state) {
		preferences.edit().putLong("prefs_first_time_error", state).apply();
	}

	@Override
	public void setShouldShowDialog(final boolean state) {
		preferences.edit().putBoolean("prefs_should_show_dialog", state).apply();
	}

	@Override
	public void addListener(final SettingsListener listener) {
		// The first listener registers preferenceListener; SharedPreferences keeps that listener
		// weakly, and the field here holds the strong reference.
		if (listeners.isEmpty()) {
			preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
		}
		// Duplicates are kept, so a listener added twice is called twice per change and needs two
		// removals before the SharedPreferences listener is unregistered.
		listeners.add(listener);
	}

	@Override
	public void setBoolean(final String name, final boolean value) {
		preferences.edit().putBoolean(name, value).apply();
	}

	//Preferences setters
	@Override
	public void setFullMessage(final boolean state) {
		preferences.edit().putBoolean("prefs_full_message", state).apply();
	}

	@Override
	public void setAd(final boolean state) {
		preferences.edit().putBoolean("prefs_ad", state).apply();
	}

	@Override
	public void setString(final String name, final String value) {
		preferences.edit().putString(name, value).apply();
	}

	@Override
	public boolean getAd() {
		// Defaults to true when unset, unlike the other named booleans here.
		return preferences.getBoolean("prefs_ad", true);
	}

	@Override
	public void removeListener(final SettingsListener listener) {
		listeners.remove(listener);
		// Unregisters when the last listener leaves; a call on an already empty list unregisters
		// again.
		if (listeners.isEmpty()) {
			preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
		}
	}

}
