/*
 * Runs the screen shown while a break is live. onCreate may first send the user to the PIN screen,
 * or to the quick-break screen when no row in quickbreakprofilemaster has status 'Live'. Otherwise
 * it shows the wallet balance, the success time, icons of the apps recorded for the live break,
 * and a motivational text. A receiver registered in onResume feeds an on-screen countdown, which
 * onPause, onStop and onDestroy cancel. Bottom-bar and drawer taps share one pattern that may show
 * the single interstitial ad before navigating. A share button saves a screenshot, uploads it to
 * Firebase Storage and posts it to the global chat room.
 */
package com.lantalor.app;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.lantalor.app.challenge.ChallengeRepository;
import com.lantalor.app.chat.ChatRoomRepository;
import com.lantalor.app.chat.ChatmscrwithlistActivity;
import com.lantalor.app.share.AppreferralActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own drawer item listener. The bottom bar uses the separate listener held in
 * mOnNavigationItemSelectedListener. Both share the interstitial field and the same ad gate.
 */
@SuppressWarnings("ALL")
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    BottomNavigationView Bottomnav_view;
    /**
     * Holds the status of the last row read by showquickbreakdetails. When the live panel is
     * tapped, it is passed to the break editor as the "status" extra.
     */
    String strqbstatus = "";
    ActionBarDrawerToggle toggle;
    DrawerLayout drawer;
    /**
     * Created in onCreate, registered for "time_info" in onResume and unregistered in onPause, so
     * counter broadcasts reach this screen only while it is in the foreground.
     */
    private TimerStatusReceiver qbtstatusreceiver;
    SharedPreferences shareForValues;
    /**
     * Last counter text received that was neither "Completed" nor "Stopped"; a null extra leaves
     * it null.
     */
    String strqbtimmerstatus = "";
    /**
     * Set to true on the first tick, so later timer broadcasts don't build another CountDownTimer.
     * Cleared at the start of onCreate and in onPause, onStop and onDestroy, so the first
     * broadcast after coming back starts a fresh timer.
     */
    boolean startnewcountertimer;
    /**
     * False for the first onResume after onCreate and true after it, so any later onResume
     * relaunches the activity. nav_share sets it back to false, so returning from the share
     * chooser resumes without a relaunch.
     */
    boolean shouldExecuteOnResume;
    //FireBase
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    // Firebase Analytics Tracker
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Stays null until the first "timervaluesinmiliseconds" broadcast. Every cancel() call on it
     * sits in a try block, so a null timer only raises an exception that is caught.
     */
    CountDownTimer countDownt;
    LinearLayout quickbreaklayout;
    NavigationView navigationView;
    String struserclientid = "";
    String struserpushid = "";
    String struseremail = "";
    String strcountrycode = "";
    String strappsharestatus = "";
    /**
     * The one interstitial ad for this screen, taken from InterstitialAdManager in onCreate and
     * not assigned anywhere else here. Once its failure or dismissal callback sets it to null,
     * later taps in this instance navigate without an ad.
     */
    InterstitialAd interstitial;
    /**
     * Device id read from the app preferences, not from the system. It is the Firestore profile
     * key and the sender id of shared chat messages, and an empty value hides the share-and-earn
     * handling in onCreate.
     */
    String android_id = "";
    String strmyname="";
    String firstpkgval = "";
    /**
     * Fragment waiting to be committed after the drawer finishes closing. onDrawerClosed commits
     * it into the view whose id is itemIdWhenClosed, then clears it so it is committed only once.
     */
    Fragment mFragmentToSet = null;
    TextView credittextview, timecounterview, timeremainview;
    String strconsentstatus = "";
    /**
     * The stored currency symbol plus " 0.00", e.g. "$ 0.00", or empty when no symbol is stored.
     * showquickbreakdetails compares the break's coins value against it to decide on the
     * free-trial label.
     */
    String strfreetrailamount = "";
    String strimgname;
    /**
     * Written by the screenshot task's background step and read by triggerImageUpload, which is
     * called only after that step has returned without error.
     */
    Uri contentUri;
    ProgressBar LoadingpBar;
    String encodedString;
    ProgressDialog prgDialog;
    /**
     * Plan status from preferences; it becomes "pstatus" when the key is absent. An interstitial
     * is considered only when it equals "free" or "pstatus", ignoring case; any other value skips
     * every ad on this screen.
     */
    String restored_PACStatus="";
    LinearLayout instructlayout;
    TextView instructliveone,chgmtextview;
    /**
     * Number of successful screenshot shares, loaded from and saved to the "sharescrcount"
     * preference. It grows only after a chat post succeeds, and sharebstatus shows a limit message
     * when it equals 2.
     */
    int sharescrcount = 0;
    /**
     * The values each screen's remote config key must equal, ignoring case, for that screen's
     * interstitial to be tried. A key holding anything else, including the empty string that
     * FirebaseRemoteConfig returns for an unset key, skips the ad.
     */
    String Benefitsinadstatus = "yes", MyWalletinadstatus = "yes", BreakHisinadstatus = "yes", Settingsinadstatus = "yes",
            Howitworkinadstatus = "yes", HelpFaqinadstatus = "yes", Aboutusinadstatus = "yes",
            Feedbackinadstatus = "yes", Rateusinadstatus = "yes", Shareinadstatus = "yes",
            chatinadstatus = "yes", scrtimeinadstatus = "yes", shareearninadstatus = "yes",
            MyProfileinadstatus = "yes";

    /**
     * Id of the last drawer item tapped. When a pending fragment is committed, it is used as the
     * container id.
     */
    Integer itemIdWhenClosed;
    /**
     * Kept in a field so the listener built together with the form can call show() on it once
     * loading finishes.
     */
    private ConsentForm form;

    /**
     * Bottom-bar listener. Chat, profile, share-and-earn and usage each post their work 125 ms
     * later on the main thread and return true at once, so the tab stays selected. Home does
     * nothing but also returns true. Any other id returns false, so the selection is not kept.
     */
    private NavigationBarView.OnItemSelectedListener mOnNavigationItemSelectedListener = new NavigationBarView.OnItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_chat:
                    //call chat screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The menu analytics event is logged inside the delayed task, before
                            // the ad decision, so it is logged whether or not an ad is shown. A
                            // failure to log is ignored.
                            try {
                                Bundle bundleaction = new Bundle();
                                bundleaction.putString("goesto", "chat");
                                mFirebaseAnalytics.logEvent("gbreakrunscr_menu", bundleaction);
                            } catch (Exception e) {
                            }
                            // The ad is tried only when the remote config value matches "yes" and
                            // the plan status allows ads. If it doesn't match, if no ad is held,
                            // or if show() throws, the chat screen opens directly. So every path
                            // reaches chat.
                            if (mFirebaseRemoteConfig.getString("Mainscr_chatInad").equalsIgnoreCase(chatinadstatus) &&
                                    (restored_PACStatus.equalsIgnoreCase("free") || restored_PACStatus.equalsIgnoreCase("pstatus"))) {
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(MainActivity.this);
                                        // Both failure and dismissal clear the ad field and then
                                        // navigate, so the target opens only after the ad has
                                        // closed or failed to show. The showed callback does
                                        // nothing beyond the superclass.
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                interstitial = null;
                                                gotochatscr();
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                super.onAdShowedFullScreenContent();

                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                super.onAdDismissedFullScreenContent();
                                                interstitial = null;
                                                gotochatscr();
                                            }
                                        });
                                    } else {
                                        gotochatscr();
                                    }
                                } catch (Exception e) {
                                    gotochatscr();
                                }
                            } else {
                                gotochatscr();
                            }
                        }
                    }, 125);
                    return true;
                case R.id.navigation_home:
                    return true;
                // Profile follows the chat pattern, with its own analytics value and its own
                // remote config key, and ends in gotomyprofile.
                case R.id.navigation_profile:
                    //call profile screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle bundleaction = new Bundle();
                                bundleaction.putString("goesto", "profile");
                                mFirebaseAnalytics.logEvent("gbreakrunscr_menu", bundleaction);
                            } catch (Exception e) {
                            }
                            // Gated by "Mainscr_myprofileInad" against MyProfileinadstatus, plus
                            // the same plan-status check.
                            if (mFirebaseRemoteConfig.getString("Mainscr_myprofileInad").equalsIgnoreCase(MyProfileinadstatus) &&
                                    (restored_PACStatus.equalsIgnoreCase("free") || restored_PACStatus.equalsIgnoreCase("pstatus"))) {
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(MainActivity.this);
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
                                } catch (Exception e) {
                                    gotomyprofile();
                                }
                            } else {
                                gotomyprofile();
                            }
                        }
                    }, 125);
                    return true;
                // This tab's analytics value is "earnandshare", but every path below ends in
                // gotowalletscreen, the add-money screen, not in gotoshareearn.
                case R.id.navigation_sharenearn:
                    //call wallet screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle bundleaction = new Bundle();
                                bundleaction.putString("goesto", "earnandshare");
                                mFirebaseAnalytics.logEvent("gbreakrunscr_menu", bundleaction);
                            } catch (Exception e) {
                            }
                            // Gated by "Mainscr_shareearnInad". A missing ad, a failed show or an
                            // exception all still lead to the wallet screen.
                            if (mFirebaseRemoteConfig.getString("Mainscr_shareearnInad").equalsIgnoreCase(shareearninadstatus) &&
                                    (restored_PACStatus.equalsIgnoreCase("free") || restored_PACStatus.equalsIgnoreCase("pstatus"))) {
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(MainActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                interstitial = null;
                                                gotowalletscreen();
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                super.onAdShowedFullScreenContent();

                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                super.onAdDismissedFullScreenContent();
                                                interstitial = null;
                                                gotowalletscreen();
                                            }
                                        });
                                    } else {
                                        gotowalletscreen();
                                    }
                                } catch (Exception e) {
                                    gotowalletscreen();
                                }
                            } else {
                                gotowalletscreen();
                            }
                        }
                    }, 125);
                    return true;
                // Unlike the other tabs, this case logs no analytics before the ad.
                // gotoappusageactivity logs its own event on the way out, so the event is logged
                // after any ad has closed.
                case R.id.navigation_usage:
                    //call app usage activity file.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Gated by "Mainscr_scrtimeInad" and the plan status, with the same
                            // fallbacks as the other tabs.
                            if (mFirebaseRemoteConfig.getString("Mainscr_scrtimeInad").equalsIgnoreCase(scrtimeinadstatus) &&
                                    (restored_PACStatus.equalsIgnoreCase("free") || restored_PACStatus.equalsIgnoreCase("pstatus"))) {
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(MainActivity.this);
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
            // Returned for any item id without a case above, which leaves the bottom bar's
            // selection unchanged.
            return false;
        }
    };

    /**
     * Opens the profile screen with the extra camefrom "mainbreakrunning", then finishes this
     * activity, so it is not left underneath on the back stack.
     */
    private void gotomyprofile() {
        Intent profile = new Intent(this, ProfileActivity.class);
        profile.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        profile.putExtra("camefrom", "mainbreakrunning");
        startActivity(profile);
        finish();
    }

    /**
     * Reached only from the drawer's share-and-earn item. Same pattern: camefrom extra, no
     * animation, and this screen finishes.
     */
    private void gotoshareearn() {
        Intent shareearn = new Intent(this, AppreferralActivity.class);
        shareearn.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        shareearn.putExtra("camefrom", "mainbreakrunning");
        startActivity(shareearn);
        finish();
    }

    /**
     * Opens the chat list on room id "1" with the localized global room name. triggerImageUpload
     * posts screenshots to the room named by the same string resource.
     */
    private void gotochatscr() {
        Intent chatscr = new Intent(this, ChatmscrwithlistActivity.class);
        chatscr.putExtra("CHAT_ROOM_ID", "1");
        chatscr.putExtra("CHAT_ROOM_NAME", getString(R.string.strglobal));
        chatscr.putExtra("camefrom", "mainbreakrunning");
        startActivity(chatscr);
        finish();
    }

    /**
     * Sets up the whole screen in one pass. PIN and live-break redirects come first, then
     * preferences, the Firestore balance sync, views, the drawer, the usage-access check and the
     * motivational text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //sets the status bar color and the task description
        try {
            // Colours the status bar and sets the icon and colour of the recents entry. Any
            // exception here is swallowed, so the rest of onCreate still runs.
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
            int backgroundcolor = this.getResources().getColor(R.color.colorPrimaryDark);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification);
            ActivityManager.TaskDescription taskdescription = new ActivityManager.TaskDescription(null, icon, backgroundcolor);
            setTaskDescription(taskdescription);
            // The icon bitmap is recycled right after the TaskDescription is set; nothing later in
            // this activity uses it.
            icon.recycle();
        } catch (Exception e) {
        }
        // Everything after this line finds views in activity_main, so the layout has to be set
        // before any findViewById below.
        setContentView(R.layout.activity_main);

        // Initiate BottomNavigationView.OnNavigationItemSelectedListener
        Bottomnav_view = findViewById(R.id.bottomnav_view);
        // The listener uses mFirebaseAnalytics and mFirebaseRemoteConfig. Both are assigned later
        // in this method, but a tap is handled only after onCreate returns.
        Bottomnav_view.setOnItemSelectedListener(mOnNavigationItemSelectedListener);


        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Cleared here so the first timer broadcast after onResume creates the countdown.
        startnewcountertimer=false;

        // All preference reads in this class use this same private file, so shareprefrences and
        // shareForValues point at the same stored values.
        SharedPreferences shareprefrences = getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
        strconsentstatus = shareprefrences.getString("consentstatus", "");
        android_id = shareprefrences.getString("androidid", "");
        // A missing plan status defaults to "pstatus", which the ad gates treat the same as
        // "free".
        restored_PACStatus = shareprefrences.getString("PAcStatus", "pstatus");
        shareForValues = getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
        struseremail = shareForValues.getString("useremail", "noemail");
        String strpinstatus = shareForValues.getString("pinstatus", "notset");
        String strshowpinpage = shareForValues.getString("showpinpage", "yes");
        String userpinselected = shareForValues.getString("uselectedpin", "no");
        String strcurrencysymbol = shareForValues.getString("strsymbol", "");
        strmyname= shareForValues.getString("myname","");
        sharescrcount = shareForValues.getInt("sharescrcount", 0);
        timeremainview = findViewById(R.id.timeremainview);
        // The stored break duration is reset to 0 every time this screen is created.
        shareForValues.edit().putInt("reBreakDuration", 0).apply();
        //get the free trail amout

        if (!TextUtils.isEmpty(strcurrencysymbol))
            strfreetrailamount = strcurrencysymbol + " " + "0.00";

        // The PIN screen opens only when a PIN is set, the show-PIN flag is "yes", and the stored
        // selection is anything but "no". finish() only asks for the activity to close; onCreate
        // keeps running the setup below on this instance.
        if (strpinstatus.equalsIgnoreCase("set") && strshowpinpage.equalsIgnoreCase("yes") && !userpinselected.equalsIgnoreCase("no")) {
            Intent i = new Intent(getBaseContext(), EnterpinActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
            finish();
        } else {
            // check whether the break profile is live
            DbHandlerActivity dbHandler = new DbHandlerActivity(getApplicationContext(), null, null, 6);
            SQLiteDatabase db = dbHandler.getWritableDatabase();
            // Counts only rows whose status is exactly 'Live'. The database and helper are closed
            // straight after counting.
            String selectQuery = "select * from quickbreakprofilemaster where status='Live'";
            Cursor cursor = db.rawQuery(selectQuery, null);
            int count = cursor.getCount();
            cursor.close();
            db.close();
            dbHandler.close();
            // Zero live rows means no break is running, so the quick-break screen is opened
            // instead. As with the PIN case, the rest of onCreate still runs after finish().
            if (count == 0) {
                //no live break, go to the quick break screen
                Intent mainscr = new Intent(this, QuickbreakwithmenuActivity.class);
                mainscr.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(mainscr);
                finish();
            }
        }
        //setting the customise toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setElevation(0);
        setSupportActionBar(toolbar);
        // The receiver is only created here; onResume registers it, so it receives nothing until
        // the screen is resumed.
        qbtstatusreceiver = new MainActivity.TimerStatusReceiver();
        shareForValues = getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);

        //For Google Analytics
        try {
            // Obtain the shared Tracker instance.
            MyApplication application = (MyApplication) getApplication();
            // Sends one screen-view hit named "IfmMain". If the application cast or the send
            // fails, the error message is shown to the user as a long toast.
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName("IfmMain");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }

        try {
            // Asks the shared manager to create an ad for this activity, then takes whatever ad it
            // holds at this moment. Every ad gate below treats a null value by navigating
            // directly.
            InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
            interstitialAdManager.createAd(MainActivity.this, getString(R.string.InterstitialAdid));
            interstitial = interstitialAdManager.getAd();
        } catch (Exception e) {
        }

        //fetch the data from firebase REMOTE CONFIG.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        //Initially false so that the first onResume does not recreate the activity.
        shouldExecuteOnResume = false;
        // These ids, the first package value and the share status are read again here, and the
        // Firestore profile record is built from them below.
        struserpushid = shareForValues.getString("userpushid", "no");
        struserclientid = shareForValues.getString("userclientid", "no");
        struseremail = shareForValues.getString("useremail", "noemail");
        firstpkgval = shareForValues.getString("firstpkgval", "");
        strappsharestatus = shareForValues.getString("userappshare", "no");
        strcountrycode = "";
        // Country code comes from the SIM. An exception, a null result or an empty result all end
        // as an empty string.
        TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            strcountrycode = tel.getSimCountryIso();
        } catch (Exception e) {
            strcountrycode = "";
        }
        if (TextUtils.isEmpty(strcountrycode)) strcountrycode = "";

        //Test whether Quickbreak broadcast service is running or not. If its not running then trigger the service
        if (!isMyServiceRunning(QBSCHBroadcastservice.class)) {
            // Started only when isMyServiceRunning finds no running service whose class name
            // matches, so repeated onCreate calls don't start it twice.
            Intent qbservice = new Intent(getApplicationContext(), QBSCHBroadcastservice.class);
            startService(qbservice);
        }
        //null the days and time slots fields in the preferences.
        shareForValues.edit().putString("strdays", "").apply();
        // These keys are reset each time this screen is created.
        shareForValues.edit().putString("strtimeslots", "").apply();
        shareForValues.edit().putString("strcoinfirstline", "no").apply();
        shareForValues.edit().putString("wamount", "no").apply();

        //Getting credit value from database.

        credittextview = findViewById(R.id.credittextview);
        timecounterview = findViewById(R.id.timecounterview);
        LoadingpBar = findViewById(R.id.LoadingpBar);
        // wallet_balance returns the local balance as a string, which may be empty. The same value
        // is pushed to Firestore below and then shown in credittextview.
        DbHandlerActivity db = new DbHandlerActivity(MainActivity.this, null, null, 6);
        String strwalletamount = db.wallet_balance();
        db.close();
        //Update the wallet
        try {
            // Copied into a variable the listener can capture, because the original is reassigned
            // further down when the currency symbol is added.
            String finalWalletAmount = strwalletamount;
            FirebaseFirestore dbfirestore = FirebaseFirestore.getInstance();
            // Asynchronous. Every profile document whose deviceid equals android_id gets this
            // local balance in walletamount. A failed query changes nothing.
            dbfirestore.collection("profile").whereEqualTo("deviceid", android_id)
                    .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        boolean found = false;
                        for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                            FirebaseFirestore dbfirefireupdate = FirebaseFirestore.getInstance();
                            dbfirefireupdate.collection("profile").document(document.getId())
                                    .update("walletamount", finalWalletAmount);
                            found = true;
                        }
                        // When the query succeeds but matches no document, a new profile record is
                        // created from the stored ids, country code, name, balance, first package
                        // value and currency symbol.
                        if (!found) {
                            ChallengeRepository challengeRepository = new ChallengeRepository(FirebaseFirestore.getInstance());
                            challengeRepository.addRecordToProfile(android_id,
                                    struserpushid, struserclientid,
                                    strcountrycode,strmyname,
                                    finalWalletAmount, firstpkgval,strcurrencysymbol);
                        }
                    }
                }
            });
        } catch (Exception e) {

        }
        //data pulled from success table.
        DbHandlerActivity dbHandler = new DbHandlerActivity(getApplicationContext(), null, null, 6);
        // getsuccesstime returns hours and minutes as "H:M". "0:0" shows "0 Min". Above zero hours
        // only the hours are shown, e.g. "2:15" gives "2 Hrs" and "1:30" gives "1 Hr". With zero
        // hours the minutes are shown, e.g. "0:45" gives "45 Min".
        String successtimedisplay = dbHandler.getsuccesstime();
        String[] finaltime = successtimedisplay.split(":");
        if (successtimedisplay.equalsIgnoreCase("0:0")) {
            successtimedisplay = "0 Min";
        } else {
            if (Integer.parseInt(finaltime[0]) > 0) {
                if (Integer.parseInt(finaltime[0]) > 1) {
                    successtimedisplay = finaltime[0] + " Hrs";
                } else successtimedisplay = finaltime[0] + " Hr";
            } else
                successtimedisplay = finaltime[1] + " Min";
        }
        dbHandler.close();

        // The currency symbol is prefixed only if the balance is not empty and does not already
        // contain it, so "12.50" with symbol "₹" becomes "₹ 12.50". With an empty symbol,
        // contains("") is true and the balance is left unchanged.
        if (!TextUtils.isEmpty(strwalletamount) && !strwalletamount.contains(strcurrencysymbol))
            strwalletamount = strcurrencysymbol + " " + strwalletamount;
        // An empty balance shows as the symbol and 0.00.
        if (TextUtils.isEmpty(strwalletamount))
            credittextview.setText(getString(R.string.strwallet) + ": " + strcurrencysymbol + " " + "0.00" + "\n" + getString(R.string.strsuccesscounts) + " " + successtimedisplay);
        else
            credittextview.setText(getString(R.string.strwallet) + ": " + strwalletamount + "\n" + getString(R.string.strsuccesscounts) + " " + successtimedisplay);
        // Tapping the balance logs an analytics event, opens the add-money screen without the
        // camefrom extra, and finishes this screen.
        credittextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Bundle bundleaction = new Bundle();
                    bundleaction.putString("action", "clickonhtitle");
                    mFirebaseAnalytics.logEvent("gbreakrunscr_addmoney", bundleaction);
                } catch (Exception e) {
                }
                Intent addmoney = new Intent(MainActivity.this, AddmoneytowalletActivity.class);
                addmoney.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(addmoney);
                finish();
            }
        });

        //implement the navigation drawer.
        drawer = findViewById(R.id.drawer_layout);
        // Removes the drawer's elevation and shifts it 5 pixels horizontally before the toggle is
        // attached.
        drawer.setDrawerElevation(0);
        drawer.clearAnimation();
        drawer.offsetLeftAndRight(5);
        // The toggle links the drawer to the toolbar's home button. Opening the drawer rebuilds
        // the options menu; closing it commits any queued fragment.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Posted with a 0 ms delay, so the fragment commit runs in a later main-thread
                // message, after this close callback has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // THIS IS WHERE YOU COMMIT THE FRAGMENT TRANSACTION TO LOAD DESIRED SCREEN
                        if (mFragmentToSet != null) {
                            // replace() swaps whatever is in the container for the pending
                            // fragment. Clearing the field afterwards stops a later close from
                            // committing it again.
                            getSupportFragmentManager().beginTransaction()
                                    .replace(itemIdWhenClosed, mFragmentToSet)
                                    .commit();
                            mFragmentToSet = null;
                        }
                    }
                }, 0);
            }
        };

        drawer.addDrawerListener(toggle);
        // syncState aligns the toolbar icon with the drawer's current open or closed state once
        // the listener is attached.
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        if (TextUtils.isEmpty(android_id)) {
            hideappshareItem();
        }

        //check for privacy policy for EEA Users
        ConsentInformation consentInformation = ConsentInformation.getInstance(MainActivity.this);
        // isRequestLocationInEeaOrUnknown is false only for a known location outside the EEA. In
        // that case the consent-change drawer item is hidden.
        if (!consentInformation.isRequestLocationInEeaOrUnknown()) {
            hideItem();
        }
        // Drawer item taps go to this activity's onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
        quickbreaklayout = findViewById(R.id.quickbreaklayout);
        // Tapping the live panel opens the editor that extends the running break.
        quickbreaklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent editbreak = new Intent(MainActivity.this, EditquickbreakActivity.class);
                editbreak.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                editbreak.putExtra("status", strqbstatus);
                startActivity(editbreak);
            }
        });
        // showquickbreakdetails fills the live panel from the database. A NullPointerException
        // inside it is swallowed so the rest of onCreate still runs; other exceptions are not
        // caught here.
        try {
            showquickbreakdetails();
        } catch (NullPointerException e) {

        }
        //check the user enabled app usage status permission.
        boolean granted = false;
        // Only MODE_ALLOWED counts as granted. MODE_DEFAULT, MODE_IGNORED or any exception leaves
        // granted false, and the dialog below is shown.
        try {
            Context mContext = this;
            AppOpsManager appOps = (AppOpsManager) mContext
                    .getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), mContext.getPackageName());
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {

        }
        // The dialog cannot be dismissed with Back or an outside tap. "Yes" opens the system
        // usage-access settings. "No" just closes the dialog, and the screen stays usable either
        // way.
        if (!granted) {
            //alert and redirect to the usage access page.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getApplicationContext().getString(R.string.strappstatsAccess))
                    .setTitle(getApplicationContext().getString(R.string.strappstatsAccessTitle))
                    .setCancelable(false)
                    .setPositiveButton(getApplicationContext().getString(R.string.strappstatsAccessTitle_yesbtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getApplicationContext().getString(R.string.strappstatsAccessTitle_nobtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //cancel the pop up message box. return
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            // The dialog window gets the app's custom background drawable. requireNonNull throws
            // if the window is missing.
            Objects.requireNonNull(alert.getWindow()).setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.boilerplate));
            alert.show();
            // Even after not allowing, the user may move ahead
        }
        instructlayout = findViewById(R.id.instructlayout);
        instructliveone=findViewById(R.id.instructliveone);
        TextView instructlivetwo=findViewById(R.id.instructlivetwo);
        TextView instructlivethree=findViewById(R.id.instructlivethree);
        TextView instructlivefour=findViewById(R.id.instructlivefour);
        chgmtextview=findViewById(R.id.chgmtextview);
        // Shows the saved motivational text, or the default string when nothing was saved or the
        // saved text is empty. changemtext writes the same preference key.
        String getmtext = shareForValues.getString("motivationaltxt", "");
        if (TextUtils.isEmpty(getmtext)) {
            getmtext = getString(R.string.strumotivationtext);
        }
        // Only the first instruction line is visible. The other three are hidden every time the
        // screen is created.
        instructlayout.setVisibility(View.VISIBLE);
        instructlivetwo.setVisibility(View.GONE);
        instructlivethree.setVisibility(View.GONE);
        instructlivefour.setVisibility(View.GONE);

        // A newline is appended after the text, matching what changemtext sets after an edit.
        instructliveone.setText(getmtext+"\n");

    }


    private void hideappshareItem() {
        navigationView = findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();

    }

    /**
     * Looks up the drawer menu again and hides only the consent-change item.
     */
    private void hideItem() {
        navigationView = findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.nav_consentchange).setVisible(false);

    }

    /**
     * Fills the live-break panel from quickbreakprofilemaster. Every row is read, but only the
     * last row's values survive the loop. The icons and the challenge amount are set only when
     * that last row's status contains "Live".
     */
    private void showquickbreakdetails() {
        TextView challengeworthtxtview = findViewById(R.id.challengeworthtxtview);

        TextView livetxtview = findViewById(R.id.livetxtview);
        livetxtview.setShadowLayer(3.0f, 0, 0, Color.WHITE); // 1st attribute is radius, 2nd attribute is x postion, 3rd attribute is y position, 4th attribute is color for the shadow
        Animation animGlow = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.glow_animation);  //Animation XML file glow_animation
        livetxtview.startAnimation(animGlow);

        //first row of icon
        LinearLayout iconlayoutfirstrow = findViewById(R.id.firstrowicon);
        // Both icon rows are emptied first, so calling this again does not duplicate icons.
        iconlayoutfirstrow.removeAllViews(); //remove the old record before proceed
        LinearLayout iconlayoutsecondrow = findViewById(R.id.secondrowicon);
        iconlayoutsecondrow.removeAllViews(); //remove the old record before proceed
        //Getting the quickbreak details from the database.
        DbHandlerActivity dbHandler = new DbHandlerActivity(getApplicationContext(), null, null, 6);
        // The cursor, database and helper stay open until the end of the method and are closed on
        // every path, including an empty table.
        final SQLiteDatabase db = dbHandler.getWritableDatabase();
        String selectQuery = "select * from quickbreakprofilemaster";
        Cursor cursor = db.rawQuery(selectQuery, null);
        String qbstatus;
        // Sizes in dp are converted to pixels with rounding. At density 2.0 an icon is 40 px, the
        // first icon's extra left allowance is 20 px and the gap is 10 px.
        final float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (20 * scale + 0.5f);
        int pixelsleft = (int) (10 * scale + 0.5f);
        int iconmarginright = (int) (5 * scale + 0.5f);
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            Integer Count = 0;
            String qbexpdate = "", qbrecdate = "", getwalletamount = "", getqbstatus = "";
            Integer nohrs = 0, nomin = 0;
            // Each pass overwrites the locals, so after the loop they hold the last row.
            // strqbstatus also ends as the last row's status, which the live-panel click passes
            // on.
            while (!cursor.isAfterLast()) {
                getwalletamount = (cursor.getString(cursor.getColumnIndex("coins")));
                getqbstatus = (cursor.getString(cursor.getColumnIndex("breaktimeslot")));
                qbstatus = (cursor.getString(cursor.getColumnIndex("status")));
                qbrecdate = (cursor.getString(cursor.getColumnIndex("recdate")));
                qbexpdate = (cursor.getString(cursor.getColumnIndex("bexpdate")));
                strqbstatus = qbstatus;
                Count = Count + 1;
                cursor.moveToNext();
            }
            //hours and minutes of the last break time slot
            try {
                // breaktimeslot is "H:M", e.g. "2:30" gives nohrs 2 and nomin 30. A null slot
                // throws NullPointerException here, which is caught and leaves both values at 0.
                String[] timearray = getqbstatus.split(":");
                nohrs = Integer.parseInt(timearray[0].toString().trim());
                nomin = Integer.parseInt(timearray[1].toString().trim());
            } catch (NullPointerException e) {
            }
            //check whether the qb is in running or not.

            if (strqbstatus.contains("Live")) {
                // Reached only when the last row's status contains "Live" anywhere in the text.
                // The calendar is set to the parsed expiry date.
                Calendar c = new GregorianCalendar();
                // Dates are stored as "yyyy-MM-dd HH:mm" in English. A parse failure is only
                // printed, and the raw strings are still passed to the app-name query.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                try {
                    sdf.parse(qbrecdate);  //starttime
                    c.setTime(sdf.parse(qbexpdate)); //expirydate of qb
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // comma separated package names for the break period
                DbHandlerActivity dbHandler1 = new DbHandlerActivity(MainActivity.this, null, null, 6);
                // Package names recorded for the range from recdate to bexpdate, joined by commas.
                // An empty string skips both icon rows.
                String totalapp = dbHandler1.RetQB_Successappnames(qbrecdate, qbexpdate);
                dbHandler1.close();
                //each icon row may use half of the screen width.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // Each icon row may use half the screen width, e.g. 540 px on a 1080 px wide
                // display.
                Integer screenwidth = displaymetrics.widthPixels / 2;

                Integer exitstatus = 0;
                if (!totalapp.isEmpty()) {
                    String[] separated = totalapp.split(",");
                    Integer iconlength = separated.length;
                    Integer iconnewlinestatus = 0;

                    LinearLayout.LayoutParams imgparam;
                    int iconstartpixels = (int) (25 * scale + 0.5f);
                    Integer checkpixels = iconstartpixels;
                    ImageView myImage;
                    // This first pass only decides whether a second row is needed. The running
                    // width starts at 25 dp. The first icon adds left allowance, gap and icon;
                    // each later icon adds gap and icon. At density 2.0 this gives 50, then 120,
                    // 170 and so on up to 520 and 570, so the tenth icon passes 540 px and
                    // exitstatus becomes 1.
                    for (Integer icon = 0; icon < iconlength; icon++) {
                        if (icon > 0) {
                            checkpixels = checkpixels + iconmarginright + pixels;

                        } else {
                            checkpixels = checkpixels + pixelsleft + iconmarginright + pixels;
                        }
                        if ((checkpixels) > screenwidth) {
                            exitstatus = 1;
                            break;
                        }
                    }
                    //top margin when icons move to second row
                    int topmargin = pixels;
                    if (exitstatus == 1) {
                        topmargin = (int) (28 * scale + 0.5f);
                    }
                    imgparam = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    imgparam.setMargins(pixelsleft, topmargin, 0, 0);
                    Integer runiconcount = iconstartpixels;
                    // The second pass adds icons to the first row with the same arithmetic. It
                    // stops at the first icon that would pass the limit and remembers its index.
                    // With the numbers above, indices 0 to 8 are placed and iconnewlinestatus is
                    // 9.
                    for (Integer icon = 0; icon < iconlength; icon++) {
                        imgparam = new LinearLayout.LayoutParams(
                                (pixels), (pixels));

                        if (icon > 0) {
                            imgparam.setMargins(0, 0, iconmarginright, 0);
                            runiconcount = runiconcount + (pixels) + iconmarginright;
                        } else {
                            imgparam.setMargins(0, 0, iconmarginright, 0);
                            runiconcount = runiconcount + pixels + pixelsleft + iconmarginright;
                        }
                        if (runiconcount > screenwidth) {
                            iconnewlinestatus = icon;
                            exitstatus = 1;
                            break;
                        }
                        myImage = new ImageView(this);
                        myImage.setLayoutParams(imgparam);
                        Drawable iconimage = null;
                        // A package that can't be found leaves a null drawable. The ImageView is
                        // still added, leaving an empty icon-sized slot.
                        try {
                            iconimage = getPackageManager().getApplicationIcon(separated[icon].toString());
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        myImage.setImageDrawable(iconimage);
                        iconlayoutfirstrow.addView(myImage);
                    }
                    //implement in second row
                    if (exitstatus == 1) {
                        // Continues from the remembered index on the second row, with the running
                        // width reset to 25 dp and the same half-width limit. Icons that don't fit
                        // there are not shown, so at most two rows appear.
                        runiconcount = iconstartpixels;
                        for (Integer icon = iconnewlinestatus; icon < iconlength; icon++) {
                            imgparam = new LinearLayout.LayoutParams(
                                    (pixels), (pixels));
                            if (icon > iconnewlinestatus) {
                                // Second-row icons get a top margin equal to the gap, which
                                // separates them from the first row.
                                imgparam.setMargins(0, iconmarginright, iconmarginright, 0);
                                runiconcount = runiconcount + (pixels) + iconmarginright;
                            } else {
                                imgparam.setMargins(0, iconmarginright, iconmarginright, 0);
                                runiconcount = runiconcount + pixels + pixelsleft + iconmarginright;
                            }
                            myImage = new ImageView(this);
                            myImage.setLayoutParams(imgparam);
                            Drawable iconimage = null;
                            try {
                                iconimage = getPackageManager().getApplicationIcon(separated[icon].toString());
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Checked after the drawable lookup but before addView, so the icon
                            // that would overflow is looked up but not added.
                            if (runiconcount > screenwidth) {
                                break;
                            }
                            myImage.setImageDrawable(iconimage);
                            iconlayoutsecondrow.addView(myImage);
                        }
                    }

                }
                //End of loading icons

                if (getwalletamount.equalsIgnoreCase(strfreetrailamount))
                    getwalletamount = strfreetrailamount + getString(R.string.strfreetrailtxt);

                // At this point, a coins value equal to the free-trial amount, e.g. "$ 0.00",
                // already has the free-trial label appended. With no stored symbol the free-trial
                // amount is empty, so an empty coins value matches instead. Both branches set the
                // same label text.
                if (nohrs > 0) {
                    challengeworthtxtview.setText(getString(R.string.strcoinsset) + getwalletamount);
                } else {
                    challengeworthtxtview.setText((getString(R.string.strcoinsset) + getwalletamount));
                }
            }
        }
        // Closing here also covers the case where the table has no rows and the panel is left as
        // the layout defines it.
        cursor.close();
        db.close();
        dbHandler.close();
    }

    /**
     * Handles "time_info" broadcasts. The "VALUE" extra carries the counter text;
     * "timervaluesinmiliseconds" carries the remaining time used to start the on-screen countdown.
     * Both extras can arrive in one broadcast.
     */
    private class TimerStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared with Objects.equals, so a broadcast without an action is
            // ignored instead of throwing.
            if (Objects.equals(intent.getAction(), "time_info")) {
                // Counter text
                if (intent.hasExtra("VALUE")) {
                    timeremainview.setText(intent.getStringExtra("VALUE") + "");
                    // The texts "Completed" and "Stopped" end this screen and open the welcome
                    // screen. Any other text is kept in strqbtimmerstatus.
                    if ((!intent.getStringExtra("VALUE").toString().equals("Completed")) && (!intent.getStringExtra("VALUE").toString().equals("Stopped"))) {
                        try {
                            strqbtimmerstatus = intent.getStringExtra("VALUE");
                        } catch (NullPointerException es) {
                            strqbtimmerstatus = "";
                        }
                    } else {
                        //System over by timmer redirect to welcome screen.
                        finish();
                        // The welcome screen is started after finish(), with REORDER_TO_FRONT, so
                        // an existing instance in the task is brought forward instead of stacking
                        // a new one.
                        Intent welcome = new Intent(getApplicationContext(), WelcomesinglepageActivity.class);
                        welcome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        welcome.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivityForResult(welcome, 1);
                    }
                }
                if (intent.hasExtra("timervaluesinmiliseconds")) {
                    long millisUntilFinished = intent.getLongExtra("timervaluesinmiliseconds", 0);
                    // 62 seconds are added to the received time, so a broadcast of 120000 ms
                    // counts down from 182000 ms, first shown as about 00:03:02:000.
                    millisUntilFinished = millisUntilFinished + 62000;
                    if (!startnewcountertimer) {
                        // Ticks every 10 ms. Each field is what remains after the larger unit is
                        // taken out, e.g. 3723456 ms shows as 01:02:03:456.
                        countDownt = new CountDownTimer(millisUntilFinished, 10) {
                            public void onTick(long millisUntilFinished) {
                                startnewcountertimer = true;
                                timecounterview.setText(String.format("%02d:%02d:%02d:%03d",
                                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)),
                                        TimeUnit.MILLISECONDS.toMillis(millisUntilFinished) - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))));

                            }

                            // At the end the counter shows a fixed zero text; the view is not
                            // updated again until a new timer starts.
                            public void onFinish() {
                                timecounterview.setText("00:00:00:00");
                            }
                        }.start();
                    }
                }
            }
        }

    }

    /**
     * Scans the services that ActivityManager reports as running. It returns true on the first
     * whose class name equals the given class's fully qualified name, and false when none match or
     * the list is empty.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. The default Back handling runs only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Drawer listener. The drawer closes at once, and most items act 250 ms later on the main
     * thread; the consent and share items act immediately. The method always returns true, so the
     * tapped item is shown as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The id is compared with resource ids through Integer unboxing, so each == below compares
        // int values.
        final Integer id = item.getItemId();
        itemIdWhenClosed = item.getItemId();

        // Closing is only started here; the delayed actions below run while the close animation is
        // still going.
        drawer.closeDrawer(GravityCompat.START);
        // History logs its analytics inside gotocomplehistoryactivity, after any ad, rather than
        // before the ad decision as most items do.
        if (id == R.id.nav_history) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mFirebaseRemoteConfig.getString("Mainscr_comphistoryInad").equalsIgnoreCase(BreakHisinadstatus) &&
                            (restored_PACStatus.equalsIgnoreCase("free") || restored_PACStatus.equalsIgnoreCase("pstatus"))) {

                        try {
                            if (interstitial != null) {
                                interstitial.show(MainActivity.this);
                                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        interstitial = null;
                                        gotocomplehistoryactivity();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        super.onAdShowedFullScreenContent();

                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        interstitial = null;
                                        gotocomplehistoryactivity();
                                    }
                                });
                            } else {
                                gotocomplehistoryactivity();

                            }
                        } catch (Exception e) {
                            gotocomplehistoryactivity();

                        }
                    } else {
                        gotocomplehistoryactivity();
                    }
                }
            }, 250);

        } else if (id == R.id.nav_appshareandearn) {
            //call share page.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundleaction = new Bundle();
                        bundleaction.putString("goesto", "sharennear");
                        mFirebaseAnalytics.logEvent("gbreakrunscr_menu", bundleaction);
                    } catch (Exception e) {
                    }
                    // Share-and-earn uses the same remote config key, "Mainscr_mywalletInad", and
                    // the same status field as the wallet item, so one setting controls ads for
                    // both.
                    if (mFirebaseRemoteConfig.getString("Mainscr_mywalletInad").equalsIgnoreCase(MyWalletinadstatus) &&
                            (restored_PACStatus.equalsIgnoreCase("free") || restored_PACStatus.equalsIgnoreCase("pstatus"))) {
                        try {
                            if (interstitial != null) {
                                interstitial.show(MainActivity.this);
                                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        interstitial = null;
                                        gotoshareearn();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        super.onAdShowedFullScreenContent();

                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        interstitial = null;
                                        gotoshareearn();
                                    }
                                });
                            } else {
                                gotoshareearn();

                            }
                        } catch (Exception e) {
                            gotoshareearn();

                        }
                    } else {
                        gotoshareearn();
                    }
                }
            }, 250);

        } else if (id == R.id.nav_wallet) {
            //Call button for Add money
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundleaction = new Bundle();
                        bundleaction.putString("goesto", "wallet");
                        mFirebaseAnalytics.logEvent("gbreakrunscr_menu", bundleaction);
                    } catch (Exception e) {
                    }
                    // The wallet item opens the same add-money screen as the bottom bar's
                    // share-and-earn tab, through gotowalletscreen.
                    if (mFirebaseRemoteConfig.getString("Mainscr_mywalletInad").equalsIgnoreCase(MyWalletinadstatus) &&
                            (restored_PACStatus.equalsIgnoreCase("free") || restored_PACStatus.equalsIgnoreCase("pstatus"))) {
                        try {
                            if (interstitial != null) {
                                interstitial.show(MainActivity.this);
                                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        interstitial = null;
                                        gotowalletscreen();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        super.onAdShowedFullScreenContent();

                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        interstitial = null;
                                        gotowalletscreen();
                                    }
                                });
                            } else {
                                gotowalletscreen();

                            }
                        } catch (Exception e) {
                            gotowalletscreen();

                        }
                    } else {
                        gotowalletscreen();
                    }
                }
            }, 250);

        } else if (id == R.id.nav_slideshow) {
            //call how it work activity file.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundleaction = new Bundle();
                        bundleaction.putString("goesto", "howitworks");
                        mFirebaseAnalytics.logEvent("gbreakrunscr_menu", bundleaction);
                    } catch (Exception e) {
                    }
                    // Gated by "Mainscr_howitworkInad". Every path ends in gotohowitworksscreen.
                    if (mFirebaseRemoteConfig.getString("Mainscr_howitworkInad").equalsIgnoreCase(Howitworkinadstatus) &&
                            (restored_PACStatus.equalsIgnoreCase("free") || restored_PACStatus.equalsIgnoreCase("pstatus"))) {
                        try {
                            if (interstitial != null) {
                                interstitial.show(MainActivity.this);
                                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        interstitial = null;
                                        gotohowitworksscreen();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        super.onAdShowedFullScreenContent();

                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        interstitial = null;
                                        gotohowitworksscreen();
                                    }
                                });
                            } else {
                                gotohowitworksscreen();

                            }
                        } catch (Exception e) {
                            gotohowitworksscreen();

                        }
                    } else {
                        gotohowitworksscreen();
                    }
                }
            }, 250);

        } else if (id == R.id.nav_helpfaq) {
            //call help faq activity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundleaction = new Bundle();
                        bundleaction.putString("goesto", "helpfaq");
                        mFirebaseAnalytics.logEvent("gbreakrunscr_menu", bundleaction);
                    } catch (Exception e) {

                    }
                    // Gated by "Mainscr_helpfaqInad". Every path ends in gotohelpfaqscreen.
                    if (mFirebaseRemoteConfig.getString("Mainscr_helpfaqInad").equalsIgnoreCase(HelpFaqinadstatus) &&
                            (restored_PACStatus.equalsIgnoreCase("free") || restored_PACStatus.equalsIgnoreCase("pstatus"))) {
                        try {
                            if (interstitial != null) {
                                interstitial.show(MainActivity.this);
                                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        interstitial = null;
                                        gotohelpfaqscreen();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        super.onAdShowedFullScreenContent();

                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        interstitial = null;
                                        gotohelpfaqscreen();
                                    }
                                });
                            } else {
                                gotohelpfaqscreen();

                            }
                        } catch (Exception e) {
                            gotohelpfaqscreen();

                        }
                    } else {
                        gotohelpfaqscreen();
                    }
                }
            }, 250);
        } else if (id == R.id.nav_consentchange) {
            // The consent item runs immediately, with no delay and no ad. It builds and loads a
            // new consent form on each tap.
            try {
                Bundle bundleaction = new Bundle();
                bundleaction.putString("goesto", "consentchange");
                mFirebaseAnalytics.logEvent("gbreakrunscr_menu", bundleaction);
            } catch (Exception e) {

            }
            URL privacyUrl = null;
            try {
                privacyUrl = new URL("https://www.privacy.example/privacypolicy");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Handle error.
            }
            // A new consent form is built on every tap and kept in a field so the listener can
            // reach it. show() is called only from onConsentFormLoaded, after load()
            // has finished.
            form = new ConsentForm.Builder(MainActivity.this, privacyUrl)
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            // Consent form loaded successfully.
                            try {
                                // If show() throws, the error message is only written to the log
                                // and no form appears.
                                form.show();
                            } catch (Exception e) {
                                Log.i("Stinngnng", e.getLocalizedMessage());
                            }

                        }

                        @Override
                        public void onConsentFormOpened() {
                            // Consent form was displayed.
                        }

                        @Override
                        public void onConsentFormClosed(
                                ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            // Consent form was closed.
                            Log.i("consentstatus", consentStatus.toString());
                            // store consent status.
                            SharedPreferences shrprfnew = getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
                            // The closed status is saved as text under "consentstatus", the key
                            // onCreate reads into strconsentstatus the next time the screen is
                            // created.
                            String strconsentstatus = consentStatus.toString();
                            shrprfnew.edit().putString("consentstatus", strconsentstatus).apply();
                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                            // Consent form error.
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();
            // Loading is asynchronous. A load error reaches onConsentFormError, which does
            // nothing, so no form appears in that case.
            form.load();

        } else if (id == R.id.nav_setting) {
            //call Settings of the aplication activity
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundleaction = new Bundle();
                        bundleaction.putString("goesto", "setting");
                        mFirebaseAnalytics.logEvent("gbreakrunscr_menu", bundleaction);
                    } catch (Exception e) {

                    }
                    // Gated by "Mainscr_settingsInad". Every path ends in gotosettingscreen.
                    if (mFirebaseRemoteConfig.getString("Mainscr_settingsInad").equalsIgnoreCase(Settingsinadstatus) &&
                            (restored_PACStatus.equalsIgnoreCase("free") || restored_PACStatus.equalsIgnoreCase("pstatus"))) {
                        try {
                            if (interstitial != null) {
                                interstitial.show(MainActivity.this);
                                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        interstitial = null;
                                        gotosettingscreen();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        super.onAdShowedFullScreenContent();

                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        interstitial = null;
                                        gotosettingscreen();
                                    }
                                });
                            } else {
                                gotosettingscreen();

                            }
                        } catch (Exception e) {
                            gotosettingscreen();

                        }
                    } else {
                        gotosettingscreen();
                    }
                }
            }, 250);

        } else if (id == R.id.nav_feedback) {
            //call feedback email directly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundleaction = new Bundle();
                        bundleaction.putString("goesto", "feedback");
                        mFirebaseAnalytics.logEvent("gbreakrunscr_menu", bundleaction);
                    } catch (Exception e) {

                    }
                    // Gated by "Mainscr_feedbackInad". The target composes an email and leaves
                    // this activity running.
                    if (mFirebaseRemoteConfig.getString("Mainscr_feedbackInad").equalsIgnoreCase(Feedbackinadstatus) &&
                            (restored_PACStatus.equalsIgnoreCase("free") || restored_PACStatus.equalsIgnoreCase("pstatus"))) {
                        try {
                            if (interstitial != null) {
                                interstitial.show(MainActivity.this);
                                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        interstitial = null;
                                        gotofeedbackscreen();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        super.onAdShowedFullScreenContent();

                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        interstitial = null;
                                        gotofeedbackscreen();
                                    }
                                });
                            } else {
                                gotofeedbackscreen();

                            }
                        } catch (Exception e) {
                            gotofeedbackscreen();

                        }
                    } else {
                        gotofeedbackscreen();
                    }
                }
            }, 250);

        } else if (id == R.id.nav_about) {
            //call About us screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundleaction = new Bundle();
                        bundleaction.putString("goesto", "aboutus");
                        mFirebaseAnalytics.logEvent("gbreakrunscr_menu", bundleaction);
                    } catch (Exception e) {

                    }
                    // Gated by "Mainscr_aboutusInad". Every path ends in gotoaboutusscreen.
                    if (mFirebaseRemoteConfig.getString("Mainscr_aboutusInad").equalsIgnoreCase(Aboutusinadstatus) &&
                            (restored_PACStatus.equalsIgnoreCase("free") || restored_PACStatus.equalsIgnoreCase("pstatus"))) {
                        try {
                            if (interstitial != null) {
                                interstitial.show(MainActivity.this);
                                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        interstitial = null;
                                        gotoaboutusscreen();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        super.onAdShowedFullScreenContent();

                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        interstitial = null;
                                        gotoaboutusscreen();
                                    }
                                });
                            } else {
                                gotoaboutusscreen();

                            }
                        } catch (Exception e) {
                            gotoaboutusscreen();

                        }
                    } else {
                        gotoaboutusscreen();
                    }
                }
            }, 250);
        } else if (id == R.id.nav_rateus) {
            //call Rate us screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundleaction = new Bundle();
                        bundleaction.putString("goesto", "rateus");
                        mFirebaseAnalytics.logEvent("gbreakrunscr_menu", bundleaction);
                    } catch (Exception e) {

                    }
                    // Gated by "Mainscr_rateusInad". The target shows a dialog over this screen
                    // instead of leaving it.
                    if (mFirebaseRemoteConfig.getString("Mainscr_rateusInad").equalsIgnoreCase(Rateusinadstatus) &&
                            (restored_PACStatus.equalsIgnoreCase("free") || restored_PACStatus.equalsIgnoreCase("pstatus"))) {
                        try {
                            if (interstitial != null) {
                                interstitial.show(MainActivity.this);
                                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        interstitial = null;
                                        gotorateusscreen();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        super.onAdShowedFullScreenContent();

                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        interstitial = null;
                                        gotorateusscreen();
                                    }
                                });
                            } else {
                                gotorateusscreen();

                            }
                        } catch (Exception e) {
                            gotorateusscreen();

                        }
                    } else {
                        gotorateusscreen();
                    }
                }
            }, 250);
        } else if (id == R.id.nav_benefits) {
            //call benefits screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundleaction = new Bundle();
                        bundleaction.putString("goesto", "benefits");
                        mFirebaseAnalytics.logEvent("gbreakrunscr_menu", bundleaction);
                    } catch (Exception e) {

                    }
                    // Gated by "Mainscr_benefitsInad". Every path ends in gotobenefitscreen.
                    if (mFirebaseRemoteConfig.getString("Mainscr_benefitsInad").equalsIgnoreCase(Benefitsinadstatus) &&
                            (restored_PACStatus.equalsIgnoreCase("free") || restored_PACStatus.equalsIgnoreCase("pstatus"))) {
                        try {
                            if (interstitial != null) {
                                interstitial.show(MainActivity.this);
                                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        interstitial = null;
                                        gotobenefitscreen();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        super.onAdShowedFullScreenContent();

                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        interstitial = null;
                                        gotobenefitscreen();
                                    }
                                });
                            } else {
                                gotobenefitscreen();
                            }
                        } catch (Exception e) {
                            gotobenefitscreen();
                        }
                    } else {
                        gotobenefitscreen();
                    }
                }
            }, 250);

        } else if (id == R.id.nav_share) {
            try {
                Bundle bundleaction = new Bundle();
                bundleaction.putString("goesto", "share");
                mFirebaseAnalytics.logEvent("gbreakrunscr_menu", bundleaction);
            } catch (Exception e) {

            }
            // The share item runs immediately. The flag is cleared so that returning from the
            // share chooser resumes this screen without relaunching it.
            shouldExecuteOnResume = false;
            // Re-reads the share status from preferences so strappsharestatus reflects any change
            // made since onCreate.
            strappsharestatus = shareForValues.getString("userappshare", "no");
            if (mFirebaseRemoteConfig.getString("Mainscr_shareInad").equalsIgnoreCase(Shareinadstatus) &&
                    (restored_PACStatus.equalsIgnoreCase("free") || restored_PACStatus.equalsIgnoreCase("pstatus"))) {
                try {
                    if (interstitial != null) {
                        interstitial.show(MainActivity.this);
                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                interstitial = null;
                                gotosharescreen();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();

                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                interstitial = null;
                                gotosharescreen();
                            }
                        });
                    } else {
                        // The interstitial wasn't loaded yet.
                        gotosharescreen();
                    }
                } catch (Exception e) {
                    gotosharescreen();
                }
            } else {
                gotosharescreen();
            }
        }
        return true;
    }

    /**
     * setFlags replaces the intent's flags. Here that has the same effect as adding NO_ANIMATION,
     * because no flags were set before.
     */
    private void gotosettingscreen() {
        Intent settingscr = new Intent(this, SettingActivity.class);
        settingscr.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        settingscr.putExtra("camefrom", "mainbreakrunning");
        startActivity(settingscr);
        finish();
    }

    /**
     * Builds a mailto URI whose subject is the localized subject plus the app's versionName. The
     * version is empty if the package lookup fails. This activity is not finished, so Back from
     * the mail app returns here.
     */
    private void gotofeedbackscreen() {
        String strversionno;
        try {
            PackageInfo pInfo = MainActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
            strversionno = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            strversionno = "";
            e.printStackTrace();
        }
        String strmailsubject = getString(R.string.stremailsubject) + "-- Version No- " + strversionno;
        Intent mailintent = new Intent(Intent.ACTION_VIEW);
        String mailid = "mailto:feedback@mail.example" + "?subject=" + strmailsubject + "&body=";
        Uri data = Uri.parse(mailid);
        mailintent.setData(data);
        startActivity(mailintent);
    }

    private void gotoaboutusscreen() {
        Intent aboutus = new Intent(this, AboutusActivity.class);
        aboutus.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        aboutus.putExtra("camefrom", "mainbreakrunning");
        startActivity(aboutus);
        finish();
    }

    /**
     * Sends the localized share text through a chooser titled with the app name. This screen is
     * not finished and stays underneath.
     */
    private void gotosharescreen() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String strtext;
        strtext = getString(R.string.strshareapptext);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, strtext);
        // The chooser intent, not the inner send intent, carries NO_ANIMATION and
        // REORDER_TO_FRONT.
        Intent shareIntent = Intent.createChooser(sendIntent, getApplicationContext().getString(R.string.app_name));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(shareIntent);
    }

    private void gotobenefitscreen() {
        Intent benefitscr = new Intent(this, BenefitsofappActivity.class);
        benefitscr.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        benefitscr.putExtra("camefrom", "mainbreakrunning");
        startActivity(benefitscr);
        finish();
    }

    /**
     * Shows the rating dialog over this screen, giving it an editor on the separate "apprater"
     * preferences file.
     */
    private void gotorateusscreen() {
        AppRater appRater = new AppRater();
        appRater.showRateDialog(MainActivity.this, getSharedPreferences("apprater", MODE_PRIVATE).edit());
    }

    /**
     * Opens the how-it-works screen with the camefrom extra and finishes this screen.
     */
    private void gotohowitworksscreen() {
        Intent howitworks = new Intent(this, HowitworksActivity.class);
        howitworks.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        howitworks.putExtra("camefrom", "mainbreakrunning");
        startActivity(howitworks);
        finish();
    }

    /**
     * Opens the help and FAQ screen with the camefrom extra and finishes this screen.
     */
    private void gotohelpfaqscreen() {
        Intent gotohelfaq = new Intent(this, HelpfaqActivity.class);
        gotohelfaq.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        gotohelfaq.putExtra("camefrom", "mainbreakrunning");
        startActivity(gotohelfaq);
        finish();
    }

    /**
     * Shared by the bottom bar's share-and-earn tab and the drawer's wallet item. It passes
     * camefrom, unlike the balance-text click in onCreate.
     */
    private void gotowalletscreen() {
        Intent addmoney = new Intent(this, AddmoneytowalletActivity.class);
        addmoney.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        addmoney.putExtra("camefrom", "mainbreakrunning");
        startActivity(addmoney);
        finish();
    }

    /**
     * Logs its own analytics event, because the usage tab does not log one before navigating. The
     * event is logged after any ad has closed.
     */
    private void gotoappusageactivity() {
        try {
            Bundle bundleaction = new Bundle();
            bundleaction.putString("goesto", "appusage");
            mFirebaseAnalytics.logEvent("gbreakrunscr_menu", bundleaction);
        } catch (Exception e) {

        }
        Intent allapplicationscr = new Intent(this, AppusagewithtabActivity.class);
        allapplicationscr.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        allapplicationscr.putExtra("camefrom", "mainbreakrunning");
        startActivity(allapplicationscr);
        finish();
    }

    /**
     * Public, unlike the other navigation helpers. REORDER_TO_FRONT brings an existing history
     * screen in the task forward instead of creating a new one.
     */
    public void gotocomplehistoryactivity() {
        try {
            Bundle bundleaction = new Bundle();
            bundleaction.putString("goesto", "history");
            mFirebaseAnalytics.logEvent("gbreakrunscr_menu", bundleaction);
        } catch (Exception e) {

        }
        Intent breakhisstartscreen = new Intent(this, CompletionhistoryActivity.class);
        breakhisstartscreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        breakhisstartscreen.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        breakhisstartscreen.putExtra("camefrom", "mainbreakrunning");
        startActivity(breakhisstartscreen);
        finish();
    }

    /**
     * Stops countdown updates while the screen is not in the foreground. The receiver is removed,
     * the timer is cancelled (a null timer's exception is ignored), and the flag is cleared.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(qbtstatusreceiver);
        try {
            countDownt.cancel();
        } catch (Exception eb) {
        }
        // With the flag cleared, the next timer broadcast after resuming builds a new
        // CountDownTimer from the fresh remaining time.
        startnewcountertimer=false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered before the relaunch check, so it is registered on every resume, including one
        // that is about to relaunch.
        LocalBroadcastManager.getInstance(this).registerReceiver(qbtstatusreceiver, new IntentFilter("time_info"));
        //Used to make sure the activity will be recreated in onResume() when user comes back from local settings. or while locking and unlocking of screen.
        if (shouldExecuteOnResume) {
            //Navigate to start new activity
            Intent relaunch = getIntent();
            // Finishes first, then starts a fresh instance with the same intent. Its onCreate
            // re-reads preferences and the database, so changes made elsewhere, such as granting
            // usage access, are picked up.
            finish();
            startActivity(relaunch);
        } else {
            shouldExecuteOnResume = true;
        }
    }

    /**
     * Click handler for the share button; the clicked view is hidden during the capture. The
     * analytics value is the attempt number, e.g. 1 for the first try.
     */
    public void sharebstatus(View view) {
        // Share the break status.

        try {
            Bundle bundleaction = new Bundle();
            bundleaction.putInt("clickedcount", sharescrcount + 1);
            mFirebaseAnalytics.logEvent("gbreakrunscr_share", bundleaction);
        } catch (Exception e) {

        }
        // The limit applies only when exactly two successful shares are stored; any other count
        // goes ahead.
        if (sharescrcount == 2) {
            Toast.makeText(this, R.string.strsharescrlimit, Toast.LENGTH_SHORT).show();
        } else {
            LoadingpBar.setVisibility(View.VISIBLE);
            ScrollView sv = findViewById(R.id.mainScrollView);
            // The main content is scrolled to the top before the capture is taken.
            sv.smoothScrollTo(0, 0);
            AdView adView = findViewById(R.id.adView);


            new AsyncTask<Void, Void, String>() {
                Bitmap bitmap;

                @Override
                protected void onPreExecute() {
                    // The ad, the share button and the loading bar are hidden before the capture,
                    // so they don't appear in the image.
                    adView.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                    LoadingpBar.setVisibility(View.GONE);
                    // The views are drawn here, on the UI thread; the background only writes the
                    // file.
                    View contentview = findViewById(android.R.id.content);
                    View v = contentview.getRootView();
                    v.setDrawingCacheEnabled(true);
                    // The drawing cache of the root view becomes the image that the background
                    // step compresses.
                    bitmap = v.getDrawingCache();
                }

                @Override
                protected String doInBackground(Void... params) {
                    try {
                        // Saved under the app cache in an "images" folder. The file name is fixed,
                        // so each share overwrites the previous image.
                        File file = new File(getCacheDir(), "images");
                        file.mkdirs();
                        FileOutputStream out = new FileOutputStream(file + "/image.jpg");
                        // JPEG quality 10 keeps the file small before it is uploaded.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, out);
                        out.close();
                        File imagePath = new File(getCacheDir(), "images");
                        File newFile = new File(imagePath, "image.jpg");
                        // The authority must match the FileProvider declared for the app.
                        // contentUri is read later by triggerImageUpload, which runs only when the
                        // capture was saved.
                        contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.lantalor.app.fileprovider", newFile);


                    } catch (IOException e) {
                        e.printStackTrace();
                        // The error message is returned as the result. onPostExecute shows it as a
                        // toast and skips the upload.
                        return String.valueOf(e.getLocalizedMessage());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    // The hidden views are shown again whether or not saving worked.
                    view.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.VISIBLE);
                    // A screenshot that could not be saved is not shared.
                    if (result != null) {
                        Toast.makeText(MainActivity.this, result, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The loading bar stays visible while the upload and the chat post run, and
                    // their listeners hide it again.
                    LoadingpBar.setVisibility(View.VISIBLE);
                    // add to chat box.
                    triggerImageUpload();


                }
            }.execute(null, null, null);
        }
    }

    /**
     * Uploads contentUri to Firebase Storage under "images/" with a random UUID file name. The
     * background step only starts the upload and returns null at once. The success and failure
     * listeners run later on the main thread, where the views are updated.
     */
    public void triggerImageUpload() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                //add the image into the storage
                StorageReference storageReference = FirebaseStorage.getInstance().getReference();
                // A new random name per upload, so screenshots never replace each other in
                // storage, even though the local file is overwritten.
                String struploadfilename = UUID.randomUUID().toString() + ".jpg";

                StorageReference ref = storageReference.child("images/" + struploadfilename);

                ref.putFile(contentUri)
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                // The chat text joins, in this order, the storage path, the
                                // "##sysmsg##" marker and a localized progress message.
                                LoadingpBar.setVisibility(View.VISIBLE);
                                //generate the sharemessage
                                String strsharing = "images/" + struploadfilename+"##sysmsg##"+getString(R.string.strsytemmsgforprogress);
                                //update the record chat
                                Log.i("sharedimagesurl", "images/" + struploadfilename);
                                ChatRoomRepository chatRoom = new ChatRoomRepository(FirebaseFirestore.getInstance());
                                // Posted to the room named by strglobal, as type "systemmsg", with
                                // this device's id and the stored name.
                                chatRoom.addMessageToChatRoom(getString(R.string.strglobal),
                                        android_id,
                                        strsharing, "systemmsg", strmyname, new OnSuccessListener<DocumentReference>() {
                                            @Override
                                            public void onSuccess(DocumentReference documentReference) {
                                                LoadingpBar.setVisibility(View.GONE);
                                                Toast.makeText(MainActivity.this, getString(R.string.strsharelivebreak), Toast.LENGTH_LONG).show();
                                                // Only after the post succeeds is the share counted
                                                // and saved, so a failed upload or post does not
                                                // count toward the limit of 2.
                                                sharescrcount = sharescrcount + 1;
                                                shareForValues.edit().putInt("sharescrcount", sharescrcount).apply();


                                            }
                                        }, new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // A failed chat post hides the loading bar and shows the
                                        // error. The uploaded image stays in storage.
                                        LoadingpBar.setVisibility(View.GONE);
                                        Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Handle unsuccessful uploads
                                LoadingpBar.setVisibility(View.GONE);
                                // A failed upload hides the loading bar and shows the error; no
                                // chat message is posted.
                                Toast.makeText(MainActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }


        }.execute(null, null, null);

    }
    /**
     * Opens an editor dialog prefilled with the saved motivational text when one exists. OK shows
     * the new text followed by a newline and saves it. Cancel closes without saving. Both log an
     * analytics event.
     */
    public void changemtext(View view) {
     try {
         Bundle bundleaction = new Bundle();
         bundleaction.putString("mtextchangeaction", "start");
         mFirebaseAnalytics.logEvent("gbreakrunscr_mtxt", bundleaction);
     } catch (Exception e) {

     }
     AlertDialog.Builder builder = new AlertDialog.Builder(this);
     // Inflated without a parent, so the layout is attached only when the builder sets it as the
     // dialog view.
     final View customhrlayout = getLayoutInflater().inflate(R.layout.alert_label_editor, null);
     builder.setView(customhrlayout);

     final EditText editText = customhrlayout.findViewById(R.id.label_field);
     String getmtextfromshare=shareForValues.getString("motivationaltxt","");
     if(!TextUtils.isEmpty(getmtextfromshare)) editText.setText(getmtextfromshare);
     final Button okButton = customhrlayout.findViewById(R.id.okbtn);

     // builder.show() creates and shows the dialog. Its buttons live in the custom layout, so they
     // close it themselves with cancel().
     final AlertDialog dialog = builder.show();
     okButton.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
           try {
               Bundle bundleaction = new Bundle();
               bundleaction.putString("mtextchangeaction", "done");
               mFirebaseAnalytics.logEvent("gbreakrunscr_mtxt", bundleaction);
           } catch (Exception e) {

           }
           // Saving an empty text shows a blank line now, but onCreate shows the default text next
           // time, because the stored value is empty.
           instructliveone.setText(editText.getText()+"\n");
           shareForValues.edit().putString("motivationaltxt",editText.getText().toString()).apply();
           dialog.cancel();
         }
     });

     final Button cancelButton = customhrlayout.findViewById(R.id.cancelbtn);
     cancelButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
           try {
               Bundle bundleaction = new Bundle();
               bundleaction.putString("mtextchangeaction", "cancel");
               mFirebaseAnalytics.logEvent("gbreakrunscr_mtxt", bundleaction);
           } catch (Exception e) {

           }
           // Cancel leaves both the shown text and the stored preference unchanged.
           dialog.cancel();
         }
     });
 }
    /**
     * Does the same timer cleanup as onPause but leaves the receiver alone, since onPause has
     * already unregistered it.
     */
    @Override
public void onStop() {
        super.onStop();
        //activity stopped should not show timmer
    try {
        // The catch absorbs the exception from a null timer when no timer broadcast ever arrived.
        countDownt.cancel();
    } catch (Exception eb) {
    }
    startnewcountertimer=false;
}


/**
 * A last cancel when the activity is destroyed, for example after a relaunch from onResume or a
 * navigation helper's finish().
 */
@Override
public void onDestroy() {
        super.onDestroy();
        try {
        // Cancelling a timer that is already cancelled or finished is harmless. The try only
        // catches the case of a null timer.
        countDownt.cancel();
        } catch (Exception ec) {
        }
        startnewcountertimer=false;
}
}
