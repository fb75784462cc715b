/*
 * Shows the about screen. It fills a version line from the installed package info, offers buttons
 * that log a Firebase Analytics event and then open web pages or a feedback email, and routes
 * bottom-navigation taps to other screens. Whether ads appear depends on Firebase Remote Config
 * flags and on the plan status stored under the "PAcStatus" preference key, which allows ads when
 * it is "free" or still the default "pstatus". onCreate must run first, because it fills
 * strcamefrom, restoredPACStatus and the optional interstitial that the navigation listener and
 * onBackPressed read later. Each navigation tap waits 125 ms, may show the interstitial, then
 * starts the target screen and finishes this one.
 */
package com.lantalor.app;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lantalor.app.challenge.RunningchallengeActivity;
import com.lantalor.app.challenge.StartchallengeActivity;
import com.lantalor.app.chat.ChatmscrwithlistActivity;
import com.lantalor.app.share.AppreferralActivity;

import java.util.Objects;

public class AboutusActivity extends AppCompatActivity {
    /**
     * Origin tag read from the "camefrom" extra. It stays empty when the extra is absent, which
     * sends onBackPressed to its default branch. Each of the five go-to helpers passes it on
     * unchanged under the same extra key.
     */
    String strcamefrom = "";
    /**
     * Loaded from the "consentstatus" preference in onCreate, with an empty string as the
     * fallback.
     */
    String strconsentstatus = "";
    TextView credittextview, versiontxtview;
    BottomNavigationView Bottomnav_view;

    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Interstitial taken from InterstitialAdManager only when the ad branch in onCreate runs, so
     * it stays null otherwise. Both the dismissed and the failed-to-show callbacks set it back to
     * null before navigating, so a later tap finds null and navigates without an ad.
     */
    InterstitialAd interstitial;
    /**
     * Stored plan status. The literal "pstatus" is the fallback when nothing was saved. That value
     * and "free", in any letter case, are the only values that allow banner and interstitial ads.
     */
    String restoredPACStatus = "";
    /**
     * Expected values for the per-tab Remote Config flags, compared case-insensitively. An
     * interstitial is tried only when the fetched flag matches "yes" in any case, so "YES" shows
     * the ad and any other value skips it.
     */
    String chatinadstatus = "yes";
    String scrtimeinadstatus = "yes";
    String shareearninadstatus = "yes";
    String MyProfileinadstatus = "yes";
    String Homeinadstatus = "yes";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tints the status bar and sets the icon and color shown for this task in the recents
        // screen. Any exception here is swallowed, so a failing resource or window call cannot
        // stop the screen from opening.
        try {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            int color = getResources().getColor(R.color.colorPrimaryDark);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, bm, color);
            this.setTaskDescription(taskDesc);
            bm.recycle();
        }catch (Exception exception){

        }
        setContentView(R.layout.activity_aboutus);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Only the "camefrom" extra is read. With no extras at all, strcamefrom keeps its empty
        // initial value.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            try{
                strcamefrom = extras.getString("camefrom", "");
            }catch (Exception exception){

            }
        }
        Bottomnav_view = findViewById(R.id.bottomnav_view);
        Bottomnav_view.setOnItemSelectedListener(mOnNavigationItemSelectedListener);
        try {
            // Item 0 is marked non-checkable, so it is not drawn as the selected tab. An
            // exception, for example from an empty menu, is ignored.
            Bottomnav_view.getMenu().getItem(0).setCheckable(false);
        }catch (Exception exception){

        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // requireNonNull throws if setting the toolbar produced no action bar. The up arrow
        // enabled here is handled in onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        try {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }catch (Exception exception){
        }

        credittextview = findViewById(R.id.credittextview);

        versiontxtview = findViewById(R.id.versiontxtview);

        // Both values come from the app's private shared-preference file.
        SharedPreferences mPref = getSharedPreferences("com.coefficientindia.lantalor",MODE_PRIVATE);
        restoredPACStatus = mPref.getString("PAcStatus", "pstatus");
        strconsentstatus = mPref.getString("consentstatus", "");
        // Ads load only when the "aboutus_scrbanner" Remote Config string is "yes" in any case and
        // the plan status is "free" or the unsaved default. For example, "YES" with "Free" loads
        // both ads, while "yes" with any other status loads neither and leaves interstitial null.
        String aboutus_scrbannerads = mFirebaseRemoteConfig.getString("aboutus_scrbanner");
        if(aboutus_scrbannerads.equalsIgnoreCase("yes")
                && (restoredPACStatus.equalsIgnoreCase("free")
                || restoredPACStatus.equalsIgnoreCase("pstatus"))){
            try {
                FrameLayout frameLayout = findViewById(R.id.adView);
                frameLayout.setVisibility(View.VISIBLE);

                // The banner comes from a shared singleton manager. removeAllViews clears any
                // earlier child before the manager's ad view is added. Any exception is swallowed
                // after the container has already been made visible.
                BannerAdsManager bannerAdsManager = BannerAdsManager.getInstance();
                bannerAdsManager.createAd(this, getString(R.string.bannerid));

                frameLayout.removeAllViews();
                frameLayout.addView(bannerAdsManager.getAd());
            }catch (Exception e){

            }
            try {
                // The interstitial is read from its singleton manager right after createAd is
                // called. Whatever getAd returns at this moment is what the navigation listener
                // will try to show. If it is null, every tab tap navigates with no ad.
                InterstitialAdManager interstitialAdsManager = InterstitialAdManager.getInstance();
                interstitialAdsManager.createAd(this, getString(R.string.InterstitialAdid));
                interstitial = interstitialAdsManager.getAd();
            }catch (Exception e){

            }
        }

        String stversionname = "";
        try {
            PackageInfo pInfo = AboutusActivity.this.getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            stversionname = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, stversionname stays empty and the version line shows no
            // number.
            e.printStackTrace();
        }
        // Replaces the "XXX" token in the aboutuslinetwo string resource with the version name.
        // For example, if the resource reads "Version XXX" and versionName is 2.1, the screen
        // shows "Version 2.1".
        versiontxtview.setText(getString(R.string.aboutuslinetwo).replace("XXX", stversionname));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow reuses onBackPressed, so it follows the same camefrom routing.
        // Other item ids fall through to the default handling.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does not pop the back stack. It logs the exit, starts a screen chosen from strcamefrom, and
     * finishes this one. REORDER_TO_FRONT brings an existing instance of that screen forward when
     * the task already holds one. This method is also the exit path after the home-tab
     * interstitial is dismissed or fails to show.
     */
    @Override
    public void onBackPressed() {
        try {
            Bundle params = new Bundle();
            params.putString("action", "gotomainscreen");
            mFirebaseAnalytics.logEvent("aboutusscr", params);
        } catch (Exception e) {

        }
        Intent scrToScr;
        // Matching ignores case. "startchallenge" and "runningchallenge" go back to the two
        // challenge screens, and "mainbreakrunning" goes to MainActivity. "mainbreak", an empty
        // tag and any unknown tag all end in QuickbreakwithmenuActivity.
        if (strcamefrom.equalsIgnoreCase("startchallenge")){
            scrToScr = new Intent(AboutusActivity.this,
                    StartchallengeActivity.class);
        }else if (strcamefrom.equalsIgnoreCase("runningchallenge")){
            scrToScr = new Intent(AboutusActivity.this,
                    RunningchallengeActivity.class);
        } else if (strcamefrom.equalsIgnoreCase("mainbreak")){
            scrToScr = new Intent(AboutusActivity.this,
                    QuickbreakwithmenuActivity.class);
        } else if (strcamefrom.equalsIgnoreCase("mainbreakrunning")){
            scrToScr = new Intent(AboutusActivity.this,
                    MainActivity.class);
        } else{
            scrToScr = new Intent(AboutusActivity.this,
                    QuickbreakwithmenuActivity.class);
        }
        scrToScr.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        scrToScr.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(scrToScr);
        finish();
    }
    /**
     * Has the public (View) signature that a layout onClick attribute requires. It logs
     * "clickonterms" and then opens the terms page with an ACTION_VIEW intent. A logging failure
     * is swallowed, so the page still opens.
     */
    public void gettoterms(View v){
        try {
            Bundle params = new Bundle();
            params.putString("action", "clickonterms");
            mFirebaseAnalytics.logEvent("aboutusscr", params);
        } catch (Exception e) {

        }
        String url="https://www.app.example/termsofuse";
        Intent i=new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    /**
     * Same pattern as gettoterms: logs "clickonprivacy", then opens the privacy page in whatever
     * app handles the URL.
     */
    public void gettoprivacy(View v){
        try {
            Bundle params = new Bundle();
            params.putString("action", "clickonprivacy");
            mFirebaseAnalytics.logEvent("aboutusscr", params);
        } catch (Exception e) {

        }
        String url="https://www.app.example/privacypolicy";
        Intent i=new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    /**
     * Same pattern again: logs "clickonwebsite" and opens the site's home page.
     */
    public void gettowebsite(View v){
        try {
            Bundle params = new Bundle();
            params.putString("action", "clickonwebsite");
            mFirebaseAnalytics.logEvent("aboutusscr", params);
        } catch (Exception e) {

        }
        String url="https://www.app.example/";
        Intent i=new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    /**
     * Logs the click, then after 250 ms opens a mailto intent. Its subject is the stremailsubject
     * string followed by "-- Version No- " and the current version name, and its body is empty.
     */
    public void gettofeedback(View v){
        try {
            Bundle params = new Bundle();
            params.putString("action", "clickonfeedback");
            mFirebaseAnalytics.logEvent("aboutusscr", params);
        } catch (Exception e) {

        }
        // new Handler() with no argument binds to the calling thread's Looper, which for a click
        // handler is the main thread. The Runnable therefore runs on the UI thread and may start
        // an activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                // The version is looked up again at send time rather than taken from the text
                // view. A failed lookup leaves it empty, so the subject ends right after "Version
                // No- ".
                String stversionname = "";
                try {
                    PackageInfo pInfo = AboutusActivity.this.getPackageManager()
                            .getPackageInfo(getPackageName(), 0);
                    stversionname = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String stsubjectline = getString(R.string.stremailsubject) + "-- Version No- " + stversionname;
                Intent i=new Intent(Intent.ACTION_VIEW);
                // Uri.parse keeps the string exactly as built. The body parameter is present but
                // empty.
                i.setData(Uri.parse("mailto:feedback@app.example?subject=" + stsubjectline + "&body="));
                startActivity(i);
            }
        }, 250);
    }

    /**
     * Like the other go-to helpers, it starts its target, forwards strcamefrom as "camefrom", and
     * finishes this screen so it does not stay in the back stack. The NO_ANIMATION flag suppresses
     * the transition.
     */
    private void gotomyprofile() {
        Intent mintent = new Intent(AboutusActivity.this, ProfileActivity.class);
        mintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mintent.putExtra("camefrom", strcamefrom);
        startActivity(mintent);
        finish();
    }
    private void gotowallet() {
        Intent mintent = new Intent(AboutusActivity.this, AddmoneytowalletActivity.class);
        mintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mintent.putExtra("camefrom", strcamefrom);
        startActivity(mintent);
        finish();
    }
    private void gotoshareearn() {
        Intent mintent = new Intent(AboutusActivity.this, AppreferralActivity.class);
        mintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mintent.putExtra("camefrom", strcamefrom);
        startActivity(mintent);
        finish();
    }

    /**
     * Unlike the other go-to helpers, this one logs an analytics event itself ("gotousagescr").
     * The usage tab in the listener logs nothing before calling it.
     */
    private void gotoappusageactivity() {
        try {
            Bundle params = new Bundle();
            params.putString("action", "gotousagescr");
            mFirebaseAnalytics.logEvent("aboutusscr", params);
        } catch (Exception e) {

        }
        Intent mintent = new Intent(AboutusActivity.this, AppusagewithtabActivity.class);
        mintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mintent.putExtra("camefrom", strcamefrom);
        startActivity(mintent);
        finish();
    }

    /**
     * Opens chat room "1" with the localized group-chat name as its title. This helper adds no
     * NO_ANIMATION flag, so the default transition plays.
     */
    private void gotochatscreen() {
        Intent mintent = new Intent(AboutusActivity.this, ChatmscrwithlistActivity.class);
        mintent.putExtra("CHAT_ROOM_ID", "1");
        mintent.putExtra("CHAT_ROOM_NAME", getString(R.string.strgroupchat));
        mintent.putExtra("camefrom", strcamefrom);
        startActivity(mintent);
        finish();
    }

    /**
     * Each of the five handled tabs defers its work 125 ms on a main-thread Handler. It then shows
     * the interstitial only when that tab's Remote Config flag matches "yes" and the plan status
     * is "free" or unsaved. Every branch ends by navigating: after the ad is dismissed, after it
     * fails to show, when no ad is loaded, when show throws, or when no ad is wanted. Returning
     * true right away marks the tab as selected before the delayed work runs.
     */
    private NavigationBarView.OnItemSelectedListener mOnNavigationItemSelectedListener
            = new NavigationBarView.OnItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle params = new Bundle();
                                params.putString("goesto", "main");
                                mFirebaseAnalytics.logEvent("aboutusscr", params);
                            } catch (Exception e) {

                            }
                            // The home tab is gated by the "Otherscr_homeInad" key. Every outcome
                            // returns through onBackPressed, so "home" means the screen named by
                            // camefrom; for example, "runningchallenge" returns to
                            // RunningchallengeActivity.
                            String main_scrinadstatus = mFirebaseRemoteConfig.getString("Otherscr_homeInad");
                            if(main_scrinadstatus.equalsIgnoreCase(Homeinadstatus)
                                    && (restoredPACStatus.equalsIgnoreCase("free")
                                    || restoredPACStatus.equalsIgnoreCase("pstatus"))){
                                try {
                                    if (interstitial != null) {
                                        // The callback is registered right after show is called.
                                        // Its dismissed and failed-to-show methods both clear the
                                        // field and then navigate, so the destination is reached
                                        // whether or not the ad displays.
                                        interstitial.show(AboutusActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                interstitial = null;
                                                onBackPressed();
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                super.onAdShowedFullScreenContent();
                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                super.onAdDismissedFullScreenContent();
                                                interstitial = null;
                                                onBackPressed();
                                            }
                                        });
                                    } else {
                                        onBackPressed();
                                    }
                                }catch (Exception e){
                                    // If show or setting the callback throws, the catch navigates
                                    // directly so the tap is not lost.
                                    onBackPressed();
                                }
                            }else {
                                onBackPressed();
                            }
                        }
                    }, 125);
                    return true;
                case R.id.navigation_chat:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle params = new Bundle();
                                params.putString("goesto", "chat");
                                mFirebaseAnalytics.logEvent("aboutusscr", params);
                            } catch (Exception e) {

                            }
                            // The chat tab is gated by the "Otherscr_chatInad" key. Every outcome
                            // ends in gotochatscreen.
                            String chat_inadstatus = mFirebaseRemoteConfig.getString("Otherscr_chatInad");
                            if(chat_inadstatus.equalsIgnoreCase(chatinadstatus)
                                    && (restoredPACStatus.equalsIgnoreCase("free")
                                    || restoredPACStatus.equalsIgnoreCase("pstatus"))){
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(AboutusActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                interstitial = null;
                                                gotochatscreen();
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                super.onAdShowedFullScreenContent();
                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                super.onAdDismissedFullScreenContent();
                                                interstitial = null;
                                                gotochatscreen();
                                            }
                                        });
                                    } else {
                                        gotochatscreen();
                                    }
                                }catch (Exception e){
                                    gotochatscreen();
                                }
                            }else {
                                gotochatscreen();
                            }
                        }
                    }, 125);
                    return true;
                case R.id.navigation_sharenearn:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle params = new Bundle();
                                params.putString("goesto", "earnandshare");
                                mFirebaseAnalytics.logEvent("aboutusscr", params);
                            } catch (Exception e) {

                            }
                            // The "Otherscr_shareearnInad" key gates the ad for this tab. Every
                            // outcome calls gotowallet, which opens AddmoneytowalletActivity.
                            String shareearn_inadstatus = mFirebaseRemoteConfig.getString("Otherscr_shareearnInad");
                            if(shareearn_inadstatus.equalsIgnoreCase(shareearninadstatus)
                                    && (restoredPACStatus.equalsIgnoreCase("free")
                                    || restoredPACStatus.equalsIgnoreCase("pstatus"))){
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(AboutusActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                interstitial = null;
                                                gotowallet();
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                super.onAdShowedFullScreenContent();
                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                super.onAdDismissedFullScreenContent();
                                                interstitial = null;
                                                gotowallet();
                                            }
                                        });
                                    } else {
                                        gotowallet();
                                    }
                                }catch (Exception e){
                                    gotowallet();
                                }
                            }else {
                                gotowallet();
                            }
                        }
                    }, 125);
                    return true;
                case R.id.navigation_usage:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing is logged in this branch. The event for the usage tab comes
                            // from gotoappusageactivity when it runs.
                            String apptime_inadstatus = mFirebaseRemoteConfig.getString("Otherscr_scrtimeInad");
                            if(apptime_inadstatus.equalsIgnoreCase(scrtimeinadstatus)
                                    && (restoredPACStatus.equalsIgnoreCase("free")
                                    || restoredPACStatus.equalsIgnoreCase("pstatus"))){
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(AboutusActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                interstitial = null;
                                                gotoappusageactivity();
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                super.onAdShowedFullScreenContent();
                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                super.onAdDismissedFullScreenContent();
                                                interstitial = null;
                                                gotoappusageactivity();
                                            }
                                        });
                                    } else {
                                        gotoappusageactivity();
                                    }
                                }catch (Exception e){
                                    gotoappusageactivity();
                                }
                            }else {
                                gotoappusageactivity();
                            }
                        }
                    }, 125);
                    return true;
                case R.id.navigation_profile:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle params = new Bundle();
                                params.putString("goesto", "profile");
                                mFirebaseAnalytics.logEvent("aboutusscr", params);
                            } catch (Exception e) {

                            }
                            // The key is read exactly as spelled here, "Othercr_myprofileInad", so
                            // the Remote Config parameter must use the same spelling to enable
                            // this ad.
                            String myprofile_inadstatus = mFirebaseRemoteConfig.getString("Othercr_myprofileInad");
                            if(myprofile_inadstatus.equalsIgnoreCase(MyProfileinadstatus)
                                    && (restoredPACStatus.equalsIgnoreCase("free")
                                    || restoredPACStatus.equalsIgnoreCase("pstatus"))){
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(AboutusActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                interstitial = null;
                                                gotomyprofile();
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                super.onAdShowedFullScreenContent();
                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                super.onAdDismissedFullScreenContent();
                                                interstitial = null;
                                                gotomyprofile();
                                            }
                                        });
                                    } else {
                                        gotomyprofile();
                                    }
                                }catch (Exception e){
                                    gotomyprofile();
                                }
                            }else {
                                gotomyprofile();
                            }
                        }
                    }, 125);
                    return true;
            }
            // Any other item id is not handled, and returning false leaves that tab unselected.
            return false;
        }
    };
}
