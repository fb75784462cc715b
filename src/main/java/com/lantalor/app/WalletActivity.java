/*
 * Shows the user's wallet balance from the local SQLite store and lets them redeem a promo code,
 * which is checked against Firestore, priced from a local package table and credited to the
 * wallet. The credit is written to a local wallet log, a remote log and the `walletmaster` row,
 * and the Firestore code document is marked used. A bottom navigation bar and the back/up action
 * send the user to other screens. Before the user leaves, an interstitial ad may be shown,
 * depending on remote config flags and the stored purchase status. The `camefrom` extra read at
 * start is passed to each destination and decides where back navigation returns.
 */
package com.lantalor.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lantalor.app.challenge.RunningchallengeActivity;
import com.lantalor.app.challenge.StartchallengeActivity;
import com.lantalor.app.chat.ChatmscrwithlistActivity;
import com.lantalor.app.share.AppreferralActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

/**
 * Screen state is filled once in onCreate from the launching intent, shared preferences and the
 * local database, then read by the click handlers and navigation callbacks.
 */
public class WalletActivity extends AppCompatActivity  {


    /**
     * Loaded in onCreate only when the banner flag and purchase status allow ads. It is set to
     * null after it is dismissed or fails to show. While it is null, the navigation handlers skip
     * the ad and navigate at once.
     */
    InterstitialAd interstitial;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    EditText promocodeEdittxt;
    ProgressBar loadingspinner;
    /**
     * Read from preferences in onCreate and used as the key for the remote wallet log entry on a
     * successful promo code.
     */
    String android_id = "";
    /**
     * Currency symbol from preferences; it is prefixed to balances shown on screen and stored in
     * `walletmaster`.
     */
    String strcurrencysymbol = "";
    TextView walletbalanceview;
    String struserclientid = "";
    /**
     * Origin screen passed in the `camefrom` extra. It is forwarded to most destinations and
     * chooses the target in onBackPressed; it stays empty when the intent has no extras.
     */
    String strcamefrom = "";

    String strconsentstatus = "";
    /**
     * Purchase status from preferences; it defaults to "pstatus" when unset, and "free" or
     * "pstatus" (any case) make the user eligible for ads.
     */
    String restoredPACStatus = "";

    BottomNavigationView Bottomnav_view;

    /**
     * Each of these five values is compared case-insensitively with a remote config string to
     * decide whether a given navigation shows an interstitial. None is reassigned in this class,
     * so each always holds "yes".
     */
    String chatinadstatus = "yes";
    String scrtimeinadstatus = "yes";
    String shareearninadstatus = "yes";
    String MyProfileinadstatus = "yes";
    String Homeinadstatus = "yes";

