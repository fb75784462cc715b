// Stand-in for the Firebase SDK (not served): there is no crash-report server, so log lines are dropped.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    public static FirebaseCrashlytics getInstance() {
        return new FirebaseCrashlytics();
    }

    public void log(String message) {
    }
}
