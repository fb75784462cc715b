/*
 * Shows the screen for a challenge that is currently live and steers the user to other screens
 * from it. onCreate first checks a PIN gate and whether any local break row is 'Live'. It then
 * fills the wallet and success-time summary, the motivational text and one or two rows of app
 * icons from the local database, and writes the wallet amount to a Firestore profile document. A
 * local "time_info" broadcast, registered in onResume and unregistered in onPause, feeds the
 * remaining-time text and starts a single CountDownTimer. Bottom and drawer navigation log an
 * analytics event, may show an interstitial ad, then start another screen and finish this one.
 * Sharing captures the screen, uploads it to Firebase Storage and posts its path to the challenge
 * chat room.
 */
package com.lantalor.app.challenge;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.lantalor.app.AboutusActivity;
import com.lantalor.app.AddmoneytowalletActivity;
import com.lantalor.app.AppRater;
import com.lantalor.app.AppusagewithtabActivity;
import com.lantalor.app.BenefitsofappActivity;
import com.lantalor.app.CompletionhistoryActivity;
import com.lantalor.app.DbHandlerActivity;
import com.lantalor.app.EnterpinActivity;
import com.lantalor.app.HelpfaqActivity;
import com.lantalor.app.HowitworksActivity;
import com.lantalor.app.InterstitialAdManager;
import com.lantalor.app.MyApplication;
import com.lantalor.app.ProfileActivity;
import com.lantalor.app.QBSCHBroadcastservice;
import com.lantalor.app.QuickbreakwithmenuActivity;
import com.lantalor.app.R;
import com.lantalor.app.SettingActivity;
import com.lantalor.app.WelcomesinglepageActivity;
import com.lantalor.app.chat.ChatRoomRepository;
import com.lantalor.app.chat.ChatmscrwithlistActivity;
import com.lantalor.app.share.AppreferralActivity;

import java.io.ByteArrayOutputStream;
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

