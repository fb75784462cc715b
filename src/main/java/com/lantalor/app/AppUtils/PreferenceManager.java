package com.lantalor.app.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the usage screens' settings from the app's preferences file.
 */
public class PreferenceManager {

    private static PreferenceManager mInstance;
    private final SharedPreferences mPreferences;

    private PreferenceManager(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        mInstance = new PreferenceManager(context);
    }

    public static PreferenceManager getInstance() {
        return mInstance;
    }

    /**
     * The stored value, or 0 when none was stored.
     */
    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }
}
