/*
 * Drives the app's launch screens under Robolectric and checks where each launch ends up and what
 * first-run setup stores. Each test fakes device state first: the usage-access app-op, installed
 * packages, SIM country, connectivity and Firestore documents. It then launches the splash or the
 * router and reads the next started activity, the shared preferences and the SQLite tables. The
 * static helpers (usageAccess, install, texts, offline, launch) are also imported by other tests.
 * setUp leaves usage access denied, so a test that needs it must grant it before launching.
 */
package com.lantalor.app;

import static com.lantalor.app.QBSCHBroadcastserviceTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lantalor.app.challenge.RunningchallengeActivity;
import com.lantalor.app.challenge.StartchallengeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The start: first-run setup, seeding of the quick-break apps, routing and the usage-access screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // AsyncTask work runs inline on the calling thread, so any seeding done in a background
        // task has finished by the time the looper idles and the assertions read the database.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // The app's own preferences file; tests preset keys here before a launch and read back
        // what the screens wrote.
        prefs = app.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        // Without this line a grant made by an earlier test could carry over, since the app-op is
        // set on the shared application's AppOpsManager.
        usageAccess(false);
    }

    /**
     * Sets the usage-stats op for this process's uid and package: MODE_ALLOWED when granted,
     * otherwise MODE_DEFAULT, the state the op has before the user ever decides.
     */
    static void usageAccess(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
    }

    /** An app installed by the user; as on a device, its process is named after its package. */
    static void install(String pkg, String label) {
        install(pkg, label, 0);
    }

    /** An app with the given ApplicationInfo flags, such as FLAG_SYSTEM for one that came with the device. */
    static void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.processName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // Registering with the shadow package manager makes the package show up to the app's
        // installed-package lookups, labelled by nonLocalizedLabel.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Walks the tree depth-first and keeps child order, so a group holding TextView "a" and a
     * nested group holding "b" yields ["a", "b"]; a TextView that is not a group adds only its own
     * text.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static void offline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network is what the app's connectivity checks see when the device is
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Starts the screen as the system does, lets its splash run out and returns the screen it opens. */
    static Intent launch(Class<? extends Activity> screen) {
        // setup() takes the activity through create, start, postCreate, resume and visible in one
        // call.
        Robolectric.buildActivity(screen).setup();
        // Advances the paused main looper six seconds of fake time, running every message posted
        // with a delay up to then, so the splash's timed hand-off has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Pops the oldest recorded start intent; it is null when nothing was started, so callers
        // that call getComponent on it fail with a NullPointerException in that case.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstLaunchSetsUpTheDeviceAndSeedsTheAppsOfTheSimCountry() {
        // The profile document below carries this same id, which is how the app finds the wallet
        // amount that belongs to this device.
        String deviceid = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The SIM country decides which defaultapps document is used; here the "in" one, not the
        // "us" one.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("in");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> profile = new HashMap<>();
        profile.put("deviceid", deviceid);
        profile.put("walletamount", "12.50");
        db.collection("profile").add(profile);
        Map<String, Object> apps = new HashMap<>();
        apps.put("country", "us");
        apps.put("Packagename", new ArrayList<>(Arrays.asList("com.example.us")));
        db.collection("defaultapps").add(apps);
        apps.put("country", "in");
        // One listed package is never installed, so it must not be seeded.
        apps.put("Packagename", new ArrayList<>(Arrays.asList("com.example.a", "com.example.b", "com.example.us", "com.example.notinstalled")));
        db.collection("defaultapps").add(apps);
        install("com.example.a", "Alpha");
        install("com.example.b", "Beta");
        install("com.example.us", "Usapp");
        // This package is installed but appears only in the built-in fallback list; the later
        // assertion shows that list is unused when the server list is read.
        install("com.facebook.katana", "Facebook");

        // Usage access is still denied, so the first launch ends on the permission screen.
        assertEquals(UsagepermissionActivity.class.getName(), launch(FreshlaunchActivity.class).getComponent().getClassName());

        assertEquals("yes", prefs.getString("freshlaunchstatus", ""));
        assertEquals(deviceid, prefs.getString("androidid", null));
        // The wallet balance is copied from the profile document into the local database.
        assertEquals("12.50", new DbHandlerActivity(app, null, null, 6).wallet_balance());
        assertEquals("yes", FirebaseRemoteConfig.getInstance().getString("Mainscr_chatInad"));
        // Only the installed apps of the "in" document; not the built-in list's Facebook.
        assertEquals(Arrays.asList("com.example.a", "com.example.b", "com.example.us"),
                rows("select packagename from quickbreakprofilemaster order by packagename"));
        assertEquals(Arrays.asList("Start", "Start", "Start"), rows("select status from quickbreakprofilemaster"));
        // The six store packages are seeded into the local table on first launch.
        assertEquals(6, rows("select packagename from inapppackagemaster").size());
        assertEquals("$", prefs.getString("strsymbol", ""));
        // firstpkgval holds the price of the first package, appblock_1.
        assertEquals(rows("select price from inapppackagemaster where packagename='appblock_1'").get(0), prefs.getString("firstpkgval", ""));

        // Seeded once: a later launch that still waits for usage access adds no rows again.
        assertEquals(UsagepermissionActivity.class.getName() + " null", start());
        // Still three rows after the second launch, so seeding added no duplicates.
        assertEquals(3, rows("select packagename from quickbreakprofilemaster").size());
    }

    @Test
    public void offlineFirstLaunchSeedsTheFirstThreeInstalledAppsOfTheBuiltInList() {
        // Offline, so no Firestore list can be read and the built-in list is used instead.
        offline();
        install("com.whatsapp", "WhatsApp");
        install("com.google.android.gm", "Gmail");
        install("com.example.other", "Other");
        install("com.twitter.android", "Twitter");
        install("com.facebook.katana", "Facebook");
        usageAccess(true);

        assertEquals(QuickbreakwithmenuActivity.class.getName(), launch(FreshlaunchActivity.class).getComponent().getClassName());

        // Seeding follows the built-in list's order, not the order of the install calls above, and
        // stops after three.
        assertEquals(Arrays.asList("com.facebook.katana", "com.whatsapp", "com.twitter.android"),
                rows("select packagename from quickbreakprofilemaster order by id"));
        assertEquals(Arrays.asList("Facebook", "WhatsApp", "Twitter"), rows("select appname from quickbreakprofilemaster order by id"));
        // QBPStatus "yes" records that the quick-break apps have been seeded.
        assertEquals("yes", prefs.getString("QBPStatus", ""));
    }

    private String route() {
        // Keeps the every-fifth-launch detour out of these launches.
        prefs.edit().putInt("appopenedcount", 0).commit();
        // Launches the router directly, skipping the splash.
        return launch(WelcomesinglepageActivity.class).getComponent().getClassName();
    }

    @Test
    public void routerSeedsTheAppsOfTheServerListOnce() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("in");
        Map<String, Object> apps = new HashMap<>();
        apps.put("country", "in");
        apps.put("Packagename", new ArrayList<>(Arrays.asList("com.example.a")));
        FirebaseFirestore.getInstance().collection("defaultapps").add(apps);
        install("com.example.a", "Alpha");
        // Without usage access, each launch is a first launch again.
        assertEquals(UsagepermissionActivity.class.getName(), route());
        assertEquals(UsagepermissionActivity.class.getName(), route());
        // One row after two launches: a repeated first launch does not seed again.
        assertEquals(Arrays.asList("com.example.a"), rows("select packagename from quickbreakprofilemaster"));
    }

    /**
     * A quick-break row with status "Live"; the router treats its presence as a running break.
     */
    private static void liveBreak() {
        ContentValues values = new ContentValues();
        values.put("appname", "Alpha");
        values.put("packagename", "com.example.a");
        values.put("status", "Live");
        SQLiteDatabase db = new DbHandlerActivity(RuntimeEnvironment.getApplication(), null, null, 6).getWritableDatabase();
        db.insert("quickbreakprofilemaster", null, values);
        db.close();
    }

    @Test
    public void laterLaunchesRouteToTheScreenThatFitsTheState() {
        // With freshlaunchstatus already "yes", the splash skips first-run setup and hands off to
        // the router.
        prefs.edit().putString("freshlaunchstatus", "yes").commit();
        assertEquals(WelcomesinglepageActivity.class.getName(), launch(FreshlaunchActivity.class).getComponent().getClassName());
        assertEquals(UsagepermissionActivity.class.getName(), route());
        usageAccess(true);
        assertEquals(QuickbreakwithmenuActivity.class.getName(), route());
        liveBreak();
        // A Live row moves the route from the quick-break menu to MainActivity.
        assertEquals(MainActivity.class.getName(), route());
        prefs.edit().putString("challengename", app.getString(R.string.strbronzechallenge)).commit();
        // The Live row is still present, so a set challenge name takes precedence over it.
        assertEquals(RunningchallengeActivity.class.getName(), route());
        new DbHandlerActivity(app, null, null, 6).getWritableDatabase().execSQL("delete from quickbreakprofilemaster");
        // With the rows gone but the challenge name kept, the router picks the start-challenge
        // screen.
        assertEquals(StartchallengeActivity.class.getName(), route());
        prefs.edit().putString("showsuccessscr", "yes").commit();
        // The success-screen flag wins over the challenge state that is still set.
        assertEquals(BreaksuccessscreenActivity.class.getName(), route());
    }

    /** A launch from the launcher: the splash, and on later launches the router behind it. */
    private String start() {
        Intent next = launch(FreshlaunchActivity.class);
        // On later launches the splash opens the router, so the router is launched as well to see
        // the final screen.
        if (next.getComponent().getClassName().equals(WelcomesinglepageActivity.class.getName())) {
            next = launch(WelcomesinglepageActivity.class);
        }
        return next.getComponent().getClassName() + " " + next.getStringExtra("camefrom");
    }

    @Test
    public void everyFifthLaunchShowsTheScreenTimeFirst() {
        usageAccess(true);
        // start() never resets appopenedcount, unlike route(), so the launch counter keeps growing
        // across these calls.
        for (int i = 1; i <= 4; i++) {
            assertEquals(QuickbreakwithmenuActivity.class.getName() + " null", start());
        }
        // The fifth launch detours to the usage screen, marked with camefrom "mainbreak"; the
        // sixth launch goes back to the menu.
        assertEquals(AppusagewithtabActivity.class.getName() + " mainbreak", start());
        assertEquals(QuickbreakwithmenuActivity.class.getName() + " null", start());
    }

    @Test
    public void usageAccessScreenOpensSettingsAndGoesOnOnceAccessIsGiven() {
        ActivityController<UsagepermissionActivity> controller = Robolectric.buildActivity(UsagepermissionActivity.class).setup();
        UsagepermissionActivity screen = controller.get();
        assertTrue(texts(screen.getWindow().getDecorView()).contains(app.getString(R.string.start_usageexplain)));
        // The button opens the system's usage-access settings page.
        screen.findViewById(R.id.usagepermissionbtn).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        controller.pause().stop();
        // Returning from settings without access starts nothing and the screen stays open.
        controller.restart().start().resume();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        usageAccess(true);
        controller.pause().stop();
        controller.restart().start().resume();
        // Once access is granted, the next resume hands off to the router and finishes this
        // screen.
        assertEquals(WelcomesinglepageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The router then continues to the quick-break menu, since access is now allowed.
        assertEquals(QuickbreakwithmenuActivity.class.getName(), launch(WelcomesinglepageActivity.class).getComponent().getClassName());
    }
}
