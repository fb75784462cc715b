package com.lantalor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

/**
 * Starts QBSCHBroadcastservice after boot, or when the app's own "com.lantalor.app.start" action
 * arrives.
 */
public class Startapp extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("foregroundchecking","" + intent.getAction());

        // Both boot actions are accepted, so the service also starts before the first unlock on
        // direct-boot devices.
        if ("android.intent.action.BOOT_COMPLETED".equalsIgnoreCase(intent.getAction()) || "android.intent.action.LOCKED_BOOT_COMPLETED".equalsIgnoreCase(intent.getAction())) {

            // Credential-encrypted preferences open only after the first unlock; the BOOT_COMPLETED
            // that follows it stores the delta then.
            if (!intent.getAction().equalsIgnoreCase("com.lantalor.app.start") && !"android.intent.action.LOCKED_BOOT_COMPLETED".equalsIgnoreCase(intent.getAction())) {
                //store the delta between current time in milliseconds and time since reboot in milliseconds
                long deltaTimeBetweenCurrentTimeAndTimeSinceReboot = System.currentTimeMillis() - SystemClock.elapsedRealtime();

                SharedPreferences chkpref = context.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
                chkpref.edit().putLong("deltaTimeBeetweenCurrentTimeAndTimeSinceReboot", deltaTimeBetweenCurrentTimeAndTimeSinceReboot).apply();
            }
            // A receiver runs in the background, so from API 26 a foreground start is required.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, QBSCHBroadcastservice.class));
            }else {
                context.startService(new Intent(context, QBSCHBroadcastservice.class));
            }
        } else {
            if(intent.getAction().equalsIgnoreCase("com.lantalor.app.start")) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, QBSCHBroadcastservice.class));
                }else {
                    context.startService(new Intent(context, QBSCHBroadcastservice.class));
                }
            }
        }
    }
}
