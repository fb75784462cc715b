/*
 * Shows the device-usage screen as three swipeable tabs: a summary page, a usage page titled with
 * today's date and a weekly page, with a bottom navigation bar for leaving to other screens.
 * onCreate reads the launching intent's camefrom extra and a stored plan status, prepares an
 * interstitial ad only for the free or unset status, fills the static title list, and binds the
 * pager to the tab strip. Each bottom-bar tap logs an analytics event, then after a short delay
 * may show the shared interstitial before moving on. The navigation helpers start the next
 * activity and finish this one, and back navigation picks its target from the camefrom value.
 */
package com.lantalor.app;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppusagewithtabActivity extends AppCompatActivity {

    /**
     * The system creates activities through this no-argument constructor.
     */
    public AppusagewithtabActivity() {
        //Required empty public constructor
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Tab strip bound to the pager at the end of onCreate.
     */
    private SlidingTabLayoutNew mTab;


    /**
     * strcamefrom stays empty unless the launching intent carries a camefrom extra, and an empty
     * value falls through to the default branch in onBackPressed; strconsentstatus is loaded from
     * preferences in onCreate.
     */
    String strcamefrom="",strconsentstatus="";
    /**
     * Static so the nested static MyPagerAdapter can read titles without an activity reference;
     * entry i is the title of page i, so it must hold three entries before the pager asks for
     * titles.
     */
    private static List<String> tabTitles = new ArrayList<>();

    FragmentPagerAdapter adapterViewPager;

    BottomNavigationView Bottomnav_view;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Stored plan status. The default "pstatus" is used when nothing is stored and is treated
     * exactly like "free", so a device with no stored status takes the ad path.
     */
    String restoredPACStatus="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Colours the status bar and sets the recents-screen entry with no label, the notification
        // icon and the primary dark colour. Any failure here, such as a null bitmap making recycle
        // throw, is swallowed so the screen still opens.
        try{
            Window window =getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            int color=getResources().getColor(R.color.colorPrimaryDark);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, icon, color);
            setTaskDescription(taskDesc);
            icon.recycle();
        }catch (Exception e){
        }

        setContentView(R.layout.activity_appusagewithtab);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Missing extras leave strcamefrom empty, and a bundle without the key also yields ""
        // through the default argument.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                strcamefrom=bundle.getString("camefrom","");
            }catch (Exception e){
            }
        }


        Bottomnav_view=findViewById(R.id.bottomnav_view);
        Bottomnav_view.setOnItemSelectedListener(mOnNavigationItemSelectedListener);

        // Index 2 is the third menu item; if the menu has fewer items the lookup throws and the
        // highlight is simply skipped.
        try{
            Bottomnav_view.getMenu().getItem(2).setChecked(true);
        }catch (Exception e){
        }

        SharedPreferences sh = getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
        restoredPACStatus = sh.getString("PAcStatus", "pstatus");
        strconsentstatus  =sh.getString("consentstatus", "");

        // Only free or unset plans load an interstitial. For any other status interstitial stays
        // null, and the status test in every nav handler also skips the ad branch.
        if(restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus")) {
            try{
                InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
                interstitialAdManager.createAd(this, getString(R.string.InterstitialAdid));
                // This assignment is the only place the shared interstitial is set; the handlers
                // test it for null before use.
                interstitial =interstitialAdManager.getAd();
            }catch (Exception e){
            }

        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }


        Calendar calndr = Calendar.getInstance();
        Date strdt=calndr.getTime();
        // Two-digit day, short month name in the device locale and two-digit year; the result is
        // appended to the second tab's title.
        SimpleDateFormat strsdf = new SimpleDateFormat("dd MMM yy", Locale.getDefault());
        String strFormattedDateTime = strsdf.format(strdt);


        // The list is static, so drop titles left over from an earlier instance
        tabTitles.clear();
        // Order must match MyPagerAdapter.getItem: summary for page 0, today's usage for page 1,
        // weekly for page 2.
        tabTitles.add(getString(R.string.strsummary));
        tabTitles.add(getString(R.string.strtoday)+" "+strFormattedDateTime);
        tabTitles.add(getString(R.string.strweekly));


        ViewPager viewPager=findViewById(R.id.container);
        mTab=  findViewById(R.id.appusagetabs);
        // The title list is filled before this point so that any title request from the pager or
        // tab strip finds all three entries.
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapterViewPager);
        mTab.setViewPager(viewPager);

        SharedPreferences sharedPref = getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
        // Read, not changed, by this screen; an absent key reads as 0.
        int count=sharedPref.getInt("appopenedcount",0);

        // Opens on the today tab on every tenth count instead of the summary. Counts 0, 10 and 20
        // select page 1, while 7 or 13 leave page 0, and a missing counter also lands on page 1.
        if ((count % 10) == 0) {
            viewPager.setCurrentItem(1);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action-bar up arrow is handled, and it behaves exactly like the system back
        // button.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces default back handling without calling super: it logs the exit, then starts a screen
     * chosen by strcamefrom and finishes this one.
     */
    @Override
    public void onBackPressed() {

        try {
            Bundle params = new Bundle();
            params.putString("action", "gotomainscreen");
            mFirebaseAnalytics.logEvent("screentimescr", params);
        } catch (Exception e) {
        }

        Intent intent;
        // Comparisons ignore case. Unknown or empty origins go to the same quick-break screen as
        // "mainbreak"; only "mainbreakrunning" goes to MainActivity.
        if (strcamefrom.equalsIgnoreCase("startchallenge")){
            intent = new Intent(AppusagewithtabActivity.this, StartchallengeActivity.class);
        }else if(strcamefrom.equalsIgnoreCase("runningchallenge")){
            intent = new Intent(AppusagewithtabActivity.this, RunningchallengeActivity.class);
        }else if(strcamefrom.equalsIgnoreCase("mainbreak")){
            intent = new Intent(AppusagewithtabActivity.this, QuickbreakwithmenuActivity.class);
        }else if(strcamefrom.equalsIgnoreCase("mainbreakrunning")){
            intent = new Intent(AppusagewithtabActivity.this, MainActivity.class);
        }else{
            intent = new Intent(AppusagewithtabActivity.this, QuickbreakwithmenuActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // REORDER_TO_FRONT brings an existing instance of the target in this task forward rather
        // than stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }



    /**
     * Static nested adapter with a fixed three pages; it keeps no activity reference, so its
     * titles come from the static tabTitles list.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            // Must equal the number of entries in tabTitles and the number of cases in getItem.
            return 3;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // Pages 1 and 2 use the same fragment class, told apart only by the index argument
            // given to newInstance.
            switch (position) {
                case 0:
                    return FirstFragment.newInstance(0, "Page # 1");
                case 1:
                    return Todaysusagefragment.newInstance(1, "Page # 2");
                case 2:
                    return Todaysusagefragment.newInstance(2, "Page # 3");
                // Not reached while getCount returns 3, since the pager asks only for positions 0
                // to 2.
                default:
                    return null;
            }
        }
        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Throws IndexOutOfBoundsException if the list holds fewer than position + 1 entries.
            return tabTitles.get(position);
        }
    }


    /**
     * Each handled item returns true at once so the bar marks it selected, then does its work in a
     * runnable posted 125 ms later on the current thread's looper. Items without a case return
     * false and do nothing.
     */
    private NavigationBarView.OnItemSelectedListener mOnNavigationItemSelectedListener
            =new NavigationBarView.OnItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {

                case R.id.navigation_chat:
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {

                                Bundle params = new Bundle();
                                params.putString("goesto", "chat");
                                mFirebaseAnalytics.logEvent("screentimescr", params);

                            } catch (Exception e) {
                            }

                            // The ad is shown only when both conditions hold: the remote-config
                            // value equals chatinadstatus ("yes") ignoring case, and the plan
                            // status is free or unset. Example: a remote value of "YES" with
                            // nothing stored gives "pstatus", so the ad path runs; a remote value
                            // of "no" goes straight to chat.
                            if (mFirebaseRemoteConfig.getString("Otherscr_chatInad").equalsIgnoreCase(chatinadstatus) && (restoredPACStatus.equalsIgnoreCase("free")||restoredPACStatus.equalsIgnoreCase("pstatus"))) {

                                    try{
                                        if (interstitial != null) {
                                            interstitial.show(AppusagewithtabActivity.this);
                                            // Whether the ad fails or is dismissed, the field is
                                            // cleared and navigation continues, so the screen
                                            // moves on either way; onAdShowedFullScreenContent
                                            // only defers to the base class.
                                            interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {


                                                @Override
                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    super.onAdFailedToShowFullScreenContent(adError);
                                                    // Clearing the shared field makes later taps skip
                                                    // straight to navigation instead of reusing this ad.
                                                    interstitial=null;
                                                    gotochatscreen();
                                                }

                                                @Override
                                                public void onAdShowedFullScreenContent() {
                                                    super.onAdShowedFullScreenContent();
                                                }

                                                @Override
                                                public void onAdDismissedFullScreenContent() {
                                                    super.onAdDismissedFullScreenContent();
                                                    interstitial=null;
                                                    gotochatscreen();
                                                }
                                            });
                                        }else{
                                            gotochatscreen();
                                        }
                                    }catch (Exception e){
                                        // Any exception from show or from the callback setup still
                                        // navigates, so an ad error does not block the tap.
                                        gotochatscreen();
                                    }
                            } else {
                                gotochatscreen();
                            }
                        }
                    }, 125);
                return true;

                case R.id.navigation_home:
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {

                                Bundle params = new Bundle();
                                params.putString("goesto", "main");
                                mFirebaseAnalytics.logEvent("screentimescr", params);

                            } catch (Exception e) {
                            }

                            // Home uses onBackPressed as its destination in every branch, so where
                            // it lands depends on strcamefrom, not on the tapped item.
                            if (mFirebaseRemoteConfig.getString("Otherscr_homeInad").equalsIgnoreCase(Homeinadstatus) && (restoredPACStatus.equalsIgnoreCase("free")||restoredPACStatus.equalsIgnoreCase("pstatus"))) {

                                    try {
                                        if (interstitial != null) {
                                            interstitial.show(AppusagewithtabActivity.this);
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
                                        onBackPressed();
                                    }
                            } else {
                                onBackPressed();
                            }
                        }
                    }, 125);
                return true;

                case R.id.navigation_profile:
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {

                                Bundle params = new Bundle();
                                params.putString("goesto", "profile");
                                mFirebaseAnalytics.logEvent("screentimescr", params);

                            } catch (Exception e) {
                            }

                            // Same gate as the other items, keyed on its own remote-config
                            // parameter and on MyProfileinadstatus.
                            if (mFirebaseRemoteConfig.getString("Othercr_myprofileInad").equalsIgnoreCase(MyProfileinadstatus) && (restoredPACStatus.equalsIgnoreCase("free")||restoredPACStatus.equalsIgnoreCase("pstatus"))) {

                                    try {
                                        if (interstitial != null) {
                                            interstitial.show(AppusagewithtabActivity.this);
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
                            } else {
                                gotomyprofile();
                            }
                        }
                    }, 125);
                return true;

                case R.id.navigation_sharenearn:
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {

                                Bundle params = new Bundle();
                                params.putString("goesto", "earnandshare");
                                mFirebaseAnalytics.logEvent("screentimescr", params);

                            } catch (Exception e) {
                            }

                            // This item's ad gate uses the share-and-earn remote-config key and
                            // shareearninadstatus, and every branch ends in gotowallet.
                            if (mFirebaseRemoteConfig.getString("Otherscr_shareearnInad").equalsIgnoreCase(shareearninadstatus) && (restoredPACStatus.equalsIgnoreCase("free")||restoredPACStatus.equalsIgnoreCase("pstatus"))) {

                                    try {
                                        if (interstitial != null) {
                                            interstitial.show(AppusagewithtabActivity.this);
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
                            } else {
                                gotowallet();
                            }
                        }
                    }, 125);
                return true;
            }
            return false;
        }
    };

    /**
     * Opens the profile screen without a transition, passes on the origin this screen itself
     * received, and finishes this screen.
     */
    private void gotomyprofile(){
        Intent intent = new Intent(AppusagewithtabActivity.this, ProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("camefrom", strcamefrom);
        startActivity(intent);
        finish();
    }

    private void gotowallet(){
        Intent intent = new Intent(AppusagewithtabActivity.this, AddmoneytowalletActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("camefrom", strcamefrom);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the referral screen the same way as the other helpers: no transition, origin passed
     * on, this screen finished.
     */
    private void gotoshareearn(){
        Intent intent = new Intent(AppusagewithtabActivity.this, AppreferralActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("camefrom", strcamefrom);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the group chat, sending room id "1" and the localised group-chat name as extras along
     * with the origin; unlike the other helpers it adds no NO_ANIMATION flag.
     */
    private void gotochatscreen(){
        Intent intent = new Intent(AppusagewithtabActivity.this, ChatmscrwithlistActivity.class);
        intent.putExtra("CHAT_ROOM_ID", "1");
        intent.putExtra("CHAT_ROOM_NAME", getString(R.string.strgroupchat));
        intent.putExtra("camefrom", strcamefrom);
        startActivity(intent);
        finish();
    }

    /**
     * Logs the action, then restarts this same screen with the current origin. The new instance
     * rebuilds tabTitles in its onCreate, which clears the shared list first.
     */
    private void gotoappusageactivity(){

        try {
            Bundle params = new Bundle();
            params.putString("action", "gotousagescr");
            mFirebaseAnalytics.logEvent("screentimescr", params);
        } catch (Exception e) {
        }

        Intent intent = new Intent(AppusagewithtabActivity.this, AppusagewithtabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("camefrom", strcamefrom);
        startActivity(intent);
        finish();
    }

    /**
     * Shared between onCreate, which sets it, and the ad callbacks, which null it after use; null
     * means the handlers navigate without an ad.
     */
    InterstitialAd interstitial;
    /**
     * Each value is compared against a remote-config parameter to enable the ad before one
     * bottom-bar destination. All start as "yes", and the code here never changes them.
     */
    String chatinadstatus="yes",scrtimeinadstatus="yes",shareearninadstatus="yes",MyProfileinadstatus="yes",Homeinadstatus="yes";




}
