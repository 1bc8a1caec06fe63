/*
 * Declares a key-value settings store. It has generic typed accessors that take a key and a
 * default, named setters and getters for single app preferences, key removal, a full wipe, and
 * listeners that are told the name of each changed setting.
 */
package com.syvonex.player.core.util;

import java.util.List;

public interface Settings {

	//Saving flags
	void setFlag(String flagName, boolean state);

	void setString(String name, String value);

	void setBoolean(String name, boolean state);

	boolean getBoolean(String name, boolean defValue);

	String getString(String key, String defValue);

	/**
	 * Same as getString with an empty-string default.
	 */
	String getStringOrEmpty(String key);

	//Saving preferences
	void setNearestClubsDistance(final int toSave);

	void setAppLogo(final String logo);

	void setFullMessage(final boolean state);

	void setAd(final boolean state);

	void setEventName(final String state);

	void setHdDuration(final long state);

	void setVideoType(final String state);

	void setAverageFrameRate(final int state);

	void setDroppedFramesNotifications(final int state);

	void setFirstTimeError(final long state);

	void setShouldShowDialog(final boolean state);

	void setHighlightDuration(long toSave);

	void setPanoDuration(long toSave);

	void setTrackedEventLabel(String trackedEventLabel);

	void setConfigurationFailed(int configurationFailed);

	void setMainBackendId(String mainBackendId);

	//Getting preferences
	int getNearestClubsDistance();

	void removeKey(String key);

	void removeKeys(List<String> key);

	String getAppLogo();

	boolean getAd();

	int getDroppedFramesNotifications(int defValue);

	int getConfigurationFailed(int defValue);

	long getFirstTimeError(long defValue);

	boolean getShouldShowDialog(boolean defValue);

	boolean getFullMessage();


	/**
	 * In SharedPrefsSettings this wipes every key but restores the deep link and a previous access
	 * token afterwards.
	 */
	void clearAllData();

	//Listening
	void addListener(SettingsListener settingsListener);

	void removeListener(SettingsListener settingsListener);

	/**
	 * Receives the changed setting's name; in SharedPrefsSettings this is the raw preferences key.
	 */
	interface SettingsListener {
		void onSettingChanged(String name);
	}
}
