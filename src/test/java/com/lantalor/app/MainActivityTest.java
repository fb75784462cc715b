/*
 * Robolectric tests for MainActivity, the running-break screen, and for the settings, PIN,
 * profile, benefits and rating screens reached from it. Each test seeds a live break with the
 * shared liveBreak helper and builds the screen with running(). It then plays the service's side
 * by sending "time_info" broadcasts with timeInfo, or clicks views and menu items, and checks the
 * screen that was opened through started or lastStarted. Because lastStarted drains the queue of
 * started activities, each check sees only what was started after the previous one. setUp makes
 * every test start from the same state: AsyncTasks run inline, library statics are cleared, two
 * fake apps are installed, identity and currency preferences are stored, and usage access is
 * granted.
 */
package com.lantalor.app;

import static com.lantalor.app.QBSCHBroadcastserviceTest.app;
import static com.lantalor.app.QBSCHBroadcastserviceTest.idle;
import static com.lantalor.app.QBSCHBroadcastserviceTest.lastStarted;
import static com.lantalor.app.QBSCHBroadcastserviceTest.liveBreak;
import static com.lantalor.app.QBSCHBroadcastserviceTest.prefs;
import static com.lantalor.app.QBSCHBroadcastserviceTest.press;
import static com.lantalor.app.QBSCHBroadcastserviceTest.rows;
import static com.lantalor.app.challenge.ChallengeTest.doc;
import static com.lantalor.app.challenge.ChallengeTest.docs;
import static com.lantalor.app.challenge.ChallengeTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.lantalor.app.chat.ChatmscrwithlistActivity;
import com.lantalor.app.share.AppreferralActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The running quick break screen, the app lock, profile, settings, benefits and rating. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Advances the main looper clock by d and runs everything posted for that span, such as the
     * screen's per-second countdown updates.
     */
    static void idleFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Casts the view to TextView, so it throws ClassCastException for any other kind of view.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Stands in for the monitor service's tick. A negative millis leaves the milliseconds extra
     * out, which the tests use for the bare "Completed" and "Stopped" messages. idle() then lets
     * the local broadcast reach the screen's receiver before the caller asserts.
     */
    static void timeInfo(String value, long millis) {
        Intent tick = new Intent("time_info").putExtra("VALUE", value);
        if (millis >= 0) tick.putExtra("timervaluesinmiliseconds", millis);
        LocalBroadcastManager.getInstance(app()).sendBroadcast(tick);
        idle();
    }

    /**
     * setup() drives the activity through create, start and resume. The extra second of idling
     * lets posted work and any redirect finish, so a screen that leaves at once already reports
     * isFinishing.
     */
    static MainActivity running() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Drains every started activity and checks only the last one. It throws NullPointerException
     * if nothing was started at all.
     */
    static Intent started(Class<?> screen) {
        Intent i = lastStarted();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Before
    public void setUp() {
        // Runs AsyncTask bodies on the calling thread, so database work done in them has finished
        // before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Several tests here share a screenshot through FileProvider, so cached roots from an
        // earlier test's data folder must not survive into this one.
        QBSCHBroadcastserviceTest.forgetLibraryState();
        QBSCHBroadcastserviceTest.install("com.example.alpha", "Alpha");
        QBSCHBroadcastserviceTest.install("com.example.beta", "Beta");
        prefs().edit().putString("androidid", "dev1").putString("myname", "Asha").putString("strsymbol", "$").commit();
        // Marks the usage-stats app op as allowed for this app's uid and package, so code that
        // checks this permission finds it granted.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void runningBreakShowsItsAppsStakeWalletCountdownAndText() {
        // 90 minutes left on a 90-minute break, covering two apps, so the break has just started.
        liveBreak("$ 5.00", 90, "com.example.alpha", "com.example.beta");
        MainActivity main = running();
        // Opening the screen also starts the monitor service.
        assertEquals(QBSCHBroadcastservice.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        LinearLayout icons = main.findViewById(R.id.firstrowicon);
        // One icon per app of the break. The icon must have a drawable, which install() provides.
        assertEquals(2, icons.getChildCount());
        assertTrue(((ImageView) icons.getChildAt(1)).getDrawable() != null);
        assertEquals("Stake: $ 5.00", text(main, R.id.challengeworthtxtview));
        assertEquals("Wallet: $ 0.00\nSuccess time: 0 Min", text(main, R.id.credittextview));
        assertEquals("Stay strong. Your time is yours.\n", text(main, R.id.instructliveone));

        // 90 × 60000 = 5,400,000 ms, which seeds the on-screen countdown.
        timeInfo("1 h, 30 m left", 90 * 60000);
        assertEquals("1 h, 30 m left", text(main, R.id.timeremainview));
        idleFor(Duration.ofSeconds(2));
        // After 2 s the counter shows 01:30:58 or 01:30:59 with milliseconds: it counts down
        // locally from the received value. Either second is accepted because the idle span may
        // straddle a tick.
        assertTrue(text(main, R.id.timecounterview), text(main, R.id.timecounterview).matches("01:30:5[89]:\\d{3}"));

        // Opens the editor dialog for the motivational text. The saved text is shown with a
        // trailing newline and also stored in preferences.
        main.findViewById(R.id.chgmtextview).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.label_field)).setText("No scrolling today");
        editor.findViewById(R.id.okbtn).performClick();
        assertEquals("No scrolling today\n", text(main, R.id.instructliveone));
        assertEquals("No scrolling today", prefs().getString("motivationaltxt", ""));

        main.findViewById(R.id.credittextview).performClick();
        // Tapping the wallet line opens the screen for adding money.
        started(AddmoneytowalletActivity.class);

        // The service's "Completed" hands over to the router, which shows the success screen.
        timeInfo("Completed", -1);
        // The screen closes itself and routes to WelcomesinglepageActivity.
        assertTrue(main.isFinishing());
        started(WelcomesinglepageActivity.class);
    }

    @Test
    public void withoutALiveBreakItGoesHome() {
        // No Live row exists in the database, so the screen leaves at once for the home menu.
        MainActivity main = running();
        assertTrue(main.isFinishing());
        started(QuickbreakwithmenuActivity.class);
    }

    @Test
    public void freeTrialIsMarkedAndManyAppsWrapIntoASecondRow() {
        // Seven apps are more than one row holds. The test checks only that both rows get icons
        // and that the total does not exceed seven, not the exact split.
        String[] apps = new String[7];
        for (int i = 0; i < apps.length; i++) {
            apps[i] = "com.example.app" + i;
            QBSCHBroadcastserviceTest.install(apps[i], "App " + i);
        }
        liveBreak("$ 0.00", 30, apps);
        MainActivity main = running();
        // A zero stake is labelled as a free trial.
        assertEquals("Stake: $ 0.00 (free trial)", text(main, R.id.challengeworthtxtview));
        int first = ((LinearLayout) main.findViewById(R.id.firstrowicon)).getChildCount();
        int second = ((LinearLayout) main.findViewById(R.id.secondrowicon)).getChildCount();
        assertTrue(first + "/" + second, first > 0 && second > 0 && first + second <= apps.length);
    }

    @Test
    public void countdownStopsAtZeroAndStoppedAlsoGoesToTheRouter() {
        liveBreak("$ 5.00", 1, "com.example.alpha");
        MainActivity main = running();
        // With 0 ms left the local countdown must not go below zero. Sixty-three seconds of idling
        // passes well beyond it, and it stays at 00:00:00:00.
        timeInfo("Less than a minute left", 0);
        idleFor(Duration.ofSeconds(63));
        assertEquals("00:00:00:00", text(main, R.id.timecounterview));
        timeInfo("Stopped", -1);
        assertTrue(main.isFinishing());
        started(WelcomesinglepageActivity.class);
    }

    @Test
    public void shareSendsAScreenshotToTheGroupChatAtMostTwice() {
        liveBreak("$ 5.00", 60, "com.example.alpha");
        MainActivity main = running();
        for (int i = 0; i < 3; i++) {
            withText(main.getWindow().getDecorView(), "Share my break").performClick();
            idle();
        }
        assertEquals("You can share a break at most twice.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs().getInt("sharescrcount", 0));
        List<DocumentSnapshot> chats = docs("chats");
        assertEquals(2, chats.size());
        for (DocumentSnapshot chat : chats) {
            assertEquals("Global", chat.getString("chat_room_id"));
            assertEquals("systemmsg", chat.getString("messagetype"));
            // The chat message starts with the uploaded image path, before the "##sysmsg##"
            // marker. The path is images/ plus a 36-character UUID and .jpg.
            String image = chat.getString("message").split("##sysmsg##")[0];
            assertTrue(image, image.matches("images/[0-9a-f-]{36}\\.jpg"));
            // The test expects the uploaded bytes under the app's files folder, at
            // firebase-storage/ followed by the image path.
            assertTrue(new File(app().getFilesDir(), "firebase-storage/" + image).length() > 0);
        }
    }

    @Test
    public void drawerAndBottomNavigationOpenEachScreenFromTheRunningBreak() {
        liveBreak("$ 5.00", 60, "com.example.alpha");
        MainActivity main = running();
        // The items and screens arrays are paired by index. Each screen must get camefrom
        // "mainbreakrunning" so that its back action can return here.
        int[] items = {R.id.nav_history, R.id.nav_appshareandearn, R.id.nav_wallet, R.id.nav_slideshow, R.id.nav_helpfaq,
                R.id.nav_setting, R.id.nav_about, R.id.nav_benefits};
        Class<?>[] screens = {CompletionhistoryActivity.class, AppreferralActivity.class, AddmoneytowalletActivity.class,
                HowitworksActivity.class, HelpfaqActivity.class, SettingActivity.class, AboutusActivity.class, BenefitsofappActivity.class};
        NavigationView drawer = main.findViewById(R.id.nav_view);
        for (int i = 0; i < items.length; i++) {
            main.onNavigationItemSelected(drawer.getMenu().findItem(items[i]));
            idle();
            assertEquals("mainbreakrunning", started(screens[i]).getStringExtra("camefrom"));
        }
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_feedback));
        idle();
        // Feedback opens an e-mail intent, and app sharing opens a chooser rather than an app
        // screen.
        assertTrue(lastStarted().getDataString().startsWith("mailto:"));
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_share));
        assertEquals(Intent.ACTION_CHOOSER, lastStarted().getAction());

        int[] tabs = {R.id.navigation_chat, R.id.navigation_usage, R.id.navigation_sharenearn, R.id.navigation_profile};
        // Tabs and target screens are paired by index, like the drawer arrays above. The
        // share-and-earn tab also opens the wallet screen.
        Class<?>[] tabScreens = {ChatmscrwithlistActivity.class, AppusagewithtabActivity.class, AddmoneytowalletActivity.class, ProfileActivity.class};
        BottomNavigationView bottom = main.findViewById(R.id.bottomnav_view);
        for (int i = 0; i < tabs.length; i++) {
            bottom.setSelectedItemId(tabs[i]);
            idle();
            assertEquals("mainbreakrunning", started(tabScreens[i]).getStringExtra("camefrom"));
        }
    }

    @Test
    public void settingsTurnTheLockOnWithAPinThatTheRunningBreakAsksFor() {
        liveBreak("$ 5.00", 60, "com.example.alpha");
        // A profile document for this device, which the PIN screen later updates with the PIN and
        // e-mail.
        doc("profile", "p1", "deviceid", "dev1", "walletamount", "$ 0.00");
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app(), SettingActivity.class).putExtra("camefrom", "mainbreakrunning")).setup();
        SwitchCompat lock = settings.get().findViewById(R.id.lockswitch);
        assertFalse(lock.isChecked());
        // Switching the lock on opens SetpincodeActivity. It is built here from the exact intent
        // that was started.
        lock.performClick();
        SetpincodeActivity setpin = Robolectric.buildActivity(SetpincodeActivity.class, started(SetpincodeActivity.class)).setup().get();
        press(setpin, "4321");
        assertTrue(setpin.isFinishing());
        // Entering four digits stores the PIN and marks it as set.
        assertEquals("set|4321", prefs().getString("pinstatus", "") + "|" + prefs().getString("uselectedpin", ""));
        // Pausing and resuming makes the settings screen reread preferences, so the switch now
        // shows the lock as on.
        settings.pause().resume();
        assertTrue(lock.isChecked());

        EditText email = settings.get().findViewById(R.id.emailfield);
        // An address that does not parse is rejected with a toast and nothing is stored.
        email.setText("not an address");
        withText(settings.get().getWindow().getDecorView(), "Save").performClick();
        assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
        email.setText("asha@mail.example");
        withText(settings.get().getWindow().getDecorView(), "Save").performClick();
        // The valid PIN and e-mail are saved locally with upsendstatus 'n', meaning not yet
        // uploaded.
        assertEquals("[4321|asha@mail.example|n]", rows("select userpin, useremail, upsendstatus from userprofilemaster").toString());
        settings.get().onBackPressed();
        started(MainActivity.class);

        // The running break now asks for the PIN first; the PIN screen sends the PIN with the e-mail once.
        assertTrue(running().isFinishing());
        EnterpinActivity enterpin = Robolectric.buildActivity(EnterpinActivity.class, started(EnterpinActivity.class)).setup().get();
        idle();
        // Opening the PIN screen uploads the PIN and e-mail to the profile document and flips the
        // local flag to 'y'.
        assertEquals("4321|asha@mail.example", docs("profile").get(0).getString("applockpin") + "|" + docs("profile").get(0).getString("email"));
        assertEquals("[y]", rows("select upsendstatus from userprofilemaster").toString());
        press(enterpin, "1111");
        // A wrong PIN clears the field and shows a toast. The right PIN returns to MainActivity,
        // which then stays open.
        assertEquals("", text(enterpin, R.id.password_field));
        assertEquals("PIN doesn't matched, please try again!", ShadowToast.getTextOfLatestToast());
        press(enterpin, "4321");
        assertTrue(enterpin.isFinishing());
        started(MainActivity.class);
        assertFalse(running().isFinishing());

        // The lock stays on: the next launch asks again, until Settings switch it off.
        settings = Robolectric.buildActivity(SettingActivity.class).setup();
        lock = settings.get().findViewById(R.id.lockswitch);
        assertTrue(lock.isChecked());
        // A fresh launch goes through FreshlaunchActivity. The running break must ask for the PIN
        // again.
        prefs().edit().putString("freshlaunchstatus", "yes").commit();
        StartTest.launch(FreshlaunchActivity.class);
        assertTrue(running().isFinishing());
        started(EnterpinActivity.class);
        // The switch comes from the settings screen built above. Turning it off lets the next
        // fresh launch reach the break without a PIN.
        lock.performClick();
        StartTest.launch(FreshlaunchActivity.class);
        assertFalse(running().isFinishing());
    }

    @Test
    public void pinIsAskedOnlyWhenSetLockedAndChosen() {
        liveBreak("$ 5.00", 60, "com.example.alpha");
        // Each case is pinstatus, showpinpage and uselectedpin. Only the last case, with a set
        // PIN, the lock chosen and a real PIN, sends the screen to EnterpinActivity.
        String[][] cases = {{"notset", "yes", "1234"}, {"set", "no", "1234"}, {"set", "yes", "no"}, {"set", "yes", "1234"}};
        for (String[] c : cases) {
            prefs().edit().putString("pinstatus", c[0]).putString("showpinpage", c[1]).putString("uselectedpin", c[2]).commit();
            boolean locked = running().isFinishing();
            assertEquals(String.join(",", c), c == cases[3], locked);
            if (locked) started(EnterpinActivity.class);
            // Drains whatever this round started, so the next round's checks see only its own
            // activities.
            lastStarted();
        }
    }

    @Test
    public void profileShowsTheUserAndRoutesBackAndOn() {
        // A stored success time of "2:15" is shown on the profile as "2 h 15 m".
        new DbHandlerActivity(app(), null, null, 6).updatesuccesstime("2:15", "2026-01-01 10:00");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app(), ProfileActivity.class).putExtra("camefrom", "mainbreakrunning")).setup().get();
        assertEquals("Asha", text(profile, R.id.profilenameview));
        assertEquals("Wallet: $ 0.00", text(profile, R.id.profilewalletview));
        assertEquals("Success time: 2 h 15 m", text(profile, R.id.profilesuccessview));
        BottomNavigationView bottom = profile.findViewById(R.id.bottomnav_view);
        // The profile tab is preselected. Choosing another tab passes camefrom on, and back
        // returns to the running break.
        assertEquals(R.id.navigation_profile, bottom.getSelectedItemId());
        bottom.setSelectedItemId(R.id.navigation_usage);
        assertEquals("mainbreakrunning", started(AppusagewithtabActivity.class).getStringExtra("camefrom"));
        profile.onBackPressed();
        started(MainActivity.class);
    }

    @Test
    public void benefitsOpenTheirDetailsAndBackReturns() {
        BenefitsofappActivity benefits = Robolectric.buildActivity(BenefitsofappActivity.class,
                new Intent(app(), BenefitsofappActivity.class).putExtra("camefrom", "mainbreakrunning")).setup().get();
        ListView list = benefits.findViewById(R.id.benefitslist);
        assertEquals(4, list.getAdapter().getCount());
        // Position 1 of the four benefits is the one whose HTML content begins with the "Better
        // sleep" heading.
        list.performItemClick(null, 1, 1);
        Intent details = started(BenefitsdetailsActivity.class);
        assertTrue(details.getStringExtra("selectedcontent").startsWith("<h3>Better sleep</h3>"));
        assertEquals("mainbreakrunning", details.getStringExtra("camefrom"));
        benefits.onBackPressed();
        started(MainActivity.class);
    }

    @Test
    public void rateDialogOpensTheStoreLaterOrNever() {
        liveBreak("$ 5.00", 60, "com.example.alpha");
        MainActivity main = running();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        int[] buttons = {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
        // Drains earlier starts, so a null result later means the dialog opened nothing.
        lastStarted();
        for (int button : buttons) {
            main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_rateus));
            idle();
            AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Rate Lantalor", ((TextView) rate.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            rate.getButton(button).performClick();
            idle();
            assertFalse(rate.isShowing());
            // Only "later" (neutral) leaves dontshowagain false. The flag persists, yet the menu
            // item still shows the dialog in the following rounds.
            assertEquals(button != DialogInterface.BUTTON_NEUTRAL, app().getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
            Intent store = lastStarted();
            // Only the positive button opens the store page for this package.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? "market://details?id=com.lantalor.app" : null, store == null ? null : store.getDataString());
        }
    }
}
