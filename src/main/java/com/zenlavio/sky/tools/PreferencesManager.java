/*
 * Reads and writes string settings in one preferences file. Each getInstance makes a new small
 * wrapper over the same file, so all instances see the same values.
 */
package com.zenlavio.sky.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavio.sky.config.Constants;

/**
 * The app's settings, kept as strings in one SharedPreferences file.
 */
public class PreferencesManager {
    private final SharedPreferences preferences;

    private PreferencesManager(Context context) {
        // MODE_PRIVATE keeps the file to this app, and the system hands back the same
        // SharedPreferences object for the same name.
        preferences = context.getApplicationContext().getSharedPreferences("zenlavio_sky", Context.MODE_PRIVATE);
    }

    /**
     * A light wrapper: the system already keeps one SharedPreferences object per file.
     */
    public static PreferencesManager getInstance(Context context) {
        return new PreferencesManager(context);
    }

    /**
     * Empty when the key is unset.
     */
    public String get(String key) {
        return get(key, "");
    }

    public String get(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void put(String key, String value) {
        // commit writes to disk before returning and blocks the calling thread, so a read right
        // after sees the value.
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Reads whatever key is passed in; setIpAddress writes under Constants.IP_ADDRESS, so that key
     * reads its value back.
     */
    public String getIpAddress(String key) {
        return get(key);
    }

    public void setIpAddress(String ip) {
        put(Constants.IP_ADDRESS, ip);
    }
}
