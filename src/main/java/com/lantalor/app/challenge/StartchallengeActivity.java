/*
 * Runs the screen where a user with an accepted challenge picks apps to block, sets a break length
 * and a price tier, and pays from a locally stored wallet to start the break. onCreate first sends
 * the user elsewhere when a break is already live, no challenge is stored or a PIN is needed. It
 * then loads prices and the wallet balance from SQLite, presets both seek bars from the challenge
 * tier, and restores the app list from quickbreakprofilemaster or loads installed apps. oktbtn
 * turns the favorites list into on-screen rows and mirrors them into the profile table.
 * setquickbreak checks permission and balance and debits the wallet, then setupbreakandshow marks
 * the Firestore challenge live and insertqbdetailsindb writes the local break rows before
 * RunningchallengeActivity opens.
 */
package com.lantalor.app.challenge;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.lantalor.app.AboutusActivity;
import com.lantalor.app.AddmoneytowalletActivity;
import com.lantalor.app.AppList;
import com.lantalor.app.AppListAdapter;
import com.lantalor.app.AppRater;
import com.lantalor.app.AppSelection;
import com.lantalor.app.AppusagewithtabActivity;
import com.lantalor.app.BenefitsofappActivity;
import com.lantalor.app.CompletionhistoryActivity;
import com.lantalor.app.CustomDialogClass;
import com.lantalor.app.CustomDialogClass_redeemcodeindicator;
import com.lantalor.app.CustomDialog_Appselection;
import com.lantalor.app.DatabaseRepository;
import com.lantalor.app.DbHandlerActivity;
import com.lantalor.app.EnterpinActivity;
import com.lantalor.app.HelpfaqActivity;
import com.lantalor.app.HowitworksActivity;
import com.lantalor.app.InterstitialAdManager;
import com.lantalor.app.MainActivity;
import com.lantalor.app.MyApplication;
import com.lantalor.app.MysharedPreference;
import com.lantalor.app.ProfileActivity;
import com.lantalor.app.QBSCHBroadcastservice;
import com.lantalor.app.QuickbreakwithmenuActivity;
import com.lantalor.app.R;
import com.lantalor.app.SettingActivity;
import com.lantalor.app.UsagepermissionActivity;
import com.lantalor.app.WelcomesinglepageActivity;
import com.lantalor.app.chat.ChatRoomRepository;
import com.lantalor.app.chat.ChatmscrwithlistActivity;
import com.lantalor.app.internetcheck;
import com.lantalor.app.share.AppreferralActivity;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Handles the side drawer through its own onNavigationItemSelected, while the bottom bar uses the
 * separate mOnNavigationItemSelectedListener field. Most fields are state shared between the two
 * seek bar listeners, oktbtn, setquickbreak and the insert task, so changing how one of them is
 * written affects the break that ends up stored.
 */
