/*
 * Shows an HTML-formatted text passed in by the launching screen and then routes the user onward
 * from a bottom navigation bar or the back button. onCreate reads the "camefrom" and
 * "selectedcontent" extras and renders the content. It then reads the stored purchase status and,
 * for "free" or "pstatus" users, attaches a banner (when remote config allows) and fetches an
 * interstitial. Each tab tap waits 125 ms and, if that tab's remote-config flag matches its "yes"
 * field and the user is on a free status, shows the interstitial before moving on; otherwise it
 * moves on at once. The "camefrom" tag is kept in a field so onBackPressed can choose the return
 * screen and the forward screens receive it as an extra.
 */
package com.lantalor.app;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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

public class BenefitsdetailsActivity extends AppCompatActivity {
    /**
     * Screen tag from the "camefrom" extra, empty when absent. It picks the onBackPressed target
     * and is forwarded as "camefrom" to the profile, wallet, chat and usage screens.
     */
    String strcamefrom="";
    /**
     * Consent value read from the "consentstatus" preference in onCreate, empty when the key is
     * missing.
     */
    String strconsentstatus="";
    BottomNavigationView Bottomnav_view;
    /**
     * restoredPACStatus is "pstatus" when nothing is stored, and that counts as a non-purchasing
     * user. The per-tab "...inadstatus" values are compared case-insensitively with remote-config
     * strings: a remote value of "YES" matches, but "no" or an empty value does not, and the tab
     * then skips the interstitial.
     */
    String restoredPACStatus="",chatinadstatus="yes",scrtimeinadstatus="yes",shareearninadstatus="yes",MyProfileinadstatus="yes";
    /**
     * Compared with the "Otherscr_homeInad" remote value when the home tab is tapped.
     */
    String Homeinadstatus="yes";
    /**
     * Source of the banner and per-tab interstitial flags. A key with no value yields an empty
     * string, which never equals "yes", so that ad is skipped.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Holds the interstitial fetched in onCreate. It stays null for purchasing users and is set
     * back to null by the callbacks once shown or failed, so a later tap navigates without an ad.
     */
    InterstitialAd interstitial;
    /**
     * Assigned at the end of onCreate; every logEvent call sits in a try block, so a logging
     * failure never stops navigation.
     */
    FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // -----------below code is to change statusbar color-----------------------
        super.onCreate(savedInstanceState);
        // Recolours the status bar and sets the icon and colour of this task in the recents
        // screen. Any exception is swallowed so the layout still loads.
        try {
            Window window = getWindow();
            // setStatusBarColor needs Lollipop or later. Drawing the system bar background with
            // translucency cleared is what lets the colour show.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            int color = getResources().getColor(R.color.colorPrimaryDark);
            Bitmap b= BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification) ;
            setTaskDescription(new ActivityManager.TaskDescription(null, b, color));
            b.recycle();
        }catch (Exception e){ }
        setContentView(R.layout.activity_benefitsdetails);
        mFirebaseRemoteConfig=FirebaseRemoteConfig.getInstance();
        String strselectedname="";
        // Both extras default to empty strings, so a missing "selectedcontent" leaves the text
        // view blank and a missing "camefrom" sends onBackPressed to its default branch.
        Bundle extrasbreak = getIntent().getExtras();
        if(extrasbreak !=null) {
            try {
                strcamefrom = extrasbreak.getString("camefrom", "");
                strselectedname = extrasbreak.getString("selectedcontent", "");
            }catch (Exception e){}
            extrasbreak.clear();
        }
        TextView basicletterView=findViewById(R.id.basicletterView);
        SharedPreferences sharedPreferences = getSharedPreferences
                ("com.coefficientindia.lantalor", MODE_PRIVATE);
        String strname =sharedPreferences.getString("myname", getString(R.string.stryou));
        // Nougat and later take the legacy HTML mode flag; older releases use the single-argument
        // fromHtml. Both turn the extra's markup into styled text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            basicletterView.setText(Html.fromHtml(strselectedname,Html.FROM_HTML_MODE_LEGACY));
        else
            basicletterView.setText(Html.fromHtml(strselectedname));
        Bottomnav_view = findViewById(R.id.bottomnav_view);
        // Every handled tab posts its work after 125 ms and then finishes this activity through
        // one of the goto methods or onBackPressed.
        Bottomnav_view.setOnItemSelectedListener(mOnNavigationItemSelectedListener);
        // Makes the first menu item non-checkable so it is not drawn as the selected tab on this
        // screen; a failure is ignored.
        try {
            MenuItem menuItem = Bottomnav_view.getMenu().getItem(0);
            menuItem.setCheckable(false);
        }catch (Exception e){}
        //---------------restore PACStatus status-------------------------
        restoredPACStatus =sharedPreferences.getString("PAcStatus", "pstatus");
        // access purchased consent.
        strconsentstatus = sharedPreferences.getString("consentstatus", "");
        //-------------------check remote config and purchase status to display the adbanner ----------------------
        if(mFirebaseRemoteConfig.getString("benefitsdetails_scrbanner").equalsIgnoreCase("yes")&&(restoredPACStatus.equalsIgnoreCase("free")||restoredPACStatus.equalsIgnoreCase("pstatus"))) {
            try {
                // The container is made visible and emptied before the manager's ad view is added,
                // so it holds a single banner. Any exception leaves the screen without a banner.
                FrameLayout adContainerView = findViewById(R.id.adView);
                adContainerView.setVisibility(View.VISIBLE);
                BannerAdsManager bannerAdsManager = BannerAdsManager.getInstance();
                bannerAdsManager.createAd(BenefitsdetailsActivity.this,getString(R.string.bannerid));
                adContainerView.removeAllViews();
                adContainerView.addView(bannerAdsManager.getAd());
            }catch (Exception e){
            }
        }
        //------------------load the interstitial if user has not made a purchase-----------------------------------
        if(restoredPACStatus.equalsIgnoreCase("free")||restoredPACStatus.equalsIgnoreCase("pstatus")) {
            try {
                InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
                interstitialAdManager.createAd(BenefitsdetailsActivity.this,getString(R.string.InterstitialAdid));
                // Keeps whatever ad the manager holds at this moment. If it is null, every tab
                // skips straight to its destination.
                interstitial = interstitialAdManager.getAd();
            }catch (Exception e){
            }
        }
        //-------------------firebase-analytics------------------
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
    //---------------bottom navigation-------------------
    private NavigationBarView.OnItemSelectedListener mOnNavigationItemSelectedListener
            = new NavigationBarView.OnItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each case returns true straight away so the tab counts as selected, while the
            // delayed runnable does the logging, the optional ad and the navigation.
            switch (item.getItemId()) {
                case R.id.navigation_home: {
                    // Home logs goesto "main" and then goes through onBackPressed rather than
                    // opening a fixed screen. For example, with camefrom "startchallenge" the home
                    // tab leads to StartchallengeActivity.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // make log record for firebase to record
                            try {
                                Bundle params = new Bundle();
                                params.putString("goesto", "main");
                                mFirebaseAnalytics.logEvent("benefitsofappdetailscr", params);
                            }catch (Exception e){}
                            // Requires the home remote flag to equal Homeinadstatus ("yes") and a
                            // free status. A null ad, a thrown exception or a false condition all
                            // call onBackPressed directly.
                            if (mFirebaseRemoteConfig.getString("Otherscr_homeInad").equalsIgnoreCase(Homeinadstatus)&&(restoredPACStatus.equalsIgnoreCase("free")||restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                try {
                                    if (interstitial != null) {
                                        // The callback set right after show continues the
                                        // navigation only when the ad is dismissed or fails.
                                        // Clearing the field first means a later tap does not
                                        // reuse this ad.
                                        interstitial.show(BenefitsdetailsActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback(){
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                interstitial = null;
                                                onBackPressed();
                                            }

                                            // Nothing happens on display; navigation waits for
                                            // dismissal or failure.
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
                                    }else{
                                        onBackPressed();
                                    }
                                } catch (Exception e) {
                                    // Any exception from showing still moves the user on, so a
                                    // broken ad cannot strand them here.
                                    onBackPressed();
                                }
                            } else {
                                onBackPressed();
                            }
                        }
                    }, 125);
                    return true;
                }
                // Chat logs goesto "chat". It shows the interstitial when "Otherscr_chatInad"
                // equals "yes" for a free-status user, and ends in gotochatscreen on every path.
                case R.id.navigation_chat: {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // make log record for firebase to record
                            try {
                                Bundle params = new Bundle();
                                params.putString("goesto", "chat");
                                mFirebaseAnalytics.logEvent("benefitsofappdetailscr", params);
                            }catch (Exception e){}
                            if (mFirebaseRemoteConfig.getString("Otherscr_chatInad").equalsIgnoreCase(chatinadstatus)&&(restoredPACStatus.equalsIgnoreCase("free")||restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(BenefitsdetailsActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback(){
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                interstitial = null;
                                                // A failed show still opens chat, with the ad
                                                // cleared.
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
                                    }else{
                                        gotochatscreen();
                                    }
                                } catch (Exception e) {
                                    gotochatscreen();
                                }
                            } else {
                                gotochatscreen();
                            }
                        }
                    }, 125);
                    return true;
                }
                // Profile uses the remote key "Othercr_myprofileInad" against MyProfileinadstatus.
                // Every branch ends in gotomyprofile.
                case R.id.navigation_profile: {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // make log record for firebase to record
                            try {
                                Bundle params = new Bundle();
                                params.putString("goesto", "profile");
                                mFirebaseAnalytics.logEvent("benefitsofappdetailscr", params);
                            }catch (Exception e){}
                            if (mFirebaseRemoteConfig.getString("Othercr_myprofileInad").equalsIgnoreCase(MyProfileinadstatus)&&(restoredPACStatus.equalsIgnoreCase("free")||restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(BenefitsdetailsActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback(){
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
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
                                    }else{
                                        gotomyprofile();
                                    }
                                } catch (Exception e) {
                                    gotomyprofile();
                                }
                            } else {
                                gotomyprofile();
                            }
                        }
                    }, 125);
                    return true;
                }
                // The share-and-earn tab logs goesto "earnandshare" and ends in gotowallet, which
                // opens AddmoneytowalletActivity, with or without the ad.
                case R.id.navigation_sharenearn: {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // make log record for firebase to record
                            try {
                                Bundle params = new Bundle();
                                params.putString("goesto", "earnandshare");
                                mFirebaseAnalytics.logEvent("benefitsofappdetailscr", params);
                            }catch (Exception e){}
                            if (mFirebaseRemoteConfig.getString("Otherscr_shareearnInad").equalsIgnoreCase(shareearninadstatus)&&(restoredPACStatus.equalsIgnoreCase("free")||restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(BenefitsdetailsActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback(){
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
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
                                    }else{
                                        gotowallet();
                                    }
                                } catch (Exception e) {
                                    gotowallet();
                                }
                            } else {
                                gotowallet();
                            }
                        }
                    }, 125);
                    return true;
                }
                // The usage tab logs nothing inside its runnable. gotoappusageactivity records its
                // own "gotousagescr" action, so each route still produces an event.
                case R.id.navigation_usage: {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Same gating as the other tabs, using "Otherscr_scrtimeInad" against
                            // scrtimeinadstatus.
                            if (mFirebaseRemoteConfig.getString("Otherscr_scrtimeInad").equalsIgnoreCase(scrtimeinadstatus)&&(restoredPACStatus.equalsIgnoreCase("free")||restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(BenefitsdetailsActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback(){
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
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
                                    }else{
                                        gotoappusageactivity();
                                    }
                                } catch (Exception e) {
                                    gotoappusageactivity();
                                }
                            } else {
                                gotoappusageactivity();
                            }
                        }
                    }, 125);
                    return true;
                }
            }
            // Any item id not listed above returns false, so the bar does not mark it as selected.
            return false;
        }
    };
    /**
     * Replaces the default back behaviour: it starts a screen chosen from strcamefrom and finishes
     * this one. "startchallenge" maps to StartchallengeActivity, "runningchallenge" to
     * RunningchallengeActivity, and "mainbreakrunning" to MainActivity; "mainbreak", an empty tag
     * or any other value go to QuickbreakwithmenuActivity.
     */
    @Override
    public void onBackPressed() {
        // make log record for firebase to record
        try {
            Bundle params = new Bundle();
            params.putString("action", "gotomainscreen");
            mFirebaseAnalytics.logEvent("benefitsofappdetailscr", params);
        }catch (Exception e){}
        // Unlike the forward routes, this intent carries no "camefrom" extra.
        Intent intent;
        if(strcamefrom.equalsIgnoreCase("startchallenge")) {
            intent = new Intent(BenefitsdetailsActivity.this, StartchallengeActivity.class);
        }
        else if(strcamefrom.equalsIgnoreCase("runningchallenge")){
            intent = new Intent(BenefitsdetailsActivity.this, RunningchallengeActivity.class);
        }
        else if(strcamefrom.equalsIgnoreCase("mainbreak")){
            intent = new Intent(BenefitsdetailsActivity.this, QuickbreakwithmenuActivity.class);
        }
        else if(strcamefrom.equalsIgnoreCase("mainbreakrunning")){
            intent = new Intent(BenefitsdetailsActivity.this, MainActivity.class);
        }
        else{
            intent = new Intent(BenefitsdetailsActivity.this, QuickbreakwithmenuActivity.class);
        }
        // REORDER_TO_FRONT brings an existing instance of the target forward instead of stacking a
        // new one, and NO_ANIMATION suppresses the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        // Finishing here removes this screen from the back stack, so returning from the target
        // does not land on it again.
        finish();
    }
    //------------go to my profile----------------------------
    private void gotomyprofile() {
        // Opens the profile screen with the same "camefrom" tag this activity received, then
        // finishes.
        Intent intent = new Intent(BenefitsdetailsActivity.this, ProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("camefrom",strcamefrom);
        startActivity(intent);
        finish();
    }
    // --------------go to wallet--------------------------
    private void gotowallet() {
        // Opens AddmoneytowalletActivity without a transition animation, forwarding "camefrom".
        Intent intent = new Intent(BenefitsdetailsActivity.this, AddmoneytowalletActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("camefrom",strcamefrom);
        startActivity(intent);
        finish();
    }
    //-------------go to invite friends page----------------
    private void gotoshareearn() {
        // Opens AppreferralActivity without a transition animation, forwarding "camefrom" and
        // finishing this screen.
        Intent intent = new Intent(BenefitsdetailsActivity.this, AppreferralActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("camefrom",strcamefrom);
        startActivity(intent);
        finish();
    }
    // ------------go to chat/events page-----------------
    private void gotochatscreen() {
        // Opens the chat list on room "1", named by the localized group-chat string. Unlike the
        // other routes it sets no NO_ANIMATION flag.
        Intent intent = new Intent(BenefitsdetailsActivity.this, ChatmscrwithlistActivity.class);
        intent.putExtra("CHAT_ROOM_ID", "1");
        intent.putExtra("CHAT_ROOM_NAME",getString(R.string.strgroupchat));
        intent.putExtra("camefrom",strcamefrom);
        startActivity(intent);
        finish();
    }
    //---------------go to app usage screen -----------------------
    private void gotoappusageactivity() {
        // make log record for firebase to record
        try {
            Bundle params = new Bundle();
            params.putString("action", "gotousagescr");
            mFirebaseAnalytics.logEvent("benefitsofappdetailscr", params);
        }catch (Exception e){}
        // Opens AppusagewithtabActivity without a transition, forwarding "camefrom", then
        // finishes.
        Intent appusageactivity = new Intent(BenefitsdetailsActivity.this, AppusagewithtabActivity.class);
        appusageactivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        appusageactivity.putExtra("camefrom",strcamefrom);
        startActivity(appusageactivity);
        finish();
    }
}
