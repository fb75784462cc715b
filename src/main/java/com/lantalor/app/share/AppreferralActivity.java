/*
 * Runs the referral screen. It shows the wallet balance and success time from a local SQLite
 * helper, lists the referral codes kept in the Firestore "referral" collection under the id read
 * from the "androidid" preference, creates new six-digit codes and accepts another user's code.
 * onCreate loads preferences and the first package price, then starts two async lookups:
 * iusedreferralcode decides whether the code entry is shown, and showrefrralcodes registers a
 * listener that rebuilds the list and the used, unused and redeemed counters on each event. Those
 * counters gate generatereferralnumber. Once more than nine accepted codes are unredeemed, the
 * listener marks them redeemed and credits the package price through updatewalletamount. Bottom
 * navigation leaves after a 125 ms delay, sometimes showing the shared interstitial first.
 */
package com.lantalor.app.share;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lantalor.app.AddmoneytowalletActivity;
import com.lantalor.app.AppusagewithtabActivity;
import com.lantalor.app.DatabaseRepository;
import com.lantalor.app.DbHandlerActivity;
import com.lantalor.app.InterstitialAdManager;
import com.lantalor.app.MainActivity;
import com.lantalor.app.ProfileActivity;
import com.lantalor.app.QuickbreakwithmenuActivity;
import com.lantalor.app.R;
import com.lantalor.app.challenge.RunningchallengeActivity;
import com.lantalor.app.challenge.StartchallengeActivity;
import com.lantalor.app.chat.ChatmscrwithlistActivity;
import com.lantalor.app.internetcheck;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

/**
 * onCreate must set referralRepository, android_id and firstpkgvalue before it calls
 * showrefrralcodes. The listener reads all three when it classifies codes and credits the reward.
 */
