/*
 * Drives the screen-time activity under Robolectric with faked usage events, unlock broadcasts and
 * database rows, then checks the tab titles, the texts of the three pages and the rating button.
 * setUp makes AsyncTask work run inline and shifts the default time zone, and tearDown restores
 * the zone. The second test swaps the inline executor for a list so the reads can be held back
 * until the activity is gone. Pages are found through each fragment's "someInt" argument, and the
 * install and texts helpers come from the break-history test.
 */
package com.lantalor.app.history;

import static com.lantalor.app.challenge.ChallengeTest.idle;
import static com.lantalor.app.history.CompletionhistoryActivityTest.install;
import static com.lantalor.app.history.CompletionhistoryActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lantalor.app.AppusagewithtabActivity;
import com.lantalor.app.DbHandlerActivity;
import com.lantalor.app.R;
import com.lantalor.app.ScreenUnlockBroadcastReceiver;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Screen time: the three tabs, the summary and the per-app usage of today and of the last 7 days. */
@RunWith(RobolectricTestRunner.class)
public class AppusagewithtabActivityTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * Zone in force before setUp changed it; tearDown puts it back so later tests see the real
     * zone.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        // Each AsyncTask body runs at once on the calling thread, so the usage reads happen during
        // setup() instead of waiting on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        // A zone where it is now between 11:00 and 13:00, so "today" always began hours ago.
        zone = TimeZone.getDefault();
        // Whole hours between the current UTC time of day and noon, truncated toward zero: at
        // 05:30 UTC this gives 6, so local time is 11:30; at 18:30 UTC it gives -6, so local time
        // is 12:30.
        long hours = (12 * 3_600_000L - System.currentTimeMillis() % 86_400_000L) / 3_600_000L;
        // The offset stays within -12 to +12 hours and is passed as raw milliseconds, which keeps
        // local time within an hour of noon.
        TimeZone.setDefault(new SimpleTimeZone((int) (hours * 3_600_000L), "noon"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Returns the view of the fragment whose "someInt" argument equals n, or null when no such
     * fragment is attached.
     */
    private View page(AppusagewithtabActivity activity, int n) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("someInt") == n) return f.getView();
        }
        return null;
    }

    @Test
    public void tabsShowSummaryAndEachAppsUsageFromTheUsageEvents() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Local midnight in the shifted zone; every event time below is an offset from it.
        long midnight = c.getTimeInMillis();
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        install("com.example.gamma", "Gamma");
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Alpha was in front from 23:00 yesterday until 30 s after midnight; Beta for two hours three days
        // ago; Gamma today, but Gamma is in the ignore table.
        shadowOf(usm).addEvent("com.example.alpha", midnight - 3_600_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Only the 30 s after midnight count toward today, while the whole 1 h 30 s session shows
        // in the 7-day list as 1h 0m.
        shadowOf(usm).addEvent("com.example.alpha", midnight + 30_000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        shadowOf(usm).addEvent("com.example.beta", midnight - 3 * 86_400_000L, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Beta's two hours fall three days back, so they appear only in the 7-day list, giving a
        // total of 2h + 1h = 3h 0m.
        shadowOf(usm).addEvent("com.example.beta", midnight - 3 * 86_400_000L + 7_200_000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        shadowOf(usm).addEvent("com.example.gamma", midnight + 1_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usm).addEvent("com.example.gamma", midnight + 20_000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        // The ignore row keeps Gamma's 19 s out of both lists and out of both totals.
        new DbHandlerActivity(app, null, null, 6).getWritableDatabase()
                .execSQL("insert into ignore (package_name,created_time) values(?,?)", new Object[]{"com.example.gamma", midnight});
        // Two unlocks today, and a break of 1 h 30 m that succeeded.
        ScreenUnlockBroadcastReceiver receiver = new ScreenUnlockBroadcastReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        receiver.onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        // The "1:30" success time is read back on the summary as "1h 30m".
        new DbHandlerActivity(app, null, null, 6).updatesuccesstime("1:30", "2024-01-01 10:00");
        // An open count of 10 makes the pager start on the today tab, while the last test shows
        // that 7 starts it on the summary.
        prefs.edit().putInt("appopenedcount", 10).commit();

        AppusagewithtabActivity activity = Robolectric.buildActivity(AppusagewithtabActivity.class).setup().get();
        // Delivers the results of the reads that already ran inline, so the labels below hold the
        // computed values.
        idle();

        ViewPager pager = activity.findViewById(R.id.container);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList("Summary", "Today " + new SimpleDateFormat("dd MMM yy", Locale.getDefault()).format(new Date()), "Last 7 days"),
                texts(activity.findViewById(R.id.appusagetabs)));

        View summary = page(activity, 0);
        assertEquals("Phone unlocks today\n 2", ((TextView) summary.findViewById(R.id.unlocklbl)).getText().toString());
        assertEquals("Today's usage\nTotal: 30s", ((TextView) summary.findViewById(R.id.usglbl)).getText().toString());
        assertEquals("My success time\n1h 30m", ((TextView) summary.findViewById(R.id.Mysuccesstime)).getText().toString());
        // Depth-first text order on a page is the header with its total, then each app's label and
        // duration, with longer usage first on the 7-day page.
        assertEquals(Arrays.asList("Today's usage:\nTotal: 30s", "Alpha", "30s"), texts(page(activity, 1)));
        assertEquals(Arrays.asList("Usage in the last 7 days:\nTotal: 3h 0m", "Beta", "2h 0m", "Alpha", "1h 0m"), texts(page(activity, 2)));

        // The rate button: one or two stars share the store link, and the button goes away.
        summary.findViewById(R.id.rateapp_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.onetotwostars).performClick();
        assertEquals(View.GONE, summary.findViewById(R.id.rateapp_btn).getVisibility());
        assertEquals("given", prefs.getString("ratingtatus", ""));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lantalor.app",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void leavingTheSummaryWhileItsUsageIsReadDoesNotCrash() {
        List<Runnable> reads = new ArrayList<>();
        // Tasks are queued instead of run, so the test decides when the reads execute relative to
        // the activity lifecycle.
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        ActivityController<AppusagewithtabActivity> screen = Robolectric.buildActivity(AppusagewithtabActivity.class).setup();
        // Iterates over a copy so any task queued while another runs cannot modify the list being
        // walked.
        for (Runnable read : new ArrayList<>(reads)) read.run();
        TextView usage = screen.get().findViewById(R.id.usglbl);
        CharSequence shown = usage.getText();
        // The user leaves before the results reach the screen; they are dropped.
        screen.pause().stop().destroy();
        idle();
        // The label must still show what it showed before destruction, proving that late results
        // are not applied.
        assertEquals(shown.toString(), usage.getText().toString());
    }

    @Test
    public void opensOnTheSummaryExceptEveryTenthLaunch() {
        // An open count that is not a multiple of ten leaves the pager on the summary tab.
        prefs.edit().putInt("appopenedcount", 7).commit();
        ViewPager pager = Robolectric.buildActivity(AppusagewithtabActivity.class).setup().get().findViewById(R.id.container);
        assertEquals(0, pager.getCurrentItem());
    }
}
