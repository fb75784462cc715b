package com.lantalor.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application. Screens ask it for the one analytics tracker they share.
 */
public class MyApplication extends Application {
    private Tracker mTracker;

    /**
     * Made on first use, then the same tracker for every screen.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getString(R.string.start_trackingid));
        }
        return mTracker;
    }
}