public class RunningchallengeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Built when the consent drawer item is chosen. It is kept in a field so that the load
     * listener can call show on the same instance that load was called on.
     */
    private ConsentForm form;
    TextView credittextview, timecounterview, timeremainview, instructliveone, chgmtextview;
    ActionBarDrawerToggle toggle;
    /**
     * Stays false until the first onResume after creation. After that, every onResume restarts
     * this activity with its own intent, so coming back from another screen rebuilds all views.
     * onCreate and the share drawer item set it back to false, so the next resume does not
     * restart.
     */
    boolean shouldExecuteOnResume;
    DrawerLayout drawer;
    /**
     * Id of the drawer item chosen last. The deferred fragment replace in onDrawerClosed uses it
     * as the container id, and that replace runs only while mFragmentToSet is non-null.
     */
    Integer itemIdWhenClosed;
    BottomNavigationView Bottomnav_view;
    NavigationView navigationView;
    /**
     * Same preferences file as the local pref in onCreate. Every read and write on this screen
     * goes through it.
     */
    SharedPreferences shareForValues;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * strqbstatus takes the status column of the last row read in showquickbreakdetails.
     * strqbtimmerstatus holds the latest timer text from the broadcast, unless that text was
     * "Completed" or "Stopped".
     */
    String strqbstatus = "", strqbtimmerstatus = "", struserclientid = "", struserpushid = "", struseremail = "", strcountrycode = "", strappsharestatus = "";
    String android_id = "", strmyname = "", firstpkgval = "";
    Fragment mFragmentToSet = null;
    /**
     * strfreetrailamount is set to the symbol plus " 0.00" only when a currency symbol is stored,
     * and stays empty otherwise.
     */
    String strconsentstatus = "", strfreetrailamount = "";
    private ChatRoomRepository chatRoomRepository;
    Button sharebreakstatusbtn;
    String challengename="";
    /**
     * The timer is created by the receiver on the first broadcast that carries milliseconds. It is
     * cancelled in onPause, onStop and onDestroy, where a null timer makes cancel throw; that
     * exception is caught.
     */
    CountDownTimer countDownt;
    LinearLayout instructlayout,quickbreaklayout;
    /**
     * Guard so that only one CountDownTimer is built while the screen is visible. It is reset to
     * false on pause, stop and destroy, so the first broadcast after resuming starts a fresh
     * timer.
     */
    boolean startnewcountertimer;
    ProgressBar LoadingpBar;
    /**
     * Number of finished "runningbreak" shares, persisted under "sharescrcount". sharebstatus
     * refuses to share once it reaches 2.
     */
    int sharescrcount=0;
    /**
     * FileProvider uri of the newest screenshot. sharebreakscreen assigns it just before calling
     * triggerImageUpload, which reads it.
     */
    Uri contentUri;

    //bottom navigation menu
    private NavigationBarView.OnItemSelectedListener mOnNavigationItemSelectedListener
            = new NavigationBarView.OnItemSelectedListener() {

        // Each tab except home posts its work with a 125 ms delay, then returns true so the tab
        // shows as selected. Home returns true without doing anything, and an unknown id returns
        // false.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_chat:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle params = new Bundle();
                                params.putString("goesto", "chat");
                                mFirebaseAnalytics.logEvent("cbreakrunscr_menu", params);
                            } catch (Exception e) {

                            }
                            //goto the challenge chat room
                            Intent hwIntent = new Intent(RunningchallengeActivity.this, ChatmscrwithlistActivity.class);
                            // The chat screen gets room id "1", the stored challenge name as the
                            // room name, and a "camefrom" tag naming this screen as the origin.
                            hwIntent.putExtra("CHAT_ROOM_ID", "1");
                            hwIntent.putExtra("CHAT_ROOM_NAME", challengename);
                            hwIntent.putExtra("camefrom","runningchallenge");
                            startActivity(hwIntent);
                            // Finishing removes this screen from the back stack, so back from the
                            // chat does not return to a stale copy.
                            finish();
                        }
                    }, 125);
                    return true;
                case R.id.navigation_home:
                    return true;
                case R.id.navigation_profile:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle params = new Bundle();
                                params.putString("goesto", "profile");
                                mFirebaseAnalytics.logEvent("cbreakrunscr_menu", params);
                            } catch (Exception e) {

                            }
                            //goto the profile screen
                            Intent hwIntent = new Intent(RunningchallengeActivity.this, ProfileActivity.class);
                            hwIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            hwIntent.putExtra("camefrom","runningchallenge");
                            startActivity(hwIntent);
                            finish();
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
                                mFirebaseAnalytics.logEvent("cbreakrunscr_menu", params);
                            } catch (Exception e) {

                            }
                            //goto the wallet screen
                            Intent hwIntent = new Intent(RunningchallengeActivity.this, AddmoneytowalletActivity.class);
                            hwIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            hwIntent.putExtra("camefrom","runningchallenge");
                            startActivity(hwIntent);
                            finish();
                        }
                    }, 125);
                    return true;
                case R.id.navigation_usage:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // A missing "PAcStatus" reads as "pstatus", which is handled like
                            // "free". An account with no stored status therefore gets the ad path
                            // as well.
                            String payasucc = shareForValues.getString("PAcStatus", "pstatus");

                            if (payasucc.equalsIgnoreCase("free") || payasucc.equalsIgnoreCase("pstatus")) {
                                //Free trails calling ad

                                try {
                                    // An ad is shown only when one is loaded. The dismiss and fail
                                    // callbacks both null the field so that ad is not shown twice,
                                    // and then open app usage. No loaded ad, or an exception while
                                    // showing, opens app usage directly.
                                    if (interstitial != null) {
                                        interstitial.show(RunningchallengeActivity.this);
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
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //colored system title and notification bar
        try {
            // Colours the status bar and sets the recents-screen icon and colour. Any exception
            // here is ignored so the screen still loads.
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));

           int colorrecent = getResources().getColor(R.color.colorPrimaryDark);
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                    R.mipmap.ic_notification);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(
                    null,
                    icon,
                    colorrecent);
            setTaskDescription(taskDesc);
            // The bitmap is recycled once the task description has been set.
            icon.recycle();
        } catch (Exception e) {

        }

        setContentView(R.layout.activity_runningchallenge);

        Bottomnav_view = findViewById(R.id.bottomnav_view);
        Bottomnav_view.setOnItemSelectedListener(mOnNavigationItemSelectedListener);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        startnewcountertimer = false;
        Bundle extras = getIntent().getExtras();
        // A one-element array so the delayed Runnable at the end of onCreate can change the value,
        // because captured locals must be effectively final.
        String strpoststatus[] = {""};
        if (extras != null) {
            strpoststatus[0] = extras.getString("postthebreakdetails", "");
        }


        chatRoomRepository = new ChatRoomRepository(FirebaseFirestore.getInstance());

        //Get all values from the shared preferences
        SharedPreferences pref = getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
        strconsentstatus = pref.getString("consentstatus", "");
        android_id = pref.getString("androidid", "");

        shareForValues = this.getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
        struseremail = shareForValues.getString("useremail", "noemail");
        String strpinstatus = shareForValues.getString("pinstatus", "notset");
        String strshowpinpagestatus = shareForValues.getString("showpinpage", "yes");
        String struserlockchosen = shareForValues.getString("uselectedpin", "no");
        String strcurrencysymbol = shareForValues.getString("strsymbol", "");
        sharescrcount=shareForValues.getInt("sharescrcount",0);
        strmyname=shareForValues.getString("myname","");


        timeremainview = findViewById(R.id.timeremainview);
        if (!TextUtils.isEmpty(strcurrencysymbol)) {
            strfreetrailamount = strcurrencysymbol + " 0.00";
        }

        //Open appropriate flow based on the values in the shared prefernces
        if (strpinstatus.equalsIgnoreCase("set") &&
                strshowpinpagestatus.equalsIgnoreCase("yes") && !struserlockchosen.equalsIgnoreCase("no")) {
            Intent i = new Intent(getBaseContext(), EnterpinActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
            finish();
            return;
        } else {

            // Counts break rows whose status is exactly 'Live'. Zero means there is no running
            // challenge, so the menu screen opens instead and onCreate stops.
            DbHandlerActivity dbHandler = new DbHandlerActivity(getApplicationContext(), null, null, 6);
            SQLiteDatabase dbn = dbHandler.getWritableDatabase();
            Cursor cursornamesn = dbn.rawQuery("select * from quickbreakprofilemaster where status='Live'", null);
            int count = cursornamesn.getCount();
            cursornamesn.close();
            dbn.close();
            dbHandler.close();

            if (count == 0) {
                Intent hwIntent = new Intent(this, QuickbreakwithmenuActivity.class);
                hwIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(hwIntent);
                finish();
                return;
            }
        }

        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Removes the toolbar shadow before it becomes the action bar.
        toolbar.setElevation(0);
        setSupportActionBar(toolbar);

        //Timer status receiver
        qbtstatusreceiver = new TimerStatusReceiver();

        shareForValues = this.getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);

        //Screen view tracking
        try {
            // Sends a screen-view hit through the application's tracker. A failure is shown to the
            // user as a long toast with the exception message.
            MyApplication application = (MyApplication) getApplication();
            Tracker tracker = application.getDefaultTracker();
            tracker.setScreenName("IfmMain");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
        try {
            // The ad comes from a shared manager, and interstitial may stay null. Every show path
            // checks for null before use.
            InterstitialAdManager adManager = InterstitialAdManager.getInstance();
            adManager.createAd(this, getString(R.string.InterstitialAdid));
            interstitial = adManager.getAd();
        } catch (Exception e) {}
        // Set to false so the first onResume after creation does not restart the activity.
        shouldExecuteOnResume = false;

        //Read push id, client id and other user values
        struserpushid = shareForValues.getString("userpushid", "no");
        struserclientid = shareForValues.getString("userclientid", "no");
        struseremail = shareForValues.getString("useremail", "noemail");
        firstpkgval = shareForValues.getString("firstpkgval", "");
        strappsharestatus = shareForValues.getString("userappshare", "no");

        //Get country code
        strcountrycode = "";
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Uses the SIM country ISO code. An exception or a null or empty result leaves an
            // empty string.
            strcountrycode = tm.getSimCountryIso();
        } catch (Exception e) {
            strcountrycode = "";
        }
        if (TextUtils.isEmpty(strcountrycode)) {
            strcountrycode = "";
        }

        //Start the break scheduler service if it is not running
        if (!isMyServiceRunning(QBSCHBroadcastservice.class)) {
            Intent intent = new Intent(getApplicationContext(), QBSCHBroadcastservice.class);
            startService(intent);
        }

        // These keys are reset every time the screen is created.
        shareForValues.edit().putString("strdays", "").apply();
        shareForValues.edit().putString("strtimeslots", "").apply();
        shareForValues.edit().putString("strcoinfirstline", "no").apply();

        shareForValues.edit().putString("wamount", "no").apply();

        challengename = shareForValues.getString("challengename", "");

        credittextview = findViewById(R.id.credittextview);
        timecounterview = findViewById(R.id.timecounterview);

        LoadingpBar = findViewById(R.id.LoadingpBar);
        sharebreakstatusbtn = findViewById(R.id.sharebreakstatus_btn);

        DbHandlerActivity dbHandler = new DbHandlerActivity(RunningchallengeActivity.this, null, null, 6);

        // Reads the local wallet balance. The Firestore query then updates "walletamount" on every
        // profile document whose deviceid matches android_id. If none matches, a new profile
        // record is added. A failed query changes nothing.
        String strwalletamount = dbHandler.wallet_balance();
        dbHandler.close();
        try {
            // A final copy is made so the anonymous listener can capture it.
            final String finalStrwalletamount = strwalletamount;
            FirebaseFirestore.getInstance().collection("profile").whereEqualTo("deviceid", android_id).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        boolean result = false;
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            FirebaseFirestore.getInstance().collection("profile").document(document.getId()).update("walletamount", finalStrwalletamount);
                            result = true;
                        }
                        if (!result) {
                            ChallengeRepository mChallengeRepository = new ChallengeRepository(FirebaseFirestore.getInstance());
                            mChallengeRepository.addRecordToProfile(android_id,
                                    struserpushid, struserclientid, strcountrycode, strmyname, finalStrwalletamount, firstpkgval, strcurrencysymbol);
                        }
                    }
                }
            });


        } catch (Exception e) {

        }

        //Getting the total success time
        String strsuccesstime = "";
        dbHandler = new DbHandlerActivity(getApplicationContext(), null, null, 6);
        // getsuccesstime returns "hours:minutes". For example, "0:0" gives "0 Min", "3:15" gives
        // "3 Hrs", "1:40" gives "1 Hr" and "0:45" gives "45 Min". The hours part must parse as an
        // integer.
        strsuccesstime = dbHandler.getsuccesstime();
        String[] parts = strsuccesstime.split(":");
        String strgetstimedatatomargin = "";
        if (strsuccesstime.equalsIgnoreCase("0:0")) {
            strgetstimedatatomargin = "0 Min";
        } else if (Integer.parseInt(parts[0]) > 0) {

            if (Integer.parseInt(parts[0]) > 1) {
                strgetstimedatatomargin = parts[0] + " Hrs";
            } else {
                strgetstimedatatomargin = parts[0] + " Hr";
            }
        } else {

            strgetstimedatatomargin = parts[1] + " Min";
        }
        dbHandler.close();

        //Updating wallet balace text
        if (!TextUtils.isEmpty(strwalletamount) && !strwalletamount.contains(strcurrencysymbol)) {
            strwalletamount = strcurrencysymbol + " " + strwalletamount;
        }
        // An empty balance is shown as the symbol followed by "0.00". Both branches add the
        // success-time line on a second line.
        if (TextUtils.isEmpty(strwalletamount)) {
            credittextview.setText(getString(R.string.strwallet) + ": " + strcurrencysymbol + " 0.00\n" + getString(R.string.strsuccesscounts) + " " + strgetstimedatatomargin);
        } else {
            credittextview.setText(getString(R.string.strwallet) + ": " + strwalletamount + "\n" + getString(R.string.strsuccesscounts) + " " + strgetstimedatatomargin);
        }


        // Tapping the summary logs an event and opens the wallet screen, finishing this one.
        credittextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Bundle params = new Bundle();
                    params.putString("action", "clickonhtitle");
                    mFirebaseAnalytics.logEvent("cbreakrunscr_addmoney", params);
                } catch (Exception e) {

                }

                Intent hwIntent = new Intent(RunningchallengeActivity.this, AddmoneytowalletActivity.class);
                hwIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(hwIntent);
                finish();
            }
        });
        //navigation menus
        drawer = findViewById(R.id.drawer_layout);
        drawer.setDrawerElevation(0f);
        drawer.clearAnimation();
        // Shifts the drawer view 5 pixels horizontally.
        drawer.offsetLeftAndRight(5);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();

            }

            // The fragment replace is posted with zero delay, so it runs after the close callback
            // has returned. It runs only while mFragmentToSet is set, and clearing the field
            // afterwards keeps it from running again.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mFragmentToSet != null) {
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(itemIdWhenClosed, mFragmentToSet)
                                    .commit();
                            mFragmentToSet = null;
                        }


                    }
                }, 0);

            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        // The app-share item is handled only when no device id is stored.
        if (TextUtils.isEmpty(android_id)) {
            hideappshareItem();
        }

        // The consent-change item is hidden unless the consent SDK reports the user as located in
        // the EEA or at an unknown location.
        if (!ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
            hideItem();
        }

        navigationView.setNavigationItemSelectedListener(this);

        quickbreaklayout=findViewById(R.id.quickbreaklayout);
        // Any NullPointerException thrown while building the break details is caught, so the
        // remaining setup still runs.
        try {
            showquickbreakdetails();
        }catch (NullPointerException e){

        }

        AppOpsManager appOpsManager = null;
        boolean mode = false;

        // Usage-stats access counts as granted only when the op check returns MODE_ALLOWED. A
        // failed check leaves mode false, so the prompt is shown.
        try {
            appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {

        }

        // The prompt cannot be dismissed by tapping outside it. Yes opens the system usage-access
        // settings, and no only closes the dialog.
        if (!mode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getApplicationContext().getString(R.string.strappstatsAccess));
            builder.setTitle(getApplicationContext().getString(R.string.strappstatsAccessTitle))
                    .setCancelable(false)
                    .setPositiveButton(getApplicationContext().getString(R.string.strappstatsAccessTitle_yesbtn), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {

                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            startActivity(intent);
                            dialog.dismiss();

                        }
                    })
                    .setNegativeButton(getApplicationContext().getString(R.string.strappstatsAccessTitle_nobtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            // requireNonNull throws if the dialog has no window yet. Otherwise the window gets the
            // app's background drawable.
            Objects.requireNonNull(alert.getWindow()).setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.boilerplate));

            alert.show();
        }

        instructlayout=findViewById(R.id.instructlayout);
        instructliveone=findViewById(R.id.instructliveone);
        TextView instructlivetwo=findViewById(R.id.instructlivetwo);
        TextView instructlivethree=findViewById(R.id.instructlivethree);
        TextView instructlivefour=findViewById(R.id.instructlivefour);
        chgmtextview=findViewById(R.id.chgmtextview);
        // An empty or missing stored text falls back to the default motivational string resource.
        String motivation = shareForValues.getString("motivationaltxt", "");
        if(TextUtils.isEmpty(motivation)){
            motivation=getString(R.string.strumotivationtext);
        }

        // Only the first instruction line is shown, and it carries the motivational text.
        instructlayout.setVisibility(View.VISIBLE);
        instructlivetwo.setVisibility(View.GONE);
        instructlivethree.setVisibility(View.GONE);
        instructlivefour.setVisibility(View.GONE);

        instructliveone.setText(motivation+"\n");

        // A one-element array so the delayed Runnable can update it. A missing key reads as "do",
        // meaning not yet shared.
        String strsharestatus[]={shareForValues.getString("sharestatus", "do")};

        // The automatic share runs only when the opening intent carried "postthebreakdetails" =
        // "yes" and no share has been recorded. Storing "done" stops later creations from sharing
        // again.
        if(strpoststatus[0].equalsIgnoreCase("yes") &&  strsharestatus[0].equalsIgnoreCase("do") ){

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    // sharebreakscreen waits a further 1000 ms before capturing, so the capture
                    // happens about two seconds after this point.
                    sharebreakscreen("startbreak");

                    shareForValues.edit().putString("sharestatus","done").apply();
                    strpoststatus[0] ="no";
                    strsharestatus[0] ="done";

                }
            }, 1000);
        }
    }

    private void hideappshareItem() {
        navigationView = findViewById(R.id.nav_view);
        navigationView.getMenu();

    }

    private void hideItem()
    {
        // Hides only the consent-change entry. The rest of the drawer menu is left as it is.
        navigationView = findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.nav_consentchange).setVisible(false);
    }
    //info text - quick break details
    private void showquickbreakdetails(){

        // Fills the challenge text and the app icon rows from the break table. Icons are split
        // into two rows, each no wider than half the screen.
        final TextView challengedetailsmsg = findViewById(R.id.challengeworthtxtview);
        final TextView livetxtview = findViewById(R.id.livetxtview);

        // A white glow shadow plus the glow animation on the live label.
        livetxtview.setShadowLayer(3.f, 0, 0, 0xFFFFFFFF);
        livetxtview.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.glow_animation));

        final LinearLayout firstrowicon = findViewById(R.id.firstrowicon);
        // Both icon rows are emptied first, so calling this again does not add duplicate icons.
        firstrowicon.removeAllViews();

        final LinearLayout secondrowicon = findViewById(R.id.secondrowicon);
        secondrowicon.removeAllViews();

        DbHandlerActivity dbHandler = new DbHandlerActivity(getApplicationContext(), null, null, 6);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        String coinsperbreak="";
        String breaktimeslot = "";
        String status = "";
        String recdate="";
        String expdate="";


        // Every row is read, but each pass overwrites the locals. With several rows, only the last
        // row's values are used.
        Cursor cursor = db.rawQuery("select * from quickbreakprofilemaster", null);
        // Converts dp to pixels with rounding. At density 2.0, 20 dp gives (int)40.5 = 40 px for
        // the icon, 10 dp gives 20 px and 5 dp gives 10 px. That makes layoutwidth 50 px.
        float scale = getResources().getDisplayMetrics().density;
        int iconwidth =  (int) (20 * scale + 0.5f);
        int defaultmargin=(int) (10 * scale + 0.5f);

        int imgwidth= (int) (5 * scale + 0.5f);

        //width taken by one icon with its right margin
        int layoutwidth=imgwidth+iconwidth;
        int x=0;

        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            new LinearLayout(RunningchallengeActivity.this);
            while (cursor.isAfterLast() == false) {

                coinsperbreak = cursor.getString(cursor.getColumnIndex("coins"));
                breaktimeslot = cursor.getString(cursor.getColumnIndex("breaktimeslot"));
                status = cursor.getString(cursor.getColumnIndex("status"));
                recdate = cursor.getString(cursor.getColumnIndex("recdate"));
                expdate = cursor.getString(cursor.getColumnIndex("bexpdate"));

                strqbstatus = status;
                cursor.moveToNext();
            }

            int breakhoursseconds = 0;

            try {
                // breaktimeslot is read as "H:M". Only the hour goes into breakhoursseconds; the
                // minutes are parsed but not kept. Only a NullPointerException is caught here.
                String[] breaktimeslotsplitonce = breaktimeslot.split(":");
                breakhoursseconds = (Integer.parseInt(breaktimeslotsplitonce[0].toString().trim()));
                Integer.parseInt(breaktimeslotsplitonce[1].toString().trim());
            } catch (NullPointerException e) {}


            // Icons and the challenge text are built only when the last row's status contains
            // "Live".
            if(strqbstatus.contains("Live")){
                //get the app names used between the break's start date and expiry date
                Calendar cpickedEDate = new GregorianCalendar();

                // Both dates use "yyyy-MM-dd HH:mm". A parse error is printed, and the raw strings
                // are still passed on below.
                SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                try {
                    sdf.parse(recdate);
                    cpickedEDate.setTime(sdf.parse(expdate));

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                DbHandlerActivity dbHandlerappnames = new DbHandlerActivity(RunningchallengeActivity.this, null,null, 6);
                // Returns a comma-separated list of package names for the window from recdate to
                // expdate. An empty result skips all icon building.
                String selectedappsnames = dbHandlerappnames.RetQB_Successappnames(recdate,expdate);
                dbHandlerappnames.close();

                //Getting the screen width and dp density to work on the app icons
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay()
                        .getMetrics(dm);
                Integer screenwidth = dm.widthPixels;
                // Each icon row may use at most half the screen width in pixels.
                Integer half=(screenwidth/2);

                Integer sumsthemcost=0;

                if(!selectedappsnames.isEmpty()){

                    String arr[]=selectedappsnames.split(",");
                    Integer arraysize=arr.length;

                    Integer broken=0;
                    Integer setmargin=0;
                    boolean appendtosecondline=false;

                    //check whether the icons go beyond half the screen width
                    x=(int)(25*scale + 0.5f);
                    for(int i=0;i<arraysize;i++){
                        if(i>0){
                            sumsthemcost=x+layoutwidth;
                        }else{
                            sumsthemcost=x+(defaultmargin+layoutwidth);
                        }
                        x=sumsthemcost;
                        if (x > half) {
                            appendtosecondline=true;
                            break;
                        }
                    }

                    if(appendtosecondline){setmargin= (int) (28 * scale + 0.5f);}else{setmargin=iconwidth;}
                    LinearLayout.LayoutParams mainrowparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    mainrowparams.setMargins(defaultmargin, setmargin,0, 0);
                    // Second pass repeats the same sums and adds icons to the first row until one
                    // would pass half the width. broken records the index of that first icon that
                    // does not fit.
                    x=(int)(25*scale + 0.5f);
                    for(int i=0;i<arraysize;i++){

                        LinearLayout.LayoutParams dynparams = new LinearLayout.LayoutParams(iconwidth, iconwidth);
                        if(i>0){
                            dynparams.setMargins(0,0,imgwidth,0);
                            sumsthemcost=x+layoutwidth;
                            x=sumsthemcost;
                        }else{
                            dynparams.setMargins(0,0,imgwidth,0);
                            sumsthemcost=x+(defaultmargin+layoutwidth);
                            x=sumsthemcost;
                        }

                        //Check the total width of the screen s/2
                        if (x > half) {
                            //remaining icons go to the second row
                            broken=i;
                            appendtosecondline=true;
                            break;
                        }
                        //Create ImageView width it's LayoutParams
                        ImageView imageView = new ImageView(RunningchallengeActivity.this);
                        imageView.setLayoutParams(dynparams);
                        // A package that cannot be found prints the exception, and an empty
                        // ImageView is still added in its place.
                        try {
                            Drawable icon = getPackageManager().getApplicationIcon(arr[i].toString());
                            imageView.setImageDrawable(icon);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        firstrowicon.addView(imageView);
                    }

                    // The second row starts again at 25 dp from index broken, with a small top
                    // margin. It stops at the first icon past half the width. With the numbers
                    // above, each row holds 9 icons, so at most 18 are shown.
                    if(appendtosecondline){
                        int x2=(int)(25*scale + 0.5f);
                        Integer sumsthemcosttwo=0;
                        for(int i=broken;i<arraysize;i++){

                            LinearLayout.LayoutParams dynparamstwo = new LinearLayout.LayoutParams(iconwidth, iconwidth);
                            if(i>broken){
                                dynparamstwo.setMargins(0,imgwidth,imgwidth,0);
                                sumsthemcosttwo=x2+layoutwidth;
                                x2=sumsthemcosttwo;
                            }else{
                                dynparamstwo.setMargins(0,imgwidth,imgwidth,0);
                                sumsthemcosttwo=x2+(defaultmargin+layoutwidth);
                                x2=sumsthemcosttwo;
                            }

                            //Create ImageView width it's LayoutParams
                            ImageView imageView = new ImageView(RunningchallengeActivity.this);
                            imageView.setLayoutParams(dynparamstwo);
                            // Set an image for ImageView
                            Drawable icon = null;
                            try {
                                icon = getPackageManager().getApplicationIcon(arr[i].toString());
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // The width check runs after the icon is looked up but before the view
                            // is added. The icon that overflows is therefore not placed.
                            if (x2 > half) {
                                break;
                            }
                            imageView.setImageDrawable(icon);
                            secondrowicon.addView(imageView);

                        }

                    }


                }

                 String coinsperbreaktext="";
                 String strbtimeslot="";

                 if(breakhoursseconds>0){
                     strbtimeslot = getString(R.string.strcoinsset) + coinsperbreak;
                     coinsperbreaktext = challengename + " " + strbtimeslot;
                 }else{
                     strbtimeslot = getString(R.string.strcoinsset) + coinsperbreak;
                     coinsperbreaktext = challengename + " " + strbtimeslot;
                 }

                // The text is the challenge name, the coins label string and the coins value from
                // the last row.
                challengedetailsmsg.setText(coinsperbreaktext);

            }

        }
        // The cursor and both database handles are closed on every path through the method,
        // including when no rows exist.
        cursor.close();
        db.close();
        dbHandler.close();
    }

    //Function to check service is running or not
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        // Compares the given class name with each running service's class name and returns true on
        // the first match.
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
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first. Only a closed drawer lets the activity handle back.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Stores the chosen id and closes the drawer. Most branches post their work 250 ms later.
        // The consent and share branches run at once. Every item returns true.
        itemIdWhenClosed = id;
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        if (id == R.id.nav_history) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Same ad rule as the usage tab: free or unknown accounts see a loaded
                    // interstitial first, then the completion history opens.
                    String payasucc = shareForValues.getString("PAcStatus", "pstatus");

                    if (payasucc.equalsIgnoreCase("free") || payasucc.equalsIgnoreCase("pstatus")) {
                        //Free trails calling ad

                        try {
                            if (interstitial != null) {
                                interstitial.show(RunningchallengeActivity.this);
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
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle params = new Bundle();
                        params.putString("goesto", "sharenearn");
                        mFirebaseAnalytics.logEvent("cbreakrunscr_menu", params);
                    } catch (Exception e) {

                    }
                    //goto the app refer to earn
                    Intent hwIntent = new Intent(RunningchallengeActivity.this, AppreferralActivity.class);
                    hwIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    hwIntent.putExtra("camefrom","runningchallenge");
                    startActivity(hwIntent);
                    finish();
                }
            }, 250);

        } else if (id == R.id.nav_wallet) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle params = new Bundle();
                        params.putString("goesto", "wallet");
                        mFirebaseAnalytics.logEvent("cbreakrunscr_menu", params);
                    } catch (Exception e) {

                    }
                    //goto the wallet screen
                    Intent hwIntent = new Intent(RunningchallengeActivity.this, AddmoneytowalletActivity.class);
                    hwIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    hwIntent.putExtra("camefrom","runningchallenge");
                    startActivity(hwIntent);
                    finish();
                }
            }, 250);

        } else if (id == R.id.nav_slideshow) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle params = new Bundle();
                        params.putString("goesto", "howitworks");
                        mFirebaseAnalytics.logEvent("cbreakrunscr_menu", params);
                    } catch (Exception e) {

                    }
                    //goto the how it works screen
                    Intent hwIntent = new Intent(RunningchallengeActivity.this, HowitworksActivity.class);
                    hwIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    hwIntent.putExtra("camefrom","runningchallenge");
                    startActivity(hwIntent);
                    finish();
                }
            }, 250);

        } else if (id == R.id.nav_helpfaq) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle params = new Bundle();
                        params.putString("goesto", "helpfaq");
                        mFirebaseAnalytics.logEvent("cbreakrunscr_menu", params);
                    } catch (Exception e) {

                    }
                    //goto the help and faq screen
                    Intent hwIntent = new Intent(RunningchallengeActivity.this, HelpfaqActivity.class);
                    hwIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    hwIntent.putExtra("camefrom","runningchallenge");
                    startActivity(hwIntent);
                    finish();
                }
            }, 250);

        } else if (id == R.id.nav_consentchange) {
            //change the consent
            try {
                Bundle params = new Bundle();
                params.putString("goesto", "consentchange");
                mFirebaseAnalytics.logEvent("cbreakrunscr_menu", params);
            } catch (Exception e) {

            }

            // A malformed address is printed and leaves privacyUrl null, and that null is passed
            // to the form builder.
            URL privacyUrl = null;
            try {
                privacyUrl = new URL("https://www.app-vendor.example/privacypolicy");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // The consent form is kept in a field so the load listener can show it. Closing
            // the form saves the chosen status string in preferences.
            form = new ConsentForm.Builder(this, privacyUrl)
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            // Consent form loaded successfully.
                            try {
                                // Showing is done from the load callback, because the form can
                                // only be shown after load() has finished.
                                form.show();
                            } catch (Exception e) {
                                android.util.Log.i("Stinngnng", e.getLocalizedMessage());
                            }
                        }

                        @Override
                        public void onConsentFormOpened() {
                            // Consent form was opened.
                        }

                        @Override
                        public void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree) {
                            // Consent form was closed.
                            android.util.Log.i("consentstatus", status.toString());
                            // commit writes synchronously. This is the same "consentstatus" key
                            // that onCreate reads into strconsentstatus.
                            SharedPreferences shareForValues = getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
                            shareForValues.edit().putString("consentstatus", status.toString()).commit();

                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                            // Consent form error.
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();
            // Starts loading. Nothing is shown until onConsentFormLoaded fires.
            form.load();

        } else if (id == R.id.nav_setting) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle params = new Bundle();
                        params.putString("goesto", "setting");
                        mFirebaseAnalytics.logEvent("cbreakrunscr_menu", params);
                    } catch (Exception e) {

                    }
                    //goto the settings screen
                    Intent hwIntent = new Intent(RunningchallengeActivity.this, SettingActivity.class);
                    // setFlags replaces any existing flags on the intent instead of adding to
                    // them.
                    hwIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    hwIntent.putExtra("camefrom","runningchallenge");
                    startActivity(hwIntent);
                    finish();
                }
            }, 250);

        } else if (id == R.id.nav_feedback) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle params = new Bundle();
                        params.putString("goesto", "feedback");
                        mFirebaseAnalytics.logEvent("cbreakrunscr_menu", params);
                    } catch (Exception e) {

                    }
                    //goto email feedback
                    String versionName = "";
                    try {
                        // The installed version name goes into the mail subject. If the lookup
                        // fails, the subject ends with an empty version.
                        versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    String subject = getString(R.string.stremailsubject) + "-- Version No- " + versionName;

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens a mail client through a mailto URI with the subject and an empty body.
                    // This screen is not finished.
                    intent.setData(Uri.parse("mailto:" + "feedback@mail.example" + "?subject=" + subject + "&body=" + ""));
                    startActivity(intent);
                }
            }, 250);

        } else if (id == R.id.nav_about) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle params = new Bundle();
                        params.putString("goesto", "aboutus");
                        mFirebaseAnalytics.logEvent("cbreakrunscr_menu", params);
                    } catch (Exception e) {

                    }
                    //goto the about us screen
                    Intent hwIntent = new Intent(RunningchallengeActivity.this, AboutusActivity.class);
                    hwIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    hwIntent.putExtra("camefrom","runningchallenge");
                    startActivity(hwIntent);
                    finish();
                }
            }, 250);

        } else if (id == R.id.nav_rateus) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle params = new Bundle();
                        params.putString("goesto", "rateus");
                        mFirebaseAnalytics.logEvent("cbreakrunscr_menu", params);
                    } catch (Exception e) {

                    }
                    //rate this app
                    AppRater appRater = new AppRater();
                    // AppRater receives an editor on the separate "apprater" preferences file.
                    SharedPreferences prefereces = getSharedPreferences("apprater", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefereces.edit();
                    appRater.showRateDialog(RunningchallengeActivity.this, editor);
                }
            }, 250);

        } else if (id == R.id.nav_benefits) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle params = new Bundle();
                        params.putString("goesto", "benefits");
                        mFirebaseAnalytics.logEvent("cbreakrunscr_menu", params);
                    } catch (Exception e) {

                    }
                    //goto benefits page
                    Intent hwIntent = new Intent(RunningchallengeActivity.this, BenefitsofappActivity.class);
                    hwIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    hwIntent.putExtra("camefrom","runningchallenge");
                    startActivity(hwIntent);
                    finish();
                }
            }, 250);

        } else if (id == R.id.nav_share) {
            try {
                Bundle params = new Bundle();
                params.putString("goesto", "share");
                mFirebaseAnalytics.logEvent("cbreakrunscr_menu", params);
            } catch (Exception e) {

            }
            // Set to false so returning from the share chooser does not trigger the restart in
            // onResume.
            shouldExecuteOnResume = false;
            strappsharestatus = shareForValues.getString("userappshare", "no");
            //Share the app with a friend
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            final String shareText = getString(R.string.strshareapptext);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            // A plain-text share with the app name as subject and the share text resource as body,
            // sent through a chooser.
            Intent chooser = Intent.createChooser(sendIntent, getApplicationContext().getString(R.string.app_name));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            chooser.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(chooser);
        }

        return true;
    }

    //goto app usage activity
    private void gotoappusageactivity() {
        // Logs the analytics event, then opens the usage screen and finishes this one. It is
        // reached from the usage tab either after the ad or directly.
        try {
            Bundle params = new Bundle();
            params.putString("goesto", "appusage");
            mFirebaseAnalytics.logEvent("cbreakrunscr_menu", params);
        } catch (Exception e) {

        }
        //goto app usage screen
        Intent hwIntent = new Intent(RunningchallengeActivity.this, AppusagewithtabActivity.class);
        hwIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        hwIntent.putExtra("camefrom","runningchallenge");
        startActivity(hwIntent);
        finish();
    }

    //goto completion activity
    public void gotocomplehistoryactivity() {
        // Logs the event, then opens completion history. REORDER_TO_FRONT brings an existing
        // instance forward instead of creating another.
        try {
            Bundle params = new Bundle();
            params.putString("goesto", "history");
            mFirebaseAnalytics.logEvent("cbreakrunscr_menu", params);
        } catch (Exception e) {

        }
        //goto completion history screen
        Intent hwIntent = new Intent(RunningchallengeActivity.this, CompletionhistoryActivity.class);
        hwIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        hwIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        hwIntent.putExtra("camefrom","runningchallenge");
        startActivity(hwIntent);
        finish();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means the receiver never updates views while the screen is paused.
        LocalBroadcastManager.getInstance(RunningchallengeActivity.this).unregisterReceiver(qbtstatusreceiver);
        try {
            countDownt.cancel();
        } catch (Exception e) {

        }
        // Cleared so that the next millisecond broadcast after resuming builds a new timer.
        startnewcountertimer = false;


    }

    private TimerStatusReceiver qbtstatusreceiver;
    InterstitialAd interstitial;

    @Override
    public void onResume() {
        super.onResume();
        //counter broadcast
        LocalBroadcastManager.getInstance(RunningchallengeActivity.this).registerReceiver(qbtstatusreceiver, new IntentFilter("time_info"));
        if (shouldExecuteOnResume) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        } else {
            shouldExecuteOnResume = true;
        }


    }

    /**
     * Logs the attempt number, which is the current count plus one. From two finished
     * running-break shares on, only a toast is shown.
     */
    public void sharebstatus(View view) {

        try {
            Bundle params = new Bundle();
            params.putInt("clickedcount",sharescrcount+1);
            mFirebaseAnalytics.logEvent("cbreakrunscr_share", params);
        } catch (Exception e) {

        }
        if(sharescrcount>=2){
            //max limit reached
            Toast.makeText(this,R.string.strsharescrlimit,Toast.LENGTH_SHORT).show();
        }else{
            sharebreakscreen("runningbreak");
        }
    }

    /**
     * Handles "time_info" broadcasts. A "VALUE" extra is shown as text, and a
     * "timervaluesinmiliseconds" extra starts the countdown.
     */
    private class TimerStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (Objects.equals(intent.getAction(), "time_info")) {
                if (intent.hasExtra("VALUE")) {
                    timeremainview.setText("" + intent.getStringExtra("VALUE"));
                    // "Completed" or "Stopped" ends this screen and opens the welcome screen. Any
                    // other value is stored as the current timer status.
                    if (!intent.getStringExtra("VALUE").toString().equals("Completed") && !intent.getStringExtra("VALUE").toString().equals("Stopped")) {
                        try {
                            strqbtimmerstatus = intent.getStringExtra("VALUE");
                        } catch (NullPointerException e) {
                            strqbtimmerstatus = "";
                        }
                    } else {
                        finish();
                        Intent hwIntent = new Intent(getApplicationContext(), WelcomesinglepageActivity.class);
                        hwIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        hwIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivityForResult(hwIntent, 1);
                    }


                }

                if (intent.hasExtra("timervaluesinmiliseconds")) {
                    long qbtimervalue = intent.getLongExtra("timervaluesinmiliseconds", 0);
                    // Adds 62,000 ms to the broadcast value. For example, 3,600,000 becomes
                    // 3,662,000.
                    long millis = qbtimervalue  + 62000;
                    if (startnewcountertimer == false) {
                        startnewcountertimer = true;

                        // Ticks every 10 ms so the millisecond field keeps changing. The guard set
                        // above keeps a later broadcast from starting a second timer.
                        countDownt = new CountDownTimer(millis, 10) {

                            // The flag is set when the timer is built, so a second broadcast
                            // that arrives before the first tick starts no other timer.
                            public void onTick(long millisUntilFinished) {
                                startnewcountertimer =true;
                                // Shows hours, then minutes, seconds and milliseconds each as the
                                // remainder below the next larger unit. For example, 3,662,345 ms
                                // gives "01:01:02:345".
                                timecounterview.setText("" + String.format("%02d:%02d:%02d:%03d",
                                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)),
                                        TimeUnit.MILLISECONDS.toMillis(millisUntilFinished) - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))));//hours format
                            }

                            public void onFinish() {
                                // On finish, the fixed text "00:00:00:00" replaces the last tick.
                                timecounterview.setText("00:00:00:00");
                            }
                        }.start();
                    }

                }

            }
        }
    }

    public void triggerImageUpload( final String strtype) {

        // doInBackground only starts the upload and returns at once. onPostExecute therefore hides
        // the progress bar and shows the share button before the upload completes. The Firebase
        // callbacks run later and update the views again.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                //upload image to firebase
                StorageReference storageRef = FirebaseStorage.getInstance().getReference();
                // A random UUID name under "images/", so each share creates a new object in
                // storage.
                final String struploadfilename = UUID.randomUUID().toString()+".jpg";
                StorageReference profileImagesRef = storageRef.child("images/"+struploadfilename);
                // Uploads the file behind contentUri, which sharebreakscreen must have set first.
                profileImagesRef.putFile(contentUri)
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                LoadingpBar.setVisibility(View.VISIBLE);
                                //post the image as a system message in the chat room

                                String strpublicurl="images/"+struploadfilename;
                                // The message is the storage path, the "##sysmsg##" marker and a
                                // localized text. A "startbreak" share uses the challenge-accepted
                                // text, and any other type uses the progress text.
                                String strpublicurlwithmsg=strpublicurl+"##sysmsg##"+getString(R.string.strsytemmsgforprogress);
                                if(strtype.equalsIgnoreCase("startbreak")){
                                    strpublicurlwithmsg=strpublicurl+"##sysmsg##"+getString(R.string.strsytemmsgforchallengeaccepted);
                                }

                                // Posts to the room named by challengename as a "systemmsg" from
                                // this device id and user name.
                                new ChatRoomRepository(FirebaseFirestore.getInstance()).addMessageToChatRoom(challengename, android_id, strpublicurlwithmsg, "systemmsg", strmyname, new OnSuccessListener<DocumentReference>() {
                                    @Override
                                    public void onSuccess(DocumentReference documentReference) {
                                        LoadingpBar.setVisibility(View.GONE);

                                        Toast.makeText(RunningchallengeActivity.this,getString(R.string.strsharelivebreak),Toast.LENGTH_LONG).show();

                                        // Only "runningbreak" shares count toward the two-share
                                        // limit. The automatic "startbreak" share does not.
                                        if(strtype.equalsIgnoreCase("runningbreak")){
                                            sharescrcount=sharescrcount+1;
                                            shareForValues.edit().putInt("sharescrcount",sharescrcount).apply();
                                        }

                                    }
                                }, new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        LoadingpBar.setVisibility(View.GONE);
                                        Toast.makeText(RunningchallengeActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {

                                LoadingpBar.setVisibility(View.GONE);
                                Toast.makeText(RunningchallengeActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                            }
                        });
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                LoadingpBar.setVisibility(View.GONE);
                sharebreakstatusbtn.setVisibility(View.VISIBLE);
            }
        }.execute(null, null, null);
    }


    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
        // Compresses the bitmap into memory with the given format and quality. The bytes are then
        // Base64-encoded with DEFAULT flags, which insert line breaks.
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    public void changemtext(final View view) {
        try {
            Bundle params = new Bundle();
            params.putString("mtextchangeaction", "start");
            mFirebaseAnalytics.logEvent("cbreakrunscr_mtxt", params);
        } catch (Exception e) {

        }
        // Opens an editor dialog filled with the saved motivational text. OK saves and shows the
        // new text, and cancel only closes the dialog.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater li = getLayoutInflater();
        View v = li.inflate(R.layout.alert_label_editor, null, false);
        alert.setView(v);

        final EditText editText = v.findViewById(R.id.label_field);
        String motivation = shareForValues.getString("motivationaltxt", "");
        if(!TextUtils.isEmpty(motivation)){
            editText.setText(motivation);
        }
        Button okbtn=v.findViewById(R.id.okbtn);

        final AlertDialog show = alert.show();

        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle params = new Bundle();
                    params.putString("mtextchangeaction", "done");
                    mFirebaseAnalytics.logEvent("cbreakrunscr_mtxt", params);
                } catch (Exception e) {

                }

                instructliveone.setText(editText.getText()+"\n");
                // The text is saved even when empty. An empty value makes the next onCreate fall
                // back to the default motivational string.
                shareForValues.edit().putString("motivationaltxt",editText.getText().toString()).commit();
                show.cancel();
            }
        });

        Button cancelbtn=v.findViewById(R.id.cancelbtn);

        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle params = new Bundle();
                    params.putString("mtextchangeaction", "cancel");
                    mFirebaseAnalytics.logEvent("cbreakrunscr_mtxt", params);
                } catch (Exception e) {

                }
                show.cancel();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        try{
            // Stops the countdown when the screen is no longer visible. A timer that was never
            // created throws here, and that is caught.
            countDownt.cancel();
        }catch (Exception e){

        }
        startnewcountertimer =false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Same cancel and reset as onStop, for the case where the activity is destroyed.
            countDownt.cancel();
        }catch (Exception e){

        }
        startnewcountertimer =false;

    }
    public void sharebreakscreen(final String strtype) {

        // Shows progress and scrolls to the top, so that the capture after the 1000 ms delay shows
        // the top of the screen.
        LoadingpBar.setVisibility(View.VISIBLE);
        ScrollView mainScrollView = findViewById(R.id.mainScrollView);
        mainScrollView.smoothScrollTo(0,0);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {

                    // The progress bar and share button are hidden right before the capture, so
                    // they do not appear in the screenshot.
                    LoadingpBar.setVisibility(View.GONE);
                    sharebreakstatusbtn.setVisibility(View.GONE);

                    View rootView = findViewById(android.R.id.content).getRootView();
                    rootView.setDrawingCacheEnabled(true);
                    Bitmap bitmap = rootView.getDrawingCache();
                    File file = new File(getCacheDir(), "images");
                    file.mkdirs();
                    FileOutputStream stream = new FileOutputStream(file+"/image.jpg");
                    // The root view's drawing cache is written as JPEG at quality 10 to
                    // cache/images/image.jpg, replacing any earlier capture.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 10, stream);
                    stream.close();

                    File imagePath = new File(getCacheDir(),"images");
                    File image=new File(imagePath, "image.jpg");
                    // getUriForFile returns a content uri only for files under a path exposed by
                    // the provider with this authority.
                    contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.lantalor.app.fileprovider", image);

                    //upload the screenshot image to the firebase with the url

                    triggerImageUpload(strtype);



                } catch (IOException e) {
                    // On an IOException, the stack trace is printed and no upload is started.
                    e.printStackTrace();

                }
            }
        }, 1000);


    }

}
