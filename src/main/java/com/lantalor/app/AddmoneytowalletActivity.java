/*
 * Sells wallet credit: the screen shows the stored balance and success time, lets a seek bar pick
 * one of six in-app packages, buys it through Play Billing and adds its price to a local SQLite
 * wallet, logging each credit locally and to Firestore. Prices are read from SQLite first and
 * overwritten by Play's formatted prices when the product query answers. Purchase results flow
 * from onPurchasesUpdated through handlePurchase into updatewalletamount. Promo codes are checked
 * in Firestore, priced from SQLite and credited the same way. Navigation taps may first show an
 * interstitial, gated by Remote Config and the stored PAcStatus.
 */
package com.lantalor.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentReference;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Activity that is also the Play Billing purchases listener: the BillingClient built in onCreate
 * is given this instance, so every purchase result for the screen comes back through
 * onPurchasesUpdated.
 */
public class AddmoneytowalletActivity extends AppCompatActivity implements
        PurchasesUpdatedListener {
    /**
     * Fetched in onCreate and read again inside each navigation runnable; its ad keys are
     * compared, ignoring case, with the *inadstatus fields and with "yes" for the banner.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    TextView pkgamount_txtview, credittextview;
    Button addmoneybtn;
    SeekBar qbpkgseekbar;
    /**
     * strwalletamount is the balance string read from the wallet table in onCreate;
     * strselectedpkgvalues is the price string of the package now chosen, shown on the button and
     * label and sent with analytics events.
     */
    String strcurrencysymbol ="", strwalletamount ="",strselectedpkgvalues = "";
    /**
     * Written with the seek bar progress on every move (0 to 5 stand for packages 1 to 6); it
     * starts at 1, the same position as package 2, which onCreate picks as the default.
     */
    int selectedpkgprogressval = 1;
    ListView Wallethistorylist;
    EditText promocodeEdittxt;
    String strcamefrom = "",strconsentstatus = "";
    /**
     * Copy of the PAcStatus preference taken once in onCreate; ads are allowed only while it is
     * "free" or "pstatus". Purchases and cancellations later write the preference, not this field,
     * so the open screen keeps deciding ads on the value it started with.
     */
    String restoredPACStatus = "";
    /**
     * Taken from InterstitialAdManager in onCreate only when the banner flag and PAcStatus allow
     * ads, so it stays null otherwise. The ad callbacks set it back to null after it closes or
     * fails to show.
     */
    InterstitialAd interstitial;
    /**
     * Each *inadstatus value is the string its Remote Config ad key must equal, ignoring case, for
     * that navigation target to show the interstitial. android_id comes from preferences and is
     * passed as the owner id of Firestore wallet log rows.
     */
    String  android_id = "",chatinadstatus = "yes", scrtimeinadstatus = "yes",MyProfileinadstatus = "yes", Homeinadstatus = "yes";
    /**
     * Starts as the raw "hours:minutes" value from the database and is rewritten in onCreate into
     * display text such as "2 Hrs" or "45 Min", which is appended to the balance label.
     */
    String Successtime = "";

    private ProgressBar loadingspinner;

    /* Pkg price Values*/
    String strpk1price;
    String strpk2price;
    String strpk3price;
    String strpk4price;
    String strpk5price;
    String strpk6price;

    /**
     * Connected once in onCreate; used to query the six products, launch the purchase flow and
     * consume bought items.
     */
    private BillingClient billingClient;
    // In-app product ids; purchases are consumed so they can be bought again.
    static final String ITEM_onekcoinSKU = "appblock_1";
    static final String ITEM_twokcoinSKU = "appblock_2";
    static final String ITEM_sixkcoinSKU = "appblock_3";
    static final String ITEM_sevenkcoinSKU = "appblock_4";
    static final String ITEM_customizedpktwoSKU = "appblock_5";
    static final String ITEM_customizedpkthreeSKU ="appblock_6";

    // Product Details from Google play Console.
    ProductDetails skuDetails;
    /**
     * Package whose purchase flow addtowallet launches; set to package 2 when the product query
     * returns it, then replaced by the seek bar listener. It stays null until one of those
     * happens.
     */
    ProductDetails selectedskuDetails;
    /**
     * One ProductDetails per product id, filled by the product query callback; the seek bar copies
     * one of them into selectedskuDetails.
     */
    ProductDetails pkg1skuDetails;
    ProductDetails pkg2skuDetails;
    ProductDetails pkg3skuDetails;
    ProductDetails pkg4skuDetails;
    ProductDetails pkg5skuDetails;
    ProductDetails pkg6skuDetails;

    BottomNavigationView Bottomnav_view;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Each handled tab waits 125 ms through a Handler, then decides whether to show the
     * interstitial before leaving this screen. The ad is shown only when the tab's Remote Config
     * key equals its status field, PAcStatus is "free" or "pstatus", and an ad is held; in every
     * other case the screen navigates at once.
     */
    private NavigationBarView.OnItemSelectedListener mOnNavigationItemSelectedListener
            = new NavigationBarView.OnItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Any id other than the four handled tabs returns false, so that tab is not shown as
            // selected.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("goesto", "main");
                                mFirebaseAnalytics.logEvent("addmoneyscr", bundle);
                            } catch (Exception e) {
                            }
                            // Home leaves through onBackPressed, so where it lands depends on
                            // strcamefrom rather than on a fixed screen.
                            if (mFirebaseRemoteConfig.getString("Otherscr_homeInad").
                                    equalsIgnoreCase(Homeinadstatus) &&
                                    (restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                try {
                                    // With no interstitial held the tab navigates straight away;
                                    // if showing throws, the catch navigates too, so a tap always
                                    // leaves the screen.
                                    if (interstitial != null) {
                                        interstitial.show(AddmoneytowalletActivity.this);
                                        // The callback continues to the same destination whether
                                        // the ad is dismissed or fails to show;
                                        // onAdShowedFullScreenContent only forwards to the base
                                        // class.
                                        interstitial.setFullScreenContentCallback(
                                                new FullScreenContentCallback() {
                                                    @Override
                                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                        super.onAdFailedToShowFullScreenContent(adError);
                                                        // Dropping the reference keeps a used ad from being
                                                        // shown again by another tab of this instance.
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
                                } catch (Exception e) {
                                    onBackPressed();
                                }
                            } else {
                                onBackPressed();
                            }
                        }
                    }, 125);
                    return true;

                // This case logs no "goesto" event itself; gotoappusageactivity logs
                // "gotousagescr" on its own.
                case R.id.navigation_usage:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mFirebaseRemoteConfig.getString("Otherscr_scrtimeInad").
                                    equalsIgnoreCase(scrtimeinadstatus) &&
                                    (restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(AddmoneytowalletActivity.this);
                                        interstitial.setFullScreenContentCallback(
                                                new FullScreenContentCallback() {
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

                // Profile and chat follow the same log, ad-check and navigate pattern as home,
                // each with its own Remote Config key and destination.
                case R.id.navigation_profile:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("goesto", "profile");
                                mFirebaseAnalytics.logEvent("addmoneyscr", bundle);
                            } catch (Exception e) {
                            }
                            if (mFirebaseRemoteConfig.getString("Othercr_myprofileInad").
                                    equalsIgnoreCase(MyProfileinadstatus) &&
                                    (restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(AddmoneytowalletActivity.this);
                                        interstitial.setFullScreenContentCallback(
                                                new FullScreenContentCallback() {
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

                case R.id.navigation_chat:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("goesto", "chat");
                                mFirebaseAnalytics.logEvent("addmoneyscr", bundle);
                            } catch (Exception e) {
                            }
                            if (mFirebaseRemoteConfig.getString("Otherscr_chatInad").
                                    equalsIgnoreCase(chatinadstatus) &&
                                    (restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(AddmoneytowalletActivity.this);
                                        interstitial.setFullScreenContentCallback(
                                                new FullScreenContentCallback() {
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
            return false;
        }
    };

    /**
     * Builds the whole screen in order: status bar colour, navigation and toolbar, Play Billing
     * connection and product query, ads, balance label, package prices from SQLite, the seek bar
     * listener and finally the credit history. The billing query runs asynchronously, so the
     * SQLite prices read further down are what the labels show first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS cleared for
        // setStatusBarColor below to take effect.
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // finally change the color
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        setContentView(R.layout.activity_addmoneytowallet);
        // camefrom names the screen that opened this one; it is passed on to each screen opened
        // from here and decides where onBackPressed goes. It stays "" when absent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                strcamefrom = bundle.getString("camefrom", "");
            } catch (Exception e) {
            }
        }
        Bottomnav_view = findViewById(R.id.bottomnav_view);
        Bottomnav_view.setOnItemSelectedListener(mOnNavigationItemSelectedListener);
        try {
            // Item 0 is made non-checkable and item 3 is marked checked; the try keeps a menu with
            // fewer items from stopping the screen.
            Bottomnav_view.getMenu().getItem(0).setCheckable(false);
            Bottomnav_view.getMenu().getItem(3).setChecked(true);
        } catch (Exception e) {
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        //Toolbar
        Toolbar myToolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(myToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        try {
            // Sends a screen view through the tracker held by MyApplication; any failure,
            // including the cast, is ignored.
            MyApplication application = (MyApplication) getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName("AddMoneyToWallet");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }

        loadingspinner = findViewById(R.id.LoadingpBar);
        addmoneybtn = findViewById(R.id.addmoneybtn);
        qbpkgseekbar = findViewById(R.id.qbpkgseekbar);
        pkgamount_txtview = findViewById(R.id.pkgamount_txtview);
        promocodeEdittxt = findViewById(R.id.promocode_txt);

        // This activity is the purchases listener and pending purchases are enabled, so purchases
        // that complete later also arrive through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        //start the connection after initializing the billingClient
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Products are queried only after a successful setup; if setup fails, prices stay
                // as read from SQLite and the ProductDetails fields stay null.
                // onBillingServiceDisconnected does nothing, so there is no reconnection from this
                // screen.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // All six ids are queried as INAPP one-time products, matching the
                    // consume-after-purchase handling in handlePurchase.
                    ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder().setProductId(ITEM_onekcoinSKU).setProductType(BillingClient.ProductType.INAPP).build(),
                            QueryProductDetailsParams.Product.newBuilder().setProductId(ITEM_twokcoinSKU).setProductType(BillingClient.ProductType.INAPP).build(),
                            QueryProductDetailsParams.Product.newBuilder().setProductId(ITEM_sixkcoinSKU).setProductType(BillingClient.ProductType.INAPP).build(),
                            QueryProductDetailsParams.Product.newBuilder().setProductId(ITEM_sevenkcoinSKU).setProductType(BillingClient.ProductType.INAPP).build(),
                            QueryProductDetailsParams.Product.newBuilder().setProductId(ITEM_customizedpktwoSKU).setProductType(BillingClient.ProductType.INAPP).build(),
                            QueryProductDetailsParams.Product.newBuilder().setProductId(ITEM_customizedpkthreeSKU).setProductType(BillingClient.ProductType.INAPP).build()
                    );

                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(productList)
                                    .build();


                    billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                            // 0 is BillingResponseCode.OK.
                            if (billingResult.getResponseCode() == 0) {
                                if (!list.isEmpty()) {
                                    for (ProductDetails productDetails : list) {
                                        // Each product's formatted price replaces the SQLite price
                                        // for that package, and its details are kept for the
                                        // purchase flow. requireNonNull throws if a product has no
                                        // one-time offer, which stops processing of the rest of
                                        // the list.
                                        skuDetails = productDetails;
                                        String strsku = skuDetails.getProductId();
                                        String strprice = Objects.requireNonNull(skuDetails.getOneTimePurchaseOfferDetails()).getFormattedPrice();
                                        switch (strsku) {
                                            case ITEM_onekcoinSKU:
                                                strpk1price = strprice;
                                                pkg1skuDetails = productDetails;
                                                break;
                                            case ITEM_twokcoinSKU:
                                                strpk2price = strprice;
                                                pkg2skuDetails = productDetails;
                                                // Package 2 is also made the purchase default,
                                                // matching strselectedpkgvalues = strpk2price and
                                                // selectedpkgprogressval's starting value of 1.
                                                selectedskuDetails = pkg2skuDetails;
                                                break;
                                            case ITEM_sixkcoinSKU:
                                                strpk3price = strprice;
                                                pkg3skuDetails = productDetails;
                                                break;
                                            case ITEM_sevenkcoinSKU:
                                                strpk4price = strprice;
                                                pkg4skuDetails = productDetails;
                                                break;
                                            case ITEM_customizedpktwoSKU:
                                                strpk5price = strprice;
                                                pkg5skuDetails = productDetails;
                                                break;
                                            case ITEM_customizedpkthreeSKU:
                                                strpk6price = strprice;
                                                pkg6skuDetails = productDetails;
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // strcoinfirstline is reset to "no" each time this screen opens. PAcStatus defaults to
        // "pstatus" when never written, which still counts as ad-eligible.
        SharedPreferences settings = getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
        settings.edit().putString("strcoinfirstline", "no").apply();
        restoredPACStatus = settings.getString("PAcStatus", "pstatus");
        strconsentstatus = settings.getString("consentstatus", "");
        android_id = settings.getString("androidid", "");
        // Banner and interstitial are both set up only if the banner Remote Config key is "yes"
        // and PAcStatus is "free" or "pstatus"; otherwise the banner container keeps its layout
        // visibility and interstitial stays null, so navigation never shows an ad.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // BANNER ADS
        if (mFirebaseRemoteConfig.getString("addmoneytowallet_scrbanner").equalsIgnoreCase("yes") &&
                (restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
            // Banner Ads
            try {
                // The container is emptied before the manager's banner view is added, so it holds
                // only that one view.
                final FrameLayout bannerContainer = findViewById(R.id.adView);
                bannerContainer.setVisibility(View.VISIBLE);
                BannerAdsManager bannerAdsManager = BannerAdsManager.getInstance();
                bannerAdsManager.createAd(AddmoneytowalletActivity.this, getString(R.string.bannerid));
                bannerContainer.removeAllViews();
                bannerContainer.addView(bannerAdsManager.getAd());
            } catch (Exception e) {
            }
            // Interstitial Ad.
            try {
                // The manager is asked to create an ad and its current ad is taken at once; if
                // getAd returns null, navigation skips the ad.
                InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
                interstitialAdManager.createAd(AddmoneytowalletActivity.this, getString(R.string.InterstitialAdid));
                interstitial = interstitialAdManager.getAd();
            } catch (Exception e) {
            }
        }
        Wallethistorylist = findViewById(R.id.Wallethistorylist);
        credittextview = findViewById(R.id.credittextview);
        SharedPreferences prefwallet = getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
        strcurrencysymbol = prefwallet.getString("strsymbol", "");
        // Reads the balance string and the success time, then closes the handler before either is
        // used.
        DbHandlerActivity dbHandlerActivity_wallet = new DbHandlerActivity(this, null, null, 6);
        strwalletamount = dbHandlerActivity_wallet.wallet_balance();
        Successtime = dbHandlerActivity_wallet.getsuccesstime();
        dbHandlerActivity_wallet.close();
        // Successtime is split on ':' into hours and minutes. "0:0" becomes "0 Min"; "2:15"
        // becomes "2 Hrs"; "1:30" becomes "1 Hr"; "0:45" becomes "45 Min". The hour part must be
        // an integer for parseInt, and minutes are dropped whenever hours are above zero.
        String[] separated_timetext = Successtime.split(":");
        if (Successtime.equalsIgnoreCase("0:0")) {
            Successtime = "0 Min";
        } else {
            if (Integer.parseInt(separated_timetext[0]) > 0) {
                if (Integer.parseInt(separated_timetext[0]) > 1) {
                    Successtime = separated_timetext[0] + " Hrs";
                } else {
                    Successtime = separated_timetext[0] + " Hr";
                }
            } else {
                Successtime = separated_timetext[1] + " Min";
            }
        }
        // An empty balance is shown as the currency symbol followed by " 0.00"; a stored balance
        // is shown as it is, since updatewalletamount writes it with its symbol already in front.
        if (TextUtils.isEmpty(strwalletamount)) {
            credittextview.setText(getString(R.string.strwallet) + ": " + strcurrencysymbol + " 0.00" + "\n" + getString(R.string.strsuccesscounts) + " " + Successtime);
        } else {
            credittextview.setText(getString(R.string.strwallet) + ": " + strwalletamount + "\n" + getString(R.string.strsuccesscounts) + " " + Successtime);
        }

        // Get Pkg Values
        DbHandlerActivity dbHandler = new DbHandlerActivity(this, null, null, 6);
        // Loads the locally stored price for each known package id; rows with other names fall
        // through the switch. These prices are what the label and button show until the Play
        // product query overwrites them.
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        String query = "select * from inapppackagemaster";
        Cursor c = db.rawQuery(query, null);
        String pkgname, pkgprice;
        // moveToFirst returns false on an empty table, so the loop is skipped and all six prices
        // stay null; string concatenation below then shows "null" for package 2.
        if (c.moveToFirst()) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                pkgname = c.getString(c.getColumnIndex("packagename"));
                pkgprice = c.getString(c.getColumnIndex("price"));

                switch (pkgname) {
                    case ITEM_onekcoinSKU:
                        strpk1price = pkgprice;
                        break;
                    case ITEM_twokcoinSKU:
                        strpk2price = pkgprice;
                        break;
                    case ITEM_sixkcoinSKU:
                        strpk3price = pkgprice;
                        break;
                    case ITEM_sevenkcoinSKU:
                        strpk4price = pkgprice;
                        break;
                    case ITEM_customizedpktwoSKU:
                        strpk5price = pkgprice;
                        break;
                    case ITEM_customizedpkthreeSKU:
                        strpk6price = pkgprice;
                        break;
                }
                c.moveToNext();
            }
        }
        c.close();
        db.close();
        dbHandler.close();
        // Package 2 is the initial choice, matching selectedpkgprogressval = 1.
        strselectedpkgvalues = strpk2price;
        String strInputtext = getString(R.string.strpkgamount) + " " + strselectedpkgvalues;
        addmoneybtn.setText(getString(R.string.straddtowallet) + " " + strselectedpkgvalues + " " + getString(R.string.strwallet));
        // Styles everything after the first ':' of the label in bold, the accent colour and 1.2x
        // size, so only the price stands out; for "Amount: $4.99" the spans cover " $4.99". With
        // no ':' indexOf gives -1, so the spans start at 0 and the whole text is styled. Any
        // styling failure falls back to plain text.
        try {
            SpannableStringBuilder spannable = new SpannableStringBuilder(strInputtext);
            spannable.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    strInputtext.indexOf(":") + 1, strInputtext.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)), strInputtext.indexOf(":") + 1, strInputtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(
                    new RelativeSizeSpan(1.2f),
                    strInputtext.indexOf(":") + 1, strInputtext.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pkgamount_txtview.setText(spannable, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            pkgamount_txtview.setText(strInputtext);
        }
        // Keeps strselectedpkgvalues, selectedskuDetails, the button text and the price label in
        // step with the slider, using the same styling as the initial label.
        qbpkgseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                selectedpkgprogressval = progress;
                // Progress 0 to 5 selects packages 1 to 6: for example progress 3 picks
                // strpk4price and pkg4skuDetails. Any other value keeps the previous choice but
                // still redraws both texts.
                if (progress == 5) {
                    strselectedpkgvalues = strpk6price;
                    selectedskuDetails = pkg6skuDetails;
                } else if (progress == 4) {
                    strselectedpkgvalues = strpk5price;
                    selectedskuDetails = pkg5skuDetails;
                } else if (progress == 3) {
                    strselectedpkgvalues = strpk4price;
                    selectedskuDetails = pkg4skuDetails;
                } else if (progress == 2) {
                    strselectedpkgvalues = strpk3price;
                    selectedskuDetails = pkg3skuDetails;
                } else if (progress == 1) {
                    strselectedpkgvalues = strpk2price;
                    selectedskuDetails = pkg2skuDetails;
                } else if (progress == 0) {
                    strselectedpkgvalues = strpk1price;
                    selectedskuDetails = pkg1skuDetails;
                }

                String strInputtext = getString(R.string.strpkgamount) + " " + strselectedpkgvalues;
                addmoneybtn.setText(getString(R.string.straddtowallet) + " " + strselectedpkgvalues + " " + getString(R.string.strwallet));
                try {
                    SpannableStringBuilder spannable = new SpannableStringBuilder(strInputtext);
                    spannable.setSpan(
                            new StyleSpan(Typeface.BOLD),
                            strInputtext.indexOf(":") + 1, strInputtext.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)), strInputtext.indexOf(":") + 1, strInputtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(
                            new RelativeSizeSpan(1.2f),
                            strInputtext.indexOf(":") + 1, strInputtext.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    pkgamount_txtview.setText(spannable, TextView.BufferType.SPANNABLE);
                } catch (Exception e) {
                    pkgamount_txtview.setText(strInputtext);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Logs one analytics event per drag, when the finger lifts, with the price last
            // chosen, rather than one per intermediate progress value.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "selectpkgamount");
                    bundle.putString("selectedpkg", strselectedpkgvalues);
                    mFirebaseAnalytics.logEvent("addmoneyscr", bundle);
                } catch (Exception e) {
                }
            }
        });

        // Fills the credit history last, after every view it uses has been found.
        refreshhistory();
    }

    /**
     * Rebuilds the credit history from walletlogmaster: only rows whose transtype equals the
     * localized credit string, newest id first. Each row becomes a list item with its position,
     * the amount with a note when the description marks a promo code or witness credit, and the
     * date as "dd MMM yyyy". The ListView is then given the summed height of all items, so every
     * row is laid out at once.
     */
    public void refreshhistory() {
        // The credit label is placed inside quotes in the SQL text, so it must not contain a
        // single quote.
        String strquery = "select * from walletlogmaster where transtype='" + getString(R.string.strwalletlogcredit) + "' order by id desc";
        DbHandlerActivity recentdb = new DbHandlerActivity(getApplicationContext(), null, null, 6);
        SQLiteDatabase db = recentdb.getWritableDatabase();
        Cursor c = db.rawQuery(strquery, null);
        ArrayList<String> amount = new ArrayList<>();
        ArrayList<String> recdate = new ArrayList<>();
        ArrayList<String> recdescription = new ArrayList<>();

        // An empty result skips the loop and leaves three empty lists, so the adapter is empty and
        // the emptyElement view is shown.
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                final String JSON_DATE = "yyyy-MM-dd HH:mm";
                SimpleDateFormat sdf = new SimpleDateFormat(JSON_DATE, Locale.ENGLISH);
                String strtamount = c.getString(c.getColumnIndex("amount"));
                String strdescription = c.getString(c.getColumnIndex("description"));
                amount.add(strtamount);
                recdescription.add(strdescription);
                String strdate = c.getString(c.getColumnIndex("recdate"));
                Date date = null;
                try {
                    // A recdate that does not match "yyyy-MM-dd HH:mm" leaves date null; only the
                    // stack trace is printed.
                    date = sdf.parse(strdate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Re-formats with the default locale into day, short month name and year.
                String formattedDate = new SimpleDateFormat("dd MMM yyyy").format(date);
                recdate.add(formattedDate);
                c.moveToNext();
            }
        }
        c.close();
        db.close();
        recentdb.close();

        // The three keys map in order, one to one, to the three TextViews of
        // wallethistory_list_item.
        String strfrom[] = {"tv_walletamount", "tv_walletmethod", "tv_walletdate"};
        int strto[] = {R.id.tv_walletamount, R.id.tv_walletmethod, R.id.tv_walletdate};
        List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
        int serialno = 1;
        for (int i = 0; i < amount.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            // The view named tv_walletamount gets the 1-based row number; the amount itself goes
            // into tv_walletmethod.
            map.put("tv_walletamount", "" + serialno);
            // Descriptions are matched ignoring case against localized strings: a promo-code
            // credit gets the strhavepromocode text in brackets, a witness credit gets the
            // strbywitness text, and anything else, such as a purchase, shows the amount alone.
            if (recdescription.get(i).equalsIgnoreCase(getString(R.string.strwalletpromocode))) {
                map.put("tv_walletmethod", amount.get(i) + " (" + getString(R.string.strhavepromocode) + ")");
            } else if (recdescription.get(i).equalsIgnoreCase(getString(R.string.strbywitness))) {
                map.put("tv_walletmethod", amount.get(i) + " (" + getString(R.string.strbywitness) + ")");
            } else {
                map.put("tv_walletmethod", amount.get(i));
            }

            map.put("tv_walletdate", "" + recdate.get(i));
            fillMaps.add(map);
            serialno++;
        }
        SimpleAdapter adapter = new SimpleAdapter(AddmoneytowalletActivity.this, fillMaps, R.layout.wallethistory_list_item, strfrom, strto);
        Wallethistorylist.setAdapter(adapter);
        Wallethistorylist.setEmptyView(findViewById(R.id.emptyElement));
        // Measures each item with unspecified constraints and adds one divider between each pair:
        // 3 items of 60 px with a 2 px divider give 180 + 2 × 2 = 184 px.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, Wallethistorylist);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams par = Wallethistorylist.getLayoutParams();
        par.height = totalHeight + (Wallethistorylist.getDividerHeight() * (adapter.getCount() - 1));
        Wallethistorylist.setLayoutParams(par);
        Wallethistorylist.requestLayout();
    }

    /**
     * Opens the profile screen without animation, passes camefrom on, and finishes this screen so
     * it leaves the back stack.
     */
    private void gotomyprofile() {
        Intent intent = new Intent(AddmoneytowalletActivity.this, ProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("camefrom", strcamefrom);
        startActivity(intent);
        finish();
    }

    /**
     * Reopens this same screen as a fresh instance with the same camefrom and finishes the current
     * one.
     */
    private void gotowallet() {
        Intent intent = new Intent(AddmoneytowalletActivity.this, AddmoneytowalletActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("camefrom", strcamefrom);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the referral screen with camefrom and finishes this one.
     */
    private void gotoshareearn() {
        Intent intent = new Intent(AddmoneytowalletActivity.this, AppreferralActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("camefrom", strcamefrom);
        startActivity(intent);
        finish();
    }

    /**
     * Opens chat room "1" under the localized group chat name, passing camefrom, and finishes this
     * screen.
     */
    private void gotochatscreen() {
        String strchatname = getString(R.string.strgroupchat);
        String strchatroomid = "1";
        Intent chatintent = new Intent(AddmoneytowalletActivity.this, ChatmscrwithlistActivity.class);
        chatintent.putExtra("CHAT_ROOM_ID", strchatroomid);
        chatintent.putExtra("CHAT_ROOM_NAME", strchatname);
        chatintent.putExtra("camefrom", strcamefrom);
        startActivity(chatintent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Launches the billing flow for the selected package.
    public void addtowallet(View view) {
        // Logs the tap to Analytics and Crashlytics first; both are wrapped so a logging failure
        // never blocks the purchase.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", "addmoneybtnclick");
            mFirebaseAnalytics.logEvent("addmoneyscr", bundle);
        } catch (Exception e) {
        }
        try {
            FirebaseCrashlytics.getInstance().log("Addtowalletcreen - Add to wallet button clicked.");
        } catch (Exception e) {
        }
        // The spinner stays visible until a result arrives; updatewalletamount or the user-cancel
        // branch of onPurchasesUpdated hides it.
        loadingspinner.setVisibility(View.VISIBLE);
        if (new internetcheck(getBaseContext()).isNetworkAvailable()) {
            ImmutableList productDetailsParamsList =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(selectedskuDetails)
                                    .build()
                    );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

             // Only opens the Play purchase sheet; the outcome is delivered later to
             // onPurchasesUpdated, not returned here. selectedskuDetails must already be set by
             // the product query or the seek bar.
             billingClient.launchBillingFlow(this, billingFlowParams);

        } else {
            // Without a network the flow is not started, the spinner is hidden and a NoResponse
            // toast is shown.
            loadingspinner.setVisibility(View.GONE);
            Toast.makeText(AddmoneytowalletActivity.this, R.string.NoResponse, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it uses the same camefrom routing
        // as the back key.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Credits a bought package: reads the current balance, adds the package price, logs the credit
     * locally and in Firestore, overwrites the wallet amount and refreshes the label. Both values
     * are parsed after removing every character except digits and '.', so either may carry a
     * currency symbol. For a balance "$ 12.5" and a price "$4.99" the sum is 17.49 and the stored
     * value becomes "$ 17.49".
     */
    private void updatewalletamount(String strselectedpkgvalues, String strselectedpkgsymbol, String strorderid) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", "buyingsuccess");
            mFirebaseAnalytics.logEvent("addmoneyscr", bundle);
        } catch (Exception e) {
        }
        loadingspinner.setVisibility(View.GONE);
        DbHandlerActivity dbHandlerActivity = new DbHandlerActivity(this, null, null, 6);
        String strpresentbalance = dbHandlerActivity.wallet_balance();
        // The stored balance must still contain a number after stripping, since this parse has no
        // try around it.
        Double presentbalance = Double.parseDouble(strpresentbalance.replaceAll("[^0-9.]", ""));
        double amount1;

        // A null or empty price, or one that does not parse, counts as 0, so the balance is logged
        // and written back unchanged.
        if (!TextUtils.isEmpty(strselectedpkgvalues)) {
            String regex = "[^0-9.]";
            try {
                amount1 = Double.parseDouble(strselectedpkgvalues.replaceAll(regex, ""));
            } catch (Exception e) {
                amount1 = 0;
            }
        } else {
            amount1 = 0;
        }
        // "#.##" rounds each value to at most two decimals and drops trailing zeros before they
        // become BigDecimals, so the sum is exact: 12.5 + 4.99 gives 17.49 with no binary
        // floating-point residue.
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        BigDecimal amount = new BigDecimal(decimalFormat.format(presentbalance));
        BigDecimal amount2 = new BigDecimal(decimalFormat.format(amount1));
        BigDecimal addamount = amount.add(amount2);
        // A space is put between symbol and amount; trim removes it again when the symbol is
        // empty, so "" with 17.49 stores "17.49".
        String strtotalamount = strselectedpkgsymbol + " " + addamount;
        strtotalamount = strtotalamount.trim();
        // Same "yyyy-MM-dd HH:mm" pattern that refreshhistory parses.
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime());
        // The statement has no WHERE clause, so every walletmaster row gets the new amount.
        String sql = "update walletmaster set amount='" + strtotalamount + "'";
        // The log row is written before the wallet update below and records both the credited
        // price and the new total.
        dbHandlerActivity.insertwalletlog(strselectedpkgvalues, getString(R.string.strwalletlogcredit), getString(R.string.strwalletBuymoney), strtotalamount, currentDateandTime);
        // Insert into Firestore
        try {
            // Firestore failures are swallowed here, so the local credit still goes through.
            DatabaseRepository databaseRepository = new DatabaseRepository(FirebaseFirestore.getInstance());
            databaseRepository.insertintowalletlog(android_id, strselectedpkgvalues, getString(R.string.strwalletlogcredit), getString(R.string.strwalletBuymoney), strtotalamount, currentDateandTime);
        } catch (Exception e) {
        }
        SQLiteDatabase db = dbHandlerActivity.getWritableDatabase();
        db.execSQL(sql);
        db.close();
        dbHandlerActivity.close();

        // Wallet Refresh
        credittextview.setText(getString(R.string.strwallet) + ": " + strtotalamount+"\n"+getString(R.string.strsuccesscounts)+" "+Successtime);
        Toast.makeText(AddmoneytowalletActivity.this, getString(R.string.strpkaddwalletsuccessmsg), Toast.LENGTH_LONG).show();
    }

    /**
     * Logs "gotomainscreen", then leaves this screen for the one named by camefrom.
     */
    @Override
    public void onBackPressed() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", "gotomainscreen");
            mFirebaseAnalytics.logEvent("addmoneyscr", bundle);
        } catch (Exception e) {
        }
        Intent openmainscreen;
        // "startchallenge" and "runningchallenge" return to their challenge screens,
        // "mainbreakrunning" to MainActivity, and "mainbreak" or anything else, including "", to
        // QuickbreakwithmenuActivity; matching ignores case.
        if (strcamefrom.equalsIgnoreCase("startchallenge")) {
            openmainscreen = new Intent(AddmoneytowalletActivity.this, StartchallengeActivity.class);
        } else if (strcamefrom.equalsIgnoreCase("runningchallenge")) {
            openmainscreen = new Intent(AddmoneytowalletActivity.this, RunningchallengeActivity.class);
        } else if (strcamefrom.equalsIgnoreCase("mainbreak")) {
            openmainscreen = new Intent(AddmoneytowalletActivity.this, QuickbreakwithmenuActivity.class);
        } else if (strcamefrom.equalsIgnoreCase("mainbreakrunning")) {
            openmainscreen = new Intent(AddmoneytowalletActivity.this, MainActivity.class);
        } else {
            openmainscreen = new Intent(AddmoneytowalletActivity.this, QuickbreakwithmenuActivity.class);
        }
        openmainscreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // CLEAR_TOP reuses an instance of the target already on the back stack and removes the
        // screens above it; finish then drops this screen too.
        openmainscreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(openmainscreen);
        finish();
    }

    /**
     * Logs "gotousagescr", then opens the usage screen with camefrom and finishes this one.
     */
    private void gotoappusageactivity() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", "gotousagescr");
            mFirebaseAnalytics.logEvent("addmoneyscr", bundle);
        } catch (Exception e) {
        }
        Intent regintent = new Intent(AddmoneytowalletActivity.this, AppusagewithtabActivity.class);
        regintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        regintent.putExtra("camefrom", strcamefrom);
        startActivity(regintent);
        finish();
    }

    /**
     * Billing callback for each purchase update on this client. OK with a list passes each
     * purchase to handlePurchase; USER_CANCELED hides the spinner and writes PAcStatus "free";
     * ITEM_ALREADY_OWNED also hands any purchases to handlePurchase; any other code is only
     * logged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Writing "free" keeps ads eligible on screens opened later; this screen's
            // restoredPACStatus is not updated.
            loadingspinner.setVisibility(View.GONE);
            Log.d("Purchase", "User Canceled" + billingResult.getResponseCode());
            SharedPreferences settings = getSharedPreferences("com.coefficientindia.lantalor", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("PAcStatus", "free");
            editor.apply();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The list may be null for this code, so it is checked before looping.
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        } else {
            // Other codes, errors included, only write a log line; nothing on screen changes.
            Log.d("Purchase", "Other code" + billingResult.getResponseCode());
        }
    }

    /**
     * Credits only purchases in the PURCHASED state; pending ones are ignored here. An
     * unacknowledged purchase is consumed first and credited only when the consume succeeds, which
     * also lets the product be bought again. An acknowledged one is credited at once without
     * consuming. In both cases PAcStatus becomes "premium" and the purchase's first product id
     * picks which package price is added.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The consume result arrives asynchronously; a failed consume credits nothing and
                // leaves PAcStatus unchanged.
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            SharedPreferences settings2 = getSharedPreferences("com.coefficientindia.lantalor", 0);
                            SharedPreferences.Editor editor2 = settings2.edit();
                            // "premium" is neither "free" nor "pstatus", so screens that read
                            // PAcStatus afterwards skip these ads.
                            editor2.putString("PAcStatus", "premium");
                            editor2.apply();
                            // Only the first product id is used; an id outside the six known ones
                            // credits nothing. The amount is the current strpkNprice, which is
                            // Play's formatted price if the query has answered, or the SQLite
                            // price otherwise.
                            switch (purchase.getProducts().get(0)) {
                                case ITEM_onekcoinSKU:
                                    updatewalletamount(strpk1price, strcurrencysymbol, purchase.getOrderId());
                                    break;
                                case ITEM_twokcoinSKU:
                                    updatewalletamount(strpk2price, strcurrencysymbol, purchase.getOrderId());
                                    break;
                                case ITEM_sixkcoinSKU:
                                    updatewalletamount(strpk3price, strcurrencysymbol, purchase.getOrderId());
                                    break;
                                case ITEM_sevenkcoinSKU:
                                    updatewalletamount(strpk4price, strcurrencysymbol, purchase.getOrderId());
                                    break;
                                case ITEM_customizedpktwoSKU:
                                    updatewalletamount(strpk5price, strcurrencysymbol, purchase.getOrderId());
                                    break;
                                case ITEM_customizedpkthreeSKU:
                                    updatewalletamount(strpk6price, strcurrencysymbol, purchase.getOrderId());
                                    break;
                            }
                        }
                    }
                });
            } else {
                // Acknowledged purchases skip consumption and go straight to the same status write
                // and credit as the consume callback above.
                SharedPreferences settings3 = getSharedPreferences("com.coefficientindia.lantalor", 0);
                SharedPreferences.Editor editor3 = settings3.edit();
                editor3.putString("PAcStatus", "premium");
                editor3.apply();
                switch (purchase.getProducts().get(0)) {
                    case ITEM_onekcoinSKU:
                        updatewalletamount(strpk1price, strcurrencysymbol, purchase.getOrderId());
                        break;
                    case ITEM_twokcoinSKU:
                        updatewalletamount(strpk2price, strcurrencysymbol, purchase.getOrderId());
                        break;
                    case ITEM_sixkcoinSKU:
                        updatewalletamount(strpk3price, strcurrencysymbol, purchase.getOrderId());
                        break;
                    case ITEM_sevenkcoinSKU:
                        updatewalletamount(strpk4price, strcurrencysymbol, purchase.getOrderId());
                        break;
                    case ITEM_customizedpktwoSKU:
                        updatewalletamount(strpk5price, strcurrencysymbol, purchase.getOrderId());
                        break;
                    case ITEM_customizedpkthreeSKU:
                        updatewalletamount(strpk6price, strcurrencysymbol, purchase.getOrderId());
                        break;
                }
            }
        }
    }

    /**
     * Redeems a promo code: an empty field or no network only shows a toast. Otherwise the trimmed
     * code is looked up through DatabaseRepository, and each matching Firestore document is
     * credited with the local price of its package and then marked used.
     */
    public void checkpromocode(View view) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", "promocodechk");
            mFirebaseAnalytics.logEvent("addmoneyscr", bundle);
        } catch (Exception e) {
        }
        // The emptiness check uses the untrimmed text, so a field of only spaces passes and is
        // sent as an empty code.
        if (!TextUtils.isEmpty(promocodeEdittxt.getText().toString())) {
            if (new internetcheck(getBaseContext()).isNetworkAvailable()) {
                loadingspinner.setVisibility(View.VISIBLE);
                DatabaseRepository databaseRepository = new DatabaseRepository(FirebaseFirestore.getInstance());
                // The spinner is shown before the asynchronous query; it is hidden by
                // updatewalletamount_promocode or by the invalid-code branch below.
                databaseRepository.checkpromocode(promocodeEdittxt.getText().toString().trim(), new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // A failed task shows no message.
                        if (task.isSuccessful()) {
                            if (task.getResult().size() > 0) {
                                for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                                    // The document's packagename field is a suffix: a value of 3
                                    // gives the product id "appblock_3". requireNonNull throws if
                                    // the field is missing.
                                    String pkgname = "appblock_" + Objects.requireNonNull(document.get("packagename")).toString();
                                    String pkgprice = "";
                                    DbHandlerActivity dbHandler = new DbHandlerActivity(AddmoneytowalletActivity.this, null, null, 6);
                                    SQLiteDatabase db = dbHandler.getWritableDatabase();
                                    String query = "select * from inapppackagemaster where packagename=?";
                                    // Parameterised lookup of that id in inapppackagemaster; if
                                    // several rows match, the last row's price wins, and no match
                                    // leaves pkgprice "".
                                    Cursor c = db.rawQuery(query, new String[]{pkgname});
                                    if (c.moveToFirst()) {
                                        c.moveToFirst();
                                        while (!c.isAfterLast()) {
                                            pkgname = c.getString(c.getColumnIndex("packagename"));
                                            pkgprice = c.getString(c.getColumnIndex("price"));
                                            c.moveToNext();
                                        }
                                    }
                                    c.close();
                                    db.close();
                                    dbHandler.close();

                                    // A code whose package has no local price credits nothing and
                                    // is not marked used.
                                    if (!TextUtils.isEmpty(pkgprice)) {
                                        updatewalletamount_promocode(pkgprice, strcurrencysymbol);

                                        // Marks the code used after crediting it; the update's
                                        // result is not observed, so the credit stands whatever
                                        // this write returns.
                                        DocumentReference promoRef = FirebaseFirestore.getInstance().collection("promocodemaster").document(document.getId());
                                        promoRef.update("usedstatus", "yes");

                                    }
                                }
                            } else {
                                // Zero matching documents means the code is unknown; this branch
                                // hides the spinner with INVISIBLE rather than GONE.
                                Toast.makeText(AddmoneytowalletActivity.this, "This is not a valid promocode.", Toast.LENGTH_LONG).show();
                                loadingspinner.setVisibility(View.INVISIBLE);
                            }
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
     * Promo-code counterpart of updatewalletamount with the same strip, round and add steps: it
     * logs the credit under the promo-code description, overwrites the wallet amount, shows a
     * congratulation dialog and reloads the history so the new row appears with its promo note.
     */
    private void updatewalletamount_promocode(String strselectedpkgvalues, String strselectedpkgsymbol) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", "promocodesuccess");
            bundle.putString("pcodestatus", "promocodesuccess");
            mFirebaseAnalytics.logEvent("addmoneyscr", bundle);
        } catch (Exception e) {
        }
        loadingspinner.setVisibility(View.GONE);
        DbHandlerActivity dbHandlerActivity = new DbHandlerActivity(this, null, null, 6);
        String strpresentbalance = dbHandlerActivity.wallet_balance();
        Double presentbalance = Double.parseDouble(strpresentbalance.replaceAll("[^0-9.]", ""));
        String regex = "[^0-9.]";

        // Unlike updatewalletamount, this price parse is not guarded; checkpromocode calls this
        // only with a non-empty price.
        Double amount = Double.parseDouble(strselectedpkgvalues.replaceAll(regex, ""));
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        BigDecimal amount1 = new BigDecimal(decimalFormat.format(presentbalance));
        BigDecimal amount2 = new BigDecimal(decimalFormat.format(amount));
        BigDecimal addamount = amount1.add(amount2);
        String strtotalamount = strselectedpkgsymbol + " " + addamount;
        strtotalamount = strtotalamount.trim();
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime());
        String sql = "update walletmaster set amount='" + strtotalamount + "'";
        dbHandlerActivity.insertwalletlog(strselectedpkgvalues, getString(R.string.strwalletlogcredit), getString(R.string.strwalletpromocode), strtotalamount, currentDateandTime);
        // Insert into Firestore
        try {
            DatabaseRepository databaseRepository = new DatabaseRepository(FirebaseFirestore.getInstance());
            databaseRepository.insertintowalletlog(android_id, strselectedpkgvalues, getString(R.string.strwalletlogcredit), getString(R.string.strwalletpromocode), strtotalamount, currentDateandTime);
        } catch (Exception e) {
        }
        SQLiteDatabase db = dbHandlerActivity.getWritableDatabase();
        db.execSQL(sql);
        db.close();
        dbHandlerActivity.close();
        // Wallet Refresh
        credittextview.setText(getString(R.string.strwallet) + ": " + strtotalamount);
        // The label above is rebuilt without the success-time line that onCreate and
        // updatewalletamount include. Pressing OK clears the code field.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.strcongrats));
        builder.setMessage(getString(R.string.strpromocongratstext) + " " + strselectedpkgvalues);
        builder.setPositiveButton(getString(R.string.strok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                promocodeEdittxt.setText("");
            }
        });
        // The history is reloaded before the dialog appears, so the list behind it already
        // contains the promo credit.
        refreshhistory();
        builder.show();
    }
}