public class AppreferralActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and read only inside the delayed navigation runnables, which run after
     * onCreate has finished.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    Button submitbtn;
    EditText refcodeeditText;
    TextView referraldesctxtView, credittextview;
    SharedPreferences localsharedpref;
    /**
     * android_id is both the owner id written with new codes and the acceptor id written when a
     * code is used. firstpkgvalue is the price of the "appblock_1" row; it fills the description
     * and is the amount credited as the referral reward.
     */
    String android_id = "", strcurrencysymbol = "", generatedReferralcode = "",
            firstpkgvalue = "";
    /**
     * Rebuilt with a fresh list on every listener event rather than updated in place.
     */
    Referralcodeadapter Refcodeadapter;
    ListView referrallistview;
    ProgressBar loadingprogressbar;
    /**
     * Recomputed from zero by every listener event. Before the first event arrives they are still
     * 0, so generatereferralnumber's limit check passes. Redeemed codes are not counted toward
     * that limit.
     */
    int createdrefcodecount = 0, referralusedcount = 0, referralnotusedcount = 0
            , referralredeemedcount = 0;
    /**
     * strcamefrom comes from the "camefrom" intent extra; it picks the back destination and is
     * forwarded to the other screens. restoredPACStatus gates ads: only "free" or "pstatus" allow
     * one.
     */
    String strcamefrom = "", strconsentstatus = "",restoredPACStatus="";
    /**
     * Values the remote config ad flags must equal, ignoring case, for an ad to be shown. All are
     * "yes", so a flag of "YES" also enables the ad.
     */
    String chatinadstatus="yes",scrtimeinadstatus="yes",shareearninadstatus="yes",MyProfileinadstatus="yes",Homeinadstatus="yes";
    BottomNavigationView Bottomnav_view;
    private FirebaseAnalytics mFirebaseAnalytics;

    AppReferralRepository referralRepository;
    /**
     * Taken once from the shared manager in onCreate and set to null after it is shown or fails to
     * show. Later taps then navigate straight away instead of reusing a spent ad.
     */
    InterstitialAd interstitial;

    /**
     * Each handled tab posts its work 125 ms later and returns true at once, so the tab selection
     * is accepted before the screen changes.
     */
    private NavigationBarView.OnItemSelectedListener mOnNavigationItemSelectedListener
            = new NavigationBarView.OnItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_chat:
                    // The chat branch logs "goesto"="chat" and, when ads are allowed, shows the
                    // interstitial. Navigation then happens from the ad callback rather than right
                    // after show.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle params = new Bundle();
                                params.putString("goesto", "chat");
                                mFirebaseAnalytics.logEvent("sharenearnscr", params);
                            }catch (Exception e){}

                            // Both conditions must hold. For example, a flag of "yes" with status
                            // "paid" skips the ad, and so does a flag of "no" with status "free".
                            // A missing preference defaults to "pstatus", which counts as
                            // ad-eligible.
                            if(mFirebaseRemoteConfig.getString("Otherscr_chatInad").equalsIgnoreCase(chatinadstatus)&&(restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))){
                                try {
                                    // show is called before the callback is attached. The
                                    // callback's dismiss or failure handler is what opens the next
                                    // screen.
                                    if (interstitial != null) {
                                        interstitial.show(AppreferralActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                // Cleared before navigating so this activity holds
                                                // no reference to an ad that can no longer be shown.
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
                                                interstitial = null;
                                                gotochatscreen();
                                            }
                                        });

                                    }
                                    else {
                                        // No ad was loaded, so the user goes straight to chat.
                                        gotochatscreen();
                                    }
                                }catch (Exception e){
                                    // Any exception while showing still moves the user on, so the
                                    // tab never leaves them stuck on this screen.
                                    gotochatscreen();
                                }
                            }else{
                                gotochatscreen();
                            }



                        }
                    }, 125);

                    return true;
                case R.id.navigation_usage:
                    // This branch logs nothing itself; gotoappusageactivity logs its own
                    // "gotousagescr" event before starting the usage screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if(mFirebaseRemoteConfig.getString("Otherscr_scrtimeInad").equalsIgnoreCase(scrtimeinadstatus)&&(restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))){
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(AppreferralActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                interstitial=null;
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

                                    }
                                    else {
                                        gotoappusageactivity();
                                    }
                                }catch (Exception e){
                                    gotoappusageactivity();
                                }
                            }else{
                                gotoappusageactivity();
                            }



                        }
                    }, 125);
                    return true;

                // This tab logs "goesto"="profile" and reads the same "Othercr_myprofileInad" key
                // as the profile tab, but its target is the wallet screen through gotowallet.
                case R.id.navigation_sharenearn:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle params = new Bundle();
                                params.putString("goesto", "profile");
                                mFirebaseAnalytics.logEvent("sharenearnscr", params);
                            }catch (Exception e){}
                            // The wallet and profile tabs share this remote config key, so one
                            // flag controls the ad for both.
                            if(mFirebaseRemoteConfig.getString("Othercr_myprofileInad").equalsIgnoreCase(MyProfileinadstatus)&&(restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))){
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(AppreferralActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                interstitial=null;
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

                                    }
                                    else {
                                        gotowallet();
                                    }
                                }catch (Exception e){
                                    gotowallet();
                                }
                            }else{
                                gotowallet();
                            }


                        }
                    }, 125);


                    return true;
                case R.id.navigation_profile:
                    // The profile tab follows the same pattern and ends in gotomyprofile. The
                    // activity is finished there, so onDestroy follows.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle params = new Bundle();
                                params.putString("goesto", "profile");
                                mFirebaseAnalytics.logEvent("sharenearnscr", params);
                            }catch (Exception e){}
                            if(mFirebaseRemoteConfig.getString("Othercr_myprofileInad").equalsIgnoreCase(MyProfileinadstatus)&&(restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))){
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(AppreferralActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                interstitial=null;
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

                                    }
                                    else {
                                        gotomyprofile();
                                    }
                                }catch (Exception e){
                                    gotomyprofile();
                                }
                            }else{
                                gotomyprofile();
                            }



                        }
                    }, 125);
                    return true;
                case R.id.navigation_home:
                    // Home has no screen of its own. It goes through onBackPressed, which picks
                    // the target from strcamefrom.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle params = new Bundle();
                                params.putString("goesto", "main");
                                mFirebaseAnalytics.logEvent("sharenearnscr", params);
                            }catch (Exception e){}
                            if(mFirebaseRemoteConfig.getString("Otherscr_homeInad").equalsIgnoreCase(Homeinadstatus)&&(restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))){
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(AppreferralActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                interstitial=null;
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

                                    }
                                    else {
                                        onBackPressed();
                                    }
                                }catch (Exception e){
                                    onBackPressed();
                                }
                            }else{
                                onBackPressed();
                            }

                        }
                    }, 125);
                    return true;
            }
            // Ids without a case leave the selection unhandled.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appshare);
        Toolbar myToolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(myToolbar);

        // Extras may be absent when the screen is opened without any. strcamefrom then stays "",
        // which makes onBackPressed fall through to MainActivity.
        Bundle bundleintent = getIntent().getExtras();
        if(bundleintent!=null){
            try{
                strcamefrom=bundleintent.getString("camefrom","");
            }catch (Exception e){}
        }

        Bottomnav_view = findViewById(R.id.bottomnav_view);
        Bottomnav_view.setOnItemSelectedListener(mOnNavigationItemSelectedListener);

        // Makes the first tab uncheckable so it is not highlighted as the current screen. Menu
        // errors are ignored.
        try{
            Menu menu = Bottomnav_view.getMenu();
            MenuItem menuItem=menu.getItem(0);
            menuItem.setCheckable(false);
        }catch (Exception e){}

        // Throws if there is no action bar. The toolbar set just above as the support action bar
        // provides one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        //active status bar details change
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        loadingprogressbar=findViewById(R.id.loadingprogressbar);
        loadingprogressbar.setVisibility(View.GONE);

        referralRepository = new AppReferralRepository(FirebaseFirestore.getInstance());
        referrallistview = findViewById(R.id.generatedreferrallistview);
        refcodeeditText = findViewById(R.id.refcodeeditText);
        referraldesctxtView=findViewById(R.id.referraldesctxtView);
        credittextview =findViewById(R.id.credittextview);
        submitbtn = findViewById(R.id.submitbtn);
        //Shared pref to retrieve the details of user.
        localsharedpref=this.getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
        // Missing keys give "" for the id, symbol and consent, and "pstatus" for the plan status.
        android_id=localsharedpref.getString("androidid","");
        strcurrencysymbol =localsharedpref.getString("strsymbol","");
        restoredPACStatus=localsharedpref.getString("PAcStatus","pstatus");
        strconsentstatus=localsharedpref.getString("consentstatus","");

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Ad creation errors are swallowed and leave interstitial null, so navigation then skips
        // ads.
        try {
            InterstitialAdManager interstitialManager = InterstitialAdManager.getInstance();
            interstitialManager.createAd(this, this.getString(R.string.InterstitialAdid));
            interstitial = interstitialManager.getAd();
        } catch (Exception e) {}


        DbHandlerActivity obj_queries=new DbHandlerActivity(getApplicationContext(), null,null,6);
        String strsuccesstime="";
        // Both values come from the local helper, which is closed right after reading and before
        // any formatting.
        strsuccesstime =obj_queries.getsuccesstime();
        String strbalance=obj_queries.wallet_balance();

        obj_queries.close();

        String strformattime ="";
        String[] strarraysuccess={"0","0"};
        // getsuccesstime is split on ':' into hours and minutes.
        strarraysuccess = strsuccesstime.split(":");
        if(strsuccesstime.equalsIgnoreCase("0:0")){
            strformattime="0 Min";
        }else{
            // Worked values: "2:15" becomes "2 Hrs", "1:30" becomes "1 Hr", "0:45" becomes "45
            // Min". Only the exact string "0:0" gives "0 Min". The minutes are shown only when the
            // hours are zero.
            if(Integer.parseInt(strarraysuccess[0])>0){
                if(Integer.parseInt(strarraysuccess[0])>1) {
                    strformattime = strarraysuccess[0] + " Hrs";
                }else{
                    strformattime = strarraysuccess[0] + " Hr";
                }
            }else{
                strformattime = strarraysuccess[1] + " Min";
            }
        }

        // Adds the symbol only when the stored balance lacks it. For example, "12.50" with symbol
        // "$" becomes "$ 12.50", while "$ 12.50" is left unchanged.
        if(!TextUtils.isEmpty(strbalance) && !strbalance.contains(strcurrencysymbol)){
            strbalance=strcurrencysymbol+" "+strbalance;
        }

        // An empty balance is shown as the symbol followed by "0.00" instead of a blank value.
        if(TextUtils.isEmpty(strbalance)){
            credittextview.setText(getString(R.string.strwallet)+": "+ strcurrencysymbol +" 0.00"+"\n"+ getString(R.string.strsuccesscounts)+" "+ strformattime);
        }else{
            credittextview.setText(getString(R.string.strwallet)+": "+strbalance+"\n"+ getString(R.string.strsuccesscounts)+" "+ strformattime);
        }
        credittextview.setVisibility(View.VISIBLE);

        DbHandlerActivity pkgdbhandler = new DbHandlerActivity(this, null, null, 6);
        SQLiteDatabase pkgDb = pkgdbhandler.getWritableDatabase();
        // Reads the price of package "appblock_1". The loop visits every matching row, so with
        // several rows the last one's price wins. With none, firstpkgvalue stays "" and the reward
        // is never credited.
        Cursor cursor = pkgDb.rawQuery("select * from inapppackagemaster where packagename='appblock_1'", null);

        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                firstpkgvalue= cursor.getString(cursor.getColumnIndex("price"));
                cursor.moveToNext();
            }
        }
        cursor.close();
        pkgDb.close();
        pkgdbhandler.close();

        // The price is inserted into the earn-instructions string resource through its format
        // placeholder.
        referraldesctxtView.setText(String.format(getString(R.string.strearninstr),firstpkgvalue));
        // Both calls return at once. Their callbacks later set the entry's visibility and fill the
        // list.
        iusedreferralcode();
        //call Generated referral list in the screen
        showrefrralcodes();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow uses the same camefrom-based routing as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    //this code --generates random number...
    public static String getRandomNumberString() {
        // nextInt(999999) yields 0 to 999998. %06d pads it to six digits, so 4821 becomes
        // "004821".
        Random rnd = new Random();
        int randomnumber = rnd.nextInt(999999);
        return String.format("%06d", randomnumber);
    }

    /**
     * Button click handler. It checks connectivity, logs the current code count, and then either
     * creates a code or shows the limit dialog.
     */
    public void generatereferralnumber(View view){
        if (new internetcheck(this).isNetworkAvailable()) {//to check internet

            //log how many referral codes the user already has
            try {
                Bundle params = new Bundle();
                params.putString("action", "generaterefcode");
                params.putInt("refcodecount", (referralusedcount+referralnotusedcount));
                mFirebaseAnalytics.logEvent("sharenearnscr",params);
            }catch (Exception e){}

            // The limit counts accepted-but-unredeemed and unused codes. For example, 6 used, 3
            // unused and 5 redeemed gives 9, which still allows one more code.
            if ((referralusedcount+referralnotusedcount)<10) {
                // The button stays disabled and the spinner visible until one outcome below
                // re-enables it. Every path, including addrecordstodb's two listeners, does so.
                view.setClickable(false);
                loadingprogressbar.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 750 ms delay runs before the code is drawn and checked. The
                        // candidate is stored in generatedReferralcode for addrecordstodb to read.
                        generatedReferralcode = getRandomNumberString();
                        //only store the code if no other referral already uses it
                        FirebaseFirestore.getInstance().collection("referral").whereEqualTo("referalcode",generatedReferralcode)
                                .get()
                                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                        if (task.isSuccessful()) {
                                            // Only a code no other document has is stored. A clash
                                            // is not retried; it shows the same failure toast as a
                                            // failed query.
                                            if (Objects.requireNonNull(task.getResult()).getDocuments().size() <= 0) {
                                                addrecordstodb(view);
                                            } else {
                                                view.setClickable(true);
                                                loadingprogressbar.setVisibility(View.GONE);
                                                Toast.makeText(AppreferralActivity.this, getString(R.string.referralcodeNotgeneAlert), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            view.setClickable(true);
                                            loadingprogressbar.setVisibility(View.GONE);
                                            Toast.makeText(AppreferralActivity.this, getString(R.string.referralcodeNotgeneAlert), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                }, 750);
            }else{
                // Non-cancelable info dialog shown when ten or more counted codes exist.
                AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
                mAlertDialog.setCancelable(false);
                mAlertDialog.setTitle(R.string.strinfo);
                mAlertDialog.setMessage(R.string.strmaxreferencecodelimit);
                mAlertDialog.setPositiveButton(getString(R.string.strok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert = mAlertDialog.create();
                alert.show();
                try {
                    // Stretches the OK button across the dialog and centers it. Layout failures
                    // are ignored.
                    Button buttonpositive = alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonpositive.getLayoutParams();
                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.gravity = Gravity.CENTER;
                    buttonpositive.setLayoutParams(layoutParams);
                }catch (Exception e){}

            }

        } else {
            Toast.makeText(this, getString(R.string.strnointernet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores generatedReferralcode under android_id through the repository. Both outcomes hide the
     * spinner and re-enable the button passed in from generatereferralnumber.
     */
    public void addrecordstodb(View view){
        referralRepository.addReferralTodatabase(android_id, generatedReferralcode,
                new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        loadingprogressbar.setVisibility(View.GONE);
                        view.setClickable(true);
                        Toast.makeText(AppreferralActivity.this, getString(R.string.referralcodegeneAlert), Toast.LENGTH_SHORT).show();
                    }
                },
                new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        loadingprogressbar.setVisibility(View.GONE);
                        view.setClickable(true);
                        Toast.makeText(AppreferralActivity.this, getString(R.string.referralcodeNotgeneAlert), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Registers the listener for this user's codes. Each event fully replaces the list and
     * counters, and may trigger redemption and a wallet credit.
     */
    public void showrefrralcodes() {
        referralRepository.getReferralDetails(android_id, new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshots,
                                @Nullable FirebaseFirestoreException e) {
                // On an error the event is only logged; the list and counters keep their last
                // values.
                if (e != null) {
                    Log.e("Appreferralactivity", "Listen failed.", e);
                    return;
                }
                // The listener outlives a closed screen; only a live one shows codes and credits the reward.
                if (isDestroyed()) {
                    return;
                }

                List<Appreferral> referralArrayList = new ArrayList<>();
                // Counters are reset before the loop so each event counts its own documents from
                // zero.
                referralusedcount = 0;
                referralnotusedcount = 0;
                referralredeemedcount = 0;
                createdrefcodecount = 0;

                for (QueryDocumentSnapshot doc : snapshots) {
                    referralArrayList.add(new Appreferral(doc.getString("referralid"), doc.getString("referalcode"), doc.getString("acceptorid"), doc.getLong("generateddate"), doc.getLong("accepteddate"), doc.getLong("redeemdate")));

                    // Classification by the two timestamps: accepted>0 with redeem==0 is used;
                    // both 0 is unused; both >0 is redeemed. accepted==0 with redeem>0 falls into
                    // no counter but still appears in the list.
                    if ((doc.getLong("accepteddate") > 0) && (doc.getLong("redeemdate") == 0)) {
                        referralusedcount = referralusedcount + 1;
                    } else if ((doc.getLong("accepteddate") == 0) && (doc.getLong("redeemdate") == 0)) {
                        referralnotusedcount = referralnotusedcount + 1;
                    }else{
                        if((doc.getLong("accepteddate") > 0) && (doc.getLong("redeemdate") > 0)) {
                            referralredeemedcount = referralredeemedcount + 1;
                        }
                    }
                }

                // Includes every document, even ones that fit none of the three counters.
                createdrefcodecount=referralArrayList.size();

                // Starts redemption once at least ten codes are accepted and unredeemed.
                if ((referralArrayList.size() > 0) && referralusedcount>9) {
                    int boundary=11;
                    int strvaluepos=0;
                    for(QueryDocumentSnapshot doc: snapshots){
                        // strvaluepos stops the marking after 11 documents. With 12 used codes,
                        // the first 11 in snapshot order get a redeemdate and one stays used.
                        if((doc.getLong("accepteddate") > 0) && (doc.getLong("redeemdate") == 0) && (strvaluepos < boundary)){
                            String idval=doc.getId();
                            strvaluepos=strvaluepos+1;
                            // Each update is written without waiting for or checking its result.
                            FirebaseFirestore.getInstance().collection("referral").document(idval)
                                    .update("redeemdate", (System.currentTimeMillis()));
                        }
                    }

                    //Mark the used codes as redeemed and credit the first package price to the wallet
                    if(!TextUtils.isEmpty(firstpkgvalue)){
                        // Skipped when onCreate found no "appblock_1" row. The credit is applied
                        // once for each event that passes the threshold above.
                        updatewalletamount(firstpkgvalue,strcurrencysymbol);
                    }

                }

                // The application context is used for the adapter, not the activity.
                Refcodeadapter = new Referralcodeadapter(getApplicationContext(),referralArrayList);
                referrallistview.setAdapter(Refcodeadapter);
                // Shows the emptyElement view whenever the list has no codes.
                referrallistview.setEmptyView(findViewById(R.id.emptyElement));

            }
        });
    }

    /**
     * Adds price to the local wallet balance, writes local and cloud wallet log entries,
     * overwrites the stored amount and then shows a congratulations dialog.
     */
    private void updatewalletamount(String price,String strsymbol){

        try {
            Bundle params = new Bundle();
            params.putString("action", "gotthefirstpkg");
            mFirebaseAnalytics.logEvent("sharenearnscr",params);
        }catch (Exception e){}

        DbHandlerActivity wletdbhandler = new DbHandlerActivity(AppreferralActivity.this, null, null, 6);
        // Strips everything except digits and dots before parsing. For example, "$ 12.5" becomes
        // 12.5.
        double balanceprice = Double.parseDouble((wletdbhandler.wallet_balance()).replaceAll("[^0-9.]", ""));
        double newprice = Double.parseDouble((price).replaceAll("[^0-9.]", ""));
        // Both values are rounded to two decimals through "#.##" and added as BigDecimal. For
        // example, 12.5 plus 4.99 gives 17.49, stored as "$ 17.49".
        DecimalFormat df = new DecimalFormat("#.##");
        BigDecimal bd = new BigDecimal(df.format(balanceprice));
        BigDecimal bnewd = new BigDecimal(df.format(newprice));
        bd= bd.add(bnewd);
        // trim drops the leading space when the symbol is empty.
        String userwalletfinalvalue=(strsymbol +" "+bd).trim();
        String pattern = "yyyy-MM-dd HH:mm";

        DateFormat dateformat = new SimpleDateFormat(pattern, Locale.getDefault());
        // Timestamp in "yyyy-MM-dd HH:mm" using the device's default locale and time zone.
        String strcurrdate = dateformat.format(Calendar.getInstance().getTime());

        // Local log entry: the raw price string, the credit type, the referral reason, the new
        // total and the time.
        wletdbhandler.insertwalletlog(price,getString(R.string.strwalletlogcredit),getString(R.string.strwalletreferral),userwalletfinalvalue,strcurrdate);

        //also log the referral credit in the cloud wallet log
        try {
            // The cloud log write is best-effort; an exception here is ignored and the local
            // update still happens.
            new DatabaseRepository(FirebaseFirestore.getInstance())
                    .insertintowalletlog(android_id, price, getString(R.string.strwalletlogcredit),
                            getString(R.string.strwalletreferral),userwalletfinalvalue,strcurrdate);
        } catch (Exception e) {
        }

        // The update has no WHERE clause, so every row of walletmaster gets the new amount string.
        String strtempval = "update walletmaster set amount='" + userwalletfinalvalue + "'";
        //Update the value in the walletmaster localdb
        SQLiteDatabase wlletdb = wletdbhandler.getWritableDatabase();

        wlletdb.execSQL(strtempval);

        wlletdb.close();
        wletdbhandler.close();


        //---dialog Created congratulations to user when amount is added to wallet in firstpkg---

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // The dialog message appends the raw price string after the congratulations text.
        alertDialog.setTitle(getString(R.string.strcongrats));
        alertDialog.setMessage(getString(R.string.strpromocongratstext)+" "+price);
        alertDialog.setPositiveButton(getString(R.string.strok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On OK the balance and success time are read again and formatted as in
                        // onCreate, so the header shows the credited total.
                        DbHandlerActivity obj_queries=new DbHandlerActivity(getApplicationContext(), null,null,6);
                        String strsuccesstime="";
                        strsuccesstime =obj_queries.getsuccesstime();
                        String strbalance=obj_queries.wallet_balance();

                        obj_queries.close();

                        String strformattime ="";
                        String[] strarraysuccess={"0","0"};
                        strarraysuccess = strsuccesstime.split(":");
                        if(strsuccesstime.equalsIgnoreCase("0:0")){
                            strformattime="0 Min";
                        }else{
                            if(Integer.parseInt(strarraysuccess[0])>0){
                                if(Integer.parseInt(strarraysuccess[0])>1) {
                                    strformattime = strarraysuccess[0] + " Hrs";
                                }else{
                                    strformattime = strarraysuccess[0] + " Hr";
                                }
                            }else{
                                strformattime = strarraysuccess[1] + " Min";
                            }
                        }

                        if(!TextUtils.isEmpty(strbalance) && !strbalance.contains(strcurrencysymbol)){
                            strbalance=strcurrencysymbol+" "+strbalance;
                        }

                        if(TextUtils.isEmpty(strbalance)){
                            credittextview.setText(getString(R.string.strwallet)+": "+ strcurrencysymbol +" 0.00"+"\n"+ getString(R.string.strsuccesscounts)+" "+ strformattime);
                        }else{
                            credittextview.setText(getString(R.string.strwallet)+": "+strbalance+"\n"+ getString(R.string.strsuccesscounts)+" "+ strformattime);
                        }


                    }
                });


        alertDialog.show();
    }

    /*------------------------------------------------------------
       Submit button action-referral code to be entered into the db
    ------------------------------------------------------------*/
    public void validatereferralcode(View view) {
        // Submit button handler. An empty field only shows a validation toast; anything else is
        // looked up through the repository.
        String strreferralcode=refcodeeditText.getText().toString();

        if (TextUtils.isEmpty(strreferralcode)) {
            Toast.makeText(this, getString(R.string.strreferralcodevalidationtext), Toast.LENGTH_SHORT).show();
        } else {
            //referral code validation
            try {
                Bundle params = new Bundle();
                params.putString("action", "validaterefcode");
                mFirebaseAnalytics.logEvent("sharenearnscr",params);
            }catch (Exception e){}
            loadingprogressbar.setVisibility(View.VISIBLE);

            referralRepository.checkReferralcode(strreferralcode, new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    // A failed task is handled like a missing result, so the user is asked to
                    // retry rather than told the code is invalid.
                    QuerySnapshot mydata = task.isSuccessful() ? task.getResult() : null;
                    String idval = "";
                    if (mydata == null) {
                        Toast.makeText(AppreferralActivity.this, "The referral code could not be checked. Please try again.", Toast.LENGTH_SHORT).show();
                    } else if (mydata.isEmpty()) {
                        Toast.makeText(AppreferralActivity.this, "Invalid referral code.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Every document matching the code is processed, and each one shows its
                        // own toast.
                        for (QueryDocumentSnapshot doc : mydata) {
                            // A code can be taken only while its acceptorid is empty, and never by
                            // the id that created it.
                            if ((TextUtils.isEmpty(doc.getString("acceptorid")))) {
                                if (!(doc.getString("referralid").equalsIgnoreCase(android_id))) {//not your own referral code
                                    idval = doc.getId();
                                    // acceptorid and accepteddate are written as two separate
                                    // updates, neither waiting for the other. The listener counts
                                    // the code as used once accepteddate becomes greater than 0.
                                    FirebaseFirestore.getInstance().collection("referral").document(idval)
                                            .update("acceptorid", android_id);
                                    FirebaseFirestore.getInstance().collection("referral").document(idval)
                                            .update("accepteddate", (System.currentTimeMillis()));
                                    Toast.makeText(AppreferralActivity.this, "Referral code successfully used.", Toast.LENGTH_SHORT).show();
                                    // After a successful use the entry and submit button are
                                    // hidden, matching what iusedreferralcode does on later
                                    // visits.
                                    refcodeeditText.setText("");
                                    refcodeeditText.setVisibility(View.GONE);
                                    submitbtn.setVisibility(View.GONE);
                                } else
                                    Toast.makeText(AppreferralActivity.this, "You can't use self created referral code.", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(AppreferralActivity.this, "Referral code is already used.", Toast.LENGTH_SHORT).show();

                        }
                    }

                    // Runs after every branch, so the spinner is hidden whatever the outcome.
                    loadingprogressbar.setVisibility(View.GONE);
                }
            });

        }
    }


    //hide the referral code entry once the user has already used a referral code
    public void iusedreferralcode() {
        // The spinner stays visible until the lookup completes.
        loadingprogressbar.setVisibility(View.VISIBLE);
        referralRepository.checkUserusedReferralfeature(android_id, new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // A failed lookup keeps the entry hidden, as for a user who has used a code.
                if (task.isSuccessful() && task.getResult().isEmpty()) {
                    refcodeeditText.setVisibility(View.VISIBLE);
                    submitbtn.setVisibility(View.VISIBLE);
                } else {
                    refcodeeditText.setVisibility(View.GONE);
                    submitbtn.setVisibility(View.GONE);
                }

                loadingprogressbar.setVisibility(View.GONE);

            }
        });
    }


    /**
     * Logs the exit, then opens the screen named by camefrom and finishes this one.
     * "mainbreakrunning" and any unknown or empty value both go to MainActivity.
     */
    public void onBackPressed(){
        try {
            Bundle params = new Bundle();
            params.putString("action", "gotomainscreen");
            mFirebaseAnalytics.logEvent("sharenearnscr",params);
        }catch (Exception e){}
        Intent imainscr;

        if(strcamefrom.equalsIgnoreCase("startchallenge")){
            imainscr = new Intent(this, StartchallengeActivity.class);
        }else if(strcamefrom.equalsIgnoreCase("runningchallenge")){
            imainscr = new Intent(this, RunningchallengeActivity.class);
        }else if(strcamefrom.equalsIgnoreCase("mainbreak")){
            imainscr = new Intent(this, QuickbreakwithmenuActivity.class);
        }else if(strcamefrom.equalsIgnoreCase("mainbreakrunning")){
            imainscr = new Intent(this, MainActivity.class);
        }else{
            imainscr = new Intent(this, MainActivity.class);
        }

        // The next screen opens without a transition animation.
        imainscr.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(imainscr);
        finish();
    }
    /**
     * Forwards camefrom so the usage screen can route back the same way.
     */
    private void gotoappusageactivity() {
        try {
            Bundle params = new Bundle();
            params.putString("action", "gotousagescr");
            mFirebaseAnalytics.logEvent("sharenearnscr",params);
        }catch (Exception e){}
        Intent iusagescr = new Intent(this, AppusagewithtabActivity.class);
        iusagescr.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        iusagescr.putExtra("camefrom",strcamefrom);
        startActivity(iusagescr);
        finish();
    }

    /**
     * Forwards camefrom to the wallet screen and finishes this activity, as the other navigation
     * helpers do.
     */
    private void gotowallet() {

        Intent iwalletscr = new Intent(this, AddmoneytowalletActivity.class);
        iwalletscr.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        iwalletscr.putExtra("camefrom",strcamefrom);
        startActivity(iwalletscr);
        finish();

    }
    /**
     * Forwards camefrom to the profile screen and finishes this activity.
     */
    private void gotomyprofile() {

        Intent iprofilescr = new Intent(this, ProfileActivity.class);
        iprofilescr.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        iprofilescr.putExtra("camefrom",strcamefrom);
        startActivity(iprofilescr);
        finish();

    }
    /**
     * Opens the chat screen with room id "1" and the group chat title. Unlike the other targets,
     * it is started with the default animation.
     */
    private void gotochatscreen() {

        Intent ichatscr = new Intent(this, ChatmscrwithlistActivity.class);
        ichatscr.putExtra("CHAT_ROOM_ID","1");
        ichatscr.putExtra("CHAT_ROOM_NAME", getString(R.string.strgroupchat));
        ichatscr.putExtra("camefrom",strcamefrom);
        startActivity(ichatscr);
        finish();

    }
}
