/*
 * Wraps the private "settings" SharedPreferences file with typed getters. Each getter returns a
 * fixed default when its key was never written. Only the filter index has a setter here, and
 * getPrefs exposes the raw file for anything else.
 */
package com.ralreno.oncon.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings and preferences (MyApplication exposes it as settings, preferences and
 * appSettings), kept in SharedPreferences.
 */
public class AppSettings {

    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        // MODE_PRIVATE keeps the file to this app. Every AppSettings built with the same name
        // shares the same stored values.
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public String getEnterCode() {
        return prefs.getString("enterCode", "");
    }

    /**
     * When unset, the mic defaults to on and the camera to off. The two *Default getters below
     * follow the same pattern.
     */
    public boolean isMicOpen() {
        return prefs.getBoolean("micOpen", true);
    }

    public boolean isCameraOpen() {
        return prefs.getBoolean("cameraOpen", false);
    }

    public boolean isMicDefault() {
        return prefs.getBoolean("micDefault", true);
    }

    public boolean isCameraDefault() {
        return prefs.getBoolean("cameraDefault", false);
    }

    public boolean isMultiUserEnabled() {
        return prefs.getBoolean("multiUser", false);
    }

    public boolean isShowAllMembers() {
        return prefs.getBoolean("showAllMembers", true);
    }

    public boolean showCameraFilter() {
        return prefs.getBoolean("showCameraFilter", false);
    }

    /** The camera filter, an index into ConfRecordStore.BEAUTY_FILTERS (0 is none). */
    public int getFilterSetting() {
        return prefs.getInt("filter", 0);
    }

    public void setFilterSetting(int filter) {
        // apply() writes to disk in the background, but a read right after it already sees the new
        // value from memory.
        prefs.edit().putInt("filter", filter).apply();
    }
}
