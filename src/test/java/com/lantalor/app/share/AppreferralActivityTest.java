/*
 * Robolectric tests of the share & earn screen, working against the default Firestore instance and
 * the app's local database. Several devices are simulated by rewriting the stored `androidid`
 * before each screen is opened. The helpers `open`, `generate`, `enter` and `codes` each end by
 * advancing the main looper, so queued callbacks and toasts have arrived before anything is
 * asserted. `codes` reads Firestore directly, which lets a test check what the screen wrote
 * independently of what it displays.
 */
package com.lantalor.app.share;

import static com.lantalor.app.challenge.ChallengeTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lantalor.app.DbHandlerActivity;
import com.lantalor.app.FreshlaunchActivity;
import com.lantalor.app.R;
import com.lantalor.app.challenge.ChallengeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Share & earn: the header, referral codes made and used by several devices, and the reward. */
@RunWith(RobolectricTestRunner.class)
public class AppreferralActivityTest {

    /**
     * The application context is shared by the preference writes, the string lookups and the
     * started-activity checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Advances the main looper clock by one second and runs every task due within that time,
     * including delayed posts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** This device's id as the app stores it, then the share & earn screen. */
    private ActivityController<AppreferralActivity> open(String deviceid) {
        // Must run before `buildActivity`, so that the screen created next reads this id.
        // `apply()` updates the in-memory preferences at once, even though the disk write is
        // deferred.
        app.getSharedPreferences("com.coefficientindia.lantalor", 0).edit().putString("androidid", deviceid).apply();
        // Returns the controller rather than the activity, so a test can later pause, stop and
        // destroy the screen.
        ActivityController<AppreferralActivity> screen = Robolectric.buildActivity(AppreferralActivity.class).setup();
        idle();
        return screen;
    }

    private void generate(AppreferralActivity screen) {
        // Finds the button by its visible label instead of by id.
        withText(screen.getWindow().getDecorView(), app.getString(R.string.chat_generatecode)).performClick();
        idle();
    }

