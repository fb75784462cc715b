package com.lantalor.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the first-time-launch flag. It reads true until a screen sets it to false: the start
 * screens once usage access is granted, HowitworksActivity when its slides are done.
 */
public class PrefManager {
    private static final String PREF_NAME = "com.coefficientindia.lantalor";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private final SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        pref.edit().putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime).apply();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