    SharedPreferences sharedpreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Styles the status bar and the recent-apps task entry; any exception here is swallowed so
        // the screen still opens with default styling.
        try {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            int color = getResources().getColor(R.color.colorPrimaryDark);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification);
            // The task entry takes the notification icon and the dark primary colour.
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, icon, color);
            setTaskDescription(taskDesc);
            icon.recycle();
        } catch (Exception e) {
        }
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_wallet);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Extras are absent when the screen is started without any, leaving strcamefrom empty so
        // back navigation uses the default target.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                strcamefrom = extras.getString("camefrom", "");
            } catch (Exception e) {
            }
        }

        Bottomnav_view = findViewById(R.id.bottomnav_view);
        // The listener field is initialised at declaration, before onCreate runs, so it is already
        // non-null here.
        Bottomnav_view.setOnItemSelectedListener(mOnNavigationItemSelectedListener);
        try {
            // Makes the first menu item non-checkable so it does not stay highlighted; a menu with
            // no items would throw and is ignored.
            Bottomnav_view.getMenu().getItem(0).setCheckable(false);
        } catch (Exception e) {
        }

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        promocodeEdittxt = findViewById(R.id.promocode_txt);
        loadingspinner = findViewById(R.id.LoadingpBar);

        // These values are read once and kept in fields for the life of the activity; later
        // preference changes are not seen until the screen is recreated.
        sharedpreferences = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        restoredPACStatus = sharedpreferences.getString("PAcStatus", "pstatus");
        strconsentstatus = sharedpreferences.getString("consentstatus", "");
        android_id = sharedpreferences.getString("androidid", "");

        // Ads load only when the remote flag is "yes" (any case) and the status is ad-eligible.
        // Otherwise `interstitial` stays null and every navigation goes straight through.
        if (mFirebaseRemoteConfig.getString("mywallet_scrbanner").equalsIgnoreCase("yes")) {

            if ((restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                try {
                    FrameLayout adContainerView = findViewById(R.id.adView);
                    adContainerView.setVisibility(View.VISIBLE);
                    // The banner comes from a shared manager instance; the container is emptied
                    // first so it holds only this one ad view.
                    BannerAdsManager bannerAdsManager = BannerAdsManager.getInstance();
                    bannerAdsManager.createAd(WalletActivity.this, getString(R.string.bannerid));
                    adContainerView.removeAllViews();
                    adContainerView.addView(bannerAdsManager.getAd());
                }catch(Exception e){
                }
                try {
                    // If the manager hands back null, the navigation handlers treat it as no ad
                    // and navigate immediately.
                    InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
                    interstitialAdManager.createAd(WalletActivity.this, getString(R.string.InterstitialAdid));
                    interstitial = interstitialAdManager.getAd();
                }catch (Exception e){
                }
            }
        }

        try {
            // requireNonNull throws when there is no action bar; the catch below then leaves the
            // up arrow off.
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (NullPointerException e) {
        }
        // A local variable with the same name shadows the field, but it opens the same preferences
        // file.
        SharedPreferences sharedpreferences = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        strcurrencysymbol = sharedpreferences.getString("strsymbol", "");

        struserclientid = sharedpreferences.getString("userclientid", "no");

        // Opens the local database only to read the balance string and closes it straight away.
        DbHandlerActivity db = new DbHandlerActivity(this, null, null, 6);
        String strwalletbalance = db.wallet_balance();
        db.close();
        // Adds the symbol when the stored balance lacks it; for example, with symbol "$", a stored
        // "120.5" becomes "$ 120.5".
        if (!strwalletbalance.contains(strcurrencysymbol)) {
            strwalletbalance = strcurrencysymbol + " " + strwalletbalance;
        }
        walletbalanceview = findViewById(R.id.walletbalanceview);
        // Renders as "<wallet label>: $ 120.5".
        walletbalanceview.setText(String.format("%s: %s", getString(R.string.strwallet), strwalletbalance));


    }

    /**
     * Each goto helper starts its target without animation, passes `camefrom` on and finishes this
     * activity, so the wallet screen is not left on the back stack.
     */
    private void gotomyprofile() {
        Intent myintent = new Intent(WalletActivity.this, ProfileActivity.class);
        myintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        myintent.putExtra("camefrom", strcamefrom);
        startActivity(myintent);
        finish();

    }

    private void gotowallet() {
        Intent myintent = new Intent(WalletActivity.this, AddmoneytowalletActivity.class);
        myintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        myintent.putExtra("camefrom", strcamefrom);
        startActivity(myintent);
        finish();

    }


    /**
     * Not called from any handler in this class; the share-and-earn tab uses gotowallet instead.
     */
    private void gotoshareearn() {
        Intent myintent = new Intent(WalletActivity.this, AppreferralActivity.class);
        myintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        myintent.putExtra("camefrom", strcamefrom);
        startActivity(myintent);
        finish();
    }

    /**
     * Opens the fixed group chat room "1" under the group chat title. Unlike the other helpers, it
     * adds no no-animation flag.
     */
    private void gotochatscreen() {
        Intent myintent = new Intent(WalletActivity.this, ChatmscrwithlistActivity.class);
        myintent.putExtra("CHAT_ROOM_ID", "1");
        myintent.putExtra("CHAT_ROOM_NAME", getString(R.string.strgroupchat));
        myintent.putExtra("camefrom", strcamefrom);
        startActivity(myintent);
        finish();

    }



    /**
     * The toolbar up arrow is routed through onBackPressed so it follows the same `camefrom`-based
     * destination as the system back action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs the usage navigation before leaving; analytics failures are ignored so navigation still
     * happens.
     */
    private void gotoappusageactivity() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", "gotousagescr");
            mFirebaseAnalytics.logEvent("mywalletscr", bundle);
        } catch (Exception e) {
        }
        Intent mintent = new Intent(WalletActivity.this, AppusagewithtabActivity.class);
        mintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mintent.putExtra("camefrom", strcamefrom);
        startActivity(mintent);
        finish();

    }





    /**
     * Does not call super. It always starts an explicit screen chosen from `camefrom` and finishes
     * this one, so back never simply pops the stack.
     */
    @Override
    public void onBackPressed() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", "gotomainscreen");
            mFirebaseAnalytics.logEvent("mywalletscr", bundle);
        } catch (Exception e) {
        }
        Intent myintent;
        // Matching ignores case. Both "mainbreak" and any unknown or empty value lead to
        // QuickbreakwithmenuActivity, and only "mainbreakrunning" leads to MainActivity.
        if (strcamefrom.equalsIgnoreCase("startchallenge")) {
            myintent = new Intent(WalletActivity.this, StartchallengeActivity.class);
        } else if (strcamefrom.equalsIgnoreCase("runningchallenge")) {
            myintent = new Intent(WalletActivity.this, RunningchallengeActivity.class);
        } else if (strcamefrom.equalsIgnoreCase("mainbreak")) {
            myintent = new Intent(WalletActivity.this, QuickbreakwithmenuActivity.class);
        } else if (strcamefrom.equalsIgnoreCase("mainbreakrunning")) {
            myintent = new Intent(WalletActivity.this, MainActivity.class);
        } else {
            myintent = new Intent(WalletActivity.this, QuickbreakwithmenuActivity.class);
        }

        myintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // REORDER_TO_FRONT brings an existing instance of the target forward instead of stacking a
        // new copy.
        myintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(myintent);
        finish();

    }

    /**
     * Its public void (View) signature fits a layout click handler. It opens the add-money screen
     * without forwarding `camefrom`, unlike gotowallet.
     */
    public void gettoaddtowallet(View view) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", "gotoaddmoney");
            mFirebaseAnalytics.logEvent("mywalletscr", bundle);
        } catch (Exception e) {
        }
        Intent i = new Intent(getBaseContext(), AddmoneytowalletActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
        finish();
    }

    /**
     * Promo code redemption starts here. An empty field or no network shows a toast and stops.
     * Otherwise the spinner is shown and the code is looked up asynchronously, with the result
     * handled in the completion callback.
     */
    public void checkpromocode(View view) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", "promocodechk");
            mFirebaseAnalytics.logEvent("mywalletscr", bundle);
        } catch (Exception e) {
        }
        // The emptiness test runs on the untrimmed text, so a field of only spaces passes here and
        // is sent trimmed, as an empty code.
        if (!TextUtils.isEmpty(promocodeEdittxt.getText().toString())) {
            internetcheck interntchk = new internetcheck(getBaseContext());
            // When offline, the spinner is never shown, so no matching hide call is needed in that
            // branch.
            if (interntchk.isNetworkAvailable()) {
                loadingspinner.setVisibility(View.VISIBLE);
                DatabaseRepository databaserepo = new DatabaseRepository(FirebaseFirestore.getInstance());
                // The trimmed code is queried in Firestore. The callback runs later, after the
                // user may have typed more, but it only reads the document results.
                databaserepo.checkpromocode(promocodeEdittxt.getText().toString().trim(), new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Any failed task, whatever its cause, is reported with the no-internet
                        // message.
                        if (task.isSuccessful()) {
                            // Zero matching documents means an invalid code. Otherwise every
                            // returned document is processed on its own, so several matches would
                            // credit the wallet several times.
                            if (task.getResult().size() > 0) {
                                for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                                    // The local package key is the document's `packagename`
                                    // prefixed with "appblock_"; for example, "gold" becomes
                                    // "appblock_gold". A document without that field throws from
                                    // requireNonNull.
                                    String appblockpackagename = "appblock_" + Objects.requireNonNull(document.get("packagename")).toString();
                                    String getpromocodeapppackageprice = "";
                                    DbHandlerActivity db = new DbHandlerActivity(WalletActivity.this, null, null, 6);
                                    SQLiteDatabase sqdbpackages = db.getWritableDatabase();
                                    // The package name is bound as a query argument rather than
                                    // concatenated into the SQL.
                                    Cursor csrpackages = sqdbpackages.rawQuery("select * from inapppackagemaster where packagename=?", new String[]{appblockpackagename});
                                    if (csrpackages.moveToFirst()) {
                                        csrpackages.moveToFirst();
                                        // When several rows share the name, the price kept is the
                                        // last row's.
                                        while (!csrpackages.isAfterLast()) {
                                            String pkgname = csrpackages.getString(csrpackages.getColumnIndex("packagename"));
                                            getpromocodeapppackageprice = csrpackages.getString(csrpackages.getColumnIndex("price"));
                                            csrpackages.moveToNext();
                                        }
                                    }
                                    csrpackages.close();
                                    sqdbpackages.close();
                                    db.close();
                                    // A non-empty local price means the code is honoured. The
                                    // wallet is credited first, and then the Firestore document's
                                    // `usedstatus` is set to "yes" with no completion listener, so
                                    // a failed remote update is not reported.
                                    if (!TextUtils.isEmpty(getpromocodeapppackageprice)) {
                                        updatewalletamount(getpromocodeapppackageprice, strcurrencysymbol);
                                        FirebaseFirestore.getInstance().collection("promocodemaster").document(document.getId()).update("usedstatus", "yes");
                                    } else {
                                        // A code that exists remotely but has no priced local
                                        // package is reported as invalid.
                                        Toast.makeText(WalletActivity.this, "This is not a valid promocode.", Toast.LENGTH_LONG).show();
                                        loadingspinner.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } else {
                                Toast.makeText(WalletActivity.this, "This is not a valid promocode.", Toast.LENGTH_LONG).show();
                                loadingspinner.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            Toast.makeText(WalletActivity.this, getString(R.string.strnointernet), Toast.LENGTH_SHORT).show();
                            loadingspinner.setVisibility(View.INVISIBLE);
                        }

                    }
                });
            } else {
                Toast.makeText(this, getString(R.string.strnointernet), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.strpromocodealert), Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Adds the package price to the current balance. It then writes a local log row, a best-effort
     * remote log and the new `walletmaster` amount, refreshes the view and shows a congratulations
     * dialog.
     */
    private void updatewalletamount(String getpromocodeapppackageprice, String currencysymbol) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", "promocodesuccess");
            bundle.putString("pcodestatus", "promocodesuccess");
            mFirebaseAnalytics.logEvent("mywalletscr", bundle);
        } catch (Exception e) {
        }
        // GONE hides the spinner and also frees its layout space, unlike the INVISIBLE used on the
        // failure paths.
        loadingspinner.setVisibility(View.GONE);
        DbHandlerActivity dbhandlr = new DbHandlerActivity(WalletActivity.this, null, null, 6);

        String walletbalancestr = dbhandlr.wallet_balance();
        // Every character except digits and dots is stripped before parsing; for example, "$
        // 120.50" becomes 120.5. A string left with no digits throws NumberFormatException, which
        // is not caught here.
        double walletbalanceconveted = Double.parseDouble(walletbalancestr.replaceAll("[^0-9.]", ""));
        double finalwalletvalue = Double.parseDouble(getpromocodeapppackageprice.replaceAll("[^0-9.]", ""));
        // "#.##" with English symbols keeps at most two decimals and always uses a dot, so
        // BigDecimal can parse the text on any device locale.
        DecimalFormat dform = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));/*here we defining the decimal*/
        BigDecimal bigdecwalletbalance = new BigDecimal(dform.format(walletbalanceconveted));
        BigDecimal bigdecamounttoadd = new BigDecimal(dform.format(finalwalletvalue));
        // BigDecimal addition avoids binary rounding; for example, 120.5 plus 49.99 gives 170.49.
        BigDecimal finalamount = bigdecwalletbalance.add(bigdecamounttoadd);

        // Stored and displayed with the symbol, for example "$ 170.49".
        String strfinalamountstr = (currencysymbol + " " + finalamount).trim();
        // Timestamp to the minute, formatted with the device's default locale.
        SimpleDateFormat simpledform = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String currentDateandTime = simpledform.format(Calendar.getInstance().getTime());
        // The local log keeps the raw price string as credited, along with the credit and
        // promo-code labels and the new balance.
        dbhandlr.insertwalletlog(getpromocodeapppackageprice, getString(R.string.strwalletlogcredit), getString(R.string.strwalletpromocode),
                strfinalamountstr, currentDateandTime);

        // The remote log is keyed by the stored android_id. Any exception is ignored so the local
        // balance update below still runs.
        try {
            DatabaseRepository databaserepo = new DatabaseRepository(FirebaseFirestore.getInstance());
            databaserepo.insertintowalletlog(android_id, getpromocodeapppackageprice, getString(R.string.strwalletlogcredit), getString(R.string.strwalletpromocode),
                    strfinalamountstr, currentDateandTime);
        } catch (Exception e) {
        }

        // With no WHERE clause, the new balance string overwrites the amount in every row of
        // `walletmaster`.
        String updateQuery = "update walletmaster set amount='" + strfinalamountstr + "'";
        SQLiteDatabase sqdb = dbhandlr.getWritableDatabase();
        sqdb.execSQL(updateQuery);
        sqdb.close();
        dbhandlr.close();

        // Shows the new total at once, without reading the database again.
        walletbalanceview.setText(String.format("%s: %s", getString(R.string.strwallet), strfinalamountstr));
        AlertDialog.Builder congratsbuilder;
        congratsbuilder = new AlertDialog.Builder(WalletActivity.this);
        congratsbuilder.setTitle(getString(R.string.strcongrats));//title
        // The message ends with the credited price, exactly as the package table stored it.
        congratsbuilder.setMessage(getString(R.string.strpromocongratstext) + " " + getpromocodeapppackageprice);


        congratsbuilder.setPositiveButton(getString(R.string.strok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Tapping OK clears the code field so the redeemed code is not left in place.
                promocodeEdittxt.setText("");
            }
        });


        congratsbuilder.show();

    }

    /**
     * Each handled tab posts its work 125 ms later and returns true at once so the bar marks the
     * item as selected. The delayed runnable then decides whether to show the interstitial before
     * navigating.
     */
    private final NavigationBarView.OnItemSelectedListener mOnNavigationItemSelectedListener
            = new NavigationBarView.OnItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_usage: {
                    // The no-argument Handler posts to the looper of the thread that creates it,
                    // here the UI thread running the listener.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // An ad is shown only if the remote key matches "yes", the status is
                            // "free" or "pstatus", and an ad exists. Every other path, including
                            // an exception, navigates to usage immediately.
                            if (mFirebaseRemoteConfig.getString("Otherscr_scrtimeInad").equalsIgnoreCase(scrtimeinadstatus)) {
                                if ((restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                    try {
                                        if (interstitial != null) {
                                            interstitial.show(WalletActivity.this);
                                            // The callback is attached right after show();
                                            // navigation then waits for the ad to be dismissed or
                                            // to fail to show.
                                            interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                @Override
                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    super.onAdFailedToShowFullScreenContent(adError);
                                                    // Code to be executed when the ad fails to show.
                                                    interstitial = null;
                                                    gotoappusageactivity();
                                                }

                                                @Override
                                                public void onAdShowedFullScreenContent() {
                                                    // Code to be executed when the ad is displayed.
                                                    super.onAdShowedFullScreenContent();
                                                }

                                                @Override
                                                public void onAdDismissedFullScreenContent() {
                                                    super.onAdDismissedFullScreenContent();
                                                    interstitial = null;
                                                    // Navigation runs only after the user closes the ad.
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
                            } else {
                                gotoappusageactivity();

                            }


                        }
                    }, 125);
                    return true;
                }
                // Same gate as the usage tab, keyed on `Otherscr_chatInad`, and it logs the chat
                // target first.
                case R.id.navigation_chat: {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("goesto", "chat");
                                mFirebaseAnalytics.logEvent("mywalletscr", bundle);
                            } catch (Exception e) {
                            }
                            if (mFirebaseRemoteConfig.getString("Otherscr_chatInad").equalsIgnoreCase(chatinadstatus)) {
                                if ((restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                    try {
                                        if (interstitial != null) {
                                            interstitial.show(WalletActivity.this);
                                            interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                @Override
                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    super.onAdFailedToShowFullScreenContent(adError);
                                                    // Code to be executed when the ad fails to show.
                                                    interstitial = null;
                                                    gotochatscreen();
                                                }

                                                @Override
                                                public void onAdShowedFullScreenContent() {
                                                    // Code to be executed when the ad is displayed.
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
                                    } catch (Exception e) {
                                        gotochatscreen();
                                    }
                                } else {
                                    gotochatscreen();
                                }
                            } else {
                                gotochatscreen();
                            }


                        }
                    }, 125);
                    return true;
                }
                // Home reuses onBackPressed, so its destination also depends on `camefrom`.
                case R.id.navigation_home: {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("goesto", "main");
                                mFirebaseAnalytics.logEvent("mywalletscr", bundle);
                            } catch (Exception e) {
                            }
                            // Ad gate keyed on `Otherscr_homeInad`; every branch ends in
                            // onBackPressed.
                            if (mFirebaseRemoteConfig.getString("Otherscr_homeInad").equalsIgnoreCase(Homeinadstatus)) {
                                if ((restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                    try {
                                        if (interstitial != null) {
                                            interstitial.show(WalletActivity.this);
                                            interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                @Override
                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    super.onAdFailedToShowFullScreenContent(adError);
                                                    // Code to be executed when the ad fails to show.
                                                    interstitial = null;
                                                    onBackPressed();
                                                }

                                                @Override
                                                public void onAdShowedFullScreenContent() {
                                                    // Code to be executed when the ad is displayed.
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
                                    } catch (Exception e) {
                                        onBackPressed();
                                    }
                                } else {
                                    onBackPressed();
                                }
                            } else {
                                onBackPressed();
                            }


                        }
                    }, 125);
                    return true;
                }
                // This tab navigates through gotowallet, which opens AddmoneytowalletActivity.
                case R.id.navigation_sharenearn: {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("goesto", "earnandshare");
                                mFirebaseAnalytics.logEvent("mywalletscr", bundle);
                            } catch (Exception e) {
                            }
                            // Ad gate keyed on `Otherscr_shareearninad` compared with
                            // shareearninadstatus, with the same fallbacks as the other tabs.
                            if (mFirebaseRemoteConfig.getString("Otherscr_shareearnInad").equalsIgnoreCase(shareearninadstatus)) {
                                if ((restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                    try {
                                        if (interstitial != null) {
                                            interstitial.show(WalletActivity.this);
                                            interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                @Override
                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    super.onAdFailedToShowFullScreenContent(adError);
                                                    // Code to be executed when the ad fails to show.
                                                    interstitial = null;
                                                    gotowallet();
                                                }

                                                @Override
                                                public void onAdShowedFullScreenContent() {
                                                    // Code to be executed when the ad is displayed.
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
                                    } catch (Exception e) {
                                        gotowallet();
                                    }
                                } else {
                                    gotowallet();
                                }
                            } else {
                                gotowallet();
                            }
                        }
                    }, 125);
                    return true;

                }
                case R.id.navigation_profile: {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("goesto", "profile");
                                mFirebaseAnalytics.logEvent("mywalletscr", bundle);
                            } catch (Exception e) {
                            }
                            // The remote key is `Othercr_myprofileInad`, spelled as shown. It must
                            // match the remote config entry for the profile ad to appear.
                            if (mFirebaseRemoteConfig.getString("Othercr_myprofileInad").equalsIgnoreCase(MyProfileinadstatus)) {
                                if ((restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                    try {
                                        if (interstitial != null) {
                                            interstitial.show(WalletActivity.this);
                                            interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                @Override
                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    super.onAdFailedToShowFullScreenContent(adError);
                                                    // Code to be executed when the ad fails to show.
                                                    interstitial = null;
                                                    gotomyprofile();
                                                }

                                                @Override
                                                public void onAdShowedFullScreenContent() {
                                                    // Code to be executed when the ad is displayed.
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
                            } else {
                                gotomyprofile();

                            }


                        }
                    }, 125);
                    return true;

                }


            }
            // Any other item id is not handled, so returning false leaves the selection unchanged.
            return false;
        }
    };




}