public class StartchallengeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    Fragment mFragmentToSet = null;
    /**
     * A field so the listener built inline can reach the same instance to call show() once loading
     * ends. Both the startup consent check and the drawer's consent entry overwrite it with a new
     * form before calling load().
     */
    private ConsentForm form;
    DrawerLayout drawer;
    NavigationView navigationView;
    ActionBarDrawerToggle toggle;
    ArrayList<String> responseList;
    public RewardedAd mAd;
    /**
     * Both references open the same preferences file in private mode, so a value written through
     * one is read back through the other. That file name is also used directly in onCreate, the
     * consent listener and insertqbdetailsindb.
     */
    SharedPreferences shareForValues, sharedpreferences;
    /**
     * Holds the candidate apps for the selection dialog. getInstalledApps clears and refills this
     * same instance instead of assigning a new list, so every holder of the reference sees the
     * refreshed entries.
     */
    List<AppSelection> appsforselections;
    /**
     * Apps chosen for blocking. oktbtn reloads it from MysharedPreference favorites, and onCreate
     * rebuilds it from quickbreakprofilemaster. setquickbreak, setupbreakandshow and
     * insertqbdetailsindb all read it at the moment the break is set up.
     */
    List<AppSelection> SelectedAppList;
    /**
     * Still null when onCreate builds the first selection dialog. It is filled later by
     * Loadappselection or by the delayed refresh at the end of oktbtn, which is why
     * gotoappselection_click builds a new dialog on each tap.
     */
    List<AppList> installedApps;
    MysharedPreference mysharedPreference;
    /**
     * Price-tier bar with range 0 to 6. Progress 2, 3 and 4 pick the fixed package prices, 5 and 6
     * pick the two customized package prices, and 0 or 1 leave the current price text unchanged.
     */
    SeekBar qbpkgseekbar;
    CustomDialogClass customdialogclass;
    CustomDialogClass_redeemcodeindicator redeemcustdialog;
    CustomDialog_Appselection custAppSelectionPopup;
    boolean userTouchtimeseekbar = false;
    /**
     * Duration bar in half-hour steps. Progress p means p/2 hours plus 30 minutes when p is odd,
     * so the default maximum of 96 is 48 hours.
     */
    SeekBar qbtimeseekbar;
    /**
     * Comes from the InterstitialAdManager singleton. Each ad path clears it after the ad is
     * dismissed or fails to show, so one instance of this screen never shows the same ad twice.
     */
    InterstitialAd interstitial;
    boolean shouldExecuteOnResume;
    private FirebaseAnalytics mFirebaseAnalytics;
    BottomNavigationView Bottomnav_view;
    TextView qbtime, credittextview, usermtextview, selectcoins, selectcoinsinst;
    Button addappbtn;
    LinearLayout packagelayout, selectedappsDisplayLOut;
    String struserclientid = "", struserpushid = "", struseremail = "", strcountrycode = "", android_id = "";
    String strmyname = "", firstpkgval = "";
    ScrollView scrollview;

    ChallengeRepository challengeRepository;
    ChatRoomRepository chatRoomRepository;
    Integer itemIdWhenClosed;
    private ProgressBar loadingspinner;
    /**
     * Last progress reported by the price bar. The duration listener reads it so that, at 48
     * half-hours or more, a custom tier at 5 or 6 is kept instead of being forced back to 4.
     */
    int selectedpkgprogressval = 0;
    /**
     * Timestamp from SystemClock.elapsedRealtime of the last accepted tap on the add-app button.
     * closetbtn and oktbtn reset it to 0, so the next tap is accepted at once instead of waiting
     * out the one-second window.
     */
    private long mLastClickTime = 0;
    String strconsentstatus = "";

    /**
     * minseekval is the lowest duration progress the current challenge allows. QBPTSlotProgrssVal
     * is the progress actually accepted and is stored later as tslotprogressval. QBPCoins receives
     * the coins column of the last profile row read in onCreate.
     */
    Integer minseekval = 1, selectedappcount = 0, DefaultCoinsforBeak = 0, MaxCoins = 0, QBPCoins = 0, QBPTSlotProgrssVal = 1;
    /**
     * selectedbhours and selectedbminutes are derived from the duration bar. BreakTimeinMinutes is
     * filled in insertqbdetailsindb and, despite its name, ends up holding milliseconds.
     */
    int selectedbhours = 0, selectedbminutes = 0, selectedbcoins = 0, BreakTimeinMinutes = 0;
    /**
     * appdelstatus tells oktbtn to skip reading the adapter's selection, which applies after a
     * delete or a restore from the profile table. appsfromQBP tells it the rows already exist in
     * quickbreakprofilemaster and must not be cleared or inserted again.
     */
    Boolean appdelstatus = false, appsfromQBP = false;
    /**
     * Resized in every oktbtn pass to one button per selected app. Each delete listener looks up
     * its own entry through the captured index.
     */
    ImageButton[] Deletebutton = new ImageButton[0];
    /**
     * Identifiers compared with the packagename column of inapppackagemaster in onCreate. Each
     * match copies that row's price string into the matching str*pkprize field.
     */
    static final String ITEM_onekcoinSKU = "appblock_1";
    static final String ITEM_twokcoinSKU = "appblock_2";
    static final String ITEM_sixkcoinSKU = "appblock_3";
    static final String ITEM_sevenkcoinSKU = "appblock_4";
    static final String ITEM_customizedpktwoSKU = "appblock_5";
    static final String ITEM_customizedpkthreeSKU = "appblock_6";
    String strrefund = "", strcurrencysymbol = "", strsuccesstime = "";
    Integer Democount = 0;
    /**
     * onCreate adds the currency symbol in front of this value when a symbol is stored, turning it
     * into, for example, "$ 0.00".
     */
    String strzeroamount = "0.00", Lastbroughtpackagename = "", Lastbroughtpackagevalue = "";
    String strwitnessstatus = "", strcustomizedpkgvalue = "", strcustomizedpkgname = "";
    String str1pkprize = "", str2pkprize = "", str3pkprize = "", str4pkprize = "", strcust2pkprize = "", strcust3pkprize = "";
    /**
     * strselectedpkgvalues is the price text of the chosen tier, currency text included.
     * setquickbreak strips it down to digits and the dot before comparing it with the wallet.
     * strwalletamountafterbreakset stays empty until a wallet debit succeeds, and
     * insertqbdetailsindb uses it in preference to strwalletamount.
     */
    String strbslot, strselectedpkgvalues = "", strwalletamount = "", strwalletamountafterbreakset = "";
    String strpkgvalueschanged = "no", strfreetrail = "";
    String challengename = "", stroverlaypermission = "", strmipopuppermission = "";
    /**
     * Each tab except home logs an analytics event, opens its screen after a 125 ms delay and
     * finishes this activity. The delay lets this callback return and the bar show the new
     * selection before the switch happens.
     */
    private final NavigationBarView.OnItemSelectedListener mOnNavigationItemSelectedListener
            = new NavigationBarView.OnItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                // Opens the group chat room with the fixed room id "1". The camefrom extra tells
                // the chat screen which activity started it.
                case R.id.navigation_chat:
                    //Tapped on to Chat tab
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Analytics is wrapped in try/catch with the exception ignored, so a
                            // logging failure never stops the navigation that follows.
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("goesto", "chat");
                                mFirebaseAnalytics.logEvent("challbreakscr_menu", bundle);
                            } catch (Exception ignored) {
                            }

                            Intent ChatintentLogindb = new Intent(StartchallengeActivity.this, ChatmscrwithlistActivity.class);
                            ChatintentLogindb.putExtra("CHAT_ROOM_ID", "1");
                            ChatintentLogindb.putExtra("CHAT_ROOM_NAME", getString(R.string.strgroupchat));
                            ChatintentLogindb.putExtra("camefrom", "startchallenge");
                            startActivity(ChatintentLogindb);
                            // Finishing removes this screen from the back stack, so pressing back
                            // in the chat does not return here.
                            finish();
                        }
                    }, 125);
                    return true;

                // Home is the current screen, so the case just breaks and the method's final
                // return true keeps the item selected.
                case R.id.navigation_home:
                    // Tapped on to home tab
                    break;


                // Profile ends with break instead of return, but the shared return true at the end
                // gives the same result as the other tabs.
                case R.id.navigation_profile:
                    //tapped on to profile tab
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("goesto", "profile");
                                mFirebaseAnalytics.logEvent("challbreakscr_menu", bundle);
                            } catch (Exception ignored) {
                            }

                            Intent intent = new Intent(StartchallengeActivity.this, ProfileActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra("camefrom", "startchallenge");
                            startActivity(intent);
                            finish();
                        }
                    }, 125);
                    break;

                // Wallet tab. It builds the same intent that the drawer's wallet entry builds.
                case R.id.navigation_sharenearn:
                    //Tapped on to wallet tab
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("goesto", "wallet");
                                mFirebaseAnalytics.logEvent("challbreakscr_menu", bundle);
                            } catch (Exception ignored) {
                            }

                            Intent intent = new Intent(StartchallengeActivity.this, AddmoneytowalletActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra("camefrom", "startchallenge");
                            startActivity(intent);
                            finish();
                        }
                    }, 125);

                    return true;

                // Usage tab. Users on a free plan may see an interstitial ad first, and both the
                // ad path and the direct path end in gotoappusageactivity.
                case R.id.navigation_usage:
                    //Tapped on to app usage tab
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A missing key reads as "pstatus", which is treated like "free".
                            // onCreate writes "free" before this tab can be used, so on this
                            // screen the ad branch is the normal case.
                            String strplanstatus = shareForValues.getString("PAcStatus", "pstatus");

                            if (strplanstatus.equalsIgnoreCase("free") || strplanstatus.equalsIgnoreCase("pstatus")) {
                                try {
                                    // When an ad is available, navigation waits for the ad to be
                                    // dismissed or to fail to show, and both cases clear the field
                                    // first. A null ad, or any exception, navigates at once.
                                    if (interstitial != null) {
                                        interstitial.show(StartchallengeActivity.this);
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

                default:
                    // Unknown item ids return false, so the bar does not mark them as selected.
                    return false;
            }
            return true;
        }
    };

    /**
     * Checks each exit before building the screen. Each redirect finishes this instance and
     * returns, so the rest of this setup does not run for it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Colours the status bar and sets the recents-screen icon and colour. The work is
        // cosmetic, so any failure is swallowed.
        try {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

            int primaryDark = getResources().getColor(R.color.colorPrimaryDark);
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification);
            ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(null, bmp, primaryDark);
            setTaskDescription(description);
            bmp.recycle();
        } catch (Exception ignored) {
        }
        //checking for running break
        DbHandlerActivity dbr = new DbHandlerActivity(this, null, null, 6);
        // A break counts as running when quickbreakmaster has any row with status 'Live'.
        // insertqbdetailsindb writes exactly that status when a break starts.
        SQLiteDatabase dbq = dbr.getWritableDatabase();
        Cursor cr = dbq.rawQuery("select * from quickbreakmaster where status='Live'", null);
        int isitemFound = cr.getCount();
        cr.close();
        dbq.close();
        dbr.close();

        // With a running break the user is sent to MainActivity, which is brought forward if it is
        // already in the task.
        if (isitemFound > 0) {
            Intent intentMain = new Intent(StartchallengeActivity.this, MainActivity.class);
            intentMain.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intentMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intentMain);
            finish();
            return;
        }

        //get success time
        DbHandlerActivity dbCH = new DbHandlerActivity(getApplicationContext(), null, null, 6);
        // getsuccesstime returns "hours:minutes". Only the hours are shown when they are above
        // zero: "3:15" becomes "3 Hrs", "1:40" becomes "1 Hr", "0:25" becomes "25 Min" and "0:0"
        // becomes "0 Min". The value needs a ':' because the minutes case reads parts[1].
        strsuccesstime = dbCH.getsuccesstime();
        String[] parts = strsuccesstime.split(":");
        if (strsuccesstime.equalsIgnoreCase("0:0")) {
            strsuccesstime = "0 Min";
        } else {
            int success = Integer.parseInt(parts[0]);
            if (success > 0) {
                if (success > 1) {
                    strsuccesstime = parts[0] + " Hrs";
                } else {
                    strsuccesstime = parts[0] + " Hr";
                }
            } else {
                strsuccesstime = parts[1] + " Min";
            }
        }
        dbCH.close();

        // The layout must be set before any findViewById below, and the bottom bar listener is
        // attached right after it.
        setContentView(R.layout.activity_startchallenge);
        Bottomnav_view = findViewById(R.id.bottomnav_view);
        Bottomnav_view.setOnItemSelectedListener(mOnNavigationItemSelectedListener);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setElevation(0);
        setSupportActionBar(toolbar);
        shouldExecuteOnResume = false;
        strfreetrail = getString(R.string.strfreetrailtxt);
        // The same preferences file that shareForValues and sharedpreferences open further down.
        // democounts is overwritten with Democount, which is 0 in this class, each time the screen
        // opens.
        final SharedPreferences sharedpr = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        SharedPreferences.Editor shconsenteditor = sharedpr.edit();
        shconsenteditor.putInt("democounts", Democount).apply();

        // An empty stored value means no consent answer has been saved yet. That is the condition
        // for loading the consent form at the end of onCreate.
        strconsentstatus = sharedpr.getString("consentstatus", "");

        /* unique id   --------------------------*/
        android_id = sharedpr.getString("androidid", "");
        // maintainprofile stays "no" until the Firestore profile sync below succeeds once. It is
        // then set to "yes" so the sync does not run again.
        String strupdateprofile = sharedpr.getString("maintainprofile", "no");

        strwitnessstatus = sharedpr.getString("witnessstatus", "");

        try {

            // The ad comes from a shared singleton manager. Every ad path checks the field for
            // null, so having no ad ready just means direct navigation.
            InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
            interstitialAdManager.createAd(this, getString(R.string.InterstitialAdid));
            interstitial = interstitialAdManager.getAd();

        } catch (Exception ignored) {
        }

        // Both repositories wrap the same Firestore instance. challengeRepository is also used to
        // cancel the challenge and to mark it live, and chatRoomRepository keeps the per-tier
        // challenge counts.
        challengeRepository = new ChallengeRepository(FirebaseFirestore.getInstance());
        chatRoomRepository = new ChatRoomRepository(FirebaseFirestore.getInstance());
        shareForValues = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        sharedpreferences = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        struserpushid = shareForValues.getString("userpushid", "no");
        struserclientid = shareForValues.getString("userclientid", "no");
        firstpkgval = shareForValues.getString("firstpkgval", "");
        struseremail = shareForValues.getString("useremail", "noemail");
        Lastbroughtpackagename = shareForValues.getString("Lastbroughtpackagename", "");
        // The stored value is cleared before it is read back, so the field below always starts
        // empty on this screen.
        shareForValues.edit().putString("Lastbroughtpackagevalue", "").apply();

        Lastbroughtpackagevalue = shareForValues.getString("Lastbroughtpackagevalue", "");

        String strmianintroview = shareForValues.getString("autostartnote", "notshown");
        strcustomizedpkgvalue = shareForValues.getString("custpkgvalue", "");
        strcustomizedpkgname = shareForValues.getString("selectedcustpkg", "");
        strcurrencysymbol = shareForValues.getString("strsymbol", "");
        challengename = shareForValues.getString("challengename", "");
        shareForValues.edit().putInt("sharescrcount", 0).apply();
        strmyname = sharedpreferences.getString("myname", "");

        // Without a stored challenge name the user is sent to the welcome screen. Everything after
        // this assumes a challenge has been accepted.
        if (TextUtils.isEmpty(challengename)) {
            Intent intentMain = new Intent(StartchallengeActivity.this, WelcomesinglepageActivity.class);
            intentMain.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intentMain);
            finish();
            return;
        }

        // Prefixes the zero amount with the currency, for example "$" gives "$ 0.00". An empty
        // symbol leaves plain "0.00".
        if (!TextUtils.isEmpty(strcurrencysymbol)) {
            strzeroamount = strcurrencysymbol + " " + strzeroamount;
        }

        // Both flags change from "no" to "done" once the user has been sent to the matching
        // settings screen. That stops the prompts from coming back.
        stroverlaypermission = shareForValues.getString("overlaypermission", "no");
        strmipopuppermission = shareForValues.getString("mipopuppermission", "no");

        // Overlay permission only exists from API 23 on. The prompt appears only when the
        // permission is missing and has never been asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // Overlay permission not granted yet, ask the user once
                if (stroverlaypermission.equalsIgnoreCase("no")) {
                    // The dialog cannot be cancelled and has only one button, so the only way out
                    // is through the settings screen. Request code 1309 is then recorded in
                    // onActivityResult.
                    final AlertDialog.Builder bldrpopup = new AlertDialog.Builder(StartchallengeActivity.this);
                    bldrpopup.setMessage(getString(R.string.stroverlaydetails))
                            .setCancelable(false)

                            .setPositiveButton(getString(R.string.strgotosettings), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                    final Intent intentsetpopuppermission = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + getPackageName()));
                                    // Whatever the user chooses in settings, onActivityResult
                                    // stores "done" for code 1309, so this prompt is shown at most
                                    // once.
                                    startActivityForResult(intentsetpopuppermission, 1309);
                                }
                            });
                    final AlertDialog alertwarning = bldrpopup.create();
                    alertwarning.setTitle(getString(R.string.stroverlaytitle));
                    alertwarning.show();
                }
            }
        }

        //get country code from sim
        strcountrycode = "";
        // The SIM country ISO code becomes the profile's country field in Firestore. Any failure
        // or empty value leaves an empty string.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            strcountrycode = tm.getSimCountryIso();
        } catch (Exception ignored) {
            strcountrycode = "";
        }
        if (TextUtils.isEmpty(strcountrycode)) {
            strcountrycode = "";
        }
        //end

        try {
            // Sends a screen view hit to the app-wide analytics tracker. Failures are ignored.
            Tracker mTracker = ((MyApplication) getApplication()).getDefaultTracker();
            mTracker.setScreenName("IfmQBMain");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ignored) {
        }
        //--------------- Check Usage permission--------------------
        boolean granted = false;
        try {
            AppOpsManager aom = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            // Reads the usage-stats app-op for this app's own uid. Only MODE_ALLOWED counts as
            // granted, so default, ignored or errored modes all take the not-granted path.
            int mode = aom.checkOpNoThrow("android:get_usage_stats", Process.myUid(), getPackageName());
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception ignored) {
        }

        // The usage permission screen is opened without finishing this one, so this screen is
        // still underneath when the user comes back.
        if (!granted) {
            Intent intentMain = new Intent(StartchallengeActivity.this, UsagepermissionActivity.class);
            intentMain.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intentMain);
        } else if (strmianintroview.equalsIgnoreCase("notshown")) {
            try {
                final String manufacturer = Build.MANUFACTURER;
                // Only for a fixed list of manufacturers, and only while autostartnote is still
                // "notshown". The note explains how to allow the app to start automatically in the
                // vendor's settings.
                if ("xiaomi".equalsIgnoreCase(manufacturer) || "oppo".equalsIgnoreCase(manufacturer) ||
                        "vivo".equalsIgnoreCase(manufacturer) || "Letv".equalsIgnoreCase(manufacturer)
                        || "Honor".equalsIgnoreCase(manufacturer)|| "oneplus".equalsIgnoreCase(manufacturer)) {
                    final Dialog settingsdialog = new Dialog(StartchallengeActivity.this);
                    settingsdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    settingsdialog.setCancelable(false);
                    settingsdialog.setContentView(R.layout.activity_autostartinstlayout);
                    String strEinstl = getString(R.string.strAutostartpermissiondetails);
                    // The resource text contains a fixed brand name, which is replaced here with
                    // Build.MANUFACTURER so the note names the user's own device maker.
                    strEinstl = strEinstl.replace("Xiaomi", manufacturer);
                    TextView autoinstl = settingsdialog.findViewById(R.id.autoinstline);
                    autoinstl.setText(strEinstl);
                    Button restrictionbtn = settingsdialog.findViewById(R.id.gotosettingbtn);
                    restrictionbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The note is marked as shown only when the button is tapped. The
                            // dialog cannot be cancelled, so that button is its only way out.
                            shconsenteditor.putString("autostartnote", "shown").apply();
                            try {
                                Intent intent = new Intent();

                                // Each branch targets the vendor's own autostart settings activity
                                // by component name. When no branch matches, the intent has no
                                // component and the resolve check below finds nothing to start.
                                if ("xiaomi".equalsIgnoreCase(manufacturer) || "redmi".equalsIgnoreCase(manufacturer)) {
                                    intent.setComponent(new ComponentName("com.miui.securitycenter",
                                            "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                                } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                                    intent.setComponent(new ComponentName("com.coloros.safecenter",
                                            "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                                } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                                    intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                                            "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                                } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                                    intent.setComponent(new ComponentName("com.letv.android.letvsafe",
                                            "com.letv.android.letvsafe.AutobootManageActivity"));
                                } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                                    intent.setComponent(new ComponentName("com.huawei.systemmanager",
                                            "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                                }  else if ("oneplus".equalsIgnoreCase(manufacturer)) {
                                    intent.setComponent(new ComponentName("com.oneplus.security",
                                            "com.oneplus.security.chainlaunch.view.ChainLaunchAppListAct\u200c\u200bivity"));
                                } else if ("asus".equalsIgnoreCase(manufacturer)) {
                                    intent.setComponent(new ComponentName("com.asus.mobilemanager",
                                            "com.asus.mobilemanager.autostart.AutoStartActivity")).setData(
                                            Uri.parse("mobilemanager://function/entry/AutoStart"));
                                } else if ("huawei".equalsIgnoreCase(manufacturer)) {
                                    intent.setComponent(new ComponentName("com.huawei.systemmanager",
                                            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")).setData(
                                            Uri.parse("mobilemanager://function/entry/AutoStart")
                                    );
                                }
                                // Launches only when an activity resolves for the intent.
                                // Otherwise the dialog just closes, and any exception is ignored
                                // so a failed launch cannot crash onCreate.
                                List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                if (list.size() > 0) {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                            }
                            settingsdialog.dismiss();
                        }
                    });
                    settingsdialog.show();
                }
            } catch (Exception e) {
            }
        }

        /*------------------------------------
         *
         *
         *         Nav Drawer
         *
         *
         *
         *----------------------------------------*/
        drawer = findViewById(R.id.drawer_layout);
        // Removes the drawer's shadow and animation and shifts it horizontally by 5 pixels before
        // the toggle is attached.
        drawer.setDrawerElevation(0);
        drawer.clearAnimation();
        drawer.offsetLeftAndRight(5);
        // Opening the drawer invalidates the options menu. Closing it posts any pending fragment
        // swap so that it runs after the close callback has returned.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //only set fragment if can set
                        if (mFragmentToSet != null) {
                            // Select new fragment to replace old, ensure not done until drawer closed properly
                            getSupportFragmentManager().beginTransaction().replace(itemIdWhenClosed, mFragmentToSet).commit();

                            // Reset fragment to set
                            mFragmentToSet = null;
                        }
                    }

                }, 0);
            }
        };

        // syncState makes the toolbar icon match whether the drawer is currently open or closed.
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);

        // Called when no device id is stored. It looks up the drawer menu.
        if (TextUtils.isEmpty(android_id)) {
            hideappshareItem();
        }

        // The consent entry is hidden unless the consent SDK places the request in the EEA or
        // cannot tell, since only those users can change consent.
        if (!ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
            hideItem();
        }
        navigationView.setNavigationItemSelectedListener(this);

        //pin check

        String strpinstatus = shareForValues.getString("pinstatus", "notset");
        String strshowpinpage = shareForValues.getString("showpinpage", "yes");
        String strselectedpin = shareForValues.getString("uselectedpin", "no");

        // The PIN screen opens only when a PIN is set, the PIN page is enabled and a PIN value
        // exists. A missing uselectedpin reads as "no" and skips the check.
        if (strpinstatus.equalsIgnoreCase("set") && strshowpinpage.equalsIgnoreCase("yes") && !strselectedpin.equalsIgnoreCase("no")) {
            Intent intentMain = new Intent(StartchallengeActivity.this.getBaseContext(), EnterpinActivity.class);
            intentMain.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intentMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intentMain);
            finish();
            return;
        }

        // Starts the break scheduling service only when isMyServiceRunning does not find it
        // running. insertqbdetailsindb starts it again after a break is created.
        if (!isMyServiceRunning(QBSCHBroadcastservice.class)) {
            startService(new Intent(getApplicationContext(), QBSCHBroadcastservice.class));
        }

        /*------------Initialize control and variable---------------*/
        packagelayout = findViewById(R.id.packagelinearlayout);
        SharedPreferences.Editor spref = shareForValues.edit();
        // The plan status is reset to "free" every time this screen opens. setquickbreak sets
        // "premium" after a paid wallet break.
        spref.putString("PAcStatus", "free").apply();
        selectcoins = findViewById(R.id.selectcoins);
        DbHandlerActivity dbq5 = new DbHandlerActivity(this, null, null, 6);
        SQLiteDatabase dbq5opn = dbq5.getWritableDatabase();

        // Walks every row of inapppackagemaster and keeps the price of each known identifier.
        // Unknown identifiers are ignored, and a missing row leaves that price as an empty string.
        Cursor cr5 = dbq5opn.rawQuery("select * from inapppackagemaster", null);
        if (cr5.moveToFirst()) {
            cr5.moveToFirst();
            while (!cr5.isAfterLast()) {
                String packagename = cr5.getString(cr5.getColumnIndex("packagename"));
                String price = cr5.getString(cr5.getColumnIndex("price"));
                switch (packagename) {
                    case ITEM_onekcoinSKU:
                        str1pkprize = price;
                        break;
                    case ITEM_twokcoinSKU:
                        str2pkprize = price;
                        break;
                    case ITEM_sixkcoinSKU:
                        str3pkprize = price;
                        break;
                    case ITEM_sevenkcoinSKU:
                        str4pkprize = price;
                        break;
                    case ITEM_customizedpktwoSKU:
                        strcust2pkprize = price;
                        break;
                    case ITEM_customizedpkthreeSKU:
                        strcust3pkprize = price;
                        break;
                }
                cr5.moveToNext();
            }
        }
        cr5.close();
        dbq5opn.close();
        dbq5.close();

        DbHandlerActivity dbce = new DbHandlerActivity(this, null, null, 6);
        // wallet_balance returns the stored amount text. The currency is added only when the text
        // does not already contain the symbol: "12.50" with "$" becomes "$ 12.50". An empty symbol
        // always counts as contained, so the text stays unchanged, and so does an empty amount.
        strwalletamount = dbq5.wallet_balance();
        dbce.close();

        // check wallet amount
        if (!TextUtils.isEmpty(strwalletamount) && !strwalletamount.contains(strcurrencysymbol)) {
            strwalletamount = strcurrencysymbol + " " + strwalletamount;
        }

        loadingspinner = findViewById(R.id.LoadingpBar);
        selectcoinsinst = findViewById(R.id.selectcoinsinst);
        usermtextview = findViewById(R.id.usermtextview);
        appsforselections = new ArrayList<>();
        addappbtn = findViewById(R.id.addappbtn);
        credittextview = findViewById(R.id.credittextview);

        //set motivational text
        String strusermtxt = shareForValues.getString("motivationaltxt", "");
        // An empty stored text leaves whatever the layout provides. editmotivational_text saves
        // the user's edits under the same key.
        if (!TextUtils.isEmpty(strusermtxt)) {
            usermtextview.setText(strusermtxt);
        }

        // Two lines: the wallet amount, or the currency with 0.00 when it is empty, and then the
        // formatted success time from earlier in onCreate.
        if (TextUtils.isEmpty(strwalletamount)) {
            credittextview.setText(getString(R.string.strwallet) + ": " + strcurrencysymbol + " 0.00\n"
                    + getString(R.string.strsuccesscounts) + " " + strsuccesstime);
        } else {
            credittextview.setText(getString(R.string.strwallet) + ": " + strwalletamount + "\n"
                    + getString(R.string.strsuccesscounts) + " " + strsuccesstime);
        }
        // Tapping the balance logs an event and then leaves for the wallet screen, finishing this
        // one.
        credittextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "clickonhtitle");
                    mFirebaseAnalytics.logEvent("challbreakscr_addmoney", bundle);
                } catch (Exception ignored) {
                }
                Intent intentClosebtn = new Intent(StartchallengeActivity.this, AddmoneytowalletActivity.class);
                intentClosebtn.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intentClosebtn);
                finish();
            }
        });

        scrollview = findViewById(R.id.qbscrollview);

        // Simulate a down-then-up touch to make scrollbars blink
        scrollview.post(new Runnable() {
            @Override
            public void run() {
                // Scrolls one pixel after layout, which makes the scroll view draw its scrollbars
                // once.
                scrollview.smoothScrollTo(0, scrollview.getScrollY() + 1);
            }
        });

        // These dialogs are built once. The selection dialog created here uses the application
        // context and the still-null installedApps, and gotoappselection_click replaces it before
        // it is ever shown.
        customdialogclass = new CustomDialogClass(this);
        redeemcustdialog = new CustomDialogClass_redeemcodeindicator(this);
        custAppSelectionPopup = new CustomDialog_Appselection(getApplicationContext(), "qb", customdialogclass, credittextview, mAd, installedApps, appsforselections, addappbtn);
        custAppSelectionPopup.setCancelable(false);

        qbtime = findViewById(R.id.strTime);
        selectedappsDisplayLOut = findViewById(R.id.SAIconLayout);
        selectedappsDisplayLOut.setVisibility(View.GONE);
        qbtimeseekbar = findViewById(R.id.qbtimeseekbar);
        qbpkgseekbar = findViewById(R.id.qbpkgseekbar);
        // Defaults: price bar 0 to 6, duration bar 0 to 96 half-hours (0 to 48 hours), and a shown
        // duration of 0 h 30 min. The tier block below overrides these for known challenges.
        qbpkgseekbar.setMax(6);
        qbtimeseekbar.setMax(96);
        selectedbhours = 0;
        selectedbminutes = 30;
        // Zero price with currency, kept when the challenge name matches no known tier.
        strselectedpkgvalues = strcurrencysymbol + " 0.00";
        final RelativeLayout rloutstartchallenge = findViewById(R.id.startchallengelayout);
        // The snackbar stays up for as long as this screen shows and names the accepted challenge.
        // Its action offers to cancel that challenge.
        Snackbar challengeacceptedforsnackbar = Snackbar.make(findViewById(R.id.myCoordinatorLayout),
                getString(R.string.strcaccepted, challengename), Snackbar.LENGTH_INDEFINITE);
        // Placeholder listener. onShown puts the real handler straight onto the action view.
        challengeacceptedforsnackbar.setAction(getString(R.string.strwannacancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        challengeacceptedforsnackbar.setActionTextColor(Color.RED);

        // Changing the color of snackbar text
        View sbView = challengeacceptedforsnackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);

        Context mcontext = this;
        challengeacceptedforsnackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
            }

            @Override
            public void onShown(Snackbar sb) {
                super.onShown(sb);
                // The action view's listener is replaced after the bar appears. The handler calls
                // show() again so the bar stays on screen behind the confirmation dialog.
                sb.getView().findViewById(R.id.snackbar_action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        challengeacceptedforsnackbar.show();
                        // Confirmation cannot be cancelled by tapping outside, so the user must
                        // answer yes or no.
                        AlertDialog.Builder builderc = new AlertDialog.Builder(Objects.requireNonNull(mcontext));
                        builderc.setCancelable(false);
                        builderc.setTitle(R.string.strconfirmation);

                        builderc.setMessage(getString(R.string.strcancelchall, challengename));

                        builderc.setPositiveButton(
                                getString(R.string.stryes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadingspinner.setVisibility(View.VISIBLE);

                                        // UpdateChallenge is called with the device id, the
                                        // challenge name and "accepted". Every document in the
                                        // callback's snapshot is then marked "cancelled" with a
                                        // fresh timestamp. The spinner stays visible until a
                                        // result arrives.
                                        challengeRepository.UpdateChallenge(android_id, challengename, "accepted", new OnSuccessListener<QuerySnapshot>() {
                                            @Override
                                            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                                if (!queryDocumentSnapshots.isEmpty()) {
                                                    for (QueryDocumentSnapshot d : queryDocumentSnapshots) {
                                                        //update challenge status to cancelled
                                                        FirebaseFirestore.getInstance().collection("challenge").document(d.getId()).update("cstatus", "cancelled");
                                                        FirebaseFirestore.getInstance().collection("challenge").document(d.getId()).update("cdate", System.currentTimeMillis());
                                                    }
                                                    String strchallengename = "";

                                                    // Maps the localized challenge name to a tier key. A
                                                    // name matching no tier passes an empty key to
                                                    // updatechallengecounts.
                                                    if (challengename.equalsIgnoreCase(getString(R.string.strbronzechallenge))) {
                                                        strchallengename = "bronze";
                                                    } else if (challengename.equalsIgnoreCase(getString(R.string.strsilverchallenge))) {
                                                        strchallengename = "silver";
                                                    } else if (challengename.equalsIgnoreCase(getString(R.string.strgoldchallenge))) {
                                                        strchallengename = "gold";
                                                    }

                                                    // Subtracts one from the accepted count for that
                                                    // tier, and then clears the stored challenge so the
                                                    // welcome check in onCreate takes over on the next
                                                    // visit.
                                                    chatRoomRepository.updatechallengecounts(strchallengename, "accept", "sub");

                                                    //clear the preference set
                                                    shareForValues.edit().putString("challengename", "").apply();
                                                    challengename = "";
                                                    loadingspinner.setVisibility(View.GONE);
                                                    Intent intentcactivity = new Intent(getApplicationContext(), QuickbreakwithmenuActivity.class);
                                                    intentcactivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    startActivity(intentcactivity);
                                                    finish();

                                                } else {
                                                    // With no matching document, the stored challenge is
                                                    // still cleared and the user still moves on, but the
                                                    // tier counts are left as they are.
                                                    loadingspinner.setVisibility(View.GONE);
                                                    shareForValues.edit().putString("challengename", "").apply();
                                                    Intent intentcactivity = new Intent(getApplicationContext(), QuickbreakwithmenuActivity.class);
                                                    intentcactivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    startActivity(intentcactivity);
                                                    finish();
                                                }
                                            }
                                        }, new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                // On failure only the spinner is hidden, so the
                                                // challenge stays stored and the user can try again.
                                                loadingspinner.setVisibility(View.GONE);
                                            }
                                        });

                                        dialog.dismiss();
                                    }
                                });
                        builderc.setNegativeButton(
                                getString(R.string.strno),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        // Create the alert dialog using alert dialog builder
                        AlertDialog dialogs = builderc.create();
                        dialogs.show();
                    }
                });
            }
        });

        challengeacceptedforsnackbar.show();
        // Presets are applied before the seek bar listeners are attached, so they do not run the
        // listener logic. Bronze starts at 6 h (progress 12, maximum 23, up to 11 h 30), silver at
        // 12 h (24 of 47), gold at 24 h (48 of 96). Each also sets the matching price tier.
        if (challengename.equalsIgnoreCase(getString(R.string.strbronzechallenge))) {
            strselectedpkgvalues = str2pkprize;
            selectedbhours = 6;
            selectedbminutes = 0;
            qbtimeseekbar.setProgress(12);
            minseekval = 12;
            QBPTSlotProgrssVal = 12;

            // minseekval, set just above, is the floor that the duration listener keeps. Dragging
            // below it snaps the bar back.
            qbtimeseekbar.setMax(23);
            qbpkgseekbar.setProgress(2);
        } else if (challengename.equalsIgnoreCase(getString(R.string.strsilverchallenge))) {
            strselectedpkgvalues = str3pkprize;
            selectedbhours = 12;
            selectedbminutes = 0;
            qbtimeseekbar.setProgress(24);
            minseekval = 24;
            qbtimeseekbar.setMax(47);
            QBPTSlotProgrssVal = 24;
            qbpkgseekbar.setProgress(3);
        } else if (challengename.equalsIgnoreCase(getString(R.string.strgoldchallenge))) {
            strselectedpkgvalues = str4pkprize;
            selectedbhours = 24;
            selectedbminutes = 0;
            qbtimeseekbar.setProgress(48);

            minseekval = 48;
            qbtimeseekbar.setMax(96);
            QBPTSlotProgrssVal = 48;
            qbpkgseekbar.setProgress(4);
        }

        // Styles everything after the first ':' in bold, accent colour and 1.2x size. With no ':'
        // in the resource, indexOf gives -1, so the span starts at 0 and covers the whole string.
        String strselectedcoinsamt = getString(R.string.strselectedcoins) + " " + strselectedpkgvalues;
        try {
            Spannable spn = new SpannableStringBuilder(strselectedcoinsamt);
            spn.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), strselectedcoinsamt.indexOf(":") + 1, strselectedcoinsamt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spn.setSpan(new
                            ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)),
                    strselectedcoinsamt.indexOf(":") + 1, strselectedcoinsamt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spn.setSpan(new RelativeSizeSpan(1.2f), strselectedcoinsamt.indexOf(":") + 1, strselectedcoinsamt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            selectcoins.setText(spn, TextView.BufferType.SPANNABLE);
        } catch (Exception ignored) {
            selectcoins.setText(strselectedcoinsamt);
        }

        // Duration label built the same way, for example "... 6 h, 0 m". If span building fails,
        // the plain text is set instead.
        try {
            String strbtime = getString(R.string.strqbtime) + " " + selectedbhours + " " + getString(R.string.strusageh)
                    + ", " + selectedbminutes + " " + getString(R.string.strusagem);
            Spannable spn1 = new SpannableStringBuilder(strbtime);
            spn1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), strbtime.indexOf(":") + 1, strbtime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spn1.setSpan(new
                            ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)),
                    strbtime.indexOf(":") + 1, strbtime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spn1.setSpan(new RelativeSizeSpan(1.2f), strbtime.indexOf(":") + 1, strbtime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            qbtime.setText(spn1, TextView.BufferType.SPANNABLE);
        } catch (Exception ignored) {
            qbtime.setText(getString(R.string.strqbtime) + " " + selectedbhours + " " + getString(R.string.strusageh) +
                    ", " + selectedbminutes + " " + getString(R.string.strusagem));
        }

        // Converts progress to a duration, enforces the challenge floor and then chooses the price
        // tier that matches the duration.
        qbtimeseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 13 gives 6 hours and 30 minutes. Below the floor these values
                // are recomputed when setProgress below calls this listener again with the floor
                // value.
                selectedbhours = progress / 2;
                selectedbminutes = (progress % 2) * 30;
                if (progress >= minseekval) {
                    try {
                        String strbtime = getString(R.string.strqbtime) + " " + selectedbhours + " " + getString(R.string.strusageh)
                                + ", " + selectedbminutes + " " + getString(R.string.strusagem);
                        Spannable spn = new SpannableStringBuilder(strbtime);
                        spn.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), strbtime.indexOf(":") + 1, strbtime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spn.setSpan(new
                                        ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)),
                                strbtime.indexOf(":") + 1, strbtime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spn.setSpan(new RelativeSizeSpan(1.2f), strbtime.indexOf(":") + 1, strbtime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        qbtime.setText(spn, TextView.BufferType.SPANNABLE);
                    } catch (Exception ignored) {
                        qbtime.setText(getString(R.string.strqbtime) + " " + selectedbhours + " " + getString(R.string.strusageh)
                                + ", " + selectedbminutes + " " + getString(R.string.strusagem));
                    }
                    QBPTSlotProgrssVal = progress;

                } else {
                    // Resetting progress calls this listener again with minseekval, which then
                    // takes the branch above, updates the label and records the accepted value.
                    seekBar.setProgress(minseekval);
                    QBPTSlotProgrssVal = minseekval;
                }

                // Durations under 6 hours (progress below 12) fall back to a zero price. From 12
                // to 23 the tier is 2, from 24 to 47 it is 3, and 48 or more is tier 4. Moving the
                // price bar here also calls its listener, which sets the same price.
                strselectedpkgvalues = strcurrencysymbol + " 0.00";
                if (QBPTSlotProgrssVal >= 12 && QBPTSlotProgrssVal < 24) {
                    strselectedpkgvalues = str2pkprize;
                    qbpkgseekbar.setProgress(2);
                } else if (QBPTSlotProgrssVal >= 24 && QBPTSlotProgrssVal < 48) {
                    strselectedpkgvalues = str3pkprize;
                    qbpkgseekbar.setProgress(3);
                } else if (QBPTSlotProgrssVal >= 48) {
                    // At 48 or more, a custom tier already chosen on the price bar (5 or 6) is
                    // kept. Otherwise the bar and price drop to tier 4.
                    if (selectedpkgprogressval > 4) {
                        if (selectedpkgprogressval == 5) {
                            strselectedpkgvalues = strcust2pkprize;
                        } else {
                            strselectedpkgvalues = strcust3pkprize;
                        }
                        qbpkgseekbar.setProgress(selectedpkgprogressval);
                    } else {
                        strselectedpkgvalues = str4pkprize;
                        qbpkgseekbar.setProgress(4);
                    }
                }
                String strselectedcoinsamt = getString(R.string.strselectedcoins) + " " + strselectedpkgvalues;

                try {
                    Spannable spn = new SpannableStringBuilder(strselectedcoinsamt);
                    spn.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), strselectedcoinsamt.indexOf(":") + 1, strselectedcoinsamt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.setSpan(new
                                    ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)),
                            strselectedcoinsamt.indexOf(":") + 1, strselectedcoinsamt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.setSpan(new RelativeSizeSpan(1.2f), strselectedcoinsamt.indexOf(":") + 1, strselectedcoinsamt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    selectcoins.setText(spn, TextView.BufferType.SPANNABLE);
                } catch (Exception ignored) {
                    selectcoins.setText(strselectedcoinsamt);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Logs the final duration and price once the user lifts their finger, not on every
                // step.
                try {
                    Bundle bndlanalytics = new Bundle();
                    bndlanalytics.putString("selectedtime", selectedbhours + ":" + selectedbminutes);
                    bndlanalytics.putString("aspertime_pkgval", strselectedpkgvalues);
                    mFirebaseAnalytics.logEvent("challbreakscr_time", bndlanalytics);
                } catch (Exception ignored) {
                }
            }
        });

        qbpkgseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                selectedpkgprogressval = progress;
                // Only sets the price text. The minimum-tier rule is applied when the finger
                // lifts, so during a drag the label can briefly show a tier below the allowed one.
                if (progress == 6) {
                    strselectedpkgvalues = strcust3pkprize;
                } else if (progress == 5) {
                    strselectedpkgvalues = strcust2pkprize;
                } else if (progress == 4) {
                    strselectedpkgvalues = str4pkprize;
                } else if (progress == 3) {
                    strselectedpkgvalues = str3pkprize;
                } else if (progress == 2) {
                    strselectedpkgvalues = str2pkprize;
                }
                String strselectedcoinsamt = getString(R.string.strselectedcoins) + " " + strselectedpkgvalues;

                try {
                    Spannable spn = new SpannableStringBuilder(strselectedcoinsamt);
                    spn.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), strselectedcoinsamt.indexOf(":") + 1, strselectedcoinsamt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.setSpan(new
                                    ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)),
                            strselectedcoinsamt.indexOf(":") + 1, strselectedcoinsamt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.setSpan(new RelativeSizeSpan(1.2f), strselectedcoinsamt.indexOf(":") + 1, strselectedcoinsamt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    selectcoins.setText(spn, TextView.BufferType.SPANNABLE);
                } catch (Exception ignored) {
                    selectcoins.setText(strselectedcoinsamt);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // When the finger lifts, the bar snaps up to the lowest tier allowed for the
                // current duration and keeps any higher choice. Example: at progress 30 (15 h),
                // dropping it on 2 moves it to 3 with str3pkprize. Under 12 nothing snaps.
                if (QBPTSlotProgrssVal >= 12 && QBPTSlotProgrssVal < 24) {
                    if (selectedpkgprogressval > 2) {
                        qbpkgseekbar.setProgress(selectedpkgprogressval);
                    } else {
                        strselectedpkgvalues = str2pkprize;
                        qbpkgseekbar.setProgress(2);
                    }
                } else if (QBPTSlotProgrssVal >= 24 && QBPTSlotProgrssVal < 48) {
                    if (selectedpkgprogressval > 3) {
                        qbpkgseekbar.setProgress(selectedpkgprogressval);
                    } else {
                        qbpkgseekbar.setProgress(3);
                        strselectedpkgvalues = str3pkprize;
                    }
                } else if (QBPTSlotProgrssVal >= 48) {
                    if (selectedpkgprogressval > 4) {
                        qbpkgseekbar.setProgress(selectedpkgprogressval);
                    } else {
                        strselectedpkgvalues = str4pkprize;
                        qbpkgseekbar.setProgress(4);
                    }
                }

                String strselectedcoinsamt = getString(R.string.strselectedcoins) + " " + strselectedpkgvalues;
                try {
                    Spannable spn = new SpannableStringBuilder(strselectedcoinsamt);
                    spn.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), strselectedcoinsamt.indexOf(":") + 1, strselectedcoinsamt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.setSpan(new
                                    ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)),
                            strselectedcoinsamt.indexOf(":") + 1, strselectedcoinsamt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.setSpan(new RelativeSizeSpan(1.2f), strselectedcoinsamt.indexOf(":") + 1, strselectedcoinsamt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    selectcoins.setText(spn, TextView.BufferType.SPANNABLE);
                } catch (Exception ignored) {
                    selectcoins.setText(strselectedcoinsamt);
                }
                try {
                    Bundle bndlanalytics = new Bundle();
                    bndlanalytics.putString("selectedpkg", strselectedpkgvalues);
                    mFirebaseAnalytics.logEvent("challbreakscr_package", bndlanalytics);
                } catch (Exception ignored) {
                }
            }
        });

        mysharedPreference = new MysharedPreference();
        // Clears every stored favorite first, so the selection is rebuilt only from the profile
        // table or from the user's new picks.
        SelectedAppList = mysharedPreference.getFavorites(this);
        if (SelectedAppList != null && SelectedAppList.size() > 0) {
            for (int i = 0; i < SelectedAppList.size(); i++)
                mysharedPreference.removeFavorite(this, SelectedAppList.get(i));
        }

        DbHandlerActivity dbqprofile = new DbHandlerActivity(this, null, null, 6);
        SQLiteDatabase dbqopn = dbqprofile.getWritableDatabase();
        // Saved profile rows become both the in-memory list and favorites again, numbered from 1.
        // When the table is empty, installed apps are loaded in the background for the dialog
        // instead.
        Cursor crprofile = dbqopn.rawQuery("select * from quickbreakprofilemaster", null);
        if (crprofile.moveToFirst()) {
            SelectedAppList = new ArrayList<>();
            crprofile.moveToFirst();
            int i = 1;
            while (!crprofile.isAfterLast()) {
                String appname = crprofile.getString(crprofile.getColumnIndex("appname"));
                String packagename = crprofile.getString(crprofile.getColumnIndex("packagename"));
                // Overwritten on every row, so after the loop these hold the last row's coins and
                // time slot.
                QBPCoins = crprofile.getInt(crprofile.getColumnIndex("coins"));
                strbslot = crprofile.getString(crprofile.getColumnIndex("breaktimeslot"));
                SelectedAppList.add(new AppSelection(i, appname, packagename, false));
                mysharedPreference.addFavorite(this, new AppSelection(i, appname, packagename, false));
                i = i + 1;
                crprofile.moveToNext();
            }
            // Both flags are set before oktbtn runs, so it skips the adapter merge and does not
            // clear or re-insert the profile rows it was just loaded from.
            View view = getWindow().findViewById(R.id.okbtn);
            appdelstatus = true;
            appsfromQBP = true;
            oktbtn(view);
        } else {
            // Runs getInstalledApps off the main thread. The result goes into installedApps and
            // appsforselections.
            new Loadappselection().execute("");
        }
        crprofile.close();
        dbqopn.close();
        dbqprofile.close();
        //end

        builder = new AlertDialog.Builder(this);
        // Builds the dialog fields and hides the spinner, which only becomes visible again during
        // break setup or challenge cancellation.
        alertDialog = builder.create();
        loadingspinner.setVisibility(View.GONE);

        // 100 per selected app. selectedappcount is still 0 here unless oktbtn ran above and set
        // it to the restored list size.
        DefaultCoinsforBeak = selectedappcount * 100;

        if (new internetcheck(this).isNetworkAvailable()) {

            // The profile sync runs only with a network and only until it has succeeded once. A
            // failed task leaves maintainprofile at "no", so the sync is tried again on the next
            // visit.
            if (strupdateprofile.equalsIgnoreCase("no")) {
                try {
                    FirebaseFirestore.getInstance().collection("profile").whereEqualTo("deviceid", android_id).get().
                            addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                    if (task.isSuccessful()) {
                                        boolean flagupdateprofile = false;

                                        // Every profile document with this device id gets the
                                        // current push id, client id, country, first package price
                                        // and currency. When none exist, one new profile record is
                                        // added with the same values plus the name and wallet
                                        // amount.
                                        for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                                            flagupdateprofile = true;

                                            //update profile details

                                            FirebaseFirestore.getInstance().collection("profile").document(document.getId()).update("pushid", struserpushid);
                                            FirebaseFirestore.getInstance().collection("profile").document(document.getId()).update("clientid", struserclientid);
                                            FirebaseFirestore.getInstance().collection("profile").document(document.getId()).update("country", strcountrycode);
                                            FirebaseFirestore.getInstance().collection("profile").document(document.getId()).update("firstpkgval", str1pkprize);
                                            FirebaseFirestore.getInstance().collection("profile").document(document.getId()).update("currency", strcurrencysymbol);
                                        }
                                        if (!flagupdateprofile) {
                                            ChallengeRepository challengeRepository = new ChallengeRepository(FirebaseFirestore.getInstance());
                                            challengeRepository.addRecordToProfile(android_id, struserpushid, struserclientid, strcountrycode, strmyname, strwalletamount, str1pkprize, strcurrencysymbol);
                                        }
                                        // Set only inside the success branch, after the updates or
                                        // the add have been issued. Their own outcomes are not
                                        // awaited.
                                        shareForValues.edit().putString("maintainprofile", "yes").apply();
                                    }
                                }
                            });
                } catch (Exception ignored) {
                }
            }
        }
        //------consentform---------------

        ConsentInformation consentInformation = ConsentInformation.getInstance(StartchallengeActivity.this);
        String[] publisherIds = {"pub-0000000000000000"};

        // Registers a test device and sets the debug geography to the EEA. The consent SDK applies
        // that geography only to registered test devices.
        ConsentInformation.getInstance(StartchallengeActivity.this).addTestDevice("84BF2697538D649C27840F2618EFDB6F");
        ConsentInformation.getInstance(StartchallengeActivity.this).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);

        // The update is asynchronous. The check below reads whatever strconsentstatus holds at
        // that moment, normally the value restored from preferences earlier in onCreate.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Overwrites the field with the latest status text. Nothing here saves it, and
                // only the form's close callback writes the preference.
                strconsentstatus = consentStatus.toString();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });

        // The form is built only for EEA or unknown locations, and only while no consent answer is
        // stored. A null privacy URL, left after a malformed URL, is still passed to the builder.
        if (ConsentInformation.getInstance(StartchallengeActivity.this).isRequestLocationInEeaOrUnknown()) {
            URL privacyUrl = null;
            try {
                privacyUrl = new URL("https://www.appvendor.example/privacypolicy");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if (strconsentstatus.equalsIgnoreCase("")) {
                form = new ConsentForm.Builder(StartchallengeActivity.this, privacyUrl)
                        .withListener(new ConsentFormListener() {
                            @Override
                            public void onConsentFormLoaded() {
                                try {
                                    // show() is called as soon as loading finishes. Any exception,
                                    // for example when the activity can no longer show dialogs, is
                                    // only logged.
                                    form.show();
                                } catch (Exception ex) {
                                    Log.i("Stinngnng", ex.getLocalizedMessage());
                                }
                                // Consent form loaded successfully.
                            }

                            @Override
                            public void onConsentFormOpened() {
                                // Consent form was opened.
                            }

                            @Override
                            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                Log.i("consentstatus", consentStatus.toString());

                                // commit() writes the answer synchronously, so it is saved before
                                // the next onCreate reads consentstatus and skips the form.
                                shconsenteditor.putString("consentstatus", consentStatus.toString()).commit();
                            }

                            @Override
                            public void onConsentFormError(String errorDescription) {
                                // Consent form error.
                            }
                        })
                        .withPersonalizedAdsOption()
                        .withNonPersonalizedAdsOption()
                        .build();

                form.load();
            }
        }
        //----end---------------------------
    }

    /*---------------------
     *
     * Motivational text update
     *
     *
     *-------------------------*/

    public void editmotivational_text(View view) {
        // Shows an editor dialog filled with the saved motivational text. OK saves the field to
        // both the view and preferences, Cancel only closes. Each step logs a start, done or
        // cancel event.
        try {
            Bundle bndlanalytics = new Bundle();
            bndlanalytics.putString("mtextchangeaction", "start");
            mFirebaseAnalytics.logEvent("challbreakscr_mtxt", bndlanalytics);
        } catch (Exception ignored) {
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(StartchallengeActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.alert_label_editor, null);
        dialogBuilder.setView(dialogView);

        final EditText edt = dialogView.findViewById(R.id.label_field);
        // An empty saved value leaves the field with its layout default.
        String remvrvalues = shareForValues.getString("motivationaltxt", "");

        if (!TextUtils.isEmpty(remvrvalues)) {
            edt.setText(remvrvalues);
        }

        Button okbtn = dialogView.findViewById(R.id.okbtn);

        // show() builds and shows the dialog in one call. The returned instance is what the
        // layout's own OK and Cancel buttons close, since the builder adds no buttons of its own.
        final AlertDialog alertDialoge = dialogBuilder.show();
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Bundle bndlanalytics = new Bundle();
                    bndlanalytics.putString("mtextchangeaction", "done");
                    mFirebaseAnalytics.logEvent("challbreakscr_mtxt", bndlanalytics);
                } catch (Exception ignored) {
                }
                // Empty text is saved too. The next onCreate then treats it as unset and keeps the
                // layout text.
                usermtextview.setText(edt.getText());
                shareForValues.edit().putString("motivationaltxt", edt.getText().toString()).apply();

                alertDialoge.cancel();
            }
        });
        Button cancelbtn = dialogView.findViewById(R.id.cancelbtn);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle bndlanalytics = new Bundle();
                    bndlanalytics.putString("mtextchangeaction", "cancel");
                    mFirebaseAnalytics.logEvent("challbreakscr_mtxt", bndlanalytics);
                } catch (Exception ignored) {
                }
                alertDialoge.cancel();
            }
        });
    }

    public void gotowallet(View v) {
        // The redeem indicator dialog is dismissed before leaving, so it is not left attached to a
        // finishing activity.
        redeemcustdialog.dismiss();
        Intent intent = new Intent(StartchallengeActivity.this, AddmoneytowalletActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    public void close_dialog(View v) {
        redeemcustdialog.dismiss();
    }

    private void hideappshareItem() {
        navigationView = findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();
    }

    private void hideItem() {
        // Hides only the consent-change entry. The same NavigationView is looked up again and
        // stored in the field.
        navigationView = findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.nav_consentchange).setVisible(false);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The id is stored for the drawer-close handler. Every delayed branch below waits 250 ms,
        // which lets the drawer start closing before the next screen opens.
        itemIdWhenClosed = item.getItemId();
        // Close the navigation drawer
        drawer.closeDrawer(GravityCompat.START);
        // History uses the same free-plan interstitial flow as the usage tab. Ad dismissal, show
        // failure, a null ad and exceptions all end in gotocomplehistoryactivity.
        if (id == R.id.nav_history) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String strplanstatus = shareForValues.getString("PAcStatus", "pstatus");

                    if (strplanstatus.equalsIgnoreCase("free") || strplanstatus.equalsIgnoreCase("pstatus")) {
                        try {
                            if (interstitial != null) {
                                shouldExecuteOnResume = false;
                                interstitial.show(StartchallengeActivity.this);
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
                        } catch (Exception ex) {
                            gotocomplehistoryactivity();
                        }
                    } else {
                        gotocomplehistoryactivity();
                    }
                }
            }, 250);

        } else if (id == R.id.nav_appshareandearn) {

            // Each navigation entry logs its target with the same event name as the bottom bar,
            // opens the screen with no animation and finishes this one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("goesto", "sharenearn");
                        mFirebaseAnalytics.logEvent("challbreakscr_menu", bundle);
                    } catch (Exception ignored) {
                    }

                    Intent intent = new Intent(StartchallengeActivity.this, AppreferralActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("camefrom", "startchallenge");
                    startActivity(intent);
                    finish();
                }
            }, 250);

        } else if (id == R.id.nav_wallet) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("goesto", "wallet");
                        mFirebaseAnalytics.logEvent("challbreakscr_menu", bundle);
                    } catch (Exception ignored) {
                    }

                    Intent intent = new Intent(StartchallengeActivity.this, AddmoneytowalletActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("camefrom", "startchallenge");
                    startActivity(intent);
                    finish();
                }
            }, 250);

        } else if (id == R.id.nav_helpfaq) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("goesto", "helpfaq");
                        mFirebaseAnalytics.logEvent("challbreakscr_menu", bundle);
                    } catch (Exception ignored) {
                    }

                    Intent intent = new Intent(StartchallengeActivity.this, HelpfaqActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("camefrom", "startchallenge");
                    startActivity(intent);
                    finish();
                }
            }, 250);

        } else if (id == R.id.nav_slideshow) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("goesto", "howitworks");
                        mFirebaseAnalytics.logEvent("challbreakscr_menu", bundle);
                    } catch (Exception ignored) {
                    }

                    Intent intent = new Intent(StartchallengeActivity.this, HowitworksActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("camefrom", "startchallenge");
                    startActivity(intent);
                    finish();
                }
            }, 250);

        } else if (id == R.id.nav_setting) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("goesto", "setting");
                        mFirebaseAnalytics.logEvent("challbreakscr_menu", bundle);
                    } catch (Exception ignored) {
                    }

                    Intent intent = new Intent(StartchallengeActivity.this, SettingActivity.class);
                    // setFlags replaces the whole flag set instead of adding to it. With only the
                    // no-animation flag that gives the same result as addFlags.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("camefrom", "startchallenge");
                    startActivity(intent);
                    finish();
                }
            }, 250);

        } else if (id == R.id.nav_feedback) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("goesto", "feedback");
                        mFirebaseAnalytics.logEvent("challbreakscr_menu", bundle);
                    } catch (Exception ignored) {
                    }

                    // Feedback keeps this activity open. It opens a mailto link whose subject is
                    // the resource subject plus the installed version name, or an empty version
                    // when the lookup fails.
                    String strversionname = "";
                    try {
                        strversionname = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    String toppic = getString(R.string.stremailsubject) + "-- Version No- " + strversionname;

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String uriText = "mailto:support@appvendor.example" +
                            "?subject=" + toppic +
                            "&body=";
                    Uri uri = Uri.parse(uriText);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }, 250);

        } else if (id == R.id.nav_about) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("goesto", "aboutus");
                        mFirebaseAnalytics.logEvent("challbreakscr_menu", bundle);
                    } catch (Exception ignored) {
                    }

                    Intent intent = new Intent(StartchallengeActivity.this, AboutusActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("camefrom", "startchallenge");
                    startActivity(intent);
                    finish();
                }
            }, 250);
        } else if (id == R.id.nav_consentchange) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("goesto", "consentchange");
                mFirebaseAnalytics.logEvent("challbreakscr_menu", bundle);
            } catch (Exception ignored) {
            }
            // Unlike the startup path, this entry always builds and loads a new form, even when a
            // consent answer is already stored.
            URL privacyUrl = null;
            try {
                privacyUrl = new URL("https://www.appvendor.example/privacypolicy");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Same listener shape as in onCreate. The result is written through a freshly fetched
            // preferences handle with commit().
            form = new ConsentForm.Builder(StartchallengeActivity.this, privacyUrl)
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            try {
                                form.show();
                            } catch (Exception ex) {
                                Log.i("Stinngnng", ex.getLocalizedMessage());
                            }
                            // Consent form loaded successfully.
                        }

                        @Override
                        public void onConsentFormOpened() {
                            // Consent form was opened.
                        }

                        @Override
                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            Log.i("consentstatus", consentStatus.toString());
                            SharedPreferences sharedpr = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
                            sharedpr.edit().putString("consentstatus", consentStatus.toString()).commit();
                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                            // Consent form error.
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();

            form.load();
        } else if (id == R.id.nav_rateus) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("goesto", "rateus");
                        mFirebaseAnalytics.logEvent("challbreakscr_menu", bundle);
                    } catch (Exception ignored) {
                    }

                    // The rating dialog gets an editor for the separate "apprater" preferences
                    // file and works on that file. This screen stays open.
                    AppRater appRateractivity = new AppRater();
                    SharedPreferences sharedPre = getSharedPreferences("apprater", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPre.edit();

                    appRateractivity.showRateDialog(StartchallengeActivity.this, editor);
                }
            }, 250);
        } else if (id == R.id.nav_benefits) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("goesto", "benefits");
                        mFirebaseAnalytics.logEvent("challbreakscr_menu", bundle);
                    } catch (Exception ignored) {
                    }

                    Intent intent = new Intent(StartchallengeActivity.this, BenefitsofappActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("camefrom", "startchallenge");
                    startActivity(intent);
                    finish();
                }
            }, 250);

        } else if (id == R.id.nav_share) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("goesto", "share");
                mFirebaseAnalytics.logEvent("challbreakscr_menu", bundle);
            } catch (Exception ignored) {
            }

            // Sharing opens a system chooser with the app name as subject and the share text from
            // resources, without finishing this screen.
            shouldExecuteOnResume = false;
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String shareBody = getString(R.string.strshareapptext);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            Intent shareIntent = Intent.createChooser(sendIntent, getApplicationContext().getString(R.string.app_name));
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(shareIntent);
        }
        // Always true, so the tapped drawer item is shown as selected even for entries that only
        // open a dialog.
        return true;
    }

    private void gotoappusageactivity() {
        // Shared exit for the usage tab. It logs the target and finishes, so the app usage screen
        // replaces this one.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("goesto", "appusage");
            mFirebaseAnalytics.logEvent("challbreakscr_menu", bundle);
        } catch (Exception ignored) {
        }

        Intent intent = new Intent(StartchallengeActivity.this, AppusagewithtabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("camefrom", "startchallenge");
        startActivity(intent);
        finish();
    }

    public void gotocomplehistoryactivity() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("goesto", "history");
            mFirebaseAnalytics.logEvent("challbreakscr_menu", bundle);
        } catch (Exception ignored) {
        }

        Intent intent = new Intent(StartchallengeActivity.this, CompletionhistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Brings an existing history screen forward instead of creating a new one, then finishes
        // this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("camefrom", "startchallenge");
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares class names of running services. From API 26 this call lists only the caller's
        // own services, which is enough here because the service being checked belongs to this
        // app.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise performs the normal back action.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {

            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /*------------
     *
     *
     *
     *              New Call method to select the application
     *
     *
     * -----------------*/

    public void gotoappselection_click(View view) {

        // Taps less than 1000 ms apart are ignored. Example: taps at 5000 and 5400 ms keep only
        // the first, while a tap at 6100 ms is accepted.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        // The add button stays disabled while the dialog is open. closetbtn and oktbtn turn it
        // back on.
        addappbtn.setEnabled(false);
        addappbtn.setClickable(false);
        appdelstatus = false;
        appsfromQBP = false;
        // A new dialog is built on each tap with the activity as context, so it gets the current
        // installedApps reference that the background load or the last oktbtn refresh produced.
        custAppSelectionPopup = new CustomDialog_Appselection(StartchallengeActivity.this, "qb", customdialogclass, credittextview, mAd, installedApps, appsforselections, addappbtn);
        custAppSelectionPopup.setCancelable(false);
        custAppSelectionPopup.show();
        try {
            Bundle bndlanalytics = new Bundle();
            bndlanalytics.putString("app_selection", "started");
            mFirebaseAnalytics.logEvent("challbreakscr_addapp", bndlanalytics);
        } catch (Exception ignored) {
        }
    }

    public void closetbtn(View view) {
        // Cancel path: resets the debounce, turns the add button back on and closes the dialog
        // without changing the selection.
        mLastClickTime = 0;
        addappbtn.setEnabled(true);
        addappbtn.setClickable(true);
        custAppSelectionPopup.dismiss();

        try {
            Bundle bndlanalytics = new Bundle();
            bndlanalytics.putString("app_selection", "cancelled");
            mFirebaseAnalytics.logEvent("challbreakscr_addapp", bndlanalytics);
        } catch (Exception ignored) {
        }

    }

    public void oktbtn(View view) {
        // Confirms the selection and redraws the rows. It is also called with the flags preset
        // from onCreate and after each delete.
        mLastClickTime = 0;
        addappbtn.setEnabled(true);
        addappbtn.setClickable(true);

        custAppSelectionPopup.dismiss();
        SharedPreferences.Editor editor = sharedpreferences.edit();

        // Written with commit(), so the flag is on disk before the row rebuild below.
        editor.putString("strcoinfirstline", "no").commit();
        selectedappcount = 0;
        DefaultCoinsforBeak = 0;
        MaxCoins = 0;

        // New picks come from the adapter's static appselection list, and every checked entry
        // becomes a favorite. After a delete or a profile restore this is skipped, so earlier
        // picks are not added back.
        if (!appdelstatus) {
            List<AppSelection> listappdelstas = AppListAdapter.appselection;
            for (int i = 0; i < listappdelstas.size(); i++)
                if (listappdelstas.get(i).isSelected()) {
                    mysharedPreference.addFavorite(this, listappdelstas.get(i));
                    selectedappcount = selectedappcount + 1;
                }
        }

        try {
            Bundle bndlanalytics = new Bundle();
            bndlanalytics.putString("app_selection", "done");
            bndlanalytics.putInt("app_selectedcount", selectedappcount);

            mFirebaseAnalytics.logEvent("challbreakscr_addapp", bndlanalytics);
        } catch (Exception ignored) {
        }
        mysharedPreference = new MysharedPreference();
        SelectedAppList = mysharedPreference.getFavorites(this);
        selectedappsDisplayLOut.removeAllViews();
        // The count and the 100-per-app value are taken from the reloaded favorites, not from the
        // checked boxes, so apps picked earlier still count.
        selectedappcount = SelectedAppList.size();
        DefaultCoinsforBeak = selectedappcount * 100;

        if (SelectedAppList != null && SelectedAppList.size() > 0) {
            // For a fresh selection the profile table is wiped and each row is inserted again in
            // the loop below, so the table mirrors the favorites one to one.
            if (!appsfromQBP) {
                maintainQBProfile("", "", "clearall");
            }
            selectedappsDisplayLOut.setVisibility(View.VISIBLE);
            int kj = 0;
            // The array is rebuilt every pass, so button indexes always match SelectedAppList
            // positions.
            Deletebutton = new ImageButton[SelectedAppList.size()];

            for (kj = 0; kj < SelectedAppList.size(); kj++) {
                LinearLayout ll = new LinearLayout(this);
                LayoutParams lLayoutparam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                ll.setLayoutParams(lLayoutparam);

                // Converts 40 dp to pixels with rounding. At density 2.625 that is 40*2.625+0.5 =
                // 105.5, truncated to 105 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (40 * getResources().getDisplayMetrics().density + 0.5f), (int) (40 * getResources().getDisplayMetrics().density + 0.5f));
                ImageView ImageApp = new ImageView(this);
                ImageApp.setId(kj);

                ImageApp.setLayoutParams(params);
                Drawable appIcon = null;
                try {
                    appIcon = getPackageManager().getApplicationIcon(SelectedAppList.get(kj).getPackagename());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                ImageApp.setImageDrawable(appIcon);
                ll.addView(ImageApp);

                LinearLayout.LayoutParams paramstxtapp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // These margins are raw pixels, so the gap around the name changes with screen
                // density.
                paramstxtapp.setMargins(70, 30, 15, 2);
                TextView txtapp = new TextView(this);
                txtapp.setId(kj);

                txtapp.setLayoutParams(paramstxtapp);
                txtapp.setText(SelectedAppList.get(kj).getAppname());
                ll.addView(txtapp);

                RelativeLayout rl = new RelativeLayout(this);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        (int) (40 * getResources().getDisplayMetrics().density + 0.5f), (int) (40 * getResources().getDisplayMetrics().density + 0.5f));
                layoutParams.setMargins(0, 20, 0, 0);
                layoutParams.addRule((RelativeLayout.ALIGN_PARENT_END));
                ImageView imgview2 = new ImageView(this);
                imgview2.setLayoutParams(layoutParams);

                // Copies of the loop index are captured so each listener removes its own app and
                // not the last one.
                int finalKj = kj;
                Deletebutton[finalKj] = new ImageButton(this);
                Deletebutton[finalKj].setLayoutParams(layoutParams);
                Deletebutton[finalKj].setId(kj);
                Deletebutton[finalKj].setBackgroundResource(R.mipmap.ic_remove);

                final int Index = kj;

                Deletebutton[finalKj].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Deletebutton[Index].getId() == v.getId())
                        {

                            AlertDialog.Builder builder = new AlertDialog.Builder(StartchallengeActivity.this);
                            builder.setMessage(getString(R.string.strconfirmationtext))
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.strconfirmation))
                                    .setNegativeButton(getString(R.string.strno), new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    })
                                    .setPositiveButton(
                                            getString(R.string.stryes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    dialog.cancel();

                                                    // The app is removed from favorites and from the
                                                    // profile table. appdelstatus then makes the oktbtn
                                                    // call below redraw without reading the adapter
                                                    // again.
                                                    mysharedPreference.removeFavorite(getApplicationContext(), SelectedAppList.get(Index));
                                                    maintainQBProfile(SelectedAppList.get(Index).getAppname(), SelectedAppList.get(Index).getPackagename(), "delete");
                                                    appdelstatus = true;

                                                    // Redraws from the updated favorites. view is the
                                                    // one passed to this oktbtn call, which only
                                                    // forwards it.
                                                    oktbtn(view);
                                                }
                                            });

                            // Create the alert dialog using alert dialog builder
                            AlertDialog alertsrn = builder.create();
                            alertsrn.show();
                        }
                    }
                });
                rl.addView(Deletebutton[finalKj]);
                ll.addView(rl);

                selectedappsDisplayLOut.addView(ll);

                if (!appsfromQBP) {
                    // Profile rows are inserted only for a fresh selection. Rows restored from the
                    // table already exist.
                    maintainQBProfile(SelectedAppList.get(kj).getAppname(), SelectedAppList.get(kj).getPackagename(), "insert");
                }
            }
        }

        // After 200 ms installedApps is rebuilt on the main looper. getInstalledApps leaves out
        // the apps just selected, so the next dialog does not offer them.
        Handler ih = new Handler(Looper.getMainLooper());
        ih.postDelayed(new Runnable() {

            public void run() {
                installedApps = getInstalledApps();
            }
        }, 200);
    }

    private void maintainQBProfile(String appname, String packagename, String action) {
        // "delete", "insert" and "clearall" change quickbreakprofilemaster. Any other action only
        // opens and closes the database. A NullPointerException shows the NoResponse toast instead
        // of crashing.
        try {
            DbHandlerActivity dbq = new DbHandlerActivity(getApplicationContext(), null, null, 6);
            SQLiteDatabase dbqopn = dbq.getWritableDatabase();
            if (action.equalsIgnoreCase("delete")) {
                String sqlappdel = "";
                // Single quotes are doubled so a name such as Bob's App becomes 'Bob''s App'
                // inside the SQL literal. A null name throws here, and the fallback then builds
                // the text without escaping.
                try {
                    sqlappdel = "delete from quickbreakprofilemaster where packagename='"
                            + packagename.trim().replace("'", "''") + "' and appname='" + appname.trim().replace("'", "''") + "'";
                } catch (NullPointerException nlp) {
                    sqlappdel = "delete from quickbreakprofilemaster where packagename='"
                            + packagename + "' and appname='" + appname + "'";
                }

                dbqopn.execSQL(sqlappdel);
            } else if (action.equalsIgnoreCase("insert")) {
                ContentValues values = new ContentValues();
                values.put("appname", appname);
                values.put("packagename", packagename);
                // New profile rows start at 10 minutes: 10*60*1000 = 600000 ms, which matches the
                // "00:10" slot, with progress 1, 100 coins and status "Start".
                values.put("btimeinmiliseconds", 10 * 60 * 1000);
                values.put("breaktimeslot", "00:10");
                values.put("tslotprogressval", 1);
                values.put("coins", 100);
                values.put("status", "Start");
                dbqopn.insert("quickbreakprofilemaster", null, values);
            } else if (action.equalsIgnoreCase("clearall")) {
                // Removes every profile row. insertqbdetailsindb also calls this before writing
                // the live rows.
                String sqlappdel = "delete from quickbreakprofilemaster";
                dbqopn.execSQL(sqlappdel);
            }
            dbqopn.close();
            dbq.close();
        } catch (NullPointerException e) {
            Toast.makeText(this, getString(R.string.NoResponse), Toast.LENGTH_SHORT).show();
        }
    }

    /*---------------------------------
     *
     *
     *
     *              Set Up Quick break from here
     *
     *
     *
     *
     -----------------------------------*/

    public void setquickbreak(final View view) {
        // Reads the flag again on each tap, since onDisplayPopupPermission may have changed it to
        // "done" since onCreate.
        strmipopuppermission = shareForValues.getString("mipopuppermission", "no");
        final String manufacturer = Build.MANUFACTURER;

        // For the listed manufacturers the pop-up permission prompt comes before any setup.
        // onDisplayPopupPermission only shows its dialog when isMIUI() is true, so otherwise this
        // tap shows nothing.
        if (strmipopuppermission.equalsIgnoreCase("no") && ("xiaomi".equalsIgnoreCase(manufacturer) || "redmi".equalsIgnoreCase(manufacturer))) {
            onDisplayPopupPermission();
        } else {
            try {
                Bundle bndlanalytics = new Bundle();
                bndlanalytics.putString("action", "click");
                mFirebaseAnalytics.logEvent("challbreakscr_bstartbtn", bndlanalytics);
            } catch (Exception ignored) {
            }
            try {
                FirebaseCrashlytics.getInstance().log("QuickBreakMainScreen - Set up break button clicked.");
            } catch (Exception ignored) {
            }

            //check for the usage permission
            boolean granted = false;
            // Usage access is checked again on every tap, since it can be revoked while this
            // screen is open.
            try {
                AppOpsManager aom = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                int mode = aom.checkOpNoThrow("android:get_usage_stats", Process.myUid(), getPackageName());
                granted = (mode == AppOpsManager.MODE_ALLOWED);
            } catch (Exception ignored) {
            }

            if (!granted) {
                // Offers the usage-access settings screen. When that activity cannot be opened, a
                // long toast asks the user to grant access by hand.
                final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(StartchallengeActivity.this);
                dialog.setMessage(getApplicationContext().getString(R.string.strappstatsAccess))
                        .setTitle(getApplicationContext().getString(R.string.strappstatsAccessTitle))
                        .setCancelable(false)
                        .setPositiveButton(getApplicationContext().getString(R.string.strappstatsAccessTitle_yesbtn),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        try {
                                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            Toast.makeText(getApplicationContext(), "Due to security reason, We are not able to redirect you" +
                                                    " on the setting screen so please grant the permission manually.", Toast.LENGTH_LONG).show();
                                        }
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(getApplicationContext().getString(R.string.strappstatsAccessTitle_nobtn),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                });
                dialog.create().show();
            } else {
                // The button is disabled to block a second submission. Every branch that does not
                // start a break turns it back on.
                view.setClickable(false);
                view.setEnabled(false);

                String strbtext = strselectedpkgvalues;

                // Setup needs at least one selected app and non-empty wallet and price text.
                // Otherwise the final else explains what is missing.
                if (SelectedAppList != null && SelectedAppList.size() > 0 && !TextUtils.isEmpty(strwalletamount) && !TextUtils.isEmpty(strselectedpkgvalues)) {
                    // Removes everything except digits and dots before parsing, so "$ 12.50"
                    // becomes 12.50.
                    double dblwalletAmount = Double.parseDouble(strwalletamount.replaceAll("[^0-9.]", ""));
                    double dbpurchase = Double.parseDouble(strselectedpkgvalues.replaceAll("[^0-9.]", ""));
                    // An equal balance is enough. Example: wallet 5.00 and price 5.00 continue,
                    // while 4.99 against 5.00 goes to the insufficient-balance dialog.
                    if (dblwalletAmount >= dbpurchase && !TextUtils.isEmpty(strselectedpkgvalues)) {
                        String strBTime = "";
                        String strqbunit = getString(R.string.strqbsetupmsg);

                        // Drops a zero part: 6 h 0 m shows as "6 h" and 0 h 30 m as "30 m". Both
                        // zero gives an empty string.
                        if (selectedbhours > 0 && selectedbminutes > 0) {
                            strBTime = selectedbhours + " " + getString(R.string.strusageh) + ", " + selectedbminutes + " " + getString(R.string.strusagem);
                        } else if (selectedbhours > 0 && selectedbminutes == 0) {
                            strBTime = selectedbhours + " " + getString(R.string.strusageh);
                        } else if (selectedbhours == 0 && selectedbminutes > 0) {
                            strBTime = selectedbminutes + " " + getString(R.string.strusagem);
                        }
                        // A zero price adds the free trial text after the price in the
                        // confirmation message.
                        if (dbpurchase == 0) {
                            strbtext = strbtext + strfreetrail;
                        }

                        // The resource message marks its fields with ---, +++ and @@@. They become
                        // the bold challenge name, price and duration, and blank lines become HTML
                        // breaks for Html.fromHtml.
                        strqbunit = strqbunit.replace("---", "<b> " + challengename + " </b>");
                        strqbunit = strqbunit.replace("+++", "<b>" + strbtext + "</b>");
                        strqbunit = strqbunit.replace("@@@", "<b>" + strBTime + "</b>");
                        strqbunit = strqbunit.replace("\n\n", "<br/><br/>");

                        // Only paid breaks add the incentive note.
                        if (dbpurchase > 0) {
                            strqbunit = strqbunit + "<br/><br/>" + getString(R.string.strcoinIncentiveINstNO).replace("+++", strselectedpkgvalues);
                        }

                        // A one-element array lets the anonymous checkbox listener store a value
                        // that the positive button reads later. A plain local would have to be
                        // effectively final.
                        final boolean[] shouldPostToChat = {false};
                        LayoutInflater inflater = LayoutInflater.from(this);
                        final View checkboxview = inflater.inflate(R.layout.checkboxindialog, null);

                        CheckBox cb = checkboxview.findViewById(R.id.checkbox);
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                                shouldPostToChat[0] = b;
                            }
                        });
                        cb.setText(getString(R.string.strwantwitness));
                        cb.setTextSize(12);
                        //showing popup where user will confirm the break with check box for witness

                        AlertDialog.Builder builder = new AlertDialog.Builder(StartchallengeActivity.this);
                        builder.setTitle(getString(R.string.strbreakconfirmationtitle)).setCancelable(false)
                                .setMessage(Html.fromHtml(strqbunit))
                                .setView(checkboxview)
                                .setNegativeButton(getString(R.string.strbreakbackbtn), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                        view.setClickable(true);
                                        view.setEnabled(true);
                                        try {
                                            Bundle bndlanalytics = new Bundle();
                                            bndlanalytics.putString("action", "cancel");
                                            mFirebaseAnalytics.logEvent("challbreakscr_bstartbtn", bndlanalytics);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });

                        builder.setPositiveButton(getString(R.string.strbreakletsdobtn), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {

                                        try {
                                            Bundle bndlanalytics = new Bundle();
                                            bndlanalytics.putString("action", "start");
                                            mFirebaseAnalytics.logEvent("challbreakscr_bstartbtn", bndlanalytics);
                                        } catch (Exception ignored) {
                                        }
                                        // The positive button is disabled at once so a quick
                                        // second tap cannot start a second setup. Failures here
                                        // are ignored.
                                        try {
                                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                        } catch (Exception ex) {
                                        }

                                        loadingspinner.setVisibility(View.VISIBLE);
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        // Setup runs on the main looper 1000 ms later, with the
                                        // spinner showing meanwhile. Any exception re-enables the
                                        // original button.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // A zero price records a "Trial-demo" purchase and a
                                                    // "demo" refund row. The demo attempt count changes
                                                    // only when Democount is positive, and no wallet
                                                    // change is made.
                                                    if (dbpurchase == 0) {

                                                        DbHandlerActivity dbquickbreak = new DbHandlerActivity(getApplicationContext(), null, null, 6);
                                                        dbquickbreak.coinspackagebuy(0, "Trial-demo");
                                                        dbquickbreak.insertrefuncdmaster(0, strselectedpkgvalues, "demo", "");
                                                        if (Democount > 0) {
                                                            dbquickbreak.updatedemoattemptcount(1);
                                                        }

                                                        dbquickbreak.close();
                                                        setupbreakandshow("demo", "", shouldPostToChat[0]);
                                                    } else {
                                                        try {
                                                            // Both amounts go through "#.##" formatting before
                                                            // BigDecimal subtraction. Example: 12.5 minus 4.99
                                                            // gives 7.51, stored as "$ 7.51".
                                                            DecimalFormat ft = new DecimalFormat("#.##");
                                                            BigDecimal result = new BigDecimal(ft.format(dblwalletAmount)).subtract(new BigDecimal(ft.format(dbpurchase)));

                                                            String strupdatedamt = strcurrencysymbol + " " + result;
                                                            strupdatedamt = strupdatedamt.trim();
                                                            strwalletamountafterbreakset = strupdatedamt;
                                                            DbHandlerActivity dbquickbreak = new DbHandlerActivity(StartchallengeActivity.this, null, null, 6);
                                                            String sqlUpdate = "update walletmaster set amount=?";
                                                            SQLiteDatabase dbqUpdate = dbquickbreak.getWritableDatabase();
                                                            // The update has no where clause, so every
                                                            // walletmaster row gets the new amount. The value is
                                                            // passed as a bound argument instead of being built
                                                            // into the SQL text.
                                                            dbqUpdate.execSQL(sqlUpdate, new Object[]{strupdatedamt});
                                                            dbqUpdate.close();
                                                            dbquickbreak.updatedemoattemptcount(Democount);
                                                            dbquickbreak.close();

                                                            // Records the purchase and the refund row with the
                                                            // amount spent, and then begins the remote and local
                                                            // break setup.
                                                            DbHandlerActivity db2 = new DbHandlerActivity(getApplicationContext(), null, null, 6);
                                                            db2.coinspackagebuy(0, "UsingWallet -" + dbpurchase);
                                                            db2.insertrefuncdmaster(0, "Usingwallet with the amount " + dbpurchase, "UsingWallet", "");
                                                            db2.close();
                                                            // setupbreakandshow is asynchronous, so the
                                                            // preference writes below happen whether or not the
                                                            // Firestore update later succeeds.
                                                            setupbreakandshow("UsingWallet", "", shouldPostToChat[0]);
                                                            shareForValues.edit().putInt("democounts", 0).apply();
                                                            //update purchase details.
                                                            shareForValues.edit().putString("Lastbroughtpackagevalue", strselectedpkgvalues).commit();
                                                            // After a paid break the plan is "premium", which
                                                            // skips the interstitials until onCreate resets it
                                                            // to "free".
                                                            shareForValues.edit().putString("PAcStatus", "premium").commit();
                                                        } catch (Exception exi) {
                                                            // Any failure during the debit shows this toast and
                                                            // turns the button back on. The spinner stays
                                                            // visible.
                                                            Toast.makeText(StartchallengeActivity.this, "You couldn't set up the break, please try after some time or try with package buy", Toast.LENGTH_SHORT).show();
                                                            view.setClickable(true);
                                                            view.setEnabled(true);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    view.setClickable(true);
                                                    view.setEnabled(true);
                                                }
                                            }
                                        }, 1000);
                                    }
                                });

                        // Create the alert dialog using alert dialog builder
                        AlertDialog alerttoCoins = builder.create();
                        alerttoCoins.show();

                    } else {
                        // Insufficient balance turns the button back on and offers the wallet
                        // screen. Accepting finishes this activity.
                        view.setClickable(true);
                        view.setEnabled(true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(StartchallengeActivity.this);

                        builder.setCancelable(false);
                        builder.setTitle(R.string.Strinsufficientbal);
                        builder.setMessage(R.string.straddmoneysure);

                        builder.setPositiveButton(
                                getString(R.string.stryes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(StartchallengeActivity.this, AddmoneytowalletActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivity(intent);
                                        finish();
                                        dialog.dismiss();
                                    }
                                });

                        builder.setNegativeButton(
                                getString(R.string.strno),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        // Create the alert dialog using alert dialog builder
                        AlertDialog alerttoCoins = builder.create();
                        alerttoCoins.show();
                    }
                } else {
                    // Reached when no apps are selected or when the wallet or price text is empty.
                    view.setClickable(true);
                    view.setEnabled(true);
                    // With wallet and price present, the only missing piece is the app selection,
                    // so the dialog asks the user to choose apps.
                    if (!(TextUtils.isEmpty(strwalletamount)) && !TextUtils.isEmpty(strselectedpkgvalues)) {
                        // alert dialog preparing
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(StartchallengeActivity.this);
                        // alert message
                        builder.setMessage(getString(R.string.strSelecttheapps)).setCancelable(false)
                                .setPositiveButton(getString(R.string.strgotit), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.dismiss();
                                    }
                                });

                        final android.app.AlertDialog alert = builder.create();

                        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.boilerplate);
                        alert.getWindow().setBackgroundDrawable(drawable);

                        alert.show();

                        //Stretch the positive button to full width
                        try {
                            // Widening the button needs LinearLayout params. Any other params type
                            // throws and is ignored, leaving the default width.
                            Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                            LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) pbutton.getLayoutParams();
                            positiveButtonLL.width = LayoutParams.MATCH_PARENT;
                            pbutton.setLayoutParams(positiveButtonLL);
                        } catch (Exception ignored) {
                        }
                    } else {
                        Toast.makeText(this, "Due to some technical reason, you are not able to set up" +
                                " the break now. Please tray again later", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    public void buycoinsbtnclick(View v) {
        // Dismisses the coins dialog and closes this screen, returning to whatever lies below it
        // in the back stack.
        customdialogclass.dismiss();
        StartchallengeActivity.this.finish();
    }

    /*----------------
     *
     *
     *
     *              To get the Installed Apps Code Start from here
     *
     *
     *
     *------------------*/
    class Loadappselection extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Fills installedApps and appsforselections on a background thread. The return value
            // carries nothing.
            installedApps = getInstalledApps();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    private List<AppList> getInstalledApps() {
        // Returns non-system apps not yet selected, sorted by label, and fills appsforselections
        // in parallel. On any exception or OutOfMemoryError a toast is shown and the apps gathered
        // so far are returned.
        List<AppList> res = new ArrayList<>();
        try {
            List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
            List<String> listpkgnamesnotforshow = new ArrayList<>();
            appsforselections.clear();

            int j = 0;
            // Package names already selected are collected first, so those apps are left out of
            // the picker.
            if (SelectedAppList != null) {
                for (int i = 0; i < SelectedAppList.size(); i++) {
                    listpkgnamesnotforshow.add(SelectedAppList.get(i).getPackagename());
                }
            }
            for (int i = 0; i < packs.size(); i++) {
                PackageInfo p = packs.get(i);
                // An app whose label equals "lantalor", in any case, is also left out of its own
                // picker.
                if (!isSystemPackage(p)) {
                    String appName = p.applicationInfo.loadLabel(getPackageManager()).toString();
                    if (!appName.equalsIgnoreCase("lantalor")) {
                        // The package name is used as the package identifier for the exclusion
                        // check and for the stored entries.
                        String packageappname = p.applicationInfo.packageName;

                        if (!listpkgnamesnotforshow.contains(packageappname)) {

                            Drawable icon = p.applicationInfo.loadIcon(getPackageManager());
                            res.add(new AppList(appName, packageappname, icon, Long.valueOf(0), false));
                            appsforselections.add(new AppSelection(j, appName, packageappname, false));

                            j = j + 1;
                        }
                    }
                }
            }

            // Sorting happens only with two or more entries. Ids from j keep the order before
            // sorting, so after the sort they no longer run 0, 1, 2 in list order.
            if (res.size() > 1) {
                Collections.sort(res, new Comparator<AppList>() {
                    public int compare(AppList lhs, AppList rhs) {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                });

                Collections.sort(appsforselections, new Comparator<AppSelection>() {
                    public int compare(AppSelection lhs, AppSelection rhs) {
                        return lhs.getAppname().compareTo(rhs.getAppname());
                    }
                });
            }
        } catch (OutOfMemoryError | Exception ie) {
            Toast.makeText(this, "Due to memory issue, we are not able to load apps. Please try again.", Toast.LENGTH_SHORT).show();
        }
        return res;
    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        // Packages whose lowercase name contains the hard-coded substring always count as user
        // apps. Any other package counts as system when it has no launch intent.
        if (pkgInfo.packageName.toLowerCase().contains("com.whatsapp")) {
            return false;
        } else {
            return getPackageManager().getLaunchIntentForPackage(pkgInfo.packageName) == null;
        }
    }

    /*----------------
     *
     *
     *
     *              To get the Installed Apps Code End here
     *
     *
     *
     *------------------*/

    public final boolean isInternetOn() {

        // Only an active network that reports itself connected returns true. No active network
        // gives false.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        //*** Returns a Boolean indicating whether the device is currently online***
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected(); //------> Returns True if Device is Connected to the INTERNET else Return False
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Reports the start to the analytics library. Hiding the spinner here means a screen
        // returning from the background never shows it stuck on.
        super.onStart();
        try {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        } catch (Exception ignored) {
        }
        loadingspinner.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        } catch (Exception ignored) {
        }
    }

    /*-------------------
     *
     *
     *  Mark the challenge live, set up the break and redirect to the running challenge screen.
     *
     --------------------- */

    public void setupbreakandshow(final String strorderid, String strrefundid, final Boolean withwitness) {
        //get selected app names
        StringBuilder bldr = new StringBuilder();
        // Joins app names with commas: A, B and C give "A,B,C". An empty first name makes the next
        // name start the list over instead of adding a comma.
        for (int i = 0; i < SelectedAppList.size(); i++) {
            if (!bldr.toString().equals("")) {
                bldr.append(",");
                bldr.append(SelectedAppList.get(i).getAppname());
            } else {
                bldr = new StringBuilder(SelectedAppList.get(i).getAppname());
            }
        }

        final String finalStrSelectedAppnames = bldr.toString();

        // Finds the accepted challenge for this device and name. Each match gets status "live",
        // the duration, the app list and a timestamp.
        challengeRepository.UpdateChallenge(android_id, challengename, "accepted", new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                // An empty result writes no local break rows; the stake goes back to the wallet,
                // the spinner is hidden and a toast says so.
                if (!queryDocumentSnapshots.isEmpty()) {
                    // Duration text is not zero padded: 6 h 0 m is stored as "6:0".
                    String strduration = selectedbhours + ":" + selectedbminutes;

                    for (QueryDocumentSnapshot d : queryDocumentSnapshots) {
                        //update challenge status to live
                        FirebaseFirestore.getInstance().collection("challenge").document(d.getId()).update("cstatus", "live");
                        FirebaseFirestore.getInstance().collection("challenge").document(d.getId()).update("uselduration", strduration);
                        FirebaseFirestore.getInstance().collection("challenge").document(d.getId()).update("apps", finalStrSelectedAppnames);
                        FirebaseFirestore.getInstance().collection("challenge").document(d.getId()).update("cdate", System.currentTimeMillis());
                        // Written once per matching document. The value is the same each time.
                        shareForValues.edit().putString("challengestatus", "live").apply();
                    }

                    // With the witness box checked, a witness record is created first. Its
                    // document id then goes to the insert task and into preferences as witnessid.
                    if (withwitness) {
                        Calendar ctime = Calendar.getInstance();
                        ctime.add(Calendar.HOUR, selectedbhours);
                        ctime.add(Calendar.MINUTE, selectedbminutes);

                        // End time is now plus the chosen hours and minutes, formatted as
                        // "yyyy-MM-dd HH:mm", for example two hours from 10:15 gives 12:15 on the
                        // same day.
                        SimpleDateFormat formatadate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String strtend = formatadate.format(ctime.getTime());

                        chatRoomRepository.insertwitnessmaster(android_id, challengename, strmyname, strduration, strtend,
                                new OnSuccessListener<DocumentReference>() {
                                    @Override
                                    public void onSuccess(DocumentReference documentReference) {

                                        // The order id, refund id and witness id are passed as
                                        // task arguments, in the order doInBackground reads them.
                                        new insertqbdetailsindb().execute(strorderid, strrefundid, documentReference.getId());
                                        shareForValues.edit().putString("witnessid", documentReference.getId()).apply();
                                    }

                                }, new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        breaknotsetup();
                                    }
                                });
                    } else {
                        // Without a witness, the third argument is an empty string and is stored
                        // as the witness column.
                        new insertqbdetailsindb().execute(strorderid, strrefundid, "");
                    }
                } else {
                    breaknotsetup();
                }
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed challenge query writes no break rows either.
                breaknotsetup();
            }
        });
    }

    // A break that could not be set up gives back the stake taken from the wallet (the balance
    // read at startup is stored again; a trial took none), hides the spinner and shows a toast.
    private void breaknotsetup() {
        if (!strwalletamountafterbreakset.equals("")) {
            DbHandlerActivity dbwallet = new DbHandlerActivity(StartchallengeActivity.this, null, null, 6);
            SQLiteDatabase dbwUpdate = dbwallet.getWritableDatabase();
            dbwUpdate.execSQL("update walletmaster set amount=?", new Object[]{strwalletamount});
            dbwUpdate.close();
            dbwallet.close();
        }
        loadingspinner.setVisibility(View.GONE);
        Toast.makeText(StartchallengeActivity.this, "Due to some technical issue you are not able to start the break, please try after sometime.",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the overlay settings screen marks the prompt as handled, whatever the
        // result code.
        if (requestCode == 1309) {
            shareForValues.edit().putString("overlaypermission", "done").apply();
        }
    }

    /*--------Ask MIUI users to allow the display pop-up permission----------------*/
    private void onDisplayPopupPermission() {
        // Returns without a dialog unless isMIUI() is true, so callers on other devices see
        // nothing.
        if (!isMIUI()) {
            return;
        }
        // The dialog cannot be cancelled and has only the settings button, so the user must go to
        // settings to close it.
        final AlertDialog.Builder bldrpopup = new AlertDialog.Builder(StartchallengeActivity.this);
        bldrpopup.setMessage(getString(R.string.strdisplaypopupdetails))
                .setCancelable(false)

                .setPositiveButton(getString(R.string.strgotosettings), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();

                        try {
                            // The flag is set before each launch attempt, so the prompt is not
                            // repeated even when a settings screen cannot be opened.
                            shareForValues.edit().putString("mipopuppermission", "done").apply();

                            final Intent popupintent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                            popupintent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                            popupintent.putExtra("extra_pkgname", getPackageName());
                            startActivityForResult(popupintent, 1256);

                        } catch (Exception e) {
                            // Fallback chain: the first permissions editor, then a second editor
                            // class, then the standard app details screen. Each launch that throws
                            // moves on to the next one.
                            try {
                                shareForValues.edit().putString("mipopuppermission", "done").apply();

                                final Intent intentpopp = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                intentpopp.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                                intentpopp.putExtra("extra_pkgname", getPackageName());
                                startActivityForResult(intentpopp, 1256);

                            } catch (Exception ex) {
                                shareForValues.edit().putString("mipopuppermission", "done").apply();

                                // The app's own details page is a standard settings screen, so
                                // this last attempt needs no vendor component.
                                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivityForResult(intent, 1256);
                            }
                        }
                    }
                });

        final AlertDialog alertwarning = bldrpopup.create();
        alertwarning.setTitle(getString(R.string.strdisplaypopuptitle));
        alertwarning.show();
    }

    private static boolean isMIUI() {
        // Exact, case-sensitive equality with a single string, unlike the case-insensitive
        // manufacturer checks in setquickbreak.
        return Build.MANUFACTURER.equals("Xiaomi");
    }

    /*---------------
     *
     *
     *
     *          Insert quickbreak package details in local DB and firebase.
     *
     *
     * --------------------*/

    class insertqbdetailsindb extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Writes the live break locally and remotely. It returns "success" only when at least
            // one app row was inserted, and onPostExecute uses that result to choose between
            // opening the running screen and showing a retry toast.
            String success = "";
            boolean flagstats = false;
            // Argument order is fixed by the callers: order id, refund id, witness id.
            String strorderid = args[0];
            String strrefundid = args[1];
            String strwitnessid = args[2];

            String strSelectedAppnames = "";
            String strSelectedAppnames2 = "";
            String strcoins = strselectedpkgvalues;

            // Start and end timestamps use the same format as the witness end time, so 6 h 30 m
            // from 09:00 gives an end of 15:30.
            SimpleDateFormat formatrdate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String strtrecdate = formatrdate.format(Calendar.getInstance().getTime());

            Calendar pctime = Calendar.getInstance();
            pctime.add(Calendar.HOUR, selectedbhours);
            pctime.add(Calendar.MINUTE, selectedbminutes);
            String strtendtime = formatrdate.format(pctime.getTime());

            // Minutes are turned into milliseconds: 6 h 30 m is 390 minutes, then 390*60*1000 =
            // 23,400,000.
            BreakTimeinMinutes = selectedbhours * 60 + selectedbminutes;
            //making it to mili seconds
            BreakTimeinMinutes = BreakTimeinMinutes * 60 * 1000;
            // Slot text such as "6:30" or "6:0" goes into both tables and the activity log.
            String BreakTimeSlot = selectedbhours + ":" + selectedbminutes;

            // The profile table is wiped so the rows below fully replace the draft rows that
            // oktbtn inserted.
            maintainQBProfile("", "", "clearall");

            for (int i = 0; i < SelectedAppList.size(); i++) {
                String packagename = SelectedAppList.get(i).getPackagename();

                String appname = SelectedAppList.get(i).getAppname();

                // Builds two matching comma lists, one of names and one of package names, used by
                // the activity log and the Firestore records.
                if (strSelectedAppnames != "") {
                    strSelectedAppnames = strSelectedAppnames + "," + appname;
                    strSelectedAppnames2 = strSelectedAppnames2 + "," + packagename;
                } else {
                    strSelectedAppnames = appname;
                    strSelectedAppnames2 = packagename;
                }

                // One database handler is opened and closed for each app. Each pass writes one
                // quickbreakmaster row and one profile row.
                DbHandlerActivity dbquickbreak = new DbHandlerActivity(getApplicationContext(), null, null, 6);
                SQLiteDatabase dbqwrite = dbquickbreak.getWritableDatabase();

                ContentValues valuesqbmaster = new ContentValues();
                try {
                    valuesqbmaster.put("appname", appname.trim());
                } catch (NullPointerException nlp) {
                    valuesqbmaster.put("appname", appname);
                }
                valuesqbmaster.put("packagename", packagename);
                // Millisecond duration, slot, price text, ids, dates and challenge are the same
                // for every app in this break.
                valuesqbmaster.put("btimeinmiliseconds", BreakTimeinMinutes);
                valuesqbmaster.put("breaktimeslot", BreakTimeSlot);
                valuesqbmaster.put("coins", strcoins);
                valuesqbmaster.put("orderid", strorderid);
                valuesqbmaster.put("refundid", strrefundid);
                valuesqbmaster.put("status", "Live");
                valuesqbmaster.put("recdate", strtrecdate);
                valuesqbmaster.put("bexpdate", strtendtime);
                valuesqbmaster.put("challenge", challengename);
                valuesqbmaster.put("witness", strwitnessid);

                // Stores the balance after the debit when there was one. Free breaks store the
                // balance read at startup.
                if (!strwalletamountafterbreakset.equals("")) {
                    valuesqbmaster.put("walletbalance", strwalletamountafterbreakset);
                } else {
                    valuesqbmaster.put("walletbalance", strwalletamount);
                }

                // Rows are marked "Refundable" only when strrefund is "yes". Otherwise the column
                // is left unset.
                if (!TextUtils.isEmpty(strrefund) && strrefund.equalsIgnoreCase("yes")) {
                    valuesqbmaster.put("refundstatus", "Refundable");
                }
                //insert data into quickbreakmaster table
                dbqwrite.insert("quickbreakmaster", null, valuesqbmaster);

                ContentValues valuesqbprofilemaster = new ContentValues();
                try {
                    valuesqbprofilemaster.put("appname", appname.trim());
                } catch (NullPointerException nlp) {
                    valuesqbprofilemaster.put("appname", appname);
                }
                valuesqbprofilemaster.put("packagename", packagename);
                valuesqbprofilemaster.put("btimeinmiliseconds", BreakTimeinMinutes);
                valuesqbprofilemaster.put("breaktimeslot", BreakTimeSlot);
                valuesqbprofilemaster.put("tslotprogressval", QBPTSlotProgrssVal);
                valuesqbprofilemaster.put("coins", strcoins);
                valuesqbprofilemaster.put("status", "Live");
                valuesqbprofilemaster.put("recdate", strtrecdate);
                valuesqbprofilemaster.put("bexpdate", strtendtime);

                //insert data into quickbreakprofilemaster table
                dbqwrite.insert("quickbreakprofilemaster", null, valuesqbprofilemaster);

                // Closed at the end of each pass, so the next app opens its own handler.
                dbqwrite.close();
                dbquickbreak.close();
                flagstats = true;
            }

            // flagstats is true only if the loop ran, so an empty app list returns an empty result
            // and the user sees the retry toast.
            if (flagstats) {
                //activity log locally
                DbHandlerActivity dbquickbreak = new DbHandlerActivity(getApplicationContext(), null, null, 6);
                SQLiteDatabase dbqwrite = dbquickbreak.getWritableDatabase();

                // One log entry sums up the whole break, for example "Quick Break set up with 3
                // apps.".
                String breakprofileamealog = "Quick Break set up with " + SelectedAppList.size() + " apps.";

                ContentValues valuesalog = new ContentValues();
                valuesalog.put("profilename", breakprofileamealog);
                valuesalog.put("appname", strSelectedAppnames);
                valuesalog.put("packagename", strSelectedAppnames2);
                valuesalog.put("breaktimeslot", BreakTimeSlot);
                valuesalog.put("coins", strcoins);
                valuesalog.put("status", "Live");
                valuesalog.put("recdate", strtrecdate);

                //insert data into activitylogmaster table
                dbqwrite.insert("activitylogmaster", null, valuesalog);

                dbqwrite.close();
                dbquickbreak.close();

                //insert data into firebase
                if (new internetcheck(getApplicationContext()).isNetworkAvailable()) {
                    // The Firestore copy is written only when a network is available. Without one,
                    // the break exists only in the local tables.
                    DatabaseRepository databaseRepository = new DatabaseRepository(FirebaseFirestore.getInstance());

                    if (!strwalletamountafterbreakset.equals("")) {
                        databaseRepository.insertintoqbmaster(android_id, strSelectedAppnames, strSelectedAppnames2, BreakTimeSlot,
                                strcoins, "Live", strtrecdate, strtendtime, challengename, strwitnessid, strwalletamountafterbreakset);
                    } else {
                        databaseRepository.insertintoqbmaster(android_id, strSelectedAppnames, strSelectedAppnames2, BreakTimeSlot,
                                strcoins, "Live", strtrecdate, strtendtime, challengename, strwitnessid, strwalletamount);
                    }
                    databaseRepository.insertintoactivitylog(android_id, breakprofileamealog, strSelectedAppnames, strSelectedAppnames2, BreakTimeSlot, strcoins, "Live", strtrecdate);
                }
                //flag turn on and start quick breaks.
                startService(new Intent(getApplicationContext(), QBSCHBroadcastservice.class));

                //insert timechangemaster data
                SharedPreferences shconsent = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
                // The scheduling service has just been started for the new live rows. The
                // time-change record then stores the saved email, "noemail" when missing, together
                // with the refund id.
                String status_email = shconsent.getString("useremail", "noemail");

                DbHandlerActivity dbTimemaster = new DbHandlerActivity(StartchallengeActivity.this, null, null, 6);
                dbTimemaster.inserttimechangemaster(status_email, strrefundid);
                dbTimemaster.close();

                // Reached only after every local write. Firestore writes issued above are not
                // awaited.
                success = "success";
            }
            return success;
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner is hidden on both outcomes, so a failed setup never leaves it stuck on.
            loadingspinner.setVisibility(View.GONE);

            // Success adds one to the tier's live count, sets sharestatus to "do" and opens the
            // running challenge screen with postthebreakdetails set to "yes".
            if (result.contains("success")) {
                //updating challenge status to live

                String strchallengemsgname = "";

                if (challengename.equalsIgnoreCase(getString(R.string.strbronzechallenge))) {
                    strchallengemsgname = "bronze";
                } else if (challengename.equalsIgnoreCase(getString(R.string.strsilverchallenge))) {
                    strchallengemsgname = "silver";
                } else if (challengename.equalsIgnoreCase(getString(R.string.strgoldchallenge))) {
                    strchallengemsgname = "gold";
                }

                // Uses the same tier mapping as cancellation. An unmatched name passes an empty
                // tier key.
                chatRoomRepository.updatechallengecounts(strchallengemsgname, "live", "add");
                sharedpreferences.edit().putString("sharestatus", "do").apply();

                Toast.makeText(StartchallengeActivity.this,
                        getString(R.string.strbreaksuccessalert), Toast.LENGTH_LONG).show();

                // The running challenge screen is brought forward if it is already in the task,
                // and this screen finishes so back does not return to setup.
                Intent intentback = new Intent(StartchallengeActivity.this, RunningchallengeActivity.class);
                intentback.putExtra("postthebreakdetails", "yes");
                intentback.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentback.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intentback);
                finish();

            } else {
                Toast.makeText(StartchallengeActivity.this,
                        "Please try after sometime.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
