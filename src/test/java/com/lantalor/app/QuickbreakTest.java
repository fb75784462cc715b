/*
 * Robolectric tests drive the quick-break screens and check their effects through dialogs, toasts,
 * started intents and the rows that the imported rows helper returns for SQL queries. The flows
 * covered are the app picker, setting a paid break, the coins dialog, extending a running break
 * from MainActivity, and the menu home screen. Each test starts from setUp, which installs six
 * apps and turns usage access off. The pick, listed, favourites and pay helpers stand in for user
 * and store actions. The static online and silent flags are shared across all tests and feed the
 * http stub that the network check reaches.
 */
package com.lantalor.app;

import static com.lantalor.app.QBSCHBroadcastserviceTest.idle;
import static com.lantalor.app.QBSCHBroadcastserviceTest.rows;
import static com.lantalor.app.StartTest.install;
import static com.lantalor.app.StartTest.texts;
import static com.lantalor.app.StartTest.usageAccess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.lantalor.app.challenge.StartchallengeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The home screen and the quick break: pick apps, set the break, the coins dialog, extend a running break. */
@RunWith(RobolectricTestRunner.class)
public class QuickbreakTest {

    /**
     * Set from Robolectric in setUp before each test. It serves as the Context for string lookups,
     * preferences and started-intent checks.
     */
    private Application app;

    /**
     * QuickbreakActivity.isInternetOn() asks an http URL for a 200. Tests have no network, so the
     * http protocol answers here: 200 while online is set, else "no network"; while silent is set
     * too, a network that connects but never answers. JVM-wide, set once.
     */
    static volatile boolean online, silent;

    static {
        // URL.setURLStreamHandlerFactory may be set only once per JVM, and a second call throws an
        // Error. The catch below absorbs that Error when another sandbox of this class has already
        // installed the factory.
        try {
            // Returning null for every protocol but http leaves the JVM's default handlers in
            // place for those protocols. Only http URLs reach the stub.
            URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // With online false, opening fails the way an unresolvable host does, before
                    // any response code is asked for.
                    if (!online) throw new UnknownHostException(url.getHost());
                    // The connection has no socket, so connect and disconnect do nothing. Only
                    // getResponseCode carries the behaviour.
                    return new HttpURLConnection(url) {
                        @Override
                        public void connect() {
                        }

                        @Override
                        public void disconnect() {
                        }

                        @Override
                        public boolean usingProxy() {
                            return false;
                        }

                        @Override
                        public int getResponseCode() throws IOException {
                            // Silent models a server that accepts the connection but never
                            // replies. It only has an effect when online is also true, because
                            // offline requests fail in openConnection first.
                            if (silent) {
                                // No answer comes: the read times out, or without a read timeout
                                // the wait goes on (10 s stand for it here).
                                try {
                                    // The sleep follows the caller's read timeout. A 3000 ms
                                    // timeout returns after about 3 s, under the 6000 ms bound
                                    // checked in the set-break test. Without a timeout the sleep
                                    // is 10 s, which is past that bound.
                                    Thread.sleep(getReadTimeout() == 0 ? 10000 : getReadTimeout());
                                } catch (InterruptedException e) {
                                    // Restores the interrupt flag so the caller can still see that
                                    // the thread was interrupted after the exception.
                                    Thread.currentThread().interrupt();
                                }
                                // The same exception type a real read timeout raises, so the
                                // caller's timeout handling is the path that runs.
                                throw new SocketTimeoutException("Read timed out");
                            }
                            // HTTP_OK is 200, the code the reachability check looks for.
                            return HTTP_OK;
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // Set by an earlier sandbox of this class.
        }
    }

    @Before
    public void setUp() {
        // Runs AsyncTask work on the calling thread, so background steps finish inside
        // performClick or idle instead of on a pool the test cannot wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // Starts every test without usage access; tests that need it call usageAccess(true)
        // themselves.
        usageAccess(false);
        // Four ordinary apps plus two with FLAG_SYSTEM. The picker test shows that WhatsApp is
        // listed and the settings-storage package is not, which is what the system-app filtering
        // is checked against.
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        install("com.example.gamma", "Gamma");
        install("com.example.delta", "Delta");
        install("com.whatsapp", "WhatsApp", ApplicationInfo.FLAG_SYSTEM);
        install("com.android.providers.settings", "Settings storage", ApplicationInfo.FLAG_SYSTEM);
    }

    private QuickbreakActivity quickbreak() {
        // setup() takes the activity through create, start and resume, and idle then drains any
        // work posted during that.
        QuickbreakActivity screen = Robolectric.buildActivity(QuickbreakActivity.class).setup().get();
        idle();
        return screen;
    }

    /** Opens the picker, ticks the named apps and presses OK. */
    private void pick(android.app.Activity screen, String... names) {
        // Opens the picker on the given screen, so the helper works for both QuickbreakActivity
        // and EditquickbreakActivity.
        screen.findViewById(R.id.addappbtn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.installedapplist);
        // ListView rows only exist as children once laid out; populateItems creates them so
        // getChildAt can reach each row.
        shadowOf(list).populateItems();
        for (String name : names) {
            // Matching is on the visible label. A name with no row ticks nothing, and each row
            // bearing that name is ticked.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (((TextView) row.findViewById(R.id.appname)).getText().toString().equals(name)) {
                    row.findViewById(R.id.appcheck).performClick();
                }
            }
        }
        // OK commits the ticked rows; idle lets whatever saving it posts finish before the caller
        // asserts.
        picker.findViewById(R.id.okbtn).performClick();
        idle();
    }

