/*
 * Builds the start screen: onCreate reads the device id and wallet balance, wires the drawer and
 * bottom bar, and the buttons then call the public handlers. Nearly every move to another screen
 * goes through gotoscreen, which adds the "camefrom" extra and finishes this activity, so it is
 * not left under the next one. Feedback, sharing, rating and the consent form open on top of it
 * instead. Both challenge handlers turn the pressed button into a challenge name with
 * challengenamefor. Accepting writes to Firestore first, and only its success callback stores
 * "challengename", counts the acceptance and leaves the screen.
 */
package com.lantalor.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lantalor.app.challenge.ChallengeRepository;
import com.lantalor.app.challenge.StartchallengeActivity;
import com.lantalor.app.chat.ChatRoomRepository;
import com.lantalor.app.chat.ChatmscrwithlistActivity;
import com.lantalor.app.share.AppreferralActivity;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Home screen when no break and no challenge runs: set a quick break, or read about and accept one
 * of the three challenges. The drawer and the bottom bar lead to the same screens as MainActivity's,
 * telling them with camefrom "mainbreak" to come back here.
 */
public class QuickbreakwithmenuActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Closed by Back before the activity itself is left, and on every drawer selection.
     */
    DrawerLayout drawer;
    NavigationView navigationView;
    BottomNavigationView Bottomnav_view;
    SharedPreferences shareForValues;
    /**
     * Device key sent with an accepted challenge; it is empty when the "androidid" preference was
     * never stored.
     */
    String android_id = "";
    /**
     * Kept in a field so the load callback can reach the form it belongs to; a new form replaces
     * it each time the consent entry is chosen.
     */
    private ConsentForm form;

    /**
     * Returning true keeps the tapped item highlighted; returning false leaves the selection as it
     * was.
     */
    private final NavigationBarView.OnItemSelectedListener mOnNavigationItemSelectedListener = new NavigationBarView.OnItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            int id = item.getItemId();
            // Home is this screen, so selecting it only keeps the item highlighted.
            if (id == R.id.navigation_home) {
                return true;
            } else if (id == R.id.navigation_chat) {
                Intent chatscr = new Intent(QuickbreakwithmenuActivity.this, ChatmscrwithlistActivity.class);
                // Room "1" together with the group-chat title opens the shared group room, not a
                // private one.
                chatscr.putExtra("CHAT_ROOM_ID", "1");
                chatscr.putExtra("CHAT_ROOM_NAME", getString(R.string.strgroupchat));
                gotoscreen(chatscr);
            } else if (id == R.id.navigation_profile) {
                gotoscreen(ProfileActivity.class);
            } else if (id == R.id.navigation_sharenearn) {
                gotoscreen(AddmoneytowalletActivity.class);
            } else if (id == R.id.navigation_usage) {
                gotoscreen(AppusagewithtabActivity.class);
            } else {
                // Ids not handled here return false, so they never appear selected.
                return false;
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickbreakwithmenu);
        // Same preferences file that SettingActivity and the challenge code on this screen read
        // and write.
        shareForValues = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        android_id = shareForValues.getString("androidid", "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        // syncState after addDrawerListener makes the toolbar icon match the drawer's current open
        // or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // As on MainActivity, the consent entry is only for users in the EEA or of unknown location.
        if (!ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
            navigationView.getMenu().findItem(R.id.nav_consentchange).setVisible(false);
        }
        Bottomnav_view = findViewById(R.id.bottomnav_view);
        Bottomnav_view.setOnItemSelectedListener(mOnNavigationItemSelectedListener);

        // The wallet line, as MainActivity shows it: the currency symbol is put in front unless the
        // stored amount already has it.
        DbHandlerActivity dbHandler = new DbHandlerActivity(this, null, null, 6);
        String strwalletamount = dbHandler.wallet_balance();
        dbHandler.close();
        String strcurrencysymbol = shareForValues.getString("strsymbol", "");
        // For example, a balance of "120.00" with symbol "₹" becomes "₹ 120.00", while a stored
        // "₹120.00" is left as it is.
        if (!strwalletamount.contains(strcurrencysymbol))
            strwalletamount = strcurrencysymbol + " " + strwalletamount;
        TextView credittextview = findViewById(R.id.credittextview);
        // trim drops the leading space that appears when nothing was prepended and the balance
        // itself starts with one.
        credittextview.setText(getString(R.string.strwallet) + ": " + strwalletamount.trim());
    }

    /** Starts a quick break set-up; from here it is never the refundable kind. */
    public void gotoquickbreak(View view) {
        // Unlike gotoscreen, no "camefrom" extra is added; QuickbreakActivity gets only "refund"
        // set to "no".
        Intent intent = new Intent(this, QuickbreakActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("refund", "no");
        startActivity(intent);
        finish();
    }

    /**
     * Same target as the bottom bar's share-and-earn item.
     */
    public void gotowallet(View view) {
        gotoscreen(AddmoneytowalletActivity.class);
    }

    /** Shows the details of the challenge whose button was pressed. */
    public void challengedetails(View view) {
        // apply() updates the in-memory preferences at once, so anything reading this key after
        // the dialog opens sees the new name.
        shareForValues.edit().putString("strselectedchallengeinfo", challengenamefor(view)).apply();
        new CustomDialogClass_redeemcoupon(this).show();
    }

    /**
     * Accepting records the challenge for this device in Firestore (status "accepted"), counts the
     * acceptance for its tier and opens the challenge screen, which reads the name back from
     * "challengename".
     */
    public void acceptchallenge(View view) {
        final String strchallengename = challengenamefor(view);
        final String strtier;
        // Any view other than the bronze or silver accept button counts as gold, matching the
        // fallback in challengenamefor.
        if (view.getId() == R.id.bronzeacceptbtn) {
            strtier = "bronze";
        } else if (view.getId() == R.id.silveracceptbtn) {
            strtier = "silver";
        } else {
            strtier = "gold";
        }
        // The button stays disabled while the request runs so a second tap cannot send a second
        // acceptance; only the failure path turns it back on.
        view.setEnabled(false);
        ChallengeRepository challengeRepository = new ChallengeRepository(FirebaseFirestore.getInstance());
        challengeRepository.acceptChallenge(android_id, strchallengename, result -> {
            shareForValues.edit().putString("challengename", strchallengename).apply();
            // Runs only after the Firestore write succeeded, so a failed acceptance is never
            // counted for the tier.
            new ChatRoomRepository(FirebaseFirestore.getInstance()).updatechallengecounts(strtier, "accept", "add");
            Intent intent = new Intent(this, StartchallengeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }, e -> {
            view.setEnabled(true);
            Toast.makeText(this, R.string.NoResponse, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * The details and accept buttons of one tier give the same name; any unknown id falls through
     * to the gold challenge.
     */
    private String challengenamefor(View view) {
        int id = view.getId();
        if (id == R.id.bronzedetailsbtn || id == R.id.bronzeacceptbtn) {
            return getString(R.string.strbronzechallenge);
        } else if (id == R.id.silverdetailsbtn || id == R.id.silveracceptbtn) {
            return getString(R.string.strsilverchallenge);
        }
        return getString(R.string.strgoldchallenge);
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        // The drawer is closed before acting, so it is shut when this screen stays in front
        // (share, rate, consent, feedback).
        drawer.closeDrawer(GravityCompat.START);
        if (id == R.id.nav_history) {
            Intent intent = new Intent(this, CompletionhistoryActivity.class);
            // REORDER_TO_FRONT brings an existing history screen forward instead of starting a
            // second copy, if one is already in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            gotoscreen(intent);
        } else if (id == R.id.nav_appshareandearn) {
            gotoscreen(AppreferralActivity.class);
        } else if (id == R.id.nav_wallet) {
            gotoscreen(AddmoneytowalletActivity.class);
        } else if (id == R.id.nav_slideshow) {
            gotoscreen(HowitworksActivity.class);
        } else if (id == R.id.nav_helpfaq) {
            gotoscreen(HelpfaqActivity.class);
        } else if (id == R.id.nav_consentchange) {
            showconsentform();
        } else if (id == R.id.nav_setting) {
            gotoscreen(SettingActivity.class);
        } else if (id == R.id.nav_feedback) {
            gotofeedbackscreen();
        } else if (id == R.id.nav_about) {
            gotoscreen(AboutusActivity.class);
        } else if (id == R.id.nav_rateus) {
            new AppRater().showRateDialog(this, getSharedPreferences("apprater", MODE_PRIVATE).edit());
        } else if (id == R.id.nav_benefits) {
            gotoscreen(BenefitsofappActivity.class);
        } else if (id == R.id.nav_share) {
            gotosharescreen();
        }
        // Always true, even for an unknown id, so the tapped entry is treated as handled.
        return true;
    }

    private void gotoscreen(Class<?> screen) {
        gotoscreen(new Intent(this, screen));
    }

    private void gotoscreen(Intent intent) {
        // Shared by all in-app moves from here: no transition, the "mainbreak" origin so the
        // target can return here, and this screen finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("camefrom", "mainbreak");
        startActivity(intent);
        finish();
    }

    private void gotofeedbackscreen() {
        String strversionno;
        try {
            // An empty version is used when the package lookup fails, leaving the subject ending
            // in "Version No- ".
            strversionno = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            strversionno = "";
        }
        String strmailsubject = getString(R.string.stremailsubject) + "-- Version No- " + strversionno;
        Intent mailintent = new Intent(Intent.ACTION_VIEW);
        mailintent.setData(Uri.parse("mailto:feedback@mail.example" + "?subject=" + strmailsubject + "&body="));
        startActivity(mailintent);
    }

    /** The chooser opens over this screen, so the user comes back here after sharing. */
    private void gotosharescreen() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.strshareapptext));
        Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.app_name));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(shareIntent);
    }

    private void showconsentform() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://www.privacy.example/privacypolicy");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The form is built with both personalised and non-personalised ad choices; it cannot be
        // shown until load() has fetched it.
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        try {
                            // show() is only called from this callback, once loading has finished.
                            form.show();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // The chosen status is stored by its enum name, e.g. PERSONALIZED.
                        shareForValues.edit().putString("consentstatus", consentStatus.toString()).apply();
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // Loading is asynchronous; the form appears later through onConsentFormLoaded, or not at
        // all if onConsentFormError runs.
        form.load();
    }
}
