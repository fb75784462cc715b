package com.lantalor.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks the user to rate the app. "Rate now" opens the app's store page, "Later" only closes the
 * dialog, "No thanks" records that the user does not want to be asked again. Both answers are kept
 * through the editor of the "apprater" preferences that the caller passes in.
 */
public class AppRater {

    public void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.monitor_ratetitle, context.getString(R.string.app_name)))
                .setMessage(R.string.monitor_ratemessage)
                .setPositiveButton(R.string.monitor_ratenow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean("dontshowagain", true).commit();
                        String packagename = context.getPackageName();
                        // The store app's page, or the web page where no store app is installed.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packagename)));
                        }
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.monitor_ratelater, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.monitor_ratenever, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean("dontshowagain", true).commit();
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
