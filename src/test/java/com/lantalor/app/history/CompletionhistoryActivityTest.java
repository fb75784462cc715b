/*
 * Tests the break-history activity by writing break rows straight into the quickbreakmaster table,
 * creating witness requests through the chat repository, and letting the break service settle a
 * live break before the screen is built. It also provides static helpers shared with the
 * screen-time test: install registers a fake app with a label and a distinct icon, texts and
 * images gather TextView strings and ImageView drawables from a view tree depth-first, and
 * startBreak inserts one live row per package. The checks cover the day tabs, the text and icons
 * on each break card, the fail-details dialog, the witness status and the rating flow, including a
 * run under a decimal-comma locale.
 */
package com.lantalor.app.history;

import static com.lantalor.app.challenge.ChallengeTest.idle;
import static com.lantalor.app.challenge.ChallengeTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lantalor.app.CompletionhistoryActivity;
import com.lantalor.app.DbHandlerActivity;
import com.lantalor.app.QBSCHBroadcastservice;
import com.lantalor.app.R;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lantalor.app.chat.ChatRoomRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Locale;

/** Break history: day tabs, break cards built from the break table, fail details, witness status and rating. */
@RunWith(RobolectricTestRunner.class)
public class CompletionhistoryActivityTest {

    /**
     * Icons handed out by install, keyed by package; tests look up a card's drawables here and
     * compare them by equality, which for these drawables is identity.
     */
    static final Map<String, Drawable> ICONS = new HashMap<>();

