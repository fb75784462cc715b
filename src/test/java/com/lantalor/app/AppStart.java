package com.lantalor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The app's start in its host here, Robolectric: starts the manifest's MAIN/LAUNCHER activity the way
 * the system does, runs the main looper, follows each activity that gets started, and for each screen
 * prints its class and visible texts and saves a PNG under target/start/. Not a test: no asserts.
 * -Dlaunches=N launches the app N times (later launches); -Dusageaccess=granted gives usage access,
 * as the user does in Settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As on a device, usage access stays at the system default until the user grants it.
        shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(),
                "granted".equals(System.getProperty("usageaccess")) ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
        int launches = Integer.getInteger("launches", 1);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, found.get(0).activityInfo.name);
        int shot = 0;
        for (int launch = 1; launch <= launches; launch++) {
            System.out.println("=== launch " + launch);
            Intent next = main;
            for (int step = 0; next != null && step < 8; step++) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // As the system does, a screen that finishes in onCreate is not started or shown.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).create();
                if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
                Activity activity = controller.get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
                print(activity, ++shot);
                next = shadowOf(app).getNextStartedActivity();
                while (next != null && next.getComponent() == null) {
                    System.out.println("  (outside the app: " + next + ")");
                    next = shadowOf(app).getNextStartedActivity();
                }
            }
        }
    }

    private static void print(Activity activity, int shot) throws Exception {
        System.out.println("--- " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        texts(root);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/start");
            dir.mkdirs();
            File png = new File(dir, shot + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("    [screen saved: " + png + "]");
        }
    }

    private static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("    " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i));
        }
    }
}
