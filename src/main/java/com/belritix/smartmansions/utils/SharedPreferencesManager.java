package com.belritix.smartmansions.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one named preferences file. Values are staged with the put methods and
 * written by apply() (in the background) or commit() (at once).
 */
public class SharedPreferencesManager {
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    public SharedPreferencesManager(Context context, String prefsFileName) {
        // The platform keeps one object per file name, so every instance sees the same values.
        mPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        mEditor.putInt(key, value);
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        mEditor.putString(key, value);
    }

    public void apply() {
        mEditor.apply();
    }

    public void commit() {
        mEditor.commit();
    }
}