    /**
     * Registers the package with the shadow package manager and gives it a ColorDrawable whose
     * color comes from the label's hash, so each app gets its own drawable object.
     */
    static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ICONS.put(pkg, new ColorDrawable(label.hashCode()));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(pkg, ICONS.get(pkg));
    }

    /**
     * Appends the text of every TextView, including subclasses such as buttons, in depth-first
     * child order; a view that is neither a TextView nor a ViewGroup adds nothing.
     */
    static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Convenience wrapper that returns the collected strings as a new list; an empty tree yields
     * an empty list.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        texts(v, out);
        return out;
    }

    /**
     * Same walk as texts, but collects each ImageView's drawable, which may be null.
     */
    static void images(View v, List<Drawable> out) {
        if (v instanceof ImageView) out.add(((ImageView) v).getDrawable());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) images(((ViewGroup) v).getChildAt(i), out);
    }

    /** A live break row for each app, with the columns that the break screens store. */
    static void startBreak(String[] pkgs, String slot, String coins, String recdate, String bexpdate, String challenge, String witness, String wallet) {
        // Version 6 of the database helper, matching the other helpers opened in these tests.
        SQLiteDatabase db = new DbHandlerActivity(RuntimeEnvironment.getApplication(), null, null, 6).getWritableDatabase();
        for (String p : pkgs) {
            ContentValues values = new ContentValues();
            // The app name is the part after the last dot, so "com.example.alpha" is stored as
            // "alpha".
            values.put("appname", p.substring(p.lastIndexOf('.') + 1));
            values.put("packagename", p);
            values.put("breaktimeslot", slot);
            values.put("coins", coins);
            values.put("status", "Live");
            values.put("recdate", recdate);
            values.put("bexpdate", bexpdate);
            // A null challenge leaves the challenge, witness and wallet columns unset, which is
            // the shape of the free-trial row below.
            if (challenge != null) {
                values.put("challenge", challenge);
                values.put("witness", witness);
                values.put("walletbalance", wallet);
            }
            db.insert("quickbreakmaster", null, values);
        }
        // Closes this connection so the activity opens its own view of the committed rows.
        db.close();
    }

    @Test
    public void historyShowsEachDaysBreaksAndTheirDetails() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE).edit()
                .putString("strsymbol", "$").putString("PAcStatus", "paid").commit();
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        install("com.example.gamma", "Gamma");
        // With no breaks yet: yesterday and today, opening on today, each with the "no records" card.
        CompletionhistoryActivity empty = Robolectric.buildActivity(CompletionhistoryActivity.class).setup().get();
        ViewPager emptyPager = empty.findViewById(R.id.pager);
        // With no rows the pager still has two pages, yesterday and today, and opens on today at
        // index 1.
        assertEquals(2, emptyPager.getAdapter().getCount());
        assertEquals(1, emptyPager.getCurrentItem());
        List<String> none = texts(empty.findViewById(R.id.pager));
        assertEquals(none.toString(), 2, Collections.frequency(none, "No breaks on this day."));

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -2);
        String past = day.format(c.getTime());
        // Uses the default locale, as the tab titles do, so the expected title matches what the
        // activity shows.
        String pastTab = new SimpleDateFormat("dd MMM, EEE").format(c.getTime());

        // A witnessed challenge break two days ago: the witness request goes to Firestore, then Alpha is
        // opened 45 minutes in, and the witness request ends unaccepted.
        ChatRoomRepository repo = new ChatRoomRepository(FirebaseFirestore.getInstance());
        String[] witness = new String[1];
        // The success callback stores the new document's id; idle() lets the Firestore task
        // complete before the id is checked.
        repo.insertwitnessmaster("device1", "Bronze", "Me", "2:0", past + " 12:00", ref -> witness[0] = ref.getId(), e -> { });
        idle();
        assertNotNull(witness[0]);
        startBreak(new String[]{"com.example.alpha", "com.example.beta", "com.example.gamma"}, "2:0", "$ 50.00",
                past + " 10:00", past + " 12:00", "Bronze", witness[0], "$ 20.00");
        SQLiteDatabase db = new DbHandlerActivity(app, null, null, 6).getWritableDatabase();
        db.execSQL("update quickbreakmaster set status='fail', actdate=?,refundvalue=? where status='Live' and packagename=?",
                new Object[]{past + " 10:45", "$ 0.00", "com.example.alpha"});
        // Must run after the Alpha update: it matches every row still Live, so running it first
        // would mark Alpha failbyus as well.
        db.execSQL("update quickbreakmaster set status='failbyus', actdate=?,refundvalue=? where status='Live'",
                new Object[]{past + " 10:45", "$ 0.00"});
        db.close();
        // Ends the witness request with a fail result, which the card later reports as not
        // accepted by anyone.
        repo.updatewitnessasperbreak("device1", "Bronze", "fail", witness[0]);
        idle();

        // A free-trial break that started an hour ago and runs out: the break service marks it a success.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR, -1);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 1);
        startBreak(new String[]{"com.example.beta", "com.example.gamma"}, "1:0", "$ 0.00",
                minute.format(start.getTime()), minute.format(Calendar.getInstance().getTime()), null, null, null);
        // Settles the break against a time a day ahead, past its end time, so the row becomes a
        // success whose 1 h feeds the success time in the header.
        Robolectric.buildService(QBSCHBroadcastservice.class).create().get().updatequickbreaks(minute.format(later.getTime()));

        CompletionhistoryActivity activity = Robolectric.buildActivity(CompletionhistoryActivity.class).setup().get();
        idle();

        ViewPager pager = activity.findViewById(R.id.pager);
        // The pages are now the day two days ago and today, so the earlier empty yesterday page is
        // no longer shown.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(pastTab, pager.getAdapter().getPageTitle(0).toString());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(activity.findViewById(R.id.tabs)).contains(new SimpleDateFormat("dd MMM, EEE").format(Calendar.getInstance().getTime())));
        assertEquals("Wallet: $ 0.00\nSuccess time: 1 Hr", ((TextView) activity.findViewById(R.id.credittextview)).getText().toString());

        View pastPage = null, todayPage = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Matches by the fragment's "dd MMM yyyy" title; every other fragment is taken as
            // today's page.
            if (f.getArguments().getString("titlevalue").equals(new SimpleDateFormat("dd MMM yyyy").format(c.getTime()))) pastPage = f.getView();
            else todayPage = f.getView();
        }
        List<String> failed = texts(pastPage);
        assertTrue(failed.toString(), failed.contains("Quick break for 2 h, 0 m"));
        assertTrue(failed.toString(), failed.contains("10:00 to 12:00 Witness Status: No one accepted the request"));
        assertTrue(failed.toString(), failed.contains("Bronze Stake: $ 50.00"));
        // The wallet before the break is the stored balance plus the stake: $ 20.00 + $ 50.00
        // shows as $70.
        assertTrue(failed.toString(), failed.contains("Wallet before the break\n$70"));
        assertTrue(failed.toString(), failed.contains("Return value\n$ 0.00"));
        assertTrue(failed.toString(), failed.contains("Failed"));
        assertFalse(failed.contains("Rate the app"));
        List<String> success = texts(todayPage);
        assertTrue(success.toString(), success.contains("Stake: $ 0.00 (free trial)"));
        assertTrue(success.toString(), success.contains("Success"));
        // The free-trial row has no wallet column, so its card shows no wallet line.
        assertFalse(success.toString(), success.toString().contains("Wallet"));
        // Each card shows its apps' icons; a failed card also the icon of the app that failed it.
        List<Drawable> icons = new ArrayList<>();
        images(todayPage, icons);
        assertTrue(icons.contains(ICONS.get("com.example.beta")) && icons.contains(ICONS.get("com.example.gamma")));
        // Alpha was not in the free-trial break, so its icon is absent from today's page.
        assertEquals(-1, icons.indexOf(ICONS.get("com.example.alpha")));
        icons.clear();
        images(pastPage, icons);
        // Alpha's icon appears twice on the failed card: once among the break's apps and once as
        // the app that failed it.
        assertEquals(2, Collections.frequency(icons, ICONS.get("com.example.alpha")));
        assertTrue(icons.contains(ICONS.get("com.example.beta")) && icons.contains(ICONS.get("com.example.gamma")));

        // The failed break's details: the app that was opened, how long after the start and when.
        withText(pastPage, "Details").performClick();
        idle();
        Dialog details = ShadowDialog.getLatestDialog();
        List<String> detail = texts(details.findViewById(R.id.faihistorylayout));
        assertEquals("Break duration: 2 h", ((TextView) details.findViewById(R.id.qbdurationsettitle)).getText().toString());
        // Opened 45 m after the 10:00 start, and the remaining 2 h - 45 m = 1 h 15 m is shown as
        // the margin that was missed.
        assertEquals("[Opened after, 45 m, Missed success by, 1 h, 15 m, Opened at, 10:45\n]", detail.toString());
        details.findViewById(R.id.closbtn).performClick();

        // The rate row on the success card opens the rating dialog; five stars go to the store listing.
        ((View) withText(todayPage, "Rate the app").getParent()).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.fivestars).performClick();
        assertEquals("given", app.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE).getString("ratingtatus", ""));
        Intent market = shadowOf(activity).getNextStartedActivity();
        // Five stars open the store listing directly through a market URI, unlike the screen-time
        // test, where one or two stars share a web link.
        assertEquals("market://details?id=com.lantalor.app", market.getDataString());
        // Once rated, the row no longer shows.
        CompletionhistoryActivity again = Robolectric.buildActivity(CompletionhistoryActivity.class).setup().get();
        // A fresh activity reads the saved "given" status and leaves the rate row out.
        assertFalse(texts(again.findViewById(R.id.pager)).contains("Rate the app"));
    }

    /** A failed paid break with cents under a decimal-comma locale, its witness request gone; then a day with no breaks. */
    @Test
    public void failedBreakWithCentsShowsUnderACommaLocaleAndAnEmptyDayAfterIt() {
        Locale before = Locale.getDefault();
        // Under German the default number format uses a decimal comma, so the wallet sum must
        // still be computed from "$ 5.50" and "$ 1.25" with dots.
        Locale.setDefault(Locale.GERMANY);
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE).edit()
                    .putString("strsymbol", "$").putString("PAcStatus", "paid").commit();
            install("com.example.alpha", "Alpha");
            SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
            Calendar c = Calendar.getInstance();
            String now = minute.format(c.getTime());
            c.add(Calendar.HOUR, 2);
            // The witness id "gone" names a request that was never created, so the card has to be
            // built without a witness document.
            startBreak(new String[]{"com.example.alpha"}, "2:0", "$ 5.50", now, minute.format(c.getTime()), "Bronze", "gone", "$ 1.25");
            SQLiteDatabase db = new DbHandlerActivity(app, null, null, 6).getWritableDatabase();
            db.execSQL("update quickbreakmaster set status='fail', actdate=?, refundvalue='$ 0.00'", new Object[]{now});
            db.close();

            CompletionhistoryActivity activity = Robolectric.buildActivity(CompletionhistoryActivity.class).setup().get();
            idle();
            List<String> card = texts(activity.findViewById(R.id.pager));
            // Stake plus wallet: 5.50 + 1.25 = 6.75, shown with a dot even under the comma locale.
            assertTrue(card.toString(), card.contains("Wallet before the break\n$6.75"));

            // The next day's visit, with the breaks gone, shows two empty days again.
            db = new DbHandlerActivity(app, null, null, 6).getWritableDatabase();
            // With every row deleted, the next activity falls back to the yesterday and today
            // pages with their empty cards.
            db.execSQL("delete from quickbreakmaster");
            db.close();
            List<String> none = texts(Robolectric.buildActivity(CompletionhistoryActivity.class).setup().get().findViewById(R.id.pager));
            assertEquals(none.toString(), 2, Collections.frequency(none, "No breaks on this day."));
        } finally {
            // Restores the locale even when an assertion fails, so later tests are not run under
            // German.
            Locale.setDefault(before);
        }
    }
}