    private void enter(AppreferralActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.refcodeeditText)).setText(code);
        // The code is typed into the field first, so it is what gets submitted on the click.
        screen.findViewById(R.id.submitbtn).performClick();
        idle();
    }

    private List<DocumentSnapshot> codes(String owner) {
        List<DocumentSnapshot> result = new ArrayList<>();
        // The list is filled only inside the success listener. That is why `idle()` must run
        // before returning, or the list would come back empty. The `referralid` field holds the
        // owner's device id.
        db.collection("referral").whereEqualTo("referralid", owner).get().addOnSuccessListener(s -> result.addAll(s.getDocuments()));
        idle();
        return result;
    }

    /** The code and status of each row of the list on screen. */
    private static List<String> rows(AppreferralActivity screen) {
        ListView list = screen.findViewById(R.id.generatedreferrallistview);
        List<String> rows = new ArrayList<>();
        // Each row is built straight from the adapter with no view to reuse, so rows are read even
        // if the `ListView` has not laid them out. Each entry is "code status".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.refcodetxt)).getText() + " " + ((TextView) row.findViewById(R.id.refstatustxt)).getText());
        }
        return rows;
    }

    private static boolean entryShown(AppreferralActivity screen) {
        // The code entry counts as shown only when both the field and the submit button are
        // visible.
        return screen.findViewById(R.id.refcodeeditText).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.submitbtn).getVisibility() == View.VISIBLE;
    }

    @Test
    public void twoDevicesMakeCodesAndUseEachOthers() {
        AppreferralActivity a = open("device-A").get();
        // With no codes yet, the empty placeholder is visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyElement).getVisibility());
        assertTrue(entryShown(a));
        generate(a);
        assertEquals(app.getString(R.string.referralcodegeneAlert), ShadowToast.getTextOfLatestToast());
        DocumentSnapshot codeA = codes("device-A").get(0);
        // A new code is six digits, has no acceptor, and has a zero accepted date and a zero
        // redeem date.
        assertTrue(codeA.getString("referalcode").matches("[0-9]{6}"));
        assertEquals("", codeA.getString("acceptorid"));
        assertTrue(codeA.getLong("generateddate") > 0);
        assertEquals(Long.valueOf(0), codeA.getLong("accepteddate"));
        assertEquals(Long.valueOf(0), codeA.getLong("redeemdate"));
        assertEquals(List.of(codeA.getString("referalcode") + " Not used"), rows(a));
        assertEquals(View.GONE, a.findViewById(R.id.emptyElement).getVisibility());

        // Opening B rewrites the shared device id, while A's screen stays open.
        AppreferralActivity b = open("device-B").get();
        generate(b);
        String codeB = codes("device-B").get(0).getString("referalcode");
        enter(b, codeA.getString("referalcode"));
        assertEquals("Referral code successfully used.", ShadowToast.getTextOfLatestToast());
        assertFalse(entryShown(b));
        // Read again, because the snapshot taken before is not updated.
        codeA = codes("device-A").get(0);
        assertEquals("device-B", codeA.getString("acceptorid"));
        assertTrue(codeA.getLong("accepteddate") > 0);
        // A's open screen shows it live.
        assertEquals(List.of(codeA.getString("referalcode") + " Used"), rows(a));

        // A now uses B's code and loses its own entry field, so each device can use a code only
        // once.
        enter(a, codeB);
        assertFalse(entryShown(a));
        assertEquals("device-A", codes("device-B").get(0).getString("acceptorid"));
        // Each device, back on the screen, no longer sees the entry and sees its code used.
        b = open("device-B").get();
        assertFalse(entryShown(b));
        assertEquals(List.of(codeB + " Used"), rows(b));
    }

    @Test
    public void tenUsedCodesEarnTheFirstPackagePriceOnce() {
        // First-run setup stores the billing catalog's prices, appblock_1 among them.
        Robolectric.buildActivity(FreshlaunchActivity.class).setup();
        idle();
        ActivityController<AppreferralActivity> first = open("device-A");
        // Half the codes on a screen that is then closed, half on the screen opened again.
        for (int i = 0; i < 5; i++) generate(first.get());
        // Destroys the first screen. The five codes it made must still count toward the ten.
        first.pause().stop().destroy();
        ActivityController<AppreferralActivity> again = open("device-A");
        for (int i = 0; i < 5; i++) generate(again.get());
        assertEquals(10, codes("device-A").size());

        // Each of the ten friends has its own id and uses a different code.
        List<DocumentSnapshot> made = codes("device-A");
        for (int i = 0; i < 10; i++) {
            AppreferralActivity friend = open("friend-" + i).get();
            enter(friend, made.get(i).getString("referalcode"));
            assertFalse(entryShown(friend));
        }
        // The owner's screen (opened again after the first was closed) credits the reward once.
        assertEquals(List.of("$ 0.99"), ChallengeTest.rows("select amount from walletmaster"));
        assertEquals(List.of("1"), ChallengeTest.rows("select count(*) from walletlogmaster"));
        List<DocumentSnapshot> logs = new ArrayList<>();
        db.collection("walletlogmaster").whereEqualTo("deviceid", "device-A").get().addOnSuccessListener(r -> logs.addAll(r.getDocuments()));
        idle();
        assertEquals(1, logs.size());
        assertEquals(app.getString(R.string.strwalletreferral), logs.get(0).getString("description"));
        // Every one of the ten codes must have a redeem date once the reward is credited.
        for (DocumentSnapshot code : codes("device-A")) assertTrue(code.getLong("redeemdate") > 0);
        for (String row : rows(again.get())) assertTrue(row.endsWith(" Redeemed"));
        AlertDialog congrats = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog writes the price as "$0.99" with no space, while the wallet header writes "$
        // 0.99".
        assertTrue(((TextView) congrats.findViewById(android.R.id.message)).getText().toString().endsWith(" $0.99"));
        congrats.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(((TextView) again.get().findViewById(R.id.credittextview)).getText().toString().contains("$ 0.99"));

        // Opening the screen again must not add a second credit.
        open("device-A");
        assertEquals(List.of("$ 0.99"), ChallengeTest.rows("select amount from walletmaster"));
    }

    @Test
    public void headerShowsWalletAndSuccessTimeAndTheInstructionNamesThePrice() {
        Robolectric.buildActivity(FreshlaunchActivity.class).setup();
        idle();
        AppreferralActivity screen = open("device-A").get();
        // The header's format when the wallet and the success time are both zero.
        assertEquals("Wallet: $ 0.00\nSuccess time: 0 Min", ((TextView) screen.findViewById(R.id.credittextview)).getText().toString());
        assertEquals(String.format(app.getString(R.string.strearninstr), "$0.99"), ((TextView) screen.findViewById(R.id.referraldesctxtView)).getText().toString());
        DbHandlerActivity local = new DbHandlerActivity(app, null, null, 6);
        // Under an hour the time reads "40 Min". After the second update the header switches to
        // whole hours and reads "2 Hrs".
        local.updatesuccesstime("0:40", "");
        assertTrue(((TextView) open("device-A").get().findViewById(R.id.credittextview)).getText().toString().endsWith("Success time: 40 Min"));
        local.updatesuccesstime("1:30", "");
        assertTrue(((TextView) open("device-A").get().findViewById(R.id.credittextview)).getText().toString().endsWith("Success time: 2 Hrs"));
    }

    @Test
    public void enteredCodesAreCheckedBeforeUse() {
        AppreferralActivity a = open("device-A").get();
        generate(a);
        String code = codes("device-A").get(0).getString("referalcode");
        // Three refusals in order: an empty entry, "12345", and the device's own code. The entry
        // stays visible after each one.
        enter(a, "");
        assertEquals(app.getString(R.string.strreferralcodevalidationtext), ShadowToast.getTextOfLatestToast());
        enter(a, "12345");
        assertEquals("Invalid referral code.", ShadowToast.getTextOfLatestToast());
        enter(a, code);
        assertEquals("You can't use self created referral code.", ShadowToast.getTextOfLatestToast());
        assertTrue(entryShown(a));
        // B uses the code first, so C is refused and the acceptor stays B.
        enter(open("device-B").get(), code);
        AppreferralActivity c = open("device-C").get();
        enter(c, code);
        assertEquals("Referral code is already used.", ShadowToast.getTextOfLatestToast());
        assertTrue(entryShown(c));
        assertEquals("device-B", codes("device-A").get(0).getString("acceptorid"));
    }

    @Test
    public void codesAreMadeOnlyOnlineAndUpToTenUnredeemed() {
        AppReferralRepository repository = new AppReferralRepository(db);
        // Seeds nine codes, "100000" to "100008", through the repository with no-op callbacks,
        // without going through the screen.
        for (int i = 0; i < 9; i++) repository.addReferralTodatabase("device-A", "10000" + i, r -> { }, e -> { });
        AppreferralActivity a = open("device-A").get();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline. The saved value is put back
        // afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        generate(a);
        assertEquals(app.getString(R.string.strnointernet), ShadowToast.getTextOfLatestToast());
        assertEquals(9, codes("device-A").size());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        generate(a);
        assertEquals(10, codes("device-A").size());
        // The tenth code is allowed. An eleventh is refused with a dialog, and the count stays at
        // ten.
        generate(a);
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.strmaxreferencecodelimit), ((TextView) limit.findViewById(android.R.id.message)).getText().toString());
        assertEquals(10, codes("device-A").size());
    }

    @Test
    public void bottomNavigationAndBackFollowWhereTheScreenWasOpenedFrom() {
        // Each pair maps a `camefrom` value to the class Back must open. An empty value goes to
        // `MainActivity`, the same as "mainbreakrunning".
        String[][] back = {{"startchallenge", "challenge.StartchallengeActivity"}, {"runningchallenge", "challenge.RunningchallengeActivity"},
                {"mainbreak", "QuickbreakwithmenuActivity"}, {"mainbreakrunning", "MainActivity"}, {"", "MainActivity"}};
        for (String[] route : back) {
            AppreferralActivity screen = Robolectric.buildActivity(AppreferralActivity.class,
                    new Intent(app, AppreferralActivity.class).putExtra("camefrom", route[0])).setup().get();
            screen.onBackPressed();
            // Reads the intent from the application's shadow instead of the activity's.
            assertEquals("com.lantalor.app." + route[1], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
        AppreferralActivity screen = Robolectric.buildActivity(AppreferralActivity.class,
                new Intent(app, AppreferralActivity.class).putExtra("camefrom", "mainbreak")).setup().get();
        BottomNavigationView nav = screen.findViewById(R.id.bottomnav_view);
        // Read by the same index as `opens`. Only the first four tabs are checked for passing
        // "mainbreak" on; home is not checked.
        int[] items = {R.id.navigation_chat, R.id.navigation_usage, R.id.navigation_sharenearn, R.id.navigation_profile, R.id.navigation_home};
        String[] opens = {"chat.ChatmscrwithlistActivity", "AppusagewithtabActivity", "AddmoneytowalletActivity", "ProfileActivity", "QuickbreakwithmenuActivity"};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals("com.lantalor.app." + opens[i], next.getComponent().getClassName());
            if (i < 4) assertEquals("mainbreak", next.getStringExtra("camefrom"));
        }
    }
}
