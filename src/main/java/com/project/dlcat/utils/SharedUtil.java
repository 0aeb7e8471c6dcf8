package com.project.dlcat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (phone, password, gesture, first-run flags).
 */
public class SharedUtil {

    private final SharedPreferences mPrefs;

    private SharedUtil(Context context) {
        // Uses the application context, so this object keeps no activity alive.
        mPrefs = context.getApplicationContext().getSharedPreferences("dlcat", Context.MODE_PRIVATE);
    }

    /**
     * A view of the app's preferences file "dlcat" (the platform caches the file itself).
     */
    public static SharedUtil getInstance(Context context) {
        return new SharedUtil(context);
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply: reads see the value at once, and the disk write happens in the background.
        mPrefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }
}
