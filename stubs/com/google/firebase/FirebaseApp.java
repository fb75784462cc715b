// Stand-in for the Firebase SDK (not served). One FirebaseApp per running Application: the SDK sets
// itself up at process start, so here the current Application stands in for that. The other Firebase
// stand-ins keep their state (documents, files, defaults, user) per FirebaseApp.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp app;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        return forContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static FirebaseApp getInstance() {
        return forContext(ActivityThread.currentApplication());
    }

    private static synchronized FirebaseApp forContext(Context context) {
        if (app == null || (context != null && app.context != context)) {
            app = new FirebaseApp(context);
        }
        return app;
    }

    public Context getApplicationContext() {
        return context;
    }
}
