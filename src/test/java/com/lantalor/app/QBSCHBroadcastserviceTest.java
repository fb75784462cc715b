/*
 * Shared fixtures and Robolectric tests for the background monitors QBSCHBroadcastservice,
 * QBBroadcastService and SCHBroadcastservice, and for the screens they start. The static helpers
 * (app, prefs, idle, install, liveBreak, rows, lastStarted, press) are also imported by
 * MainActivityTest. They write the same SQLite tables the app uses through DbHandlerActivity and
 * read rows back as "|"-joined strings. Service tests stop the service's own executor loop,
 * mainscheduler, and call checkbreak directly, so each tick runs on the test thread with fixed
 * timing. Results are read from local tables, preferences, notifications, Firestore documents
 * through ChallengeTest.docs, and the "time_info" broadcasts collected by timeInfo(). Boot,
 * unlock, package-removal and restart-alarm receivers are exercised by sending the matching
 * broadcasts.
 */
package com.lantalor.app;

import static com.lantalor.app.challenge.ChallengeTest.doc;
import static com.lantalor.app.challenge.ChallengeTest.docs;
import static com.lantalor.app.challenge.ChallengeTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lantalor.app.chat.ChatRoomRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** The break monitor: the service's tick, blocking, giving up with the PIN, the end of a break, keeping alive, receivers. */
@RunWith(RobolectricTestRunner.class)
public class QBSCHBroadcastserviceTest {

    /**
     * Robolectric gives each test a fresh application, with its own data folder, database and
     * preferences.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The preferences file that the code under test reads and writes, opened in private mode.
     */
    static SharedPreferences prefs() {
        return app().getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
    }

    /**
     * One second of main-looper time delivers pending local broadcasts, posted callbacks and
     * inline AsyncTask results.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * FileProvider keeps the roots it resolved, and SnackbarManager the snackbar it shows, in static fields that
     * outlive a Robolectric test (each test has its own data folder and screens), so a test that shares a
     * screenshot or waits for a snackbar forgets what the tests before it left there.
     */
    public static void forgetLibraryState() {
        try {
            // sCache maps authorities to path roots that were resolved against an earlier test's
            // folders. Clearing it makes FileProvider resolve them again.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
            java.lang.reflect.Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            // Nulling the singleton makes the next snackbar create a fresh manager, instead of
            // queueing behind a snackbar from a finished test.
            snackbars.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If either field disappears from the library, the test fails loudly rather than
            // running with stale state.
            throw new AssertionError(e);
        }
    }

    static void install(String pkg, String label) {
        // Registers the package with a fixed label, so label lookups such as the one in liveBreak
        // return "Alpha" and similar names.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        // A solid colour icon, so icon lookups return a real drawable for the break's icon rows.
        shadowOf(app().getPackageManager()).setApplicationIcon(pkg, new android.graphics.drawable.ColorDrawable(0xff3366cc));
    }

