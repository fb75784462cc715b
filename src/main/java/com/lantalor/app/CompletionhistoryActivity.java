/*
 * Shows the user's break history as swipeable day tabs under a header with the wallet balance and
 * total success time. onCreate reads stored settings and a database summary, then calls
 * addFragments, which collects the distinct days in quickbreakmaster, sets three static flags and
 * gives MypageAdapter one MyFragment per day, plus yesterday or today as filler pages. Each
 * MyFragment reads those flags and either builds one card per break from the database or shows a
 * no-records card. The bottom bar and back press leave the screen. An interstitial ad may show
 * first, depending on a remote-config key and the stored plan status.
 */
package com.lantalor.app;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lantalor.app.challenge.RunningchallengeActivity;
import com.lantalor.app.challenge.StartchallengeActivity;
import com.lantalor.app.chat.ChatRoomRepository;
import com.lantalor.app.chat.ChatmscrwithlistActivity;
import com.lantalor.app.share.AppreferralActivity;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class CompletionhistoryActivity extends AppCompatActivity {

    /**
     * Pager with one page per day. Its adapter is filled before it is attached, and its starting
     * page is chosen at the end of onCreate.
     */
    private ViewPager mpager;
    MypageAdapter mypageAdapter;
    FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    static ProgressBar LoadingpBar;
    SharedPreferences sharedpreferences;
    /**
     * Loaded in onCreate only when the banner key allows ads, so it stays null otherwise. Each
     * bottom-bar handler checks for null before showing it and sets it back to null once the ad
     * closes or fails, so one ad is never shown twice.
     */
    InterstitialAd interstitial;
    TextView credittextview;
    String[] tabs;
    /**
     * Distinct days that have records, as "dd MMM yyyy" strings in the default locale.
     * addFragments clears, fills and sorts it oldest first, and onCreate uses its size to pick the
     * starting page.
     */
    ArrayList<String> aryDate = new ArrayList<>();
    /**
     * Currency symbol read from the "strsymbol" preference. It is empty when that preference is
     * unset.
     */
    String strcurrencysymbol = "";
    /**
     * strcamefrom comes from the "camefrom" extra. It decides where onBackPressed goes and is
     * passed on to every screen the bottom bar opens. strconsentstatus is read in onCreate.
     */
    String strcamefrom = "",strconsentstatus="";
    /**
     * restoredPACStatus is the stored plan status, "pstatus" when unset. Ads appear only when it
     * equals "free" or "pstatus", ignoring case. Each ...inadstatus value is what the matching
     * remote-config key must equal, ignoring case, for that bottom-bar item to show an
     * interstitial.
     */
    String restoredPACStatus = "",chatinadstatus="yes",scrtimeinadstatus="yes",shareearninadstatus="yes";
    /**
     * Half the screen width in pixels, set in onCreate. For example, a 1080 px wide display gives
     * 540.
     */
    Integer chkwidthscreenwidth;
    /**
     * These are static and shared with MyFragment, which reads them in onCreateView. addFragments
     * must set them before the pager creates any page, and resets them first, so values left from
     * an earlier day or visit do not turn an empty day into a blank failed card.
     */
    static Boolean AnyRecPreset = false,TodaysRecPresent = false,YesterdaysRecPresent = false;
    /**
     * Expected remote-config values for the profile and home items, used the same way as the
     * values above.
     */
    String MyProfileinadstatus="yes",Homeinadstatus="yes";
    BottomNavigationView Bottomnav_view;

    /**
     * Each item schedules its work 125 ms later and returns true at once, so the bar can show the
     * selection. The delayed task usually logs a "breakhistoryscr" event, then either shows the
     * interstitial and navigates when it closes, or navigates straight away. Every branch,
     * including a caught exception, ends in exactly one navigation call.
     */
    private NavigationBarView.OnItemSelectedListener mOnNavigationItemSelectedListener
            = new NavigationBarView.OnItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:

                    // A Handler built with no Looper uses the calling thread's looper. This
                    // listener runs on the main thread, so the posted task does too and may touch
                    // views and start activities.
                    Handler handlerhome = new Handler();
                    handlerhome.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Logging is wrapped so that an analytics failure can never
                                    // stop the navigation below.
                                    try {
                                        //event for home
                                        Bundle paramsgotohomescrcountinfo = new Bundle();
                                        paramsgotohomescrcountinfo.putString("goesto", "main");
                                        mFirebaseAnalytics.logEvent("breakhistoryscr", paramsgotohomescrcountinfo);
                                    } catch (Exception e) {

                                    }

                                    // The ad path runs only when the remote value matches
                                    // Homeinadstatus ("yes") ignoring case and the plan status is
                                    // "free" or "pstatus". For example, remote "YES" with status
                                    // "Free" shows the ad, while any other remote value or status
                                    // goes straight back.
                                    if (mFirebaseRemoteConfig.getString("Otherscr_homeInad").equalsIgnoreCase(Homeinadstatus) && (restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                        //interstitial ad as per remote config params
                                        try {
                                            if (interstitial != null) { //if interstitial ad is null then move further
                                                // Showing Admob Ad.
                                                interstitial.show(CompletionhistoryActivity.this);

                                                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                    @Override
                                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                        super.onAdFailedToShowFullScreenContent(adError);
                                                        // Failing to show also drops the ad and still
                                                        // navigates, so the tap is never lost.
                                                        interstitial = null;
                                                        // Home leaves through onBackPressed, which logs its
                                                        // own event and picks the target screen from
                                                        // strcamefrom.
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
                                                // No ad was loaded, so the user leaves without
                                                // waiting.
                                                onBackPressed();
                                            }
                                        } catch (Exception ex) {
                                            // Any exception from show() or from attaching the
                                            // callback still sends the user on.
                                            onBackPressed();
                                        }
                                    } else {
                                        onBackPressed();
                                    }

                                }
                            }, 125);
                    return true;
                case R.id.navigation_chat:

                    // Same ad gate as home, using the chat remote key and chatinadstatus. Every
                    // branch ends in gotochatscreen.
                    Handler handlerchat = new Handler();
                    handlerchat.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        //event for chat
                                        Bundle paramsgotochatscrcountinfo = new Bundle();
                                        paramsgotochatscrcountinfo.putString("goesto", "chat");
                                        mFirebaseAnalytics.logEvent("breakhistoryscr", paramsgotochatscrcountinfo);

                                    } catch (Exception e) {

                                    }
                                    //interstitial ad as per remote config param
                                    if (mFirebaseRemoteConfig.getString("Otherscr_chatInad").equalsIgnoreCase(chatinadstatus) && (restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {

                                        try {
                                            if (interstitial != null) { //if interstitial ad is null then move further
                                                // Showing Admob Ad.
                                                interstitial.show(CompletionhistoryActivity.this);

                                                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                    @Override
                                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                        super.onAdFailedToShowFullScreenContent(adError);
                                                        // The dropped ad is not reused on a later tap.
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
                                        } catch (Exception ex) {
                                            gotochatscreen();
                                        }
                                    } else {
                                        gotochatscreen();
                                    }
                                }
                            }, 125);
                    return true;
                case R.id.navigation_usage:

                    // Unlike the other items, nothing is logged here. gotoappusageactivity logs
                    // the "gotousagescr" action itself whichever branch reaches it.
                    Handler handlerusage = new Handler();
                    handlerusage.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    //interstitial ad as per remote config param

                                    if (mFirebaseRemoteConfig.getString("Otherscr_scrtimeInad").equalsIgnoreCase(scrtimeinadstatus) && (restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                        try {
                                            if (interstitial != null) { //if interstitial ad is null then move further
                                                // Showing Admob Ad.
                                                interstitial.show(CompletionhistoryActivity.this);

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
                                        } catch (Exception ex) {
                                            gotoappusageactivity();
                                        }
                                    } else {
                                        gotoappusageactivity();
                                    }
                                }
                            }, 125);
                    return true;
                case R.id.navigation_sharenearn:

                    // The share-and-earn item logs "earnandshare" but opens the wallet screen
                    // through gotowallet.
                    Handler handlershareEarn = new Handler();
                    handlershareEarn.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    //interstitial ad as per remote config param
                                    try {
                                        //event for share and earn
                                        Bundle paramsgotohomescrcountinfo = new Bundle();
                                        paramsgotohomescrcountinfo.putString("goesto", "earnandshare");
                                        mFirebaseAnalytics.logEvent("breakhistoryscr", paramsgotohomescrcountinfo);
                                    } catch (Exception e) {

                                    }

                                    // Uses the share-earn key and shareearninadstatus with the
                                    // same plan-status test as the other items.
                                    if (mFirebaseRemoteConfig.getString("Otherscr_shareearnInad").equalsIgnoreCase(shareearninadstatus) && (restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                        try {
                                            if (interstitial != null) { //if interstitial ad is null then move further
                                                // Showing Admob Ad.
                                                interstitial.show(CompletionhistoryActivity.this);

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
                                        } catch (Exception ex) {
                                            gotowallet();
                                        }
                                    } else {
                                        gotowallet();
                                    }
                                }
                            }, 125);
                    return true;
                case R.id.navigation_profile:

                    // The profile item uses its own remote key compared with MyProfileinadstatus.
                    // Every branch ends in gotomyprofile.
                    Handler handlerProfileEarn = new Handler();
                    handlerProfileEarn.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    //interstitial ad as per remote config param
                                    try {
                                        //event for profile
                                        Bundle paramgototprofileinfo = new Bundle();
                                        paramgototprofileinfo.putString("goesto", "profile");
                                        mFirebaseAnalytics.logEvent("breakhistoryscr", paramgototprofileinfo);
                                    } catch (Exception e) {

                                    }

                                    // A remote value that matches MyProfileinadstatus, with status
                                    // "free" or "pstatus", shows the ad first.
                                    if (mFirebaseRemoteConfig.getString("Othercr_myprofileInad").equalsIgnoreCase(MyProfileinadstatus) && (restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                        try {
                                            if (interstitial != null) { //if interstitial ad is null then move further
                                                // Showing Admob Ad.
                                                interstitial.show(CompletionhistoryActivity.this);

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
                                        } catch (Exception ex) {
                                            gotomyprofile();
                                        }
                                    } else {
                                        gotomyprofile();
                                    }
                                }
                            }, 125);
                    return true;
            }
            // Ids not handled above return false, so the bar does not mark them selected.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // The status-bar colour and the recents card are only cosmetic, so any exception here is
        // ignored and setup continues.
        try {
            //for StatusBarColor
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

            // The recents entry uses the same dark primary colour and the notification icon, with
            // no label.
            int color_recent = getResources().getColor(R.color.colorPrimaryDark);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, bm, color_recent);
            this.setTaskDescription(taskDesc);
            bm.recycle();
        }catch (Exception ex){

        }


        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_completionhistory);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        LoadingpBar = findViewById(R.id.LoadingpBar);
        //for toolbar
        Toolbar toolbar = findViewById(R.id.tool_bar);
        // The toolbar becomes the action bar so the up arrow can be shown. The arrow is handled in
        // onOptionsItemSelected.
        toolbar.showOverflowMenu();
        setSupportActionBar(toolbar);
        //for tool bar back button or back arrow with onbackpressed,called override onoptionsitemselected method for back arrow
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Only the half width is kept. MyFragment measures the screen again for its own icon rows.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        chkwidthscreenwidth = width/2;
        sharedpreferences = getSharedPreferences("com.coefficientindia.lantalor",
                Context.MODE_PRIVATE);
        strcurrencysymbol = sharedpreferences.getString("strsymbol","");
        // Writes "strcoinfirstline" as "no" on every visit to this screen.
        sharedpreferences.edit().putString("strcoinfirstline","no").apply();

        // The default "pstatus" means a user with no stored status counts as eligible for ads.
        restoredPACStatus = sharedpreferences.getString("PAcStatus", "pstatus");

        strconsentstatus = sharedpreferences.getString("consentstatus","");
        // With no extras, strcamefrom stays empty and onBackPressed uses its default target.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                strcamefrom = extras.getString("camefrom","");
            }catch (Exception ex){

            }
        }

        Bottomnav_view = findViewById(R.id.bottomnav_view);
        // Registering the listener sends all bottom-bar taps through
        // mOnNavigationItemSelectedListener.
        Bottomnav_view.setOnItemSelectedListener(mOnNavigationItemSelectedListener);
        try {
            // The first menu item is made non-checkable so it does not show as the selected item
            // on this screen. A failure is ignored.
            Bottomnav_view.getMenu().getItem(0).setCheckable(false);
        } catch (Exception ex) {

        }

        // The banner and the interstitial preload depend on this one banner key and the plan
        // status. When either test fails, interstitial stays null and every bottom-bar tap
        // navigates at once.
        if(mFirebaseRemoteConfig.getString("comphistory_scrbanner").equalsIgnoreCase("yes") && (restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))){
            try {
                FrameLayout adswb = findViewById(R.id.adView);
                adswb.setVisibility(View.VISIBLE);
                // The shared banner manager supplies the ad view. The container is emptied first
                // so it holds only this banner.
                BannerAdsManager adsManager = BannerAdsManager.getInstance();
                adsManager.createAd(CompletionhistoryActivity.this, getString(R.string.bannerid));
                adswb.removeAllViews();
                adswb.addView(adsManager.getAd());

            } catch (Exception ex) {

            }
            try {
                // The interstitial is taken from the shared manager right after createAd. Whatever
                // getAd returns at that moment, possibly null, is what the bottom-bar handlers
                // see.
                InterstitialAdManager adsManager = InterstitialAdManager.getInstance();
                adsManager.createAd(CompletionhistoryActivity.this, getString(R.string.InterstitialAdid));
                interstitial = adsManager.getAd();
            }catch(Exception ex){

            }
        }

        credittextview = findViewById(R.id.credittextview);

        // Summary values are read through the helper, which is then closed. addFragments opens its
        // own connection.
        DbHandlerActivity dbHandler = new DbHandlerActivity(getApplicationContext(), null, null, 6);
        String strcreditsql = dbHandler.getsuccesstime();
        String strwalletamt = dbHandler.wallet_balance();
        dbHandler.close();

        //success time is "hours:minutes"
        String[] separated = strcreditsql.split(":");
        String strfristpartminutecount = "0";
        String strsecondpartminutecount = "0";

        // "0:0" shows "0 Min". Otherwise whole hours win: "3:20" gives "3 Hrs" and "1:45" gives "1
        // Hr". Minutes are shown only when the hour part is 0, so "0:35" gives "35 Min". A value
        // like "0:00" misses this exact test and becomes "00 Min".
        if(strcreditsql.equalsIgnoreCase("0:0")){
            strfristpartminutecount = "0";
            strsecondpartminutecount = "0";
            strcreditsql = "0"+" Min";
        }else{
            strfristpartminutecount = separated[0];

            if(Integer.parseInt(strfristpartminutecount)>0)
            {
                if(Integer.parseInt(strfristpartminutecount)>1){
                    strcreditsql = separated[0]+" Hrs";
                }else{
                    strcreditsql = separated[0]+" Hr";
                }
            }else{
                strsecondpartminutecount = separated[1];
                strcreditsql = strsecondpartminutecount+" Min";
            }
        }

        // The symbol is added only when the wallet text is not empty and does not already contain
        // it. An empty symbol is always "contained", so nothing is added then.
        if(!TextUtils.isEmpty(strwalletamt) && !strwalletamt.contains(strcurrencysymbol)){
            // For example, symbol "$" with amount "12.50" becomes "$ 12.50". An amount that
            // already includes the symbol is left as it is.
            strwalletamt = strcurrencysymbol+" "+strwalletamt;
        }

        // An empty amount shows the symbol and the zero default.
        if(TextUtils.isEmpty(strwalletamt)){
            credittextview.setText(getString(R.string.strwallet) + ": " + strcurrencysymbol+" 0.00" + "\n" +getString(R.string.strsuccesscounts)+ " " +strcreditsql);
        }else{
            credittextview.setText(getString(R.string.strwallet) + ": " + strwalletamt + "\n" +getString(R.string.strsuccesscounts)+ " " +strcreditsql);
        }
        // The header becomes visible only after its text is complete.
        credittextview.setVisibility(View.VISIBLE);

        mpager = findViewById(R.id.pager);
        SlidingTabLayoutNew tabLayout = findViewById(R.id.tabs) ;
        mypageAdapter = new MypageAdapter(getSupportFragmentManager());
        // addFragments must run before setAdapter. The adapter then holds every page, and the
        // static flags are set before the pager creates its first MyFragment view.
        addFragments();
        mpager.setAdapter(mypageAdapter);

        mpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //reset layer type of all pages while scrolling
                if (state != ViewPager.SCROLL_STATE_IDLE){
                    final int childCount = mpager.getChildCount();
                    for(int ii = 0; ii < childCount; ii++){
                        View v = mpager.getChildAt(ii);
                        v.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }
            }
        });
        // The tab strip is bound after the adapter is set, so it can read the page titles.
        tabLayout.setViewPager(mpager);
        // This lands on the last page. Records on three days including today give three pages, and
        // position 3 is clamped by ViewPager to index 2, today. Only today recorded gives
        // yesterday plus today, so position 1 is today. No records gives aryDate size 0, position
        // 1, which is today's filler page.
        int position = aryDate.size();
        if(position == 0){
            position = 1;
        }
        mpager.setCurrentItem(position);
        // The offscreen limit equals the page count, so pages are kept alive instead of being
        // rebuilt as the user swipes back through older days.
        mpager.setOffscreenPageLimit(position);
        sharedpreferences.getString("askratetouser", "no");
    }
    /**
     * Reads every distinct non-empty actdate, reduces them to calendar days, sets the three static
     * flags read by MyFragment, and adds day pages to mypageAdapter oldest first. It pads with
     * yesterday when today is the only day, with today when today is missing, and with both when
     * there are no records.
     */
    private void addFragments(){
        DbHandlerActivity dbHandler = new DbHandlerActivity(getApplicationContext(), null, null, 6);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        // Distinct timestamps are not distinct days, so several rows can fall on one day and are
        // merged below. Ascending text order is chronological because the stored format has
        // fixed-width fields.
        String strshowcaseselect = "select distinct(actdate) from quickbreakmaster where actdate<>'' order by actdate ASC";
        Cursor cactdate = db.rawQuery(strshowcaseselect, null);
        // The current time, used to decide whether each record day is today.
        Calendar c = Calendar.getInstance(Locale.getDefault());
        aryDate.clear();
        AnyRecPreset = TodaysRecPresent = YesterdaysRecPresent = false;
        if (cactdate.getCount() > 0) {
            AnyRecPreset = true;
            // The first moveToNext moves from before the first row to the first row.
            cactdate.moveToNext();
            while (!cactdate.isAfterLast()) {

                // actdate is stored as "yyyy-MM-dd HH:mm" with English digits.
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm", Locale.ENGLISH);
                String dt = cactdate.getString(cactdate.getColumnIndex("actdate"));
                Date date = null;
                try {
                    date = format.parse(dt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // This pattern in the default locale must match the ones in the comparator,
                // addFragment and MyFragment, because the strings made here are parsed again
                // there.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");

                // Any day other than today sets YesterdaysRecPresent, not only the day before.
                if(sdf.format(date).equalsIgnoreCase(sdf.format(c.getTime()))){
                    TodaysRecPresent = true;
                }else{
                    YesterdaysRecPresent = true;
                }

                // The contains check merges several timestamps on the same day into one entry.
                if(!aryDate.contains(sdf.format(date))){
                    aryDate.add(sdf.format(date));
                }
                cactdate.moveToNext();
            }
        }
        // The cursor and connection are closed before any page is built, because pages open their
        // own connections.
        cactdate.close();
        db.close();
        dbHandler.close();
        if(aryDate.size() > 0) {
            // Days are sorted as dates, not as text. As plain strings, a day "02" of a later month
            // would sort before a day "15" of an earlier one.
            Collections.sort(aryDate, new Comparator<String>() {
                DateFormat f = new SimpleDateFormat("dd MMM yyyy");

                @Override
                public int compare(String o1, String o2) {
                    try {
                        return f.parse(o1).compareTo(f.parse(o2));
                    } catch (ParseException e) {
                        // A string that does not parse aborts the sort with an
                        // IllegalArgumentException.
                        throw new IllegalArgumentException(e);
                    }
                }
            });

            // When today is the only recorded day, yesterday is put in front so the pager has two
            // pages.
            if(aryDate.size() == 1 && TodaysRecPresent){

                //Todays entry is the only one present
                //need to add yesterdays entry too
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                SimpleDateFormat dateFormatPastDate = new SimpleDateFormat("dd MMM yyyy");
                cal.add(Calendar.DATE, -1);
                // The same string is both the page argument and the tab title, which addFragment
                // reformats.
                mypageAdapter.addFragment(MyFragment.getinstance(0,dateFormatPastDate.format(cal.getTime())), dateFormatPastDate.format(cal.getTime()));
            }

            for (int i = 0; i < aryDate.size(); i++) {
                // Record days are added in sorted order, so page index follows date order.
                mypageAdapter.addFragment(MyFragment.getinstance(i,aryDate.get(i)), aryDate.get(i));
            }

            // When today has no record, today is appended as the last page so the pager can open
            // on it.
            if(!TodaysRecPresent){
                //Todays entry is not present
                //need to add todays date entry too
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                mypageAdapter.addFragment(MyFragment.getinstance(0,dateFormat.format(cal.getTime())), dateFormat.format(cal.getTime()));
            }

        }else{

            //when first day break start
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            SimpleDateFormat dateFormatPastDate = new SimpleDateFormat("dd MMM yyyy");
            cal.add(Calendar.DATE, -1);
            mypageAdapter.addFragment(MyFragment.getinstance(0,dateFormatPastDate.format(cal.getTime())), dateFormatPastDate.format(cal.getTime()));

            //for todays date
            cal.add(Calendar.DATE, 1);
            mypageAdapter.addFragment(MyFragment.getinstance(0,dateFormatPastDate.format(cal.getTime())), dateFormatPastDate.format(cal.getTime()));
        }
    }
    //for back press button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow leaves the screen the same way as the system back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        try {
            //event for back button action
            Bundle paramscallbackbtncountinfo = new Bundle();
            paramscallbackbtncountinfo.putString("action", "gotomainscreen");
            mFirebaseAnalytics.logEvent("breakhistoryscr", paramscallbackbtncountinfo);
        } catch (Exception e) {

        }
        Intent viewintent;
        // Matching ignores case. "mainbreak", an empty value and any value not listed all lead to
        // QuickbreakwithmenuActivity.
        if(strcamefrom.equalsIgnoreCase("startchallenge")){
            viewintent = new Intent(CompletionhistoryActivity.this, StartchallengeActivity.class);
        }else if(strcamefrom.equalsIgnoreCase("runningchallenge")){
            viewintent = new Intent(CompletionhistoryActivity.this, RunningchallengeActivity.class);
        }else if(strcamefrom.equalsIgnoreCase("mainbreak")){
            viewintent = new Intent(CompletionhistoryActivity.this, QuickbreakwithmenuActivity.class);
        }else if(strcamefrom.equalsIgnoreCase("mainbreakrunning")){
            viewintent = new Intent(CompletionhistoryActivity.this, MainActivity.class);
        }else{
            viewintent = new Intent(CompletionhistoryActivity.this, QuickbreakwithmenuActivity.class);
        }
        viewintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // REORDER_TO_FRONT brings an existing instance of the target forward instead of stacking a
        // new one on top of it.
        viewintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(viewintent);
        this.finish();
    }

    /**
     * Keeps pages and tab titles in two parallel lists, where index i of each belongs to the same
     * day. Pages are built in advance, so getItem only returns the stored fragment.
     */
    public class MypageAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<String> tabTitles = new ArrayList<>();
        MypageAdapter(FragmentManager fm){
            super(fm);
        }
        @Override
        public Fragment getItem(int position){
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
        @Override
        public int getCount(){
            return fragments.size();
        }
        /**
         * Turns a "dd MMM yyyy" title into "dd MMM, EEE", giving the day, short month and weekday
         * name. If parsing fails, date stays null, format throws, and the outer catch stores the
         * raw title instead. Either way one title is added for each fragment.
         */
        void addFragment(Fragment fragment,String title){
            fragments.add(fragment);
            try {
                SimpleDateFormat formatdate =
                        new SimpleDateFormat("dd MMM yyyy");

                SimpleDateFormat formatdisplay =
                        new SimpleDateFormat("dd MMM, EEE");
                Date date = null;
                try {
                    date = formatdate.parse(title);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String displayDate = formatdisplay.format(date);
                tabTitles.add(displayDate);
            }catch(Exception ex){
                    tabTitles.add(title);
            }
        }
    }
    public static class MyFragment extends Fragment {
        /**
         * The framework re-creates fragments through this no-argument constructor after process
         * death. The day is then read back from the arguments bundle.
         */
        public MyFragment(){

        }
        /**
         * position and the "dd MMM yyyy" day string go into the arguments bundle, which survives
         * fragment re-creation.
         */
        public static MyFragment getinstance(int position,String str){
            MyFragment mf = new MyFragment();
            Bundle args = new Bundle();
            args.putInt("position",position);
            args.putString("titlevalue",str);
            mf.setArguments(args);
            return mf;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            // attachToRoot is false because the pager attaches the page itself.
            final View layout = inflater.inflate(R.layout.fragmentmy, container, false);
            final Bundle bundle = getArguments();
            // Without arguments, the inflated layout is returned with nothing added.
            if(bundle != null){
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                Date date = null;
                try {
                    date = sdf.parse(bundle.getString("titlevalue"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The page day becomes "yyyy-MM-dd" and is compared with today's date in the same
                // format. It also builds the text range for the between query.
                SimpleDateFormat dateFormatPastDate = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
                Calendar c = Calendar.getInstance(Locale.getDefault());
                String todaydate = dateFormatPastDate.format(c.getTime());

                String datetosearch = dateFormatPastDate.format(date);
                // For example, a page day gives "<day> 00:00" to "<day> 23:59". Because actdate
                // uses the same fixed-width format, text comparison covers every minute of that
                // day.
                String strstartdatetoSearch = datetosearch+" "+"00:00";
                String strenddatetoSearch = datetosearch+" "+"23:59";

                // With no records anywhere, every page is blank. On a day other than today, a day
                // at or before now shows history only when YesterdaysRecPresent is set, and a
                // later day always queries. On today's page, history shows only when
                // TodaysRecPresent is set.
                if(AnyRecPreset){
                    if(!datetosearch.equalsIgnoreCase(todaydate)){

                        Date currentime = new Date();
                        // date is midnight of the page day, so any past day is before the current
                        // time.
                        if(currentime.after(date)){
                            if(YesterdaysRecPresent){
                                retrievehistory(strstartdatetoSearch,strenddatetoSearch,layout);
                            }else{
                                showblankhistory(strstartdatetoSearch,strenddatetoSearch,layout);
                            }
                        }else{
                            retrievehistory(strstartdatetoSearch,strenddatetoSearch,layout);
                        }

                    }else{
                        // Today has no record, so today's page shows the blank card.
                        if(!TodaysRecPresent){
                         String trantodatetosearch = todaydate+" "+"00:00";
                         String trantoenddatetoSearch = todaydate+" "+"23:59";
                         showblankhistory(trantodatetosearch,trantoenddatetoSearch,layout);
                        }else{
                            retrievehistory(strstartdatetoSearch,strenddatetoSearch,layout);
                        }
                    }
                }else{
                    showblankhistory(strstartdatetoSearch,strenddatetoSearch,layout);
                }
            }
            return layout;
        }
        /**
         * Builds one card per distinct break start (recdate) among rows whose actdate falls in the
         * range, newest id first. A card has a header with the duration, time range and async
         * witness status, the app icons, the coins label, an optional wallet and return row, a
         * success or failed footer, and at most one rate button per page.
         */
        private void retrievehistory(String startdate,String enddate,View layout){
            SharedPreferences sp = getContext().getSharedPreferences("com.coefficientindia.lantalor",
                    Context.MODE_PRIVATE);
            // Stays "notgiven" until one of the rating dialog's options is chosen.
            String strratingstatus = sp.getString("ratingtatus", "notgiven");
            // Pixel sizes below use px = dp × density + 0.5. For example, 50 dp at density 2.75
            // gives 138 px.
            final float scale = getResources().getDisplayMetrics().density;
            String strShowAvailabeBox_dates = "";
            String strShowAvailabeBox_datesdb = "";
            String strShowAvailabeBox_verydetaildates = "";
            String strShowAvailabeBox_refundstatusdb = "";

            // DISTINCT covers all four columns, so one recdate can come back on several rows. The
            // loop keeps only its first, newest occurrence.
            String strdatetoSearch = "select distinct(actdate),recdate,bexpdate,refundstatus from quickbreakmaster where actdate between ? and ? order by id desc ";
            DbHandlerActivity dbHandler = new DbHandlerActivity(requireActivity().getApplicationContext(), null, null, 6);
            SQLiteDatabase db = dbHandler.getWritableDatabase();
            Cursor cboxdateavailable = db.rawQuery(strdatetoSearch, new String[]{startdate, enddate});
            if (cboxdateavailable.getCount() > 0) {
                cboxdateavailable.moveToNext();
                while (!cboxdateavailable.isAfterLast()) {
                    // The first row starts each joined string. Later rows append with a comma.
                    if (!strShowAvailabeBox_verydetaildates.equals("")) {
                        strShowAvailabeBox_verydetaildates = strShowAvailabeBox_verydetaildates + "," + cboxdateavailable.getString(cboxdateavailable.getColumnIndex("actdate"));
                        // A recdate already in the joined text is skipped, so each break start is
                        // listed once, in the query's order.
                        if (!strShowAvailabeBox_datesdb.contains(cboxdateavailable.getString(cboxdateavailable.getColumnIndex("recdate")))) {
                            strShowAvailabeBox_datesdb = strShowAvailabeBox_datesdb + "," + cboxdateavailable.getString(cboxdateavailable.getColumnIndex("recdate"));
                            strShowAvailabeBox_dates = strShowAvailabeBox_dates + "," + cboxdateavailable.getString(cboxdateavailable.getColumnIndex("bexpdate"));
                            // An empty refund status still adds a comma, so that list keeps one
                            // slot per listed break.
                            if(TextUtils.isEmpty(cboxdateavailable.getString(cboxdateavailable.getColumnIndex("refundstatus")))){
                                strShowAvailabeBox_refundstatusdb = strShowAvailabeBox_refundstatusdb + ",";
                            }else{
                                strShowAvailabeBox_refundstatusdb = strShowAvailabeBox_refundstatusdb + "," + cboxdateavailable.getString(cboxdateavailable.getColumnIndex("refundstatus"));
                            }
                        }
                    } else {
                        // Plain assignment for the first row, with no leading comma.
                        strShowAvailabeBox_verydetaildates = cboxdateavailable.getString(cboxdateavailable.getColumnIndex("actdate"));
                        strShowAvailabeBox_datesdb = cboxdateavailable.getString(cboxdateavailable.getColumnIndex("recdate"));
                        strShowAvailabeBox_dates = cboxdateavailable.getString(cboxdateavailable.getColumnIndex("bexpdate"));
                        if(TextUtils.isEmpty(cboxdateavailable.getString(cboxdateavailable.getColumnIndex("refundstatus")))){
                            strShowAvailabeBox_refundstatusdb = "";
                        }else{
                            strShowAvailabeBox_refundstatusdb = cboxdateavailable.getString(cboxdateavailable.getColumnIndex("refundstatus"));
                        }
                    }
                    cboxdateavailable.moveToNext();
                }
            }
            cboxdateavailable.close();
            //one card per distinct break start date
            String[] breakstartdates = strShowAvailabeBox_datesdb.split(",");

            // Clears whatever the inflated container holds before the cards are added.
            LinearLayout ll = layout.findViewById(R.id.mainhistory);
            ll.removeAllViews();
            // Set after the first rate button so that no later card on this page gets one.
            Boolean ratingbtndisplayed = false;
            for (int i = 0; i < breakstartdates.length; i++) {
                // Pixel sizes for 50, 5, 15 and 20 dp, reused throughout this card.
                int dp = (int) ((50 * scale) + 0.5f);
                int dp5 = (int) ((5 * scale) + 0.5f);
                int dp15 = (int) ((15 * scale) + 0.5f);
                int dp20 = (int) ((20 * scale) + 0.5f);

                //base layout for every item
                LinearLayout lt = new LinearLayout(getActivity());
                LinearLayout.LayoutParams ltParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The first card gets a smaller top margin so it sits closer to the tab strip.
                if(i == 0){
                    ltParam.setMargins(0, dp5, 0, dp15);
                }else{
                    ltParam.setMargins(0, dp15, 0, dp15);
                }
                lt.setLayoutParams(ltParam);
                lt.setOrientation(LinearLayout.VERTICAL);
                LinearLayout lt2 = new LinearLayout(getActivity());
                lt2.setOrientation(LinearLayout.VERTICAL);
                // Header values come from the first row of this break within the day range.
                Cursor crestorebreak = db.rawQuery("select * from quickbreakmaster where actdate between ? and ? and recdate=?", new String[]{startdate, enddate, breakstartdates[i]});
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                String finalStartDate = "";
                String finalExpiryDate = "";
                String strcoinsset = "";
                String strbreaktimeslot = "";
                String strwalletBalance = "", finalrefundvalue = "";
                String strchallengename = "", strwitness = "";
                if (crestorebreak.moveToFirst()) {
                    // getColumnIndex returns -1 for a missing column and getString(-1) throws.
                    // These blocks let databases without the wallet, refund, challenge or witness
                    // columns keep their defaults.
                    crestorebreak.moveToFirst();
                    strcoinsset = crestorebreak.getString(crestorebreak.getColumnIndex("coins"));
                    finalStartDate = crestorebreak.getString(crestorebreak.getColumnIndex("recdate"));
                    finalExpiryDate = crestorebreak.getString(crestorebreak.getColumnIndex("bexpdate"));
                    strbreaktimeslot = crestorebreak.getString(crestorebreak.getColumnIndex("breaktimeslot"));
                    try {
                        strwalletBalance = crestorebreak.getString(crestorebreak.getColumnIndex("walletbalance"));
                        finalrefundvalue = crestorebreak.getString(crestorebreak.getColumnIndex("refundvalue"));
                    }catch (Exception ex){
                        finalrefundvalue = "";
                    }
                    try {
                        strchallengename = crestorebreak.getString(crestorebreak.getColumnIndex("challenge"));
                        strwitness = crestorebreak.getString(crestorebreak.getColumnIndex("witness"));
                    }catch(Exception ex){
                        strwitness = "";
                    }
                }
                crestorebreak.close();
                Date sdate1 = null;
                Date edate1;
                // If either date fails to parse, edate1 is null and the subtitle format below
                // throws. That exception is caught and leaves the subtitle empty.
                try {
                    sdate1 = sdf.parse(finalStartDate);
                    edate1 = sdf.parse(finalExpiryDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    edate1 = null;
                }
                // A final copy so the Details click listener can use the start date.
                final String finalStartDate1 = finalStartDate;
                SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm");

                //top part with break time slot and subtitle
                LinearLayout linearLayout1 = new LinearLayout(getActivity());
                linearLayout1.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.toproundcornersonly));
                LinearLayout.LayoutParams mainLayoutParamsListBody = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp);
                mainLayoutParamsListBody.weight =  1.0f;
                linearLayout1.setLayoutParams(mainLayoutParamsListBody);
                linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout linearLayout2 = new LinearLayout(getActivity());
                linearLayout2.setOrientation(LinearLayout.VERTICAL);
                linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp));
                int dp12sp = (int) ((12 * scale) + 0.5f);
                TextView B_label = new TextView(getActivity());
                B_label.setLayoutParams(mainLayoutParamsListBody);
                B_label.setTextSize(16);
                B_label.setPadding(dp12sp,0,0,0);
                B_label.setGravity(Gravity.CENTER_VERTICAL);
                B_label.setTextColor(ContextCompat.getColor(getContext(), R.color.navyblue));

                // breaktimeslot is "H:M", so "2:30" reads "… for 2 h, 30 m" in the app's strings.
                // A value with no colon makes index 1 throw, which shows the plain title and
                // treats the hours as 0.
                String[] separated = strbreaktimeslot.split(":");
                int tempforfirstsectionHr;
                try {
                    B_label.setText(getString(R.string.strquickbreak)+" "+"for "+separated[0]+" "+getString(R.string.strusageh)+", "+separated[1]+" "+getString(R.string.strusagem));
                    tempforfirstsectionHr = Integer.parseInt(separated[0]);
                }catch (ArrayIndexOutOfBoundsException ex){
                    B_label.setText(R.string.strquickbreak);
                    tempforfirstsectionHr = 0;
                }

                linearLayout2.addView(B_label);

                final TextView B_label_1 = new TextView(getActivity());
                B_label_1.setLayoutParams(mainLayoutParamsListBody);
                B_label_1.setTextSize(13);
                B_label_1.setPadding(dp12sp,0,0,0);

                // A one-element array lets the async witness callback append to the subtitle,
                // since a captured local must be effectively final.
                String[] strsubtitlearray = {""};
                try {
                    //breaks longer than a day also show the date
                    if(tempforfirstsectionHr > 23){
                        sdftime = new SimpleDateFormat("d MMM HH:mm",Locale.ENGLISH);
                    }
                    strsubtitlearray[0] = sdftime.format(sdate1) + " " + "to" + " " + sdftime.format(edate1);
                }catch (Exception ex){

                }
                // The witness lookup is asynchronous. The plain time range is set first, and this
                // callback later appends the status and sets the text again. For example, status
                // "success" with acceptedname "A" adds " Witness Status: A accepted the request."
                // Any status other than expired, success or fail leaves the text as it is.
                if(!TextUtils.isEmpty(strwitness)){
                    ChatRoomRepository chatRoomRepository = new ChatRoomRepository(FirebaseFirestore.getInstance());
                    chatRoomRepository.getwitnessstatusforhistory(strwitness, new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            // A failed lookup leaves the time range shown.
                            if(!task.isSuccessful()){
                                return;
                            }
                            DocumentSnapshot documentSnapshot = task.getResult();
                            String strstatus = documentSnapshot.getString("status");
                            String strwitnessstatus = "";
                            String straccepteduser = documentSnapshot.getString("acceptedname");
                            if("expired".equalsIgnoreCase(strstatus)){
                                strwitnessstatus = "No one accepted the request";
                            }else if("success".equalsIgnoreCase(strstatus)){
                                strwitnessstatus = straccepteduser+" accepted the request.";
                            }else if("fail".equalsIgnoreCase(strstatus)){
                                strwitnessstatus = straccepteduser+" got the "+documentSnapshot.getString("rewardamount")+" reward.";
                            }
                            if(!TextUtils.isEmpty(strwitnessstatus)){
                                strsubtitlearray[0] = strsubtitlearray[0]+" Witness Status: "+strwitnessstatus;
                                B_label_1.setText(strsubtitlearray[0]);
                            }
                        }
                    });
                }
                B_label_1.setText(strsubtitlearray[0]);

                B_label_1.setDuplicateParentStateEnabled(false);
                linearLayout2.addView(B_label_1);
                linearLayout1.addView(linearLayout2);
                lt2.addView(linearLayout1);

                // successCounts is never added to the layout. Its default typeface is used as the
                // base for the bold Apps title.
                TextView successCounts = new TextView(getActivity());
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Rows of app icons wrap at half the screen width in pixels.
                int width = displayMetrics.widthPixels / 2;
                int smallermargin = (int) ((10 * scale) + 0.5f);
                LinearLayout.LayoutParams successCountparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                successCountparam.weight = 1;
                TextView successCountsText = new TextView(getContext());
                // The running row width starts at 30 dp. Each icon adds 5 dp of margin plus 20 dp
                // of width.
                int apppartwidth = (int) ((30 * scale) + 0.5f);
                // One or more 'success' rows for this break make the whole card a success. Zero
                // makes it a failed card.
                Cursor ccountsuccess = db.rawQuery("select * from quickbreakmaster where actdate between ? and ? and recdate=? and status='success'", new String[]{startdate, enddate, breakstartdates[i]});
                int successtotaltablechk = ccountsuccess.getCount();
                ccountsuccess.close();
                LinearLayout containermain = new LinearLayout(getActivity());
                containermain.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.leftrightborderonly));
                LinearLayout.LayoutParams mainLayoutParamssuccesscountrle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mainLayoutParamssuccesscountrle.weight = 1.0f;
                containermain.setLayoutParams(mainLayoutParamssuccesscountrle);
                containermain.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout layoutcontainerforappandcoins_one = new LinearLayout(getActivity());
                layoutcontainerforappandcoins_one.setOrientation(LinearLayout.VERTICAL);
                layoutcontainerforappandcoins_one.setLayoutParams(mainLayoutParamssuccesscountrle);
                LinearLayout layoutcontainerforappandcoins = new LinearLayout(getActivity());
                layoutcontainerforappandcoins.setOrientation(LinearLayout.HORIZONTAL);
                layoutcontainerforappandcoins.setLayoutParams(mainLayoutParamssuccesscountrle);
                TextView coinshistorytitle = new TextView(getActivity());
                LinearLayout.LayoutParams titleparammm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleparammm.setMargins(0, dp5, 0, 0);
                coinshistorytitle.setLayoutParams(titleparammm);
                coinshistorytitle.setTextSize(15);
                coinshistorytitle.setPadding(dp12sp, 0, 0, dp5);

                coinshistorytitle.setText(R.string.strapps);
                coinshistorytitle.setTextColor(ContextCompat.getColor(getContext(), R.color.navyblue));
                coinshistorytitle.setTypeface(successCounts.getTypeface(), Typeface.BOLD);
                layoutcontainerforappandcoins.addView(coinshistorytitle);
                layoutcontainerforappandcoins_one.addView(layoutcontainerforappandcoins);
                Cursor areawisecountindetail;
                // A success card lists its successful apps. A failed card lists rows with status
                // 'fail' or 'failbyus'.
                if(successtotaltablechk > 0) {
                    areawisecountindetail = db.rawQuery("select * from quickbreakmaster where actdate between ? and ? and recdate=? and status='success'", new String[]{startdate, enddate, breakstartdates[i]});
                }else{
                    areawisecountindetail = db.rawQuery("select * from quickbreakmaster where actdate between ? and ? and recdate=? and (status='failbyus' or status='fail')", new String[]{startdate, enddate, breakstartdates[i]});
                }
                if (areawisecountindetail.moveToFirst()) {
                    areawisecountindetail.moveToFirst();

                    LinearLayout containermainone = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams mainLayoutParamssuccesscountnew = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mainLayoutParamssuccesscountnew.setMargins(smallermargin, smallermargin, 0, 0);
                    containermainone.setLayoutParams(mainLayoutParamssuccesscountnew);
                    containermainone.setOrientation(LinearLayout.HORIZONTAL);

                    int detailsmargin = dp5;
                    int tmpintrowcont = 0;
                    // Wrap example: at density 2 with a 540 px limit, the width starts at 60 and
                    // grows 50 per icon, so the tenth icon reaches 560 and starts a new row. The
                    // first row therefore holds nine icons, and the new row's width restarts at 40
                    // dp.
                    while (!areawisecountindetail.isAfterLast()) {

                        LinearLayout containermain_one = new LinearLayout(getActivity());
                        containermain_one.setOrientation(LinearLayout.HORIZONTAL);
                        containermain_one.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        containermain_one.setLayoutParams(params);
                        LinearLayout.LayoutParams mainLayoutParamssuccesscount_one = new LinearLayout.LayoutParams(dp20, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (tmpintrowcont > 0) {
                            mainLayoutParamssuccesscount_one.setMargins(0, 0, dp5, smallermargin);
                        } else {
                            mainLayoutParamssuccesscount_one.setMargins(0, 0, dp5, smallermargin);
                        }
                        apppartwidth = apppartwidth + dp5 + dp20;
                        ImageView appimageview = new ImageView(getActivity());
                        appimageview.setLayoutParams(mainLayoutParamssuccesscount_one);
                        appimageview.setId(crestorebreak.getColumnIndex("id"));
                        Drawable imgdrawable;
                        try {
                            // Uses the installed app's launcher icon. A package that is no longer
                            // installed falls back to ic_un.
                            imgdrawable = getActivity().getPackageManager().getApplicationIcon(areawisecountindetail.getString(areawisecountindetail.getColumnIndex("packagename")));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            imgdrawable = getActivity().getDrawable(R.drawable.ic_un);
                        }
                        appimageview.setAdjustViewBounds(true);
                        appimageview.setImageDrawable(imgdrawable);
                        containermain_one.addView(appimageview, mainLayoutParamssuccesscount_one);
                        areawisecountindetail.getString(areawisecountindetail.getColumnIndex("status"));
                        //start a new row of app icons when the row is full
                        if (apppartwidth > width) {

                            apppartwidth = (int) ((40 * scale) + 0.5f);
                            layoutcontainerforappandcoins_one.addView(containermainone);
                            containermainone = new LinearLayout(getActivity());
                            mainLayoutParamssuccesscountnew = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            mainLayoutParamssuccesscountnew.setMargins(smallermargin, 0, 0, 0);
                            containermainone.setLayoutParams(mainLayoutParamssuccesscountnew);
                            containermainone.setOrientation(LinearLayout.HORIZONTAL);

                            containermainone.addView(containermain_one, new LinearLayout.LayoutParams(dp20, ViewGroup.LayoutParams.WRAP_CONTENT));
                            // After a wrap, the Details text below uses the larger margin.
                            detailsmargin = smallermargin;
                        } else {
                            containermainone.addView(containermain_one);
                        }
                        areawisecountindetail.moveToNext();
                        tmpintrowcont = 1;
                    }

                    // The last row is still pending after the loop and is added here.
                    layoutcontainerforappandcoins_one.addView(containermainone);
                    // Failed cards also get the first 'fail' app's icon and a Details link. The
                    // link opens the failure dialog for this break's start and expiry.
                    if(successtotaltablechk == 0 ){
                        Cursor cfailapp = db.rawQuery("select * from quickbreakmaster where actdate between ? and ? and recdate=? and status='fail'", new String[]{startdate, enddate, breakstartdates[i]});
                        if (cfailapp.moveToFirst()) {
                            LinearLayout.LayoutParams mainLayoutParamssuccesscount_one = new LinearLayout.LayoutParams(dp20, ViewGroup.LayoutParams.WRAP_CONTENT);
                            mainLayoutParamssuccesscount_one.setMargins(smallermargin, 0, 0, 0);

                            ImageView appimageview = new ImageView(getActivity());
                            appimageview.setLayoutParams(mainLayoutParamssuccesscount_one);
                            appimageview.setId(cfailapp.getColumnIndex("id"));
                            Drawable imgdrawable;
                            try {
                                imgdrawable = getActivity().getPackageManager().getApplicationIcon(cfailapp.getString(cfailapp.getColumnIndex("packagename")));
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                imgdrawable = getActivity().getDrawable(R.drawable.ic_un);
                            }

                            appimageview.setAdjustViewBounds(true);
                            appimageview.setImageDrawable(imgdrawable);
                            layoutcontainerforappandcoins_one.addView(appimageview,mainLayoutParamssuccesscount_one);
                        }
                        cfailapp.close();
                        LinearLayout.LayoutParams descriptionofcountlayoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The negative top margin pulls the Details text 15 dp up, toward the icon
                        // row above.
                        descriptionofcountlayoutparams.setMargins(0, (-1) * dp15, detailsmargin, detailsmargin);
                        TextView txtareawisedetail = new TextView(getActivity());
                        txtareawisedetail.setLayoutParams(descriptionofcountlayoutparams);
                        txtareawisedetail.setId(crestorebreak.getColumnIndex("id"));
                        txtareawisedetail.setGravity(Gravity.RIGHT);
                        txtareawisedetail.setTextSize(12);
                        txtareawisedetail.setPadding(0, 0, 0, detailsmargin);
                        txtareawisedetail.setText(getString(R.string.strdetails));
                        txtareawisedetail.setTextColor(ContextCompat.getColor(getContext(), R.color.textgreycolor));

                        txtareawisedetail.setClickable(true);
                        final String finalExpiryDate1 = finalExpiryDate;
                        txtareawisedetail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomDialog_QBfailhistory cdll = new CustomDialog_QBfailhistory();
                                cdll.showDialog(getActivity(), finalStartDate1, finalExpiryDate1);
                            }
                        });
                        layoutcontainerforappandcoins_one.addView(txtareawisedetail);
                    }
                }else{
                    // No matching app rows: "None" is shown, followed by an empty line as spacing.
                    TextView coinshistorytitle_none = new TextView(getActivity());
                    LinearLayout.LayoutParams mainLayoutParamssuccesscountnew = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mainLayoutParamssuccesscountnew.setMargins(0, 10, 0, 0);
                    coinshistorytitle_none.setLayoutParams(mainLayoutParamssuccesscountnew);
                    coinshistorytitle_none.setTextSize(15);
                    coinshistorytitle_none.setText("None");
                    coinshistorytitle_none.setGravity(Gravity.CENTER_HORIZONTAL);
                    layoutcontainerforappandcoins_one.addView(coinshistorytitle_none);

                    //space between none and the next section
                    TextView coinshistorytitle_nonefor_borderbuttombtn = new TextView(getActivity());
                    LinearLayout.LayoutParams mainLayoutParamssuccesscount_nonefor_borderbuttombtn = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mainLayoutParamssuccesscount_nonefor_borderbuttombtn.setMargins(0, 0, 0, 0);
                    coinshistorytitle_nonefor_borderbuttombtn.setLayoutParams(mainLayoutParamssuccesscount_nonefor_borderbuttombtn);
                    coinshistorytitle_nonefor_borderbuttombtn.setTextSize(15);
                    coinshistorytitle_nonefor_borderbuttombtn.setText("");
                    coinshistorytitle_nonefor_borderbuttombtn.setGravity(Gravity.CENTER_HORIZONTAL);
                    layoutcontainerforappandcoins_one.addView(coinshistorytitle_nonefor_borderbuttombtn);
                }

                //coins set for the break
                LinearLayout linearLayout11 = new LinearLayout(getActivity());
                linearLayout11.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.leftrightborderonly));
                linearLayout11.setOrientation(LinearLayout.VERTICAL);
                linearLayout11.setLayoutParams(mainLayoutParamssuccesscountrle);
                final TextView showcoins = new TextView(getContext());
                showcoins.setLayoutParams(successCountparam);
                successCountsText.setTextSize(18);
                showcoins.setPadding(0, 0, 0, 0);
                showcoins.setGravity(Gravity.CENTER);
                // The symbol is re-read here because this static nested class cannot reach the
                // activity's field. With symbol "$", coins exactly "$ 0.00" marks a free trial and
                // get the free-trial text appended.
                String strcurrencysymbol = sp.getString("strsymbol", "");
                if (strcoinsset.equalsIgnoreCase(strcurrencysymbol + " 0.00")) {
                    strcoinsset = strcoinsset + getString(R.string.strfreetrailtxt);
                }
                // When the break belongs to a challenge, its name comes before the coins label.
                if(TextUtils.isEmpty(strchallengename)){
                    showcoins.setText(getString(R.string.strcoinsset) + strcoinsset);
                }else{
                    showcoins.setText(strchallengename + " " + getString(R.string.strcoinsset) + strcoinsset);
                }
                showcoins.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                showcoins.setTextSize(18);
                showcoins.setTypeface(Typeface.DEFAULT_BOLD);
                linearLayout11.addView(showcoins);
                containermain.addView(layoutcontainerforappandcoins_one);
                containermain.addView(linearLayout11);
                lt2.addView(containermain);
                // This cursor stays open until here, after the icons and the Details link have
                // been built from it.
                areawisecountindetail.close();

                //wallet balance and return value
                if (!strcoinsset.equalsIgnoreCase(strcurrencysymbol + " 0.00") && !TextUtils.isEmpty(strwalletBalance)) {
                    LinearLayout l3wallet_linearLayout2 = new LinearLayout(getActivity());
                    l3wallet_linearLayout2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.leftrighttopborderonly));
                    LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp);
                    mainLayoutParams.weight = 1.0f;
                    l3wallet_linearLayout2.setLayoutParams(mainLayoutParams);
                    l3wallet_linearLayout2.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout l3wallet_linearLayout1 = new LinearLayout(getActivity());
                    l3wallet_linearLayout1.setOrientation(LinearLayout.VERTICAL);
                    l3wallet_linearLayout1.setLayoutParams(mainLayoutParams);

                    final TextView showwalletbalancedetail = new TextView(getContext());
                    showwalletbalancedetail.setLayoutParams(successCountparam);
                    showwalletbalancedetail.setTextSize(14);
                    showwalletbalancedetail.setPadding(0, 0, 0, 0);
                    showwalletbalancedetail.setGravity(Gravity.CENTER);
                    // A success shows the balance stored during the break. A failure rebuilds the
                    // balance before the break as coins plus balance. For example, "$ 10.00" and
                    // "$ 5.5" strip to 10.0 and 5.5, format as "10" and "5.5", and sum to "$15.5",
                    // with no space after the symbol.
                    if (successtotaltablechk > 0) {
                        showwalletbalancedetail.setText(getString(R.string.strwalletduringb) + "\n" + strwalletBalance);
                    } else {
                        Double finalqbbaseamt = Double.parseDouble(strcoinsset.replaceAll("[^0-9.]", ""));
                        Double finalqbofwalletbal = Double.parseDouble(strwalletBalance.replaceAll("[^0-9.]", ""));
                        // English symbols keep '.' as the decimal separator, which the BigDecimal
                        // parse needs.
                        final DecimalFormat DFQB = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
                        BigDecimal summingpossiblebalance = new BigDecimal(DFQB.format(finalqbbaseamt)).add(new BigDecimal(DFQB.format(finalqbofwalletbal)));
                        showwalletbalancedetail.setText(getString(R.string.strwalletbeforeb) + "\n" + strcurrencysymbol + summingpossiblebalance);
                    }
                    showwalletbalancedetail.setTypeface(Typeface.DEFAULT_BOLD);
                    l3wallet_linearLayout1.addView(showwalletbalancedetail);

                    LinearLayout l3possble_linearLayout2 = new LinearLayout(getActivity());
                    l3possble_linearLayout2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.leftrighttopborderonly));
                    l3possble_linearLayout2.setOrientation(LinearLayout.VERTICAL);
                    l3possble_linearLayout2.setLayoutParams(mainLayoutParams);

                    final TextView showpossiblebalancedetail = new TextView(getContext());
                    showpossiblebalancedetail.setLayoutParams(successCountparam);
                    showpossiblebalancedetail.setTextSize(14);
                    showpossiblebalancedetail.setPadding(0, 0, 0, 0);
                    showpossiblebalancedetail.setGravity(Gravity.CENTER);
                    // The return value is shown exactly as stored, or empty if its column was
                    // missing.
                    showpossiblebalancedetail.setText(getString(R.string.strreturnvalue) + "\n" + finalrefundvalue);
                    showpossiblebalancedetail.setTypeface(Typeface.DEFAULT_BOLD);
                    l3possble_linearLayout2.addView(showpossiblebalancedetail);

                    l3wallet_linearLayout2.addView(l3wallet_linearLayout1);
                    l3wallet_linearLayout2.addView(l3possble_linearLayout2);
                    lt2.addView(l3wallet_linearLayout2);
                }

                //for Either state fail or success
                LinearLayout l3wallet_linearLayout2new = new LinearLayout(getActivity());
                l3wallet_linearLayout2new.setOrientation(LinearLayout.HORIZONTAL);
                // The footer background, text, colour and mood icon all follow the same success
                // test.
                if (successtotaltablechk > 0) {
                    l3wallet_linearLayout2new.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.successbottomroundcornersonly));
                } else {
                    l3wallet_linearLayout2new.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottomroundcornersonly));
                }
                l3wallet_linearLayout2new.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp));
                l3wallet_linearLayout2new.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams rewardtxparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final TextView showmsgrefreshagain = new TextView(getActivity());
                showmsgrefreshagain.setLayoutParams(rewardtxparams);
                showmsgrefreshagain.setTextSize(18);
                showmsgrefreshagain.setTypeface(Typeface.DEFAULT_BOLD);
                if (successtotaltablechk > 0) {
                    showmsgrefreshagain.setText(R.string.strsuccess);
                    showmsgrefreshagain.setTextColor(ContextCompat.getColor(getContext(), R.color.bg_screen1));
                } else {
                    showmsgrefreshagain.setText(R.string.strfailed);
                    showmsgrefreshagain.setTextColor(ContextCompat.getColor(getContext(), R.color.failbckcolor));
                }

                LinearLayout.LayoutParams coinimageviewparamsucess = new LinearLayout.LayoutParams(dp20, dp20);
                coinimageviewparamsucess.setMargins(15, 0, 0, 0);
                final ImageView coinimageviewsucess = new ImageView(getActivity());
                coinimageviewsucess.setLayoutParams(coinimageviewparamsucess);
                if (successtotaltablechk > 0) {
                    coinimageviewsucess.setImageDrawable(getContext().getDrawable(R.drawable.ic_smilemood));
                } else {
                    coinimageviewsucess.setImageDrawable(getContext().getDrawable(R.drawable.ic_sadmood));
                    coinimageviewsucess.setColorFilter(ContextCompat.getColor(getContext(), R.color.SadSmilecolor));
                }
                l3wallet_linearLayout2new.addView(showmsgrefreshagain);
                l3wallet_linearLayout2new.addView(coinimageviewsucess);
                lt2.addView(l3wallet_linearLayout2new);

                //rate button is shown only once, on the first successful break
                if (!ratingbtndisplayed && successtotaltablechk > 0 && strratingstatus.equalsIgnoreCase("notgiven")) {
                    LinearLayout ratelayout = new LinearLayout(getActivity());
                    ratelayout.setOrientation(LinearLayout.HORIZONTAL);
                    ratelayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.successbottomroundcornersonly));
                    LinearLayout.LayoutParams ratelayoutparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp);
                    ratelayout.setLayoutParams(ratelayoutparam);
                    ratelayout.setGravity(Gravity.CENTER);

                    LinearLayout.LayoutParams raterewardtxparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    final TextView ratetext = new TextView(getActivity());
                    ratetext.setLayoutParams(raterewardtxparams);

                    ratetext.setTextSize(18);
                    ratetext.setTypeface(Typeface.DEFAULT_BOLD);
                    ratetext.setText(R.string.rateapp);
                    ratetext.setTextColor(ContextCompat.getColor(getContext(), R.color.bg_screen1));

                    ratelayout.addView(ratetext);

                    ratelayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ratelayout.setVisibility(View.GONE);
                            showratedialog();
                        }
                    });
                    lt2.addView(ratelayout);
                    ratingbtndisplayed = true;
                }
                lt.addView(lt2);
                ll.addView(lt);
            }
            // The connection is closed only after all cards are built, because every card runs its
            // own queries on it.
            db.close();
            dbHandler.close();
        }
        /**
         * Every option stores "ratingtatus" as "given", so retrievehistory stops offering the
         * button. The two lower ratings open a share chooser with the app's store link, and five
         * stars opens the store page through a market: URI. The dialog cannot be cancelled, so
         * only these options close it.
         */
        private void showratedialog(){
            final SharedPreferences sp = getActivity().getSharedPreferences("com.coefficientindia.lantalor",
                    Context.MODE_PRIVATE);
            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.rateapp);
            dialog.setCancelable(false);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.rateapp, null);
            // The dialog's content is replaced by this inflated view, and the findViewById calls
            // below search this view.
            dialog.setContentView(view);
            TextView threetofour = dialog.findViewById(R.id.threetofourstars);
            threetofour.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sp.edit().putString("ratingtatus", "given").apply();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.strsharesubject));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.lantalor.app");
                    startActivity(Intent.createChooser(sendIntent, "choose one"));
                    dialog.cancel();
                }
            });
            TextView onetotwo = dialog.findViewById(R.id.onetotwostars);
            onetotwo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sp.edit().putString("ratingtatus", "given").apply();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.strsharesubject));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.lantalor.app");
                    startActivity(Intent.createChooser(sendIntent, "choose one"));
                    dialog.cancel();
                }
            });
            TextView fivestars = dialog.findViewById(R.id.fivestars);
            fivestars.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sp.edit().putString("ratingtatus", "given").apply();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lantalor.app")));
                    dialog.cancel();
                }
            });
            dialog.show();
            // The width is set after show() so the dialog spans the screen width and wraps its
            // height.
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        /**
         * Replaces the page content with one card showing the break title and the no-records text.
         * The date range is not used in building it.
         */
        private void showblankhistory(String startdate,String enddate,View layout){
            LinearLayout ll = layout.findViewById(R.id.mainhistory);
            ll.removeAllViews();

            int linearparam = 15;
            LinearLayout lt = new LinearLayout(getActivity());
            LinearLayout.LayoutParams ltParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp, so the card's spacing varies with screen
            // density.
            ltParam.setMargins(linearparam, linearparam, linearparam, linearparam/3);
            lt.setLayoutParams(ltParam);
            lt.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout lt2 = new LinearLayout(getActivity());
            lt2.setBackgroundResource(R.drawable.boilerplate);
            LinearLayout.LayoutParams lt2Param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lt2Param.setMargins(0,40,0,0);
            lt2.setLayoutParams(lt2Param);
            lt2.setOrientation(LinearLayout.VERTICAL);

            LinearLayout lt7 = new LinearLayout(getActivity());
            lt7.setOrientation(LinearLayout.VERTICAL);
            lt7.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llp2.setMargins(20,20,0,0);
            final TextView textLabel = new TextView(getActivity());
            textLabel.setLayoutParams(llp2);
            textLabel.setId(0);
            textLabel.setTextSize(16);
            textLabel.setTextColor(getResources().getColor(R.color.colorAccent));
            textLabel.setText(R.string.strquickbreak);
            LinearLayout.LayoutParams llp5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llp5.setMargins(20,20,20,20);
            final TextView showchallengename = new TextView(getActivity());
            showchallengename.setLayoutParams(llp5);
            showchallengename.setId(0);

            showchallengename.setText(R.string.strnorecords);
            lt7.addView(textLabel);
            lt7.addView(showchallengename);
            lt2.addView(lt7);
            ll.addView(lt2);
        }

    }

    //open profile
    private void gotomyprofile(){
        // Opens the profile screen without animation and passes strcamefrom on so that screen can
        // route back. This screen is then finished.
        Intent viewIntent = new Intent(CompletionhistoryActivity.this, ProfileActivity.class);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        viewIntent.putExtra("camefrom",strcamefrom);
        startActivity(viewIntent);
        finish();
    }

    /**
     * Opens the wallet top-up screen. It is reached from the share-and-earn item and passes
     * strcamefrom on.
     */
    private void gotowallet(){
        //event for open AddmoneytowalletActivity
        Intent viewintent = new Intent(CompletionhistoryActivity.this, AddmoneytowalletActivity.class);
        viewintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        viewintent.putExtra("camefrom",strcamefrom);
        startActivity(viewintent);
        finish();
    }

    /**
     * Nothing calls this. The bottom bar's share item goes to the wallet instead.
     */
    private void gotoshareearn(){
        //event for open AppreferralActivity
        Intent viewintent = new Intent(CompletionhistoryActivity.this, AppreferralActivity.class);
        // Opens the referral screen without animation, passing strcamefrom on, then finishes this
        // screen.
        viewintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        viewintent.putExtra("camefrom",strcamefrom);
        startActivity(viewintent);
        finish();
    }

    /**
     * Opens the chat list on room "1" with the group-chat name from resources, then finishes this
     * screen. No flags are added.
     */
    private void gotochatscreen(){
        //event for open ChatmscrwithlistActivity
        Intent viewintent = new Intent(CompletionhistoryActivity.this, ChatmscrwithlistActivity.class);
        viewintent.putExtra("CHAT_ROOM_ID", "1");
        viewintent.putExtra("CHAT_ROOM_NAME", getString(R.string.strgroupchat));
        viewintent.putExtra("camefrom",strcamefrom);
        startActivity(viewintent);
        finish();
    }

    /**
     * Logs the "gotousagescr" action, ignoring any analytics failure, then opens the tabbed usage
     * screen without animation and finishes this one.
     */
    private void gotoappusageactivity(){
        try {
            //event for opening the usage screen
            Bundle paramscallbackbtncountinfo = new Bundle();
            paramscallbackbtncountinfo.putString("action", "gotousagescr");
            mFirebaseAnalytics.logEvent("breakhistoryscr", paramscallbackbtncountinfo);
        } catch (Exception e) {

        }
        Intent viewintent = new Intent(CompletionhistoryActivity.this, AppusagewithtabActivity.class);
        viewintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        viewintent.putExtra("camefrom",strcamefrom);
        startActivity(viewintent);
        finish();
    }
}
