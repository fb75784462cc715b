/*
 * Reacts to two broadcasts. On unlock (ACTION_USER_PRESENT) it keeps a per-day unlock count in
 * shared preferences, resetting the count to 1 when the calendar day changes. It then starts
 * QBSCHBroadcastservice if that service is not already running, as a foreground service on O and
 * later. On screen-off it stops the same service.
 */
package com.lantalor.app;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class ScreenUnlockBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG="SCREENTAG";
    /**
     * Set on each onReceive before isMyServiceRunning reads it.
     */
    Context scontext;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("foregroundchecking",""+intent.getAction());
        Calendar cal=Calendar.getInstance();
        // The format keeps only the day, so parsing the stored and current strings gives midnight
        // dates that compare by calendar day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        SharedPreferences sharedPref = context.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        String strtodaysdate=sharedPref.getString("strtodaysdate","");
        int todaysuncount=sharedPref.getInt("todaysuncount",0);
        int coinBalance=sharedPref.getInt("coinscountoffline",0);
        String currentDate=sdf.format(cal.getTime());
        Date todaydate = null;
        // On the very first receive the stored date is seeded with today, so that unlock counts as
        // the same day and the count goes from 0 to 1.
        if (strtodaysdate.equals("")) {
            editor.putString("strtodaysdate", sdf.format(cal.getTime()));
            strtodaysdate=sdf.format(cal.getTime());
            editor.commit();
        }
        Date storeddate = null;
        try {
            storeddate=sdf.parse(strtodaysdate);
            todaydate=sdf.parse(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        scontext=context;
        if (Objects.requireNonNull(intent.getAction()).equals(Intent.ACTION_USER_PRESENT)) {
            try {
                // after() means a strictly later day. If the clock moves back, the else branch
                // runs and counting continues.
                if (todaydate.after(storeddate))
                {
                    String strcurrentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime());
                    editor.putInt("todaysuncount", 1);
                    editor.putString("strtodaysdate",sdf.format(cal.getTime()));
                    editor.putInt("coinscountoffline", coinBalance);
                    editor.commit();
                }
                else
                {
                    editor.putInt("todaysuncount", (todaysuncount+1));
                    editor.commit();
                }
            }
            catch (Exception ex)
            {

            }
            Log.i("foregroundchecking",""+intent.getAction());
            // Prevents a second start request. From Android O, getRunningServices reports only
            // this app's own services, which is enough for this check.
            if (!isMyServiceRunning(QBSCHBroadcastservice.class)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, QBSCHBroadcastservice.class));
                }
                else
                    context.startService(new Intent(context, QBSCHBroadcastservice.class));
            }
        }
        else if (Objects.requireNonNull(intent.getAction()).equals(Intent.ACTION_SCREEN_OFF))
        {
            Log.i("foregroundchecking",""+intent.getAction());
            // The service runs only while the screen is on; the next unlock starts it again.
            context.stopService(new Intent(context, QBSCHBroadcastservice.class));
        }
    }
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) scontext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
