/*
 * Robolectric tests for the about, help, how-it-works, benefit-detail and terms screens. Each test
 * opens its screens through `open`, acts on them by clicks or back presses, and then checks one of
 * three things: the text shown, the next intent Robolectric recorded as started, or the
 * first-launch flag kept by `PrefManager`. The last test drives six screens through the same
 * profile-tab and Back steps. It uses three lists read by the same index, so each list's order
 * must match the others.
 */
package com.lantalor.app.history;

import static com.lantalor.app.challenge.ChallengeTest.idle;
import static com.lantalor.app.challenge.ChallengeTest.withText;
import static com.lantalor.app.history.CompletionhistoryActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lantalor.app.AboutusActivity;
import com.lantalor.app.AppusagewithtabActivity;
import com.lantalor.app.BenefitsdetailsActivity;
import com.lantalor.app.BenefitsofappActivity;
import com.lantalor.app.CompletionhistoryActivity;
import com.lantalor.app.DbHandlerActivity;
import com.lantalor.app.HelpfaqActivity;
import com.lantalor.app.HowitworksActivity;
import com.lantalor.app.MainActivity;
import com.lantalor.app.PrefManager;
import com.lantalor.app.ProfileActivity;
import com.lantalor.app.QuickbreakwithmenuActivity;
import com.lantalor.app.R;
import com.lantalor.app.TermsnconditionActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lantalor.app.challenge.RunningchallengeActivity;
import com.lantalor.app.challenge.StartchallengeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.List;