    /** The names that the open picker lists. */
    private static List<String> listed(Dialog picker) {
        ListView list = picker.findViewById(R.id.installedapplist);
        // Lays out the adapter rows, as in pick, so the labels can be read in list order.
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.appname)).getText().toString());
        return names;
    }

    /**
     * Reads the saved favourites and sorts their package names, so the comparisons do not depend
     * on storage order.
     */
    private List<String> favourites() {
        List<String> out = new ArrayList<>();
        for (AppSelection a : new MysharedPreference().getFavorites(app)) out.add(a.getPackagename());
        Collections.sort(out);
        return out;
    }

    @Test
    public void pickerListsInstalledAppsFiltersThemAndKeepsTheCheckedOnesUntilRemoved() {
        QuickbreakActivity screen = quickbreak();
        screen.findViewById(R.id.addappbtn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.installedapplist);
        // Of the system apps only those that people open, such as WhatsApp, are listed.
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta", "Gamma", "WhatsApp"), listed(picker));
        ((EditText) picker.findViewById(R.id.AppsFilter_EditText)).setText("ET");
        idle();
        // Upper-case ET matches only Beta, the one label containing "et", so a count of 1 shows
        // the filter ignores case.
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.AppsFilter_EditText)).setText("");
        idle();
        // The filter is cleared and the picker closed without a choice before pick reopens it, so
        // nothing from this step is saved.
        picker.findViewById(R.id.closebtn).performClick();

        pick(screen, "Alpha", "Beta", "Gamma");
        // The picked apps are checked in two stores, the preference favourites and
        // quickbreakprofilemaster, and both must agree.
        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta", "com.example.gamma"), favourites());
        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta", "com.example.gamma"),
                rows("select packagename from quickbreakprofilemaster order by packagename"));
        LinearLayout shown = screen.findViewById(R.id.SAIconLayout);
        assertEquals(3, shown.getChildCount());
        assertTrue(texts(shown).contains("Beta"));

        // Remove asks first; No keeps the app, Yes removes it.
        View remove = ((ViewGroup) ((ViewGroup) shown.getChildAt(1)).getChildAt(2)).getChildAt(0);
        // The row at index 1 is Beta's, since the rows are shown in the order Alpha, Beta, Gamma.
        // Its third child holds the remove control, and clicking it opens a confirmation rather
        // than removing anything.
        remove.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative answer must leave all three favourites in place.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, favourites().size());
        remove.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive answer, Beta is gone from the preferences, from the table and from
        // the icon row.
        idle();
        assertEquals(Arrays.asList("com.example.alpha", "com.example.gamma"), favourites());
        assertEquals(Arrays.asList("com.example.alpha", "com.example.gamma"),
                rows("select packagename from quickbreakprofilemaster order by packagename"));
        assertEquals(Arrays.asList("Alpha", "Gamma"), texts(shown));
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the view that platform and AppCompat alert dialogs use for their
        // message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Test code acting as the store: the chosen pack is paid for. */
    private static void pay(QuickbreakActivity screen) throws Exception {
        // Feeds the screen an OK billing result with one Purchase whose product id is the Play
        // Billing static test id "android.test.purchased", with purchaseState 0. This is the same
        // callback a real purchase completes through.
        screen.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"android.test.purchased\",\"purchaseToken\":\"t1\",\"purchaseState\":0}", "sig")));
        idle();
    }

    @Test
    public void setBreakAsksForAccessAndThreeAppsAndIsSetOnlyOncePaid() throws Exception {
        QuickbreakActivity screen = quickbreak();
        View set = screen.findViewById(R.id.setquickbreakbtn);
        set.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Without usage access, the first press shows the access prompt instead of checking the
        // apps.
        assertEquals(app.getString(R.string.strappstatsAccess), message(ask));
        ((android.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the prompt sends the user to the system usage-access settings.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        usageAccess(true);
        set.performClick();
        assertEquals(app.getString(R.string.strSelecttheapps), ShadowToast.getTextOfLatestToast());
        pick(screen, "Alpha", "Beta");
        set.performClick();
        assertEquals(app.getString(R.string.strSelecttheappsforrefund), ShadowToast.getTextOfLatestToast());
        pick(screen, "Gamma");
        ((SeekBar) screen.findViewById(R.id.qbtimeseekbar)).setProgress(9);
        // At ten minutes per step, seekbar progress 9 gives 90 minutes, which is the "1 h, 30 m"
        // in the confirmation. twokrdobtn picks the 2K stake.
        screen.findViewById(R.id.twokrdobtn).performClick();
        set.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You are setting a Quick break of 1 h, 30 m with a stake of 2K coins. The chosen apps stay closed until it ends.", message(confirm));

        // A network that connects but never answers holds the screen no longer than the timeouts.
        online = true;
        // Online and silent together make the connectivity check hang until its read timeout.
        silent = true;
        // Times the confirm click, to show that the stub's sleep, and so the timeout passed to it,
        // ended the wait.
        long asked = System.currentTimeMillis();
        try {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        } finally {
            // Resets the flags even if the click throws, because they are static and would leak
            // into later tests.
            online = false;
            silent = false;
        }
        // The whole confirm path must finish within 6 s.
        assertTrue(System.currentTimeMillis() - asked < 6000);
        // The timed-out attempt leaves the screen usable, so set is pressed again for a fresh
        // confirmation.
        set.performClick();
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();

        // The user's try: the spinner shows while the store is asked, which answers unpaid.
        View spinner = screen.findViewById(R.id.LoadingpBar);
        online = true;
        try {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs main-looper tasks one at a time, up to ten, so the spinner can be seen while
            // the request is still in flight. A full idle would drain the queue and hide it again
            // first.
            for (int i = 0; i < 10 && spinner.getVisibility() != View.VISIBLE; i++) shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals(View.VISIBLE, spinner.getVisibility());
            idle();
        } finally {
            online = false;
        }
        // With no purchase delivered, the spinner is hidden again, no break rows exist and no
        // screen is started.
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(0, rows("select id from quickbreakmaster").size());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Only the paid callback creates the break.
        pay(screen);
        // One Live row per app with the slot written as hours:minutes without padding, so 90
        // minutes is stored as 1:30.
        assertEquals(Arrays.asList("com.example.alpha Live 1:30", "com.example.beta Live 1:30", "com.example.gamma Live 1:30"),
                rows("select packagename||' '||status||' '||breaktimeslot from quickbreakmaster order by packagename"));
        assertEquals(Arrays.asList("Live", "Live", "Live"), rows("select status from quickbreakprofilemaster"));
        // The 2K stake is logged as a negative coin entry.
        assertEquals(Arrays.asList("-2K coins"), rows("select get from coinslogmaster where source like 'Quick Break%'"));
        assertEquals(Arrays.asList("Alpha,Beta,Gamma"), rows("select appname from activitylogmaster where status='Live'"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After setting the break the screen hands over to MainActivity and finishes.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refundableBreakLastsTwentyFourHours() throws Exception {
        usageAccess(true);
        // The "refund" extra set to "yes" fixes the break at 24 h before any seekbar change.
        QuickbreakActivity screen = Robolectric.buildActivity(QuickbreakActivity.class,
                new Intent(app, QuickbreakActivity.class).putExtra("refund", "yes")).setup().get();
        idle();
        assertEquals("Break time: 24 h 0 m", ((TextView) screen.findViewById(R.id.strTime)).getText().toString());
        pick(screen, "Alpha", "Beta", "Gamma");
        screen.findViewById(R.id.setquickbreakbtn).performClick();
        assertTrue(message(ShadowDialog.getLatestDialog()).contains(" of 24 h with "));
        pay(screen);
        // The 24 h break is stored as slot 24:0 and marked Refundable on every row.
        assertEquals(Arrays.asList("24:0 Refundable"), rows("select distinct breaktimeslot||' '||refundstatus from quickbreakmaster"));
    }

    @Test
    public void incentiveTextFollowsTheDurationAndThePack() {
        QuickbreakActivity screen = quickbreak();
        SeekBar time = screen.findViewById(R.id.qbtimeseekbar);
        TextView incentive = screen.findViewById(R.id.selectcoinsinst);
        screen.findViewById(R.id.sixkrdobtn).performClick();
        // Progress 2 would be 20 minutes, below the 60-minute minimum, so the bar is reset to 6.
        time.setProgress(2);
        // Below the one-hour minimum the bar goes back to one hour.
        assertEquals(6, time.getProgress());
        assertEquals("Break time: 1 h, 0 m", ((TextView) screen.findViewById(R.id.strTime)).getText().toString());
        assertEquals("Stake: 6K coins", ((TextView) screen.findViewById(R.id.selectcoins)).getText().toString());
        // The reward shown is a fifth of the stake: 6K gives 1.2K, and the 1K pack below gives
        // 200.
        assertEquals("Stake 6K and get 1.2K back as a reward when the break succeeds.", incentive.getText().toString());
        screen.findViewById(R.id.onekrdobtn).performClick();
        assertEquals("Stake 1K and get 200 back as a reward when the break succeeds.", incentive.getText().toString());
        // Progress 13 is 130 minutes, shown as 2 h, 10 m.
        time.setProgress(13);
        assertEquals("Break time: 2 h, 10 m", ((TextView) screen.findViewById(R.id.strTime)).getText().toString());
    }

    @Test
    public void coinsDialogShowsTheBalanceAndItsButtonsAreHandledByTheScreen() {
        QuickbreakActivity screen = quickbreak();
        ((View) screen.findViewById(R.id.credittextview).getParent()).performClick();
        Dialog coins = ShadowDialog.getLatestDialog();
        assertTrue(coins instanceof CustomDialogClass && coins.isShowing());
        // The balance line is the string resource prefix followed by the formatted balance read
        // from the same database version 6 handler.
        assertEquals(app.getString(R.string.start_coinsbalance) + new DbHandlerActivity(app, null, null, 6).availablecoins_kformat(),
                ((TextView) coins.findViewById(R.id.coinsbalancetxtview)).getText().toString());
        coins.findViewById(R.id.watchvideobtn).performClick();
        // Watch-video dismisses the dialog and keeps the screen open.
        assertFalse(coins.isShowing());
        assertFalse(screen.isFinishing());
        ((View) screen.findViewById(R.id.credittextview).getParent()).performClick();
        // The same dialog object is reused on reopening. Buy-coins dismisses it and finishes the
        // screen.
        coins.findViewById(R.id.buycoinsbtn).performClick();
        assertFalse(coins.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void runningBreakIsExtendedFromTheLivePanel() throws Exception {
        usageAccess(true);
        QuickbreakActivity setup = quickbreak();
        pick(setup, "Alpha", "Beta", "Gamma");
        setup.findViewById(R.id.sixkrdobtn).performClick();
        pay(setup);
        // Snapshot of the balance after paying, compared later to show that adding an app costs
        // nothing more.
        List<String> balance = rows("select balance from coinsmaster");
        // MainActivity is built from the intent QuickbreakActivity started, so it sees the break
        // just set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        // Clears the queue so the next started activity is the one from the panel click.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.quickbreaklayout).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditquickbreakActivity.class.getName(), edit.getComponent().getClassName());

        EditquickbreakActivity screen = Robolectric.buildActivity(EditquickbreakActivity.class, edit).setup().get();
        idle();
        List<String> shown = texts(screen.findViewById(R.id.SAIconLayout));
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), shown);
        assertEquals("Break time: 1 h, 0 m", ((TextView) screen.findViewById(R.id.strTime)).getText().toString());
        assertEquals("Stake: 6K coins", ((TextView) screen.findViewById(R.id.selectcoins)).getText().toString());
        assertEquals("Stake 6K and get 1.2K back as a reward when the break succeeds.",
                ((TextView) screen.findViewById(R.id.selectcoinsinst)).getText().toString());
        screen.findViewById(R.id.addappbtn).performClick();
        // The editor's picker leaves out the apps already in the break.
        assertEquals(Arrays.asList("Delta", "WhatsApp"), listed(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.closebtn).performClick();
        pick(screen, "Delta");
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Delta"), texts(screen.findViewById(R.id.SAIconLayout)));
        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta", "com.example.delta", "com.example.gamma"),
                rows("select packagename from quickbreakmaster where status='Live' order by packagename"));
        // The added app gets the break's own slot, 1:0 for the one-hour break.
        assertEquals(Arrays.asList("1:0"), rows("select breaktimeslot from quickbreakmaster where packagename='com.example.delta'"));
        assertEquals(4, rows("select id from quickbreakprofilemaster where status='Live'").size());
        // The added app holds the break's stake, and no coins are taken for it.
        assertEquals(Arrays.asList("6K coins"), rows("select distinct coins from quickbreakmaster union select coins from quickbreakprofilemaster"));
        assertEquals(balance, rows("select balance from coinsmaster"));
        // A freshly built MainActivity must still show the unchanged stake.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Stake: 6K coins", ((TextView) main.findViewById(R.id.challengeworthtxtview)).getText().toString());
        // Adding an app writes matching entries to both the coins log and the activity log.
        assertEquals(Arrays.asList("Delta app added in the quick break"), rows("select source from coinslogmaster where source like 'Delta%'"));
        assertEquals(Arrays.asList("Delta app added in the quick break"), rows("select profilename from activitylogmaster where profilename like 'Delta%'"));
    }

    @Test
    public void editorWithNoSavedAppsTakesThePickedOnes() {
        // Status Live with no saved break rows: the editor must still accept and show a picked
        // app.
        EditquickbreakActivity screen = Robolectric.buildActivity(EditquickbreakActivity.class,
                new Intent(app, EditquickbreakActivity.class).putExtra("status", "Live")).setup().get();
        idle();
        pick(screen, "Alpha");
        assertEquals(Arrays.asList("Alpha"), texts(screen.findViewById(R.id.SAIconLayout)));
    }

    @Test
    public void homeOffersTheQuickBreakAndTheChallengesAndNavigatesBackToItself() {
        QuickbreakwithmenuActivity home = Robolectric.buildActivity(QuickbreakwithmenuActivity.class).setup().get();
        home.findViewById(R.id.quickbreakbtn).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(QuickbreakActivity.class.getName(), next.getComponent().getClassName());
        // The home button starts a non-refundable break, passing refund "no".
        assertEquals("no", next.getStringExtra("refund"));

        home = Robolectric.buildActivity(QuickbreakwithmenuActivity.class).setup().get();
        home.findViewById(R.id.silverdetailsbtn).performClick();
        String silver = app.getString(R.string.strsilverchallenge);
        // Choosing silver details stores the challenge name in the app's shared preferences file
        // before the dialog opens.
        assertEquals(silver, app.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE).getString("strselectedchallengeinfo", ""));
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof CustomDialogClass_redeemcoupon && details.isShowing());
        assertEquals(app.getString(R.string.strsilverdesc), ((TextView) details.findViewById(R.id.coupon_tv)).getText().toString());
        details.findViewById(R.id.copycodebtn).performClick();

        // Accepting gold records it in preferences and in the Firestore challenge collection, then
        // opens StartchallengeActivity.
        home.findViewById(R.id.goldacceptbtn).performClick();
        idle();
        String gold = app.getString(R.string.strgoldchallenge);
        assertEquals(gold, app.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE).getString("challengename", ""));
        Task<QuerySnapshot> found = FirebaseFirestore.getInstance().collection("challenge").whereEqualTo("cstatus", "accepted").get();
        // Idle lets the Firestore query task complete before getResult is read.
        idle();
        QuerySnapshot accepted = found.getResult();
        assertEquals(1, accepted.size());
        assertEquals(gold, accepted.getDocuments().get(0).getString("challengename"));
        assertEquals(StartchallengeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The bottom bar and the drawer lead where MainActivity's do, telling the screen to come back here.
        Object[][] targets = {{R.id.navigation_usage, AppusagewithtabActivity.class}, {R.id.navigation_profile, ProfileActivity.class},
                {R.id.nav_history, CompletionhistoryActivity.class}, {R.id.nav_setting, SettingActivity.class}};
        // Each target gets a fresh home screen, so a selection made in one pass cannot affect the
        // next.
        for (Object[] target : targets) {
            home = Robolectric.buildActivity(QuickbreakwithmenuActivity.class).setup().get();
            NavigationView drawer = home.findViewById(R.id.nav_view);
            BottomNavigationView bar = home.findViewById(R.id.bottomnav_view);
            // Drawer items go through onNavigationItemSelected, and the rest are picked on the
            // bottom bar.
            if (drawer.getMenu().findItem((Integer) target[0]) != null) {
                home.onNavigationItemSelected(drawer.getMenu().findItem((Integer) target[0]));
            } else {
                bar.setSelectedItemId((Integer) target[0]);
            }
            idle();
            next = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) target[1]).getName(), next.getComponent().getClassName());
            // Each target is started with camefrom set to "mainbreak", which tells the target
            // screen to return here.
            assertEquals("mainbreak", next.getStringExtra("camefrom"));
        }
    }
}