    /** Today's usage stats say the app was in use during the last minute. */
    static void usedLastMinute(String pkg) {
        // The daily usage record spans from 60 s ago to 1 s ago and was last used 1 s ago.
        long now = System.currentTimeMillis();
        shadowOf(app().getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 60000).setLastTimeStamp(now - 1000).setLastTimeUsed(now - 1000).build());
    }

    static String minute(int add) {
        // Current time moved by add minutes and formatted to the minute. minute(-2) means two
        // minutes ago, and the seconds are dropped.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, add);
        // The English locale keeps the digits ASCII, matching the stored date strings the app
        // compares.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(c.getTime());
    }

    /** A 1 h 30 m Live quick break on these apps ending in minutesLeft, stored as QuickbreakActivity.setupbreakandshow stores it. */
    static void liveBreak(String coins, int minutesLeft, String... pkgs) {
        // Each helper opens its own DbHandlerActivity and closes the database when done, so the
        // app code always sees committed rows.
        SQLiteDatabase db = new DbHandlerActivity(app(), null, null, 6).getWritableDatabase();
        for (String pkg : pkgs) {
            ContentValues values = new ContentValues();
            // The app name is read back from the installed package. install() must run first, or
            // the package info is null and this throws.
            values.put("appname", app().getPackageManager().getApplicationLabel(shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo).toString());
            values.put("packagename", pkg);
            // 5,400,000 ms = 90 minutes, matching the "1:30" slot.
            values.put("btimeinmiliseconds", 5400000);
            values.put("breaktimeslot", "1:30");
            values.put("coins", coins);
            values.put("status", "Live");
            // The start is minutesLeft − 90, so 90 means the break starts now and −1 means it
            // started 91 minutes ago and ended a minute ago.
            values.put("recdate", minute(minutesLeft - 90));
            values.put("bexpdate", minute(minutesLeft));
            db.insert("quickbreakmaster", null, values);
            // The same row goes into both tables, giving one row per app in each. The tests later
            // expect the profile rows to be reset to "Start".
            db.insert("quickbreakprofilemaster", null, values);
        }
        db.close();
    }

    static List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        DbHandlerActivity handler = new DbHandlerActivity(app(), null, null, 6);
        try (SQLiteDatabase db = handler.getReadableDatabase(); Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // String.valueOf turns a null column into "null". Further columns are appended
                // after '|', so a row reads like "a|b|c".
                StringBuilder row = new StringBuilder(String.valueOf(c.getString(0)));
                // try-with-resources closes both cursor and database, even when the query fails.
                for (int i = 1; i < c.getColumnCount(); i++) row.append('|').append(c.getString(i));
                out.add(row.toString());
            }
        }
        return out;
    }

    static Notification notification(int id) {
        // Returns null when no notification with that id is posted.
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id);
    }

    static String text(Notification n) {
        CharSequence big = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
        // Shows title|big text, falling back to the plain text when no big-text style was set.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + (big != null ? big : n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The last activity the app started, the others drained. */
    static Intent lastStarted() {
        Intent last = null;
        // getNextStartedActivity pops the queue. Looping until null keeps the last intent and
        // leaves the queue empty for the next check.
        for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) last = i;
        return last;
    }

    static List<Intent> timeInfo() {
        List<Intent> received = new ArrayList<>();
        // This receiver stays registered for the rest of the test, so the returned list keeps
        // growing as ticks arrive. Callers read its last element.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("time_info"));
        return received;
    }

    /** Ends the service's own 2 s loop (waiting for a tick under way) and runs one tick on this thread, so the result is deterministic. */
    static void tick(QBSCHBroadcastservice service) throws InterruptedException {
        // Shutting the loop down first keeps a scheduled tick from racing the manual one.
        stop(service.mainscheduler);
        service.checkbreak();
        // Lets the broadcasts and notifications from that tick be delivered.
        idle();
    }

    static void stop(ExecutorService loop) throws InterruptedException {
        // shutdown lets a running tick finish but starts no further scheduled runs. The assertion
        // fails if the tick does not finish within 20 s.
        loop.shutdown();
        assertTrue(loop.awaitTermination(20, TimeUnit.SECONDS));
    }

    static void press(android.app.Activity activity, String digits) {
        for (char d : digits.toCharArray()) {
            // Keypad buttons are found by the resource name t9_key_<digit>. An unknown name gives
            // id 0, findViewById returns null, and the click throws.
            activity.findViewById(activity.getResources().getIdentifier("t9_key_" + d, "id", activity.getPackageName())).performClick();
        }
        idle();
    }

    @Before
    public void setUp() {
        // Unlike MainActivityTest, this setUp neither clears library state nor grants usage
        // access. Tests that need usage access grant it themselves.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        prefs().edit().putString("androidid", "dev1").putString("myname", "Asha").putString("strsymbol", "$").commit();
    }

    @Test
    public void liveBreakIsShownEveryTickAndItsAppInFrontIsBlocked() throws Exception {
        liveBreak("$ 5.00", 90, "com.example.alpha");
        ShadowUsageStatsManager usage = shadowOf(app().getSystemService(UsageStatsManager.class));
        // Alpha came to the front a second ago, so it is the app in front for this tick.
        usage.addEvent("com.example.alpha", System.currentTimeMillis() - 1000, UsageEvents.Event.ACTIVITY_RESUMED);
        List<Intent> ticks = timeInfo();

        ServiceController<QBSCHBroadcastservice> controller = Robolectric.buildService(QBSCHBroadcastservice.class).create();
        QBSCHBroadcastservice service = controller.get();
        // On create the service goes to the foreground with notification 201 on channel
        // iFmchannel01.
        assertEquals(201, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("iFmchannel01", shadowOf(service).getLastForegroundNotification().getChannelId());
        controller.startCommand(0, 1);
        ExecutorService first = service.mainscheduler;
        // A second start (StartchallengeActivity starts it each time) replaces the loop: one loop per service.
        controller.startCommand(0, 2);
        // The first loop is shut down by the second start. stop() then waits for a tick it may
        // still be running.
        assertTrue(first.isShutdown());
        stop(first);
        tick(service);

        Intent last = ticks.get(ticks.size() - 1);
        String left = last.getStringExtra("VALUE");
        // bexpdate loses the seconds of minute(90), so between 89 and 90 minutes remain, which the
        // text shows as 30 m or 29 m.
        assertTrue(left, left.equals("1 h, 30 m left") || left.equals("1 h, 29 m left"));
        long millis = last.getLongExtra("timervaluesinmiliseconds", 0);
        // The same span in milliseconds must lie above 88 minutes and at most 90 minutes.
        assertTrue(String.valueOf(millis), millis > 88 * 60000 && millis <= 90 * 60000);
        assertEquals(left, prefs().getString("qbtimeleft", ""));
        assertEquals("Live break, stake: $ 5.00|Quick break is live\nApps: Alpha\n" + left, text(notification(201)));

        Intent block = lastStarted();
        assertEquals(AskpinforbreakActivity.class.getName(), block.getComponent().getClassName());
        assertEquals("com.example.alpha", block.getStringExtra("strpackagename"));
        assertEquals("$ 5.00", block.getStringExtra("strcredits"));
        // The app count travels as a string extra, "1" here.
        assertEquals("1", block.getStringExtra("strbappcount"));
        AskpinforbreakActivity screen = Robolectric.buildActivity(AskpinforbreakActivity.class, block).setup().get();
        assertEquals("Alpha is on a break", ((TextView) screen.findViewById(R.id.blockedappview)).getText().toString());

        // Another app in front: nothing is blocked.
        usage.addEvent("com.example.beta", System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);
        service.checkbreak();
        // The earlier block was drained by lastStarted, so null shows that this tick started
        // nothing.
        assertNull(lastStarted());
    }

    @Test
    public void appLongInFrontIsBlockedWhateverEventCameLast() {
        liveBreak("$ 5.00", 90, "com.example.alpha");
        ShadowUsageStatsManager usage = shadowOf(app().getSystemService(UsageStatsManager.class));
        // Opened three minutes ago and still in front; the phone was turned since.
        usage.addEvent("com.example.alpha", System.currentTimeMillis() - 180000, UsageEvents.Event.ACTIVITY_RESUMED);
        usage.addEvent("android", System.currentTimeMillis() - 1000, UsageEvents.Event.CONFIGURATION_CHANGE);
        Robolectric.buildService(QBSCHBroadcastservice.class).create().get().checkbreak();
        assertEquals("com.example.alpha", lastStarted().getStringExtra("strpackagename"));
    }

    @Test
    public void rightPinFailsTheBreakWrongPinIsClearedBackGoesHome() {
        prefs().edit().putString("uselectedpin", "1234").putString("challengename", "Bronze")
                .putString("Lastbroughtpackagevalue", "$ 5.00").commit();
        liveBreak("$ 5.00", 60, "com.example.alpha", "com.example.beta");
        // A refund row that the PIN failure later marks as "fail".
        new DbHandlerActivity(app(), null, null, 6).insertrefuncdmaster(0, "Usingwallet", "UsingWallet", "");
        doc("challenge", "c1", "deviceid", "dev1", "challengename", "Bronze", "cstatus", "live");
        // The failed count starts at 3, so after the failure it must read 4.
        doc("challengecountmaster", "bronze", "type", "bronze", "failed", 3L, "success", 0L);
        String[] witness = new String[1];
        // The witness document is created through the repository. Its id is captured in the
        // success callback, and idle() runs that callback before the id is saved.
        new ChatRoomRepository(FirebaseFirestore.getInstance()).insertwitnessmaster("dev1", "Bronze", "Asha", "1:30", minute(60), r -> witness[0] = r.getId(), e -> { });
        idle();
        prefs().edit().putString("witnessid", witness[0]).commit();
        // The same extras the service puts on its block intent. strbappcount "2" covers both apps
        // of the break.
        Intent block = new Intent(app(), AskpinforbreakActivity.class).putExtra("strappname", "Alpha")
                .putExtra("strpackagename", "com.example.alpha").putExtra("strcredits", "$ 5.00").putExtra("strbappcount", "2");

        AskpinforbreakActivity screen = Robolectric.buildActivity(AskpinforbreakActivity.class, block).setup().get();
        press(screen, "1111");
        // A wrong PIN clears the field and shows a toast, while both rows stay Live.
        assertEquals("", ((TextView) screen.findViewById(R.id.password_field)).getText().toString());
        assertEquals("PIN doesn't matched, please try again!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows("select id from quickbreakmaster where status='Live'").size());

        press(screen, "1234");
        assertTrue(screen.isFinishing());
        // The right PIN fails the break: the opened app is marked "fail" and the other app
        // "failbyus", both with zero refund.
        assertEquals("[com.example.alpha|fail|$ 0.00, com.example.beta|failbyus|$ 0.00]",
                rows("select packagename, status, refundvalue from quickbreakmaster order by id").toString());
        assertEquals("[fail]", rows("select status from refundmaster").toString());
        assertEquals("[Start, Start]", rows("select status from quickbreakprofilemaster").toString());
        assertTrue(rows("select * from walletlogmaster").toString().contains("$ 5.00|debit|Break failed"));
        assertTrue(rows("select profilename from activitylogmaster").contains("Quick Break fail for Alpha app."));
        // Both the stake and the challenge name are cleared, so the concatenation is empty.
        assertEquals("", prefs().getString("Lastbroughtpackagevalue", "x") + prefs().getString("challengename", "x"));
        assertEquals("Lantalor|Your break failed.", text(notification(1)));
        assertEquals("Quick Break fail for Alpha app.", docs("activitylogmaster").get(0).getString("profilename"));
        assertEquals("debit", docs("walletlogmaster").get(0).getString("transtype"));
        assertEquals("failed", docs("challenge").get(0).getString("cstatus"));
        assertEquals(Long.valueOf(4), docs("challengecountmaster").get(0).getLong("failed"));
        assertEquals("Expired", docs("witnessmaster").get(0).getString("status"));
        boolean posted = false;
        for (DocumentSnapshot d : docs("chats")) posted |= "I opened Alpha during my challenge, so it failed.".equals(d.getString("message"));
        assertTrue(posted);

        // Back from a fresh block screen sends the user to the launcher (home category) rather
        // than back into the blocked app.
        AskpinforbreakActivity again = Robolectric.buildActivity(AskpinforbreakActivity.class, block).setup().get();
        again.onBackPressed();
        assertTrue(lastStarted().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void breakRunsOutAndItsStakeIsPaidBack() {
        prefs().edit().putString("challengename", "Bronze").putString("Lastbroughtpackagevalue", "$ 5.00").commit();
        // −1 minutes left means the break ran out a minute ago, so one tick must complete it.
        liveBreak("$ 5.00", -1, "com.example.alpha", "com.example.beta");
        new DbHandlerActivity(app(), null, null, 6).insertrefuncdmaster(0, "Usingwallet", "UsingWallet", "");
        doc("profile", "p1", "deviceid", "dev1", "walletamount", "$ 0.00");
        doc("challenge", "c1", "deviceid", "dev1", "challengename", "Bronze", "cstatus", "live");
        doc("challengecountmaster", "bronze", "type", "bronze", "failed", 0L, "success", 2L);
        // A witness accepted by another device, which must be marked "success".
        doc("witnessmaster", "w1", "accepted", "dev2", "status", "accepted");
        prefs().edit().putString("witnessid", "w1").commit();
        // Baseline count, so the test checks that exactly one achievement was added.
        int achievements = new DbHandlerActivity(app(), null, null, 6).achievementcount();
        List<Intent> ticks = timeInfo();

        QBSCHBroadcastservice service = Robolectric.buildService(QBSCHBroadcastservice.class).create().get();
        service.checkbreak();
        idle();

        assertEquals("Completed", ticks.get(ticks.size() - 1).getStringExtra("VALUE"));
        // Each app's row becomes "success" with the full stake as its refund.
        assertEquals("[success|$ 5.00, success|$ 5.00]", rows("select status, refundvalue from quickbreakmaster").toString());
        DbHandlerActivity db = new DbHandlerActivity(app(), null, null, 6);
        assertEquals("1:30", db.getsuccesstime());
        assertEquals(achievements + 1, (int) db.achievementcount());
        // The refunded stake is credited to the wallet. The test expects the balance string "$ 5",
        // without decimals, locally and in the profile document.
        assertEquals("$ 5", db.wallet_balance());
        assertEquals("[Start, Start]", rows("select status from quickbreakprofilemaster").toString());
        assertEquals("[success]", rows("select status from refundmaster").toString());
        assertTrue(rows("select * from walletlogmaster").toString().contains("$ 5.00|credit|Break completed|$ 5"));
        assertEquals("Quick break|Well done! Your break is complete.", text(notification(1)));
        // The success screen is flagged to show, the challenge name moves to its own key, and
        // challengename is cleared.
        assertEquals("yes|Bronze|", prefs().getString("showsuccessscr", "") + "|" + prefs().getString("showsuccessscrforchallenge", "")
                + "|" + prefs().getString("challengename", "x"));
        assertEquals("$ 5", docs("profile").get(0).getString("walletamount"));
        assertEquals("credit", docs("walletlogmaster").get(0).getString("transtype"));
        assertEquals("Quick Break sucessfully completed with $ 5.00", docs("activitylogmaster").get(0).getString("profilename"));
        assertEquals("success", docs("challenge").get(0).getString("cstatus"));
        assertEquals(Long.valueOf(1), docs("successcountmaster").get(0).getLong("bronzesuccesscount"));
        // The success count was 2 before this tick.
        assertEquals(Long.valueOf(3), docs("challengecountmaster").get(0).getLong("success"));
        assertEquals("success", docs("witnessmaster").get(0).getString("status"));
        assertEquals("I completed my challenge!", docs("chats").get(0).getString("message"));
    }

    @Test
    public void freeBreakRunsOutOnceWithoutTouchingTheWallet() {
        liveBreak("$ 0.00", -1, "com.example.alpha");
        doc("profile", "p1", "deviceid", "dev1", "walletamount", "$ 3.00");
        int achievements = new DbHandlerActivity(app(), null, null, 6).achievementcount();
        QBSCHBroadcastservice service = Robolectric.buildService(QBSCHBroadcastservice.class).create().get();
        service.checkbreak();
        // The second tick finds no Live break, so the achievement count rises only once.
        service.checkbreak();
        idle();
        assertEquals(achievements + 1, (int) new DbHandlerActivity(app(), null, null, 6).achievementcount());
        assertEquals("$ 3.00", docs("profile").get(0).getString("walletamount"));
        assertTrue(docs("walletlogmaster").isEmpty());
        assertEquals(Long.valueOf(1), docs("successcountmaster").get(0).getLong("globalsuccesscount"));
        // With nothing live, notification 201 falls back to its idle text.
        assertEquals("No break is running.|Start a quick break to keep your apps closed.", text(notification(201)));
    }

    @Test
    public void successScreenShowsTheBreakFromTheRouterOrTheNotification() {
        liveBreak("$ 5.00", -1, "com.example.alpha");
        // Completes the break, which flags the success screen and posts notification 1.
        Robolectric.buildService(QBSCHBroadcastservice.class).create().get().checkbreak();
        idle();
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);

        Robolectric.buildActivity(WelcomesinglepageActivity.class).setup();
        // Six seconds of looper time lets the router run anything it posts with a delay before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent routed = lastStarted();
        assertEquals(BreaksuccessscreenActivity.class.getName(), routed.getComponent().getClassName());
        BreaksuccessscreenActivity screen = Robolectric.buildActivity(BreaksuccessscreenActivity.class, routed).setup().get();
        assertEquals("Coins earned: $ 5.00|Apps: Alpha|Break time: 1 h 30 m", shown(screen));
        // Showing the screen resets the flag, so a later launch does not show it again.
        assertEquals("no", prefs().getString("showsuccessscr", ""));
        withText(screen.getWindow().getDecorView(), "Continue").performClick();
        assertEquals(QuickbreakwithmenuActivity.class.getName(), lastStarted().getComponent().getClassName());

        // The notification's content intent starts a stack of activities, and its last intent is
        // the success screen.
        Intent[] stack = shadowOf(notification(1).contentIntent).getSavedIntents();
        Intent opened = stack[stack.length - 1];
        // Clearing these two preferences before the second check shows that the screen's values do
        // not come from them.
        prefs().edit().putString("coinsearned", "").putString("appnames", "").commit();
        assertEquals(BreaksuccessscreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Coins earned: $ 5.00|Apps: Alpha|Break time: 1 h 30 m",
                shown(Robolectric.buildActivity(BreaksuccessscreenActivity.class, opened).setup().get()));
    }

    static String shown(BreaksuccessscreenActivity screen) {
        return ((TextView) screen.findViewById(R.id.successcoinsview)).getText() + "|" + ((TextView) screen.findViewById(R.id.successappsview)).getText()
                + "|" + ((TextView) screen.findViewById(R.id.successtimeview)).getText();
    }

    @Test
    public void bootAndTheRestartAlarmKeepTheServiceRunning() throws Exception {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(QBSCHBroadcastservice.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // A custom action whose receiver also starts the monitor.
        app().sendBroadcast(new Intent("com.lantalor.app.start"));
        idle();
        assertEquals(QBSCHBroadcastservice.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        ServiceController<QBSCHBroadcastservice> controller = Robolectric.buildService(QBSCHBroadcastservice.class).create().startCommand(0, 1);
        stop(controller.get().mainscheduler);
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        // Removing the task schedules an alarm whose pending intent targets Sforegroundservice.
        controller.get().onTaskRemoved(null);
        assertEquals(Sforegroundservice.class.getName(), shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        controller.destroy();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Destroying the service schedules another alarm. Firing it starts Sforegroundservice with
        // a marker extra, and that service starts the monitor again.
        alarm.operation.send();
        Intent restart = shadowOf(app()).getNextStartedService();
        assertEquals("runningservice", restart.getStringExtra("camefromqbservice"));
        Robolectric.buildService(Sforegroundservice.class, restart).create().startCommand(0, 1);
        Intent monitor = shadowOf(app()).getNextStartedService();
        assertEquals(QBSCHBroadcastservice.class.getName(), monitor.getComponent().getClassName());
        // Restarted, the monitor alone counts each unlock.
        stop(Robolectric.buildService(QBSCHBroadcastservice.class, monitor).create().startCommand(0, 1).get().mainscheduler);
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        // Two unlocks count as exactly two, so the restarted chain registers only one counting
        // receiver.
        assertEquals(2, prefs().getInt("todaysuncount", 0));
    }

    @Test
    public void unlockIsCountedPerDayAndStartsTheService() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // A stored date of yesterday with a count of 7, so the first unlock today must reset the
        // count.
        prefs().edit().putString("strtodaysdate", new SimpleDateFormat("dd/MM/yyyy").format(yesterday.getTime())).putInt("todaysuncount", 7).commit();
        ServiceController<QBSCHBroadcastservice> controller = Robolectric.buildService(QBSCHBroadcastservice.class).create().startCommand(0, 1);
        stop(controller.get().mainscheduler);
        // Clears starts made by the service itself, so the next started service is the one the
        // unlock causes.
        shadowOf(app()).clearStartedServices();

        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        // The first unlock of a new day restarts the count at 1 and stores today's date in
        // dd/MM/yyyy.
        assertEquals(1, prefs().getInt("todaysuncount", 0));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()), prefs().getString("strtodaysdate", ""));
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertEquals(2, prefs().getInt("todaysuncount", 0));
        assertEquals(QBSCHBroadcastservice.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void uninstallingAnAppOnBreakFailsTheBreak() throws Exception {
        String gold = app().getString(R.string.strgoldchallenge);
        prefs().edit().putString("Lastbroughtpackagevalue", "$ 5.00").putString("androidid", "dev1").putString("challengename", gold).commit();
        doc("challenge", "c1", "deviceid", "dev1", "challengename", gold, "cstatus", "live");
        liveBreak("$ 5.00", 60, "com.example.alpha", "com.example.beta");
        // From Android O the service registers the package receiver; the manifest one gets no implicit broadcasts.
        stop(Robolectric.buildService(QBSCHBroadcastservice.class).create().startCommand(0, 1).get().mainscheduler);
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.alpha"));
        // EXTRA_REPLACING marks an update, not an uninstall, so the break stays Live for both
        // apps.
        app().sendBroadcast(new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
        idle();
        assertEquals(2, rows("select id from quickbreakmaster where status='Live'").size());

        // A real removal fails the whole break: the removed app gets "fail" and the others
        // "failbyus".
        app().sendBroadcast(removed);
        idle();
        assertEquals("[com.example.alpha|fail|$ 0.00, com.example.beta|failbyus|$ 0.00]",
                rows("select packagename, status, refundvalue from quickbreakmaster order by id").toString());
        // The removed app's profile row is deleted, and the other app's row is reset to Start.
        assertEquals("[com.example.beta|Start]", rows("select packagename, status from quickbreakprofilemaster").toString());
        assertTrue(rows("select profilename from activitylogmaster").contains("com.example.alpha Uninstalled App Quick Break"));
        assertTrue(rows("select * from walletlogmaster").toString().contains("$ 5.00|debit|Break failed"));
        assertEquals("Lantalor|Your break failed.", text(notification(1)));
        // The challenge fails with its break, so the next launch does not start it again.
        assertEquals("failed|", docs("challenge").get(0).getString("cstatus") + "|" + prefs().getString("challengename", ""));
    }

    @Test
    public void olderServicesBlockAndEndBreaksOnTheirOwnTables() throws Exception {
        usedLastMinute("com.example.alpha");
        // Baseline coin balance. The test expects coinsmaster to hold one row, and later checks
        // count from it.
        int coins = Integer.parseInt(rows("select balance from coinsmaster").get(0));

        // QBBroadcastService: its first tick hands a live break over to a countdown that blocks the app in front.
        liveBreak("50", 2, "com.example.alpha");
        liveBreak("20", 2, "com.example.beta");
        List<Intent> ticks = timeInfo();
        QBBroadcastService qb = Robolectric.buildService(QBBroadcastService.class).create().startCommand(0, 1).get();
        assertEquals("iFmchannel01", shadowOf(qb).getLastForegroundNotification().getChannelId());
        // The first tick hands the break to a countdown and ends the executor by itself, so
        // awaiting termination suffices here.
        assertTrue(qb.mainscheduler.awaitTermination(20, TimeUnit.SECONDS));
        idle();
        assertEquals("Alpha", lastStarted().getStringExtra("strappname"));
        // Three minutes of looper time runs the two-minute countdown to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        stop(qb.mainscheduler);
        assertEquals("[success, success]", rows("select status from quickbreakmaster").toString());
        assertEquals("[Start, Start]", rows("select status from quickbreakprofilemaster").toString());
        // Each app of the break earns its own coins.
        assertEquals(String.valueOf(coins + 70), rows("select balance from coinsmaster").get(0));
        assertEquals("Completed", ticks.get(ticks.size() - 1).getStringExtra("VALUE"));
        assertEquals("iFmchannel01", notification(1).getChannelId());

        // SCHBroadcastservice: a running scheduler profile blocks its app; an ended one is credited 10 coins an app.
        SQLiteDatabase db = new DbHandlerActivity(app(), null, null, 6).getWritableDatabase();
        String insert = "insert into schedulerdetailsmaster (profilename, appname, packagename, startdate, expdate, status) values (?,?,?,?,?,'Live')";
        // Profile Work runs from ten minutes ago to thirty minutes ahead, so its app is blocked.
        db.execSQL(insert, new Object[]{"Work", "Alpha", "com.example.alpha", minute(-10), minute(30)});
        // Profile Night ended two minutes ago, so this tick completes it.
        db.execSQL(insert, new Object[]{"Night", "Beta", "com.example.beta", minute(-60), minute(-2)});
        db.execSQL("insert into schprofilemaster (profilename, appname, packagename, status, startdate, expdate) values ('Night','Beta','com.example.beta','Live',?,?)",
                new Object[]{minute(-60), minute(-2)});
        db.close();
        ServiceController<SCHBroadcastservice> sch = Robolectric.buildService(SCHBroadcastservice.class).create().startCommand(0, 1);
        stop(sch.get().mainscheduler);
        sch.get().checkbreak();
        idle();
        assertEquals("Lantalor|Profile Work is running\nApps:Alpha", text(shadowOf(sch.get()).getLastForegroundNotification()));
        assertEquals("iFmchannel01", shadowOf(sch.get()).getLastForegroundNotification().getChannelId());
        assertEquals("Work", prefs().getString("RunningPname", ""));
        Intent block = lastStarted();
        assertEquals(AskpinforbreakActivity.class.getName(), block.getComponent().getClassName());
        assertEquals("Alpha", block.getStringExtra("strappname"));
        assertEquals("[Night|Success, Work|Live]", rows("select profilename, status from schedulerdetailsmaster order by profilename").toString());
        assertEquals("[Success]", rows("select status from schprofilemaster").toString());
        // The earlier 70 plus 10 for the one app of Night gives 80.
        assertEquals(String.valueOf(coins + 80), rows("select balance from coinsmaster").get(0));
        assertEquals("Lantalor|Well done! You completed the Night scheduler profiles", text(notification(1)));
        assertEquals("iFmchannel01", notification(1).getChannelId());
        // Started again and then stopped, the service leaves no loop behind.
        sch.startCommand(0, 2).destroy();
        // destroy shuts down the loop made by the second start. stop() then waits for any tick in
        // flight.
        assertTrue(sch.get().mainscheduler.isShutdown());
        stop(sch.get().mainscheduler);
    }

    @Test
    public void olderBreakServiceStopsOnRequestAndWithTheService() throws Exception {
        // Only Beta, which is not on this break, was in use.
        usedLastMinute("com.example.beta");
        liveBreak("50", 2, "com.example.alpha");
        List<Intent> ticks = timeInfo();
        ServiceController<QBBroadcastService> stopped = Robolectric.buildService(QBBroadcastService.class).create().startCommand(0, 1);
        // As above, the first tick hands the break over and ends the executor.
        assertTrue(stopped.get().mainscheduler.awaitTermination(20, TimeUnit.SECONDS));
        idle();
        // The PIN screen has failed the break and asks the countdown to stop; the loop then watches again until the service stops.
        new DbHandlerActivity(app(), null, null, 6).getWritableDatabase().execSQL("update quickbreakmaster set status='fail'");
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(QBBroadcastService.Break_INFO).putExtra("VALUE", "breakstop"));
        idle();
        // The foreground notification then reports that no break is running.
        assertEquals("Quick break|No break", text(shadowOf(stopped.get()).getLastForegroundNotification()));
        stopped.destroy();
        assertTrue(stopped.get().mainscheduler.isShutdown());
        stop(stopped.get().mainscheduler);

        // A service destroyed while counting down does not complete the break afterwards.
        liveBreak("50", 2, "com.example.alpha");
        ServiceController<QBBroadcastService> destroyed = Robolectric.buildService(QBBroadcastService.class).create().startCommand(0, 1);
        assertTrue(destroyed.get().mainscheduler.awaitTermination(20, TimeUnit.SECONDS));
        idle();
        destroyed.destroy();
        // Three minutes pass after destroy, yet the new row stays Live.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals("[fail, Live]", rows("select status from quickbreakmaster order by id").toString());
        // Neither run broadcast "Completed".
        assertTrue(ticks.stream().noneMatch(i -> "Completed".equals(i.getStringExtra("VALUE"))));
    }
}