/** About, help, how it works, benefit details and terms; the bottom bar and Back of every history-area screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * Builds the launch intent and runs the activity through create, start and resume with
     * `setup()`. A null `camefrom` leaves the extra out entirely, which is different from passing
     * an empty string.
     */
    private static <T extends Activity> T open(Class<T> cls, String camefrom) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (camefrom != null) intent.putExtra("camefrom", camefrom);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheLinksAndFeedbackMail() {
        // Opened without `camefrom`, since only the links and the version are checked here.
        AboutusActivity about = open(AboutusActivity.class, null);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.versiontxtview)).getText().toString());
        View root = about.getWindow().getDecorView();
        // Each `getNextStartedActivity` call takes the oldest recorded intent off the queue, so
        // each link must be checked right after its own click.
        withText(root, "Terms of use").performClick();
        assertEquals("https://www.app.example/termsofuse", shadowOf(about).getNextStartedActivity().getDataString());
        withText(root, "Privacy policy").performClick();
        assertEquals("https://www.app.example/privacypolicy", shadowOf(about).getNextStartedActivity().getDataString());
        withText(root, "Website").performClick();
        assertEquals("https://www.app.example/", shadowOf(about).getNextStartedActivity().getDataString());
        withText(root, "Send feedback").performClick();
        // Unlike the three link clicks, the feedback click is followed by `idle()` before its
        // intent is read.
        idle();
        Intent mail = shadowOf(about).getNextStartedActivity();
        // Only the prefix and suffix are pinned, so the subject text between them may change. The
        // data string is passed as the message so a failure prints the actual URI.
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:feedback@app.example?subject="));
        assertTrue(mail.getDataString(), mail.getDataString().endsWith("-- Version No- 1.0&body="));
    }

    @Test
    public void helpShowsTheFaq() {
        // `texts` gathers the strings under the decor view, and both questions must appear among
        // them.
        List<String> faq = texts(open(HelpfaqActivity.class, null).getWindow().getDecorView());
        assertTrue(faq.toString(), faq.contains("What is a quick break?") && faq.contains("Why does Lantalor need usage access?"));
    }

    @Test
    public void howItWorksWalksFiveSlidesAndSkipOrStartEndsTheFirstRun() {
        // The first run is opened with "mainbreakrunning" and ends through Start. The second run
        // has no extra and ends through Skip, and each path is expected to open a different
        // screen.
        HowitworksActivity how = open(HowitworksActivity.class, "mainbreakrunning");
        ViewPager pager = how.findViewById(R.id.view_pager);
        Button next = how.findViewById(R.id.btn_next);
        // One dot per slide, so five dots mean five slides.
        assertEquals(5, ((LinearLayout) how.findViewById(R.id.layoutDots)).getChildCount());
        assertTrue(texts(pager).contains("Pick your apps"));
        // Four clicks move from slide index 0 to the last index, 4.
        for (int i = 1; i < 5; i++) next.performClick();
        idle();
        assertEquals(4, pager.getCurrentItem());
        assertEquals("Start", next.getText().toString());
        assertEquals(View.GONE, how.findViewById(R.id.btn_skip).getVisibility());
        // The flag is still set after walking the slides, so only Start clears it.
        assertTrue(new PrefManager(how).isFirstTimeLaunch());
        next.performClick();
        assertFalse(new PrefManager(how).isFirstTimeLaunch());
        assertEquals(MainActivity.class.getName(), shadowOf(how).getNextStartedActivity().getComponent().getClassName());
        assertTrue(how.isFinishing());

        // Sets the flag back to true so the second screen starts from first-run state, and its
        // Skip is then seen to clear the flag.
        new PrefManager(how).setFirstTimeLaunch(true);
        HowitworksActivity skipped = open(HowitworksActivity.class, null);
        skipped.findViewById(R.id.btn_skip).performClick();
        assertFalse(new PrefManager(how).isFirstTimeLaunch());
        assertEquals(QuickbreakwithmenuActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void benefitDetailsShowTheChosenBenefit() {
        BenefitsofappActivity list = open(BenefitsofappActivity.class, "mainbreak");
        ListView benefits = list.findViewById(R.id.benefitslist);
        // Clicks position 1, the second row, with id 1. The intent it starts is passed unchanged
        // to the details screen, so that screen gets exactly the extras the list supplied.
        benefits.performItemClick(null, 1, 1);
        Intent details = shadowOf(list).getNextStartedActivity();
        BenefitsdetailsActivity screen = Robolectric.buildActivity(BenefitsdetailsActivity.class, details).setup().get();
        String shown = ((TextView) screen.findViewById(R.id.basicletterView)).getText().toString();
        // The title and the body are split by a newline. The absence of "<" shows that no markup
        // tags appear as text.
        assertTrue(shown, shown.startsWith("Better sleep\n") && shown.contains("Without a screen in the last hour") && !shown.contains("<"));
    }

    @Test
    public void termsLoadTheTermsPageUnderTheCoinBalance() {
        // Writes to the local database before the screen opens. After three `appshared_coins`
        // calls the header must read " 1.5K", including the leading space.
        DbHandlerActivity db = new DbHandlerActivity(RuntimeEnvironment.getApplication(), null, null, 6);
        for (int i = 0; i < 3; i++) db.appshared_coins();
        TermsnconditionActivity terms = open(TermsnconditionActivity.class, null);
        assertEquals(" 1.5K", ((TextView) terms.findViewById(R.id.credittextview)).getText().toString());
        // Robolectric's `WebView` shadow records the URL that was asked for without loading it.
        assertEquals("https://www.sample-vendor.example/termsofuse", shadowOf((WebView) terms.findViewById(R.id.myWebView)).getLastLoadedUrl());
    }

    /** Each screen's profile tab passes camefrom on, and Back returns to the screen that camefrom names. */
    @Test
    public void bottomBarAndBackFollowCamefrom() {
        // Makes `AsyncTask` work run inline on the calling thread, so any background work the
        // screens start is finished before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        List<Class<? extends Activity>> screens = Arrays.asList(CompletionhistoryActivity.class, AppusagewithtabActivity.class,
                AboutusActivity.class, HelpfaqActivity.class, HowitworksActivity.class, BenefitsdetailsActivity.class);
        // Read by the same index as `screens` and `back`. The null entry opens
        // `HowitworksActivity` with no extra, and its profile intent must then carry "".
        String[] from = {"startchallenge", "runningchallenge", "mainbreak", "mainbreakrunning", null, "startchallenge"};
        List<Class<?>> back = Arrays.asList(StartchallengeActivity.class, RunningchallengeActivity.class, QuickbreakwithmenuActivity.class,
                MainActivity.class, QuickbreakwithmenuActivity.class, StartchallengeActivity.class);
        for (int i = 0; i < screens.size(); i++) {
            Activity screen = open(screens.get(i), from[i]);
            ((BottomNavigationView) screen.findViewById(R.id.bottomnav_view)).setSelectedItemId(R.id.navigation_profile);
            idle();
            // The intent started by choosing the profile tab; the screen's simple name is used as
            // the failure message.
            Intent profile = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens.get(i).getSimpleName(), ProfileActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals(screens.get(i).getSimpleName(), from[i] == null ? "" : from[i], profile.getStringExtra("camefrom"));

            // A second, fresh instance is opened so that Back is pressed on a screen that has not
            // already started another one.
            screen = open(screens.get(i), from[i]);
            screen.onBackPressed();
            assertEquals(screens.get(i).getSimpleName(), back.get(i).getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }
}
