/*
 * Exercises the wallet and add-money screens: buying credit through the store, redeeming promo
 * codes, the credit history list and navigation back and through the bottom bar. setUp stores a
 * device id and the "$" symbol and inserts six store packages, appblock_1 to appblock_6, with
 * ascending prices. Each test opens a screen with a camefrom extra and drives its views. It then
 * checks view text, toasts, dialogs, the walletmaster and walletlogmaster tables, the Firestore
 * copies and which activity was started next. The database and Firestore helpers come from
 * ChallengeTest.
 */
package com.lantalor.app;

import static com.lantalor.app.challenge.ChallengeTest.doc;
import static com.lantalor.app.challenge.ChallengeTest.docs;
import static com.lantalor.app.challenge.ChallengeTest.idle;
import static com.lantalor.app.challenge.ChallengeTest.rows;
import static com.lantalor.app.challenge.ChallengeTest.sql;
import static com.lantalor.app.challenge.ChallengeTest.started;
import static com.lantalor.app.challenge.ChallengeTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lantalor.app.challenge.RunningchallengeActivity;
import com.lantalor.app.challenge.StartchallengeActivity;
import com.lantalor.app.chat.ChatmscrwithlistActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The wallet screens: adding money through the store, promo codes, the credit history, navigation. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this is the same preferences file the launch tests use.
        return app.getSharedPreferences("com.coefficientindia.lantalor", 0);
    }

    @Before
    public void setUp() {
        prefs().edit().putString("androidid", "dev1").putString("strsymbol", "$").commit();
        // Index i becomes appblock_(i+1), so the store price list matches the seekbar positions:
        // progress 1 is $1.99 and progress 4 is $9.99.
        String[] prices = {"$0.99", "$1.99", "$2.99", "$4.99", "$9.99", "$19.99"};
        for (int i = 0; i < 6; i++) sql("insert into inapppackagemaster (packagename,price) values(?,?)", "appblock_" + (i + 1), prices[i]);
    }

    private <T extends Activity> T open(Class<T> screen, String camefrom) {
        // The camefrom extra is what the screens use to choose their back destination.
        T activity = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("camefrom", camefrom)).setup().get();
        idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void redeem(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.promocode_txt)).setText(code);
        // Finds the apply button by its visible text rather than by id.
        withText(screen.getWindow().getDecorView(), screen.getString(R.string.challenge_applypromocode)).performClick();
        idle();
    }

    /**
     * Reads each adapter item as a map and joins the amount, method and date fields with "|", so
     * rows compare as single strings.
     */
    private static List<String> history(Activity screen) {
        ListView list = screen.findViewById(R.id.Wallethistorylist);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            out.add(row.get("tv_walletamount") + "|" + row.get("tv_walletmethod") + "|" + row.get("tv_walletdate"));
        }
        return out;
    }

    @Test
    public void storeAnswersUnpaidThenAPaidPurchaseIsConsumedAndCredited() {
        AddmoneytowalletActivity screen = open(AddmoneytowalletActivity.class, "mainbreak");
        // A new wallet shows "0.00" with no currency symbol until money is added.
        assertTrue(text(screen, R.id.credittextview).startsWith("Wallet: 0.00\n"));
        assertEquals("Amount: $1.99|Add $1.99 Wallet", text(screen, R.id.pkgamount_txtview) + "|" + text(screen, R.id.addmoneybtn));
        ((SeekBar) screen.findViewById(R.id.qbpkgseekbar)).setProgress(4);
        assertEquals("Amount: $9.99|Add $9.99 Wallet", text(screen, R.id.pkgamount_txtview) + "|" + text(screen, R.id.addmoneybtn));

        // The click alone credits nothing: PAcStatus becomes "free", and the balance and log stay
        // untouched.
        screen.findViewById(R.id.addmoneybtn).performClick();
        idle();
        assertEquals("free", prefs().getString("PAcStatus", ""));
        assertEquals(Arrays.asList("0.00"), rows("select amount from walletmaster"));
        assertTrue(rows("select id from walletlogmaster").isEmpty());

        try {
            // A completed purchase (state 0, response OK) for appblock_5 is fed straight into the
            // listener; the Purchase constructor parses the JSON and declares JSONException.
            screen.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(
                    new Purchase("{\"orderId\":\"o1\",\"productId\":\"appblock_5\",\"purchaseToken\":\"t1\",\"purchaseState\":0}", "sig")));
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
        idle();
        assertEquals("premium", prefs().getString("PAcStatus", ""));
        // The balance is stored as symbol, space, amount ("$ 9.99"), while the log amount keeps
        // the store price as written ("$9.99").
        assertEquals(Arrays.asList("$ 9.99"), rows("select amount from walletmaster"));
        assertTrue(text(screen, R.id.credittextview).startsWith("Wallet: $ 9.99\n"));
        assertEquals(app.getString(R.string.strpkaddwalletsuccessmsg), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("$9.99|credit|Added money|$ 9.99"), rows("select amount, transtype, description, balance from walletlogmaster"));
        DocumentSnapshot copy = docs("walletlogmaster").get(0);
        // The same log entry is copied to Firestore, tagged with the device id from setUp.
        assertEquals("dev1|$9.99|credit|$ 9.99", copy.getString("deviceid") + "|" + copy.getString("amount") + "|" + copy.getString("transtype") + "|" + copy.getString("balance"));
    }

    @Test
    public void promoCodesCreditOnceAndRefuseEmptyUnknownUsedOrOffline() {
        // Start from "$ 1.00": WELCOME's package "2" is worth $1.99, which gives $ 2.99, and
        // SPRING's "3" adds $2.99, which gives $ 5.98.
        sql("update walletmaster set amount=?", "$ 1.00");
        doc("promocodemaster", "p1", "promocode", "WELCOME", "packagename", "2", "usedstatus", "no");
        doc("promocodemaster", "p2", "promocode", "SPRING", "packagename", "3", "usedstatus", "no");
        WalletActivity wallet = open(WalletActivity.class, "");
        // An empty code gets the alert toast, and an unknown code gets the "not a valid" message.
        redeem(wallet, "");
        assertEquals(app.getString(R.string.strpromocodealert), ShadowToast.getTextOfLatestToast());
        redeem(wallet, "NOPE");
        assertEquals("This is not a valid promocode.", ShadowToast.getTextOfLatestToast());
        redeem(wallet, "WELCOME");
        assertEquals("Wallet: $ 2.99", text(wallet, R.id.walletbalanceview));
        AlertDialog congrats = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.strpromocongratstext) + " $1.99", ((TextView) congrats.findViewById(android.R.id.message)).getText().toString());
        // Redeeming marks the Firestore code as used, which is why WELCOME is refused on the next
        // screen.
        assertEquals("yes", docs("promocodemaster").get(0).getString("usedstatus"));

        AddmoneytowalletActivity add = open(AddmoneytowalletActivity.class, "");
        redeem(add, "WELCOME");
        assertEquals("This is not a valid promocode.", ShadowToast.getTextOfLatestToast());
        redeem(add, "SPRING");
        assertEquals("Wallet: $ 5.98", text(add, R.id.credittextview));
        // Newest first: each log row's balance is the running total after that credit.
        assertEquals(Arrays.asList("$2.99|credit|Promo code|$ 5.98", "$1.99|credit|Promo code|$ 2.99"),
                rows("select amount, transtype, description, balance from walletlogmaster order by id desc"));
        assertEquals(2, docs("walletlogmaster").size());
        assertEquals(2, history(add).size());

        // Offline, the redeem is refused with the no-internet toast and the third code stays
        // unused.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        doc("promocodemaster", "p3", "promocode", "LATER", "packagename", "1", "usedstatus", "no");
        redeem(add, "LATER");
        assertEquals(app.getString(R.string.strnointernet), ShadowToast.getTextOfLatestToast());
        assertEquals("no", docs("promocodemaster").get(2).getString("usedstatus"));
    }

    @Test
    public void promoCodeAddsCentsUnderADecimalCommaLocale() {
        Locale before = Locale.getDefault();
        // Under a decimal-comma locale, $ 1.50 plus $1.99 must still give "$ 3.49" with a dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            sql("update walletmaster set amount=?", "$ 1.50");
            doc("promocodemaster", "p1", "promocode", "WELCOME", "packagename", "2", "usedstatus", "no");
            WalletActivity wallet = open(WalletActivity.class, "");
            redeem(wallet, "WELCOME");
            assertEquals("Wallet: $ 3.49", text(wallet, R.id.walletbalanceview));
        } finally {
            // Restores the default locale so the tests that run later in the same JVM format as
            // before.
            Locale.setDefault(before);
        }
    }

    @Test
    public void historyListsCreditsNewestFirstAndShowsItsEmptyView() {
        AddmoneytowalletActivity screen = open(AddmoneytowalletActivity.class, "");
        assertTrue(history(screen).isEmpty());
        // With no log rows, the list's empty view is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyElement).getVisibility());

        DbHandlerActivity db = new DbHandlerActivity(app, null, null, 6);
        db.insertwalletlog("$1.99", "credit", app.getString(R.string.strwalletBuymoney), "$ 1.99", "2024-03-01 10:00");
        db.insertwalletlog("$0.99", "credit", app.getString(R.string.strwalletpromocode), "$ 2.98", "2024-03-02 10:00");
        // A debit row, which must not appear in the credit history.
        db.insertwalletlog("$2.98", "debit", "Break failed", "$ 0", "2024-03-03 10:00");
        db.insertwalletlog("$0.50", "credit", app.getString(R.string.strbywitness), "$ 0.50", "2024-03-04 10:00");
        // The screen is reopened so the list is read again from the table.
        screen = open(AddmoneytowalletActivity.class, "");
        // Only credits are listed, newest first and numbered from 1; promo and witness credits
        // append their description in brackets, and dates show as day, short month, year.
        assertEquals(Arrays.asList("1|$0.50 (By witness)|04 Mar 2024", "2|$0.99 (Promo code)|02 Mar 2024", "3|$1.99|01 Mar 2024"), history(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.emptyElement).getVisibility());
    }

    @Test
    public void walletScreensRouteBackByCamefromAndTheBottomBarCarriesIt() {
        sql("update walletmaster set amount=?", "$ 4.00");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults); // as each launch does
        WalletActivity wallet = open(WalletActivity.class, "runningchallenge");
        assertEquals("Wallet: $ 4.00", text(wallet, R.id.walletbalanceview));
        // A free user's banner gets no fill and takes no room, so the content shows.
        assertTrue(wallet.findViewById(R.id.walletbalanceview).getGlobalVisibleRect(new Rect()));
        // The add-money button is likewise on screen, not covered by a banner.
        assertTrue(open(AddmoneytowalletActivity.class, "").findViewById(R.id.addmoneybtn).getGlobalVisibleRect(new Rect()));
        withText(wallet.getWindow().getDecorView(), app.getString(R.string.challenge_addmoneytitle)).performClick();
        assertNotNull(started(AddmoneytowalletActivity.class));
        // Each camefrom value is paired with the screen back should open; an empty value falls
        // back to the quick-break menu.
        Object[][] back = {{"startchallenge", StartchallengeActivity.class}, {"runningchallenge", RunningchallengeActivity.class},
                {"mainbreak", QuickbreakwithmenuActivity.class}, {"mainbreakrunning", MainActivity.class}, {"", QuickbreakwithmenuActivity.class}};
        for (Object[] b : back) {
            // Both wallet screens must follow the same back mapping.
            for (Class<? extends Activity> screen : Arrays.asList(WalletActivity.class, AddmoneytowalletActivity.class)) {
                open(screen, (String) b[0]).onBackPressed();
                assertNotNull(b[0] + " " + screen, started((Class<?>) b[1]));
            }
        }
        // Each bottom-bar item is paired with the screen it must start.
        Object[][] bar = {{R.id.navigation_usage, AppusagewithtabActivity.class}, {R.id.navigation_profile, ProfileActivity.class},
                {R.id.navigation_chat, ChatmscrwithlistActivity.class}, {R.id.navigation_home, StartchallengeActivity.class}};
        for (Object[] b : bar) {
            for (Class<? extends Activity> screen : Arrays.asList(WalletActivity.class, AddmoneytowalletActivity.class)) {
                ((BottomNavigationView) open(screen, "startchallenge").findViewById(R.id.bottomnav_view)).setSelectedItemId((Integer) b[0]);
                idle();
                Intent next = started((Class<?>) b[1]);
                assertNotNull(b[1] + " " + screen, next);
                // The extra is checked on every target except the home one.
                if (b[1] != StartchallengeActivity.class) assertEquals("startchallenge", next.getStringExtra("camefrom"));
            }
        }
    }
}
