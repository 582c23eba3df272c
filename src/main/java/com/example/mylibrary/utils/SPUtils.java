/*
 * A thin wrapper over one named, private SharedPreferences file. Each getInstance call builds a
 * new wrapper, though Android returns the same preferences object for the same name.
 */
package com.example.mylibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context, String name) {
        return new SPUtils(context, name);
    }

    /**
     * Every put writes with apply. That updates memory at once and saves to disk in the
     * background, so a read straight after sees the new value, but a crash before the save can
     * lose it.
     */
    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    /**
     * -1 when the key is absent.
     */
    public int getInt(String key) {
        // To callers, a stored -1 looks the same as a missing key.
        return sp.getInt(key, -1);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
