/*
 * Drives the challenge screens end to end, each test starting from the same device state. setUp
 * stores the preferences, grants overlay and usage-stats access, installs one launchable app, and
 * seeds stake prices and zeroed tier counters. Each test then walks the menu's accept button,
 * StartchallengeActivity, its confirm dialog and RunningchallengeActivity through the private
 * helpers. Results are read back from the app's SQLite tables through sql and rows, from Firestore
 * through doc and docs, and from Robolectric's queues of started activities and services. Remote
 * work only completes once idle runs the main looper, and ChatScreensTest imports doc, docs and
 * idle from here.
 */
package com.lantalor.app.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lantalor.app.AddmoneytowalletActivity;
import com.lantalor.app.DbHandlerActivity;
import com.lantalor.app.EnterpinActivity;
import com.lantalor.app.MainActivity;
import com.lantalor.app.QBSCHBroadcastservice;
import com.lantalor.app.QuickbreakwithmenuActivity;
import com.lantalor.app.R;
import com.lantalor.app.WelcomesinglepageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Challenges: accept, set up (paid, trial, witness, tier rules), cancel, the running screen, the outcomes' Firestore part. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The app's preference file, where the screens keep keys such as androidid, challengename,
     * Lastbroughtpackagevalue and PAcStatus, so the tests can both preset and check them.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("com.coefficientindia.lantalor", 0);
    }

    /**
     * Moves the main looper's clock on by two seconds and runs everything that falls due, so
     * posted callbacks, delayed runnables and listeners delivered on the main thread finish before
     * the next assertion.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Before
    public void setUp() {
        // AsyncTask work runs inline on the calling thread, so background steps finish inside the
        // click that starts them rather than on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        com.lantalor.app.QBSCHBroadcastserviceTest.forgetLibraryState();
        // Both the overlay and the usage-stats checks see the permission as granted, so the
        // screens go on to their normal flow.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // dev1 is the device id that the Firestore documents written during the tests are expected
        // to carry, and Asha is the stored user name.
        prefs().edit().putString("androidid", "dev1").putString("strsymbol", "$").putString("myname", "Asha").commit();
        // A user app, with a launcher entry as the picker asks for.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.alpha";
        info.applicationInfo = new ApplicationInfo();
        // Package and process name both equal the package name, which is what the break rows later
        // record as packagename next to the Alpha label.
        info.applicationInfo.packageName = info.applicationInfo.processName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Alpha";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            // addIntentFilterForActivity declares a checked exception, so it is rethrown unchecked
            // to keep setUp's signature plain.
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The package prices as the first launch stores them from the store's catalog.
        String[] prices = {"$0.99", "$1.99", "$2.99", "$4.99", "$9.99", "$19.99"};
        // appblock_1 to appblock_6 take the six prices in order; the Bronze tests expect
        // appblock_2's $1.99 as the default stake, which is why the trial test zeroes exactly that
        // row.
        for (int i = 0; i < 6; i++) sql("insert into inapppackagemaster (packagename,price) values(?,?)", "appblock_" + (i + 1), prices[i]);
        // Each tier's counter document starts at accept 0 and live 0, so one accept or one go-live
        // shows as exactly 1.
        for (String tier : new String[]{"bronze", "silver", "gold"}) doc("challengecountmaster", tier, "type", tier, "accept", 0L, "live", 0L);
    }

    /**
     * Opens the app's database helper at version 6 for a single statement and closes it again;
     * args bind to the ? placeholders in order.
     */
    public static void sql(String sql, Object... args) {
        SQLiteDatabase db = new DbHandlerActivity(RuntimeEnvironment.getApplication(), null, null, 6).getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    /** Each row's columns joined with '|'. */
    public static List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        SQLiteDatabase db = new DbHandlerActivity(RuntimeEnvironment.getApplication(), null, null, 6).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder(String.valueOf(c.getString(0)));
            for (int i = 1; i < c.getColumnCount(); i++) row.append('|').append(c.getString(i));
            out.add(row.toString());
        }
        c.close();
        db.close();
        return out;
    }

    /**
     * fields are alternating name and value pairs, e.g. doc(c, id, "type", "gold", "live", 0L)
     * writes {type=gold, live=0}; set replaces the whole document, and the write has landed once
     * idle returns.
     */
    public static void doc(String collection, String id, Object... fields) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) map.put((String) fields[i], fields[i + 1]);
        FirebaseFirestore.getInstance().collection(collection).document(id).set(map);
        idle();
    }

    /**
     * The list is filled only inside the success listener, which runs during idle; a query that
     * fails leaves it empty.
     */
    public static List<DocumentSnapshot> docs(String collection) {
        List<DocumentSnapshot> out = new ArrayList<>();
        FirebaseFirestore.getInstance().collection(collection).get().addOnSuccessListener(s -> out.addAll(s.getDocuments()));
        idle();
        return out;
    }

    /** The activity started last of the given class, reading off every start before it. */
    public static Intent started(Class<?> cls) {
        // Drains the whole queue, so a later call sees only starts made after this one; it returns
        // null when no start matched the class.
        Intent next, found = null;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) found = next;
        }
        return found;
    }

    /**
     * Depth-first search for the first view whose text equals text exactly; buttons match too,
     * since they are TextViews.
     */
    public static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * tier is the lowercase document id written in setUp; -1 means no such document was found.
     */
    private long count(String tier, String field) {
        for (DocumentSnapshot d : docs("challengecountmaster")) if (tier.equals(d.getId())) return d.getLong(field);
        return -1;
    }

    /**
     * setup runs create, start and resume, and idle lets the screen's remote lookups answer before
     * the test reads its views.
     */
    private StartchallengeActivity start() {
        StartchallengeActivity s = Robolectric.buildActivity(StartchallengeActivity.class).setup().get();
        idle();
        return s;
    }

    /**
     * Clicks one tier's accept button on a fresh menu screen; the tests then expect that tier's
     * accept counter raised and StartchallengeActivity started.
     */
    private void accept(int button) {
        Robolectric.buildActivity(QuickbreakwithmenuActivity.class).setup().get().findViewById(button).performClick();
        idle();
    }

    /** Picks Alpha in the app picker and presses Start; returns the dialog that answers. */
    private Dialog pickAndStart(StartchallengeActivity s) {
        s.findViewById(R.id.addappbtn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.installedapplist);
        // populateItems makes the ListView create its rows; without it getChildAt(0) finds no row
        // to tick.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.appcheck).performClick();
        picker.findViewById(R.id.okbtn).performClick();
        idle();
        // The Start button is found by its label anywhere in the window, and the dialog it opens
        // is what the caller gets back.
        withText(s.getWindow().getDecorView(), app.getString(R.string.challenge_startbtn)).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sets or clears the witness checkbox before pressing the dialog's positive button; true asks
     * for a witness, as the trial test checks.
     */
    private void confirm(Dialog confirm, boolean witness) {
        ((CheckBox) confirm.findViewById(R.id.checkbox)).setChecked(witness);
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void acceptedBronzeIsSetUpPaidFromTheWalletAndGoesLive() {
        // $ 10.00 in the wallet covers the $1.99 Bronze stake: after the start, 10.00 − 1.99
        // leaves $ 8.01, which the wallet, the break row and the remote break all show below.
        sql("update walletmaster set amount=?", "$ 10.00");
        accept(R.id.bronzeacceptbtn);
        assertNotNull(started(StartchallengeActivity.class));
        assertEquals(1, count("bronze", "accept"));

        StartchallengeActivity s = start();
        assertTrue(text(s, R.id.credittextview).startsWith("Wallet: $ 10.00\n"));
        assertEquals("Stake: $1.99", text(s, R.id.selectcoins));
        // The snackbar names the accepted tier; its action is the cancel path, which
        // cancelFromTheSnackbarDropsTheChallenge covers.
        assertEquals("You have accepted the Bronze challenge.", text(s, com.google.android.material.R.id.snackbar_text));
        Dialog confirm = pickAndStart(s);
        // The confirm message's first line states tier, hours and stake, and its third line
        // repeats the stake and the reward note.
        assertEquals("You are setting a Bronze of 6 h with a stake of $1.99. The chosen apps stay closed until it ends.",
                message(confirm).split("\n")[0]);
        assertEquals("Stake: $1.99. No reward for this break.", message(confirm).split("\n")[2]);
        confirm(confirm, false);

        Intent running = started(RunningchallengeActivity.class);
        assertEquals("yes", running.getStringExtra("postthebreakdetails"));
        // Confirming hands over to the running screen, marked to post the break details, and
        // closes the start screen.
        assertTrue(s.isFinishing());
        assertEquals(Arrays.asList("$ 8.01"), rows("select amount from walletmaster"));
        assertEquals("$1.99|premium", prefs().getString("Lastbroughtpackagevalue", "") + "|" + prefs().getString("PAcStatus", ""));
        // The live break row records the coins, the 6-hour slot as 6:0, the wallet after payment
        // and UsingWallet as order id; witness is empty because the checkbox was left unticked.
        assertEquals(Arrays.asList("Alpha|com.example.alpha|$1.99|Bronze|6:0|$ 8.01|UsingWallet|"),
                rows("select appname, packagename, coins, challenge, breaktimeslot, walletbalance, orderid, witness from quickbreakmaster where status='Live'"));
        assertEquals(Arrays.asList("Alpha|6:0"), rows("select appname, breaktimeslot from quickbreakprofilemaster where status='Live'"));
        assertTrue(rows("select profilename from activitylogmaster").contains("Quick Break set up with 1 apps."));
        DocumentSnapshot challenge = docs("challenge").get(0);
        assertEquals("dev1|Bronze|live|6:0|Alpha", challenge.getString("deviceid") + "|" + challenge.getString("challengename") + "|"
                + challenge.getString("cstatus") + "|" + challenge.getString("uselduration") + "|" + challenge.getString("apps"));
        DocumentSnapshot qb = docs("quickbreakmaster").get(0);
        assertEquals("dev1|Alpha|Live|Bronze|$ 8.01", qb.getString("deviceid") + "|" + qb.getString("appname") + "|" + qb.getString("status")
                + "|" + qb.getString("challengename") + "|" + qb.getString("walletamount"));
        assertEquals("Quick Break set up with 1 apps.", docs("activitylogmaster").get(0).getString("profilename"));
        assertEquals(1, count("bronze", "live"));
        // The remote profile still holds the old $ 10.00 at this point; the running-screen test
        // shows it becomes $ 8.01 once RunningchallengeActivity opens.
        assertEquals("$ 10.00", docs("profile").get(0).getString("walletamount"));
        boolean monitor = false;
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) monitor |= service.getComponent().getClassName().equals(QBSCHBroadcastservice.class.getName());
        assertTrue(monitor);
    }

    @Test
    public void aChallengeNotFoundRemotelyGivesTheStakeBack() {
        sql("update walletmaster set amount=?", "$ 10.00");
        // The challenge name is set without accepting, so no matching challenge document exists
        // remotely for the start to find.
        prefs().edit().putString("challengename", "Bronze").commit();
        StartchallengeActivity s = start();
        confirm(pickAndStart(s), false);

        // The stake comes back: the wallet is again $ 10.00, no break row was kept, the spinner is
        // hidden and a toast explains.
        assertEquals(Arrays.asList("$ 10.00"), rows("select amount from walletmaster"));
        assertTrue(rows("select id from quickbreakmaster").isEmpty());
        assertEquals(View.GONE, s.findViewById(R.id.LoadingpBar).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not able to start the break"));
    }

    @Test
    public void zeroPriceStartsATrialAndTheWitnessRequestIsPosted() {
        // With appblock_2, the Bronze stake, priced at $0.00, the start becomes a free trial.
        sql("update inapppackagemaster set price=? where packagename=?", "$0.00", "appblock_2");
        accept(R.id.bronzeacceptbtn);
        StartchallengeActivity s = start();
        Dialog confirm = pickAndStart(s);
        assertTrue(message(confirm).contains("$0.00 (free trial)"));
        confirm(confirm, true);

        assertNotNull(started(RunningchallengeActivity.class));
        assertEquals(Arrays.asList("0.00"), rows("select amount from walletmaster"));
        // A trial leaves no purchased value; the refund and coins logs record it under the demo
        // order.
        assertEquals("", prefs().getString("Lastbroughtpackagevalue", "x"));
        assertEquals(Arrays.asList("demo|$0.00"), rows("select orderrefid, packagename from refundmaster"));
        assertTrue(rows("select source from coinslogmaster").contains("Trial-demo"));
        // Ticking the witness box posts a request whose id is kept in prefs and stored in both the
        // local and the remote break, and announced in the Bronze room as a witness message whose
        // document id is the request's msgid.
        DocumentSnapshot witness = docs("witnessmaster").get(0);
        assertEquals(witness.getId(), prefs().getString("witnessid", ""));
        assertEquals("requested|dev1|Bronze|6:0", witness.getString("status") + "|" + witness.getString("requested") + "|"
                + witness.getString("challenge") + "|" + witness.getString("requestedbduration"));
        assertEquals(Arrays.asList("demo|" + witness.getId()), rows("select orderid, witness from quickbreakmaster where status='Live'"));
        assertEquals(witness.getId(), docs("quickbreakmaster").get(0).getString("witnessid"));
        DocumentSnapshot request = docs("chats").get(0);
        assertEquals("Bronze|witness|" + witness.getString("msgid"), request.getString("chat_room_id") + "|" + request.getString("messagetype") + "|" + request.getId());
    }

    @Test
    public void tiersPresetTimeAndStakeKeepTheirFloorsAndALowWalletOffersAddMoney() {
        // $ 3.00 covers Silver's preset stake but not Gold's $4.99, which the second half of the
        // test relies on.
        sql("update walletmaster set amount=?", "$ 3.00");
        prefs().edit().putString("challengename", "Silver").commit();
        StartchallengeActivity s = start();
        SeekBar time = s.findViewById(R.id.qbtimeseekbar), stake = s.findViewById(R.id.qbpkgseekbar);
        // Silver presets time to step 24 of 47 and stake to step 3; time steps are half hours, so
        // step 24 reads 12 h and step 31 reads 15 h 30 m.
        assertEquals("24/47 3 Stake: $2.99", time.getProgress() + "/" + time.getMax() + " " + stake.getProgress() + " " + text(s, R.id.selectcoins));
        // Moving time below the floor puts it back at step 24.
        time.setProgress(10);
        assertEquals("24 Break time: 12 h, 0 m", time.getProgress() + " " + text(s, R.id.strTime));
        time.setProgress(31);
        stake.setProgress(2);
        // setProgress does not fire onStopTrackingTouch, so the test calls it directly; stake step
        // 2 is below Silver's floor and is restored to 3 and $2.99.
        shadowOf(stake).getOnSeekBarChangeListener().onStopTrackingTouch(stake);
        assertEquals("3 Stake: $2.99 Break time: 15 h, 30 m", stake.getProgress() + " " + text(s, R.id.selectcoins) + " " + text(s, R.id.strTime));
        stake.setProgress(5);
        shadowOf(stake).getOnSeekBarChangeListener().onStopTrackingTouch(stake);
        assertEquals("Stake: $9.99", text(s, R.id.selectcoins));

        // Gold presets time to step 48 of 96 and the stake to $4.99.
        prefs().edit().putString("challengename", "Gold").commit();
        s = start();
        time = s.findViewById(R.id.qbtimeseekbar);
        assertEquals("48/96 Stake: $4.99", time.getProgress() + "/" + time.getMax() + " " + text(s, R.id.selectcoins));
        // With $ 3.00 against $4.99 the start asks to add money instead of confirming; accepting
        // opens the add-money screen, and nothing is charged or booked.
        Dialog low = pickAndStart(s);
        assertEquals(app.getString(R.string.straddmoneysure), message(low));
        ((AlertDialog) low).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(started(AddmoneytowalletActivity.class));
        assertEquals(Arrays.asList("$ 3.00"), rows("select amount from walletmaster"));
        assertTrue(rows("select id from quickbreakmaster").isEmpty());
    }

    @Test
    public void cancelFromTheSnackbarDropsTheChallenge() {
        // Accepting Gold raises its accept counter to 1, and the cancel below brings it back to 0.
        accept(R.id.goldacceptbtn);
        assertEquals(1, count("gold", "accept"));
        StartchallengeActivity s = start();
        // The snackbar action asks to cancel; confirming marks the remote challenge cancelled,
        // clears challengename and returns to the menu.
        s.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to cancel the Gold challenge?", message(ask));
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("cancelled", docs("challenge").get(0).getString("cstatus"));
        assertEquals(0, count("gold", "accept"));
        assertEquals("", prefs().getString("challengename", "x"));
        assertNotNull(started(QuickbreakwithmenuActivity.class));
        assertTrue(s.isFinishing());
    }

    /** Screens that hand over in onCreate stop there (the system runs nothing more of a finished screen). */
    @Test
    public void redirectsLeaveTheStakeAndPostNothing() {
        // A live break row makes the start screen finish in onCreate and open MainActivity,
        // leaving the stored stake untouched.
        prefs().edit().putString("challengename", "Bronze").putString("Lastbroughtpackagevalue", "$1.99").commit();
        sql("insert into quickbreakmaster (appname,packagename,status) values(?,?,?)", "Alpha", "com.example.alpha", "Live");
        assertTrue(Robolectric.buildActivity(StartchallengeActivity.class).create().get().isFinishing());
        assertNotNull(started(MainActivity.class));
        assertEquals("$1.99", prefs().getString("Lastbroughtpackagevalue", ""));

        // With a PIN set and a live profile row, the running screen sends the user to
        // EnterpinActivity even though it was asked to post, and no chat is written.
        prefs().edit().putString("pinstatus", "set").putString("uselectedpin", "1234").commit();
        sql("insert into quickbreakprofilemaster (appname,packagename,status,coins,breaktimeslot) values(?,?,?,?,?)", "Alpha", "com.example.alpha", "Live", "$1.99", "6:0");
        Intent fresh = new Intent(app, RunningchallengeActivity.class).putExtra("postthebreakdetails", "yes");
        assertTrue(Robolectric.buildActivity(RunningchallengeActivity.class, fresh).create().get().isFinishing());
        idle();
        assertNotNull(started(EnterpinActivity.class));
        assertTrue(docs("chats").isEmpty());

        // Without a PIN or a live profile the running screen goes back to the menu, again posting
        // nothing.
        prefs().edit().putString("pinstatus", "notset").commit();
        sql("delete from quickbreakprofilemaster");
        assertTrue(Robolectric.buildActivity(RunningchallengeActivity.class, fresh).create().get().isFinishing());
        idle();
        assertNotNull(started(QuickbreakwithmenuActivity.class));
        assertTrue(docs("chats").isEmpty());
        // With no challenge name and no live break, the start screen opens the welcome page.
        prefs().edit().putString("challengename", "").commit();
        sql("delete from quickbreakmaster");
        assertTrue(Robolectric.buildActivity(StartchallengeActivity.class).create().get().isFinishing());
        assertNotNull(started(WelcomesinglepageActivity.class));
    }

    @Test
    public void runningScreenSharesOnceThenTwiceAtMostAndCompletesToTheRouter() {
        // After a real start, opening the running screen with the intent it was given posts the
        // acceptance system message to the Bronze room and pushes $ 8.01 to the profile;
        // sharestatus done and a share count of 0 mark this first post.
        sql("update walletmaster set amount=?", "$ 10.00");
        accept(R.id.bronzeacceptbtn);
        confirm(pickAndStart(start()), false);
        RunningchallengeActivity r = Robolectric.buildActivity(RunningchallengeActivity.class, started(RunningchallengeActivity.class)).setup().get();
        idle();
        assertTrue(text(r, R.id.credittextview).startsWith("Wallet: $ 8.01\n"));
        assertEquals("$ 8.01", docs("profile").get(0).getString("walletamount"));
        List<DocumentSnapshot> chats = docs("chats");
        assertEquals(1, chats.size());
        assertTrue(chats.get(0).getString("message").endsWith("##sysmsg##" + app.getString(R.string.strsytemmsgforchallengeaccepted)));
        assertEquals("Bronze|systemmsg", chats.get(0).getString("chat_room_id") + "|" + chats.get(0).getString("messagetype"));
        assertEquals("done|0", prefs().getString("sharestatus", "") + "|" + prefs().getInt("sharescrcount", -1));

        // time_info broadcasts drive the screen: VALUE becomes the remaining-time text, and
        // timervaluesinmiliseconds feeds the counter, which is read half a second later.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("time_info").putExtra("VALUE", "5 h left").putExtra("timervaluesinmiliseconds", 60000L));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("5 h left", text(r, R.id.timeremainview));
        assertTrue(text(r, R.id.timecounterview).startsWith("00:02:01"));

        // Three share clicks add only two chats: the count stops at 2 and the third click just
        // shows the limit toast, leaving 3 chats in all.
        for (int i = 0; i < 3; i++) {
            r.findViewById(R.id.sharebreakstatus_btn).performClick();
            idle();
        }
        assertEquals(3, docs("chats").size());
        assertEquals(2, prefs().getInt("sharescrcount", -1));
        assertEquals(app.getString(R.string.strsharescrlimit), ShadowToast.getTextOfLatestToast());

        // A Completed value finishes the screen and hands over to the welcome page.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("time_info").putExtra("VALUE", "Completed"));
        idle();
        assertTrue(r.isFinishing());
        assertNotNull(started(WelcomesinglepageActivity.class));
    }

    @Test
    public void outcomesChangeOnlyThisDevicesChallengeAndCountSuccesses() {
        // The three challenges differ in device or status, so both the query and the update can be
        // seen to touch only dev1's live Bronze one.
        doc("challenge", "mine", "deviceid", "dev1", "challengename", "Bronze", "cstatus", "live");
        doc("challenge", "other", "deviceid", "dev2", "challengename", "Bronze", "cstatus", "live");
        doc("challenge", "old", "deviceid", "dev1", "challengename", "Gold", "cstatus", "cancelled");
        doc("successcountmaster", "s1", "deviceid", "dev1", "bronzesuccesscount", 2L, "globalsuccesscount", 5L);
        ChallengeRepository repository = new ChallengeRepository(FirebaseFirestore.getInstance());
        List<String> found = new ArrayList<>();
        // The query matches device, challenge name and status together, and only mine meets all
        // three.
        repository.UpdateChallenge("dev1", "Bronze", "live", q -> { for (DocumentSnapshot d : q.getDocuments()) found.add(d.getId()); }, e -> { });
        idle();
        assertEquals(Arrays.asList("mine"), found);

        // Marking success sets mine to success and raises dev1's Bronze count from 2 to 3 on the
        // single counts document, leaving the global count at 5 and adding the name.
        repository.maintainsuccesscount("dev1", "bronzesuccesscount", "Asha", app);
        idle();
        Map<String, String> status = new HashMap<>();
        for (DocumentSnapshot d : docs("challenge")) status.put(d.getId(), d.getString("cstatus"));
        assertEquals("success|live|cancelled", status.get("mine") + "|" + status.get("other") + "|" + status.get("old"));
        List<DocumentSnapshot> counts = docs("successcountmaster");
        assertEquals(1, counts.size());
        assertEquals("3|5|Asha", counts.get(0).getLong("bronzesuccesscount") + "|" + counts.get(0).getLong("globalsuccesscount") + "|" + counts.get(0).getString("name"));
    }
}
