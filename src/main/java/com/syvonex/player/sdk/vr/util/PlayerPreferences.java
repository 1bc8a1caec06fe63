/*
 * Persists player settings (progress time, sensitivity, zoom and a zoom index) as separate keys in
 * the app's default SharedPreferences. Instances come only from create, which binds the store.
 * Each getter returns the caller's default when its key is absent, and each setter writes one key
 * asynchronously through apply.
 */
package com.syvonex.player.sdk.vr.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PlayerPreferences {
    private SharedPreferences prefs;

    /**
     * Private so that create is the only way to get an instance, and every instance has prefs set.
     */
    private PlayerPreferences(){

    }

    public static PlayerPreferences create(Context context){
        PlayerPreferences preferences = new PlayerPreferences();
        preferences.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences;
    }

    public int getProgressTime(int defaultValue) {
        return prefs.getInt("ProgressTime",defaultValue);
    }

    public float getSensitivity(float defaultValue){
        return prefs.getFloat("Sensitivity",defaultValue);
    }

    public float getZoom(float defaultValue){
        return prefs.getFloat("Zoom",defaultValue);
    }

    public int getZoomIndex(int defaultValue){
        return prefs.getInt("zoom_index",defaultValue);
    }

    public void setProgressTime(int value){
        prefs.edit().putInt("ProgressTime",value).apply();
    }

    public void setSensitivity(float value){
        prefs.edit().putFloat("Sensitivity",value).apply();
    }

    public void setZoom(float value){
        prefs.edit().putFloat("Zoom",value).apply();
    }

    public void setZoomIndex(int value){
        prefs.edit().putInt("zoom_index", value).apply();
    }
}
