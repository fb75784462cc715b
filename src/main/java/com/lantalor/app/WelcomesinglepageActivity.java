/*
 * Runs the launch splash screen, which prepares app state and then sends the user to the next
 * screen. onCreate counts the launch, restores a saved wallet amount, and starts Remote Config and
 * an interstitial ad. On first launch it also seeds default quick-break apps in the background,
 * stores in-app product prices, and may show an ad-consent form. Navigation hangs on the banner
 * ad: its load or failure callback calls handlergoto, which waits and then calls launchHomeScreen.
 * That shows the interstitial if one is ready and ends in gotoScreen, which picks the next
 * activity and finishes this one. The preferences file and the fields appopenedcount and
 * strconsentstatus carry state between these steps.
 */
package com.lantalor.app;

import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lantalor.app.challenge.RunningchallengeActivity;
import com.lantalor.app.challenge.StartchallengeActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * PurchasesUpdatedListener is implemented because the BillingClient builder in onCreate needs a
 * listener. onPurchasesUpdated is empty, so here the billing client only looks up product prices.
 */
public class WelcomesinglepageActivity extends AppCompatActivity implements PurchasesUpdatedListener{
    /**
     * The app's private preferences file. Other methods open the same file again by name as sh or
     * shg, so keys written through any handle are shared.
     */
    SharedPreferences SchAsettings;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private BillingClient billingClient;
    /**
     * These six product IDs are queried together in onCreate. Only ITEM_onekcoinSKU also has its
     * formatted price saved under "firstpkgval".
     */
    static final String ITEM_onekcoinSKU ="appblock_1";
    static final String ITEM_twokcoinSKU ="appblock_2";
    static final String ITEM_sixkcoinSKU ="appblock_3";
    static final String ITEM_sevenkcoinSKU ="appblock_4";
    static final String ITEM_customizedpktwoSKU ="appblock_5";
    static final String ITEM_customizedpkthreeSKU ="appblock_6";
    InterstitialAd interstitial;
    FirebaseUser fUser;
    FirebaseAuth mAuth;
    DatabaseRepository dbrepository;
    String camefrommenu ="";
    /**
     * Set in onCreate to the stored count plus one and saved straight away. gotoScreen reads it to
     * send every fifth launch to the usage screen.
     */
    int appopenedcount=0;
    private PrefManager prefManager;
    private AdView adView;
    String strBannerAdid,strInterstitialAdid;
    FrameLayout adContainerView;
    private ConsentForm form;
    /**
     * Starts as the consent status saved in preferences. The consent-info callback may overwrite
     * it in memory, and loadBanner reads it to choose between personalized and non-personalized
     * ads.
     */
    String strconsentstatus="";
    /**
     * Assigned only when isInternetOn is true. When it stays null, the getAd call in
     * launchHomeScreen throws, the catch logs the error, and the flow still reaches gotoScreen.
     */
    InterstitialAdManager interstitialAdManager;
    /**
     * Holds whichever ProductDetails the price loop in onCreate handled last.
     */
    ProductDetails skuDetails;

    /**
     * Resolves a string resource from its name at runtime, so a currency code such as "INR"
     * selects the resource named INR. When no resource has that name, getIdentifier returns 0 and
     * getString throws Resources.NotFoundException; the only caller catches this.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        int resId = getResources()
                .getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        // When the intent has extras but no "camefrom" key, getString returns null, so
        // camefrommenu can be null rather than "".
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            camefrommenu = bundle.getString("camefrom");
        }
        Log.i("InterstitialAdErro -", "oldFresh");
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The one-hour minimum fetch interval applies to plain fetch calls. fetchadsremotedata
        // passes 0 instead, which skips this limit.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // The XML defaults let Remote Config getters return values before any fetch has been
        // activated.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        fetchadsremotedata();
        SchAsettings = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        strconsentstatus = SchAsettings.getString("consentstatus", "");
        // This stores the wall-clock time at boot: current millis minus millis since boot. For
        // example, 10,000,000 minus 4,000,000 gives 6,000,000. It is refreshed only when a
        // positive value already exists, so this method never creates the key.
        Long deltaTime = SchAsettings.getLong("deltaTimeBeetweenCurrentTimeAndTimeSinceReboot", 0L);
        // A missing key reads as 0, so the first launch stores 1.
        appopenedcount = SchAsettings.getInt("appopenedcount",0)+1;
        SchAsettings.edit().putInt("appopenedcount",appopenedcount).apply();
        if (deltaTime > 0L) {
            SchAsettings.edit().putLong("deltaTimeBeetweenCurrentTimeAndTimeSinceReboot", System.currentTimeMillis() - SystemClock.elapsedRealtime()).commit();
        }
        FirebaseApp.initializeApp(this);

        dbrepository = new DatabaseRepository(FirebaseFirestore.getInstance());

        // The device ID is cached in preferences after the first lookup. If Settings.Secure fails,
        // it falls back to the InstanceID; if that also fails, an empty string is saved, and
        // isEmpty makes the next launch try again.
        String strandroidid = SchAsettings.getString("androidid", "");
        if (TextUtils.isEmpty(strandroidid))
        {
            try {
                strandroidid = Settings.Secure.getString(this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            catch (Exception e){
                try {
                    strandroidid = InstanceID.getInstance(this).getId();
                }catch (Exception e1){
                    strandroidid = "";
                }
            }
            SchAsettings.edit().putString("androidid",strandroidid).apply();
        }
        final String finalStrandroidid = strandroidid;
        // On first launch only, looks up a remote profile with this device ID to restore the
        // wallet. If several documents match, the last one's walletamount wins. An empty result
        // leaves strwamt as "", so no update runs.
        if (prefManager.isFirstTimeLaunch()) {
            try {
                FirebaseFirestore.getInstance().collection("profile").whereEqualTo("deviceid", finalStrandroidid).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {
                            String strwamt = "";
                            for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                                strwamt = document.getString("walletamount");
                            }
                            // TextUtils.isEmpty also covers a null walletamount field. The update
                            // has no WHERE clause, so it sets the amount in every walletmaster
                            // row.
                            if(!TextUtils.isEmpty(strwamt)) {
                                DbHandlerActivity dbHandlerActivity = new DbHandlerActivity(WelcomesinglepageActivity.this, null, null, 6);
                                String strupdate = "update walletmaster set amount=?";
                                SQLiteDatabase db = dbHandlerActivity.getWritableDatabase();
                                db.execSQL(strupdate, new Object[]{strwamt});
                                db.close();
                            }
                        }
                    }
                });
            }
            catch (Exception e){}
        }
        // These flags let the layout draw behind the status bar. changeStatusBarColor then makes
        // that bar transparent over the content.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcomesinglepage);
        strBannerAdid = getString(R.string.bannerid);
        try {
            adContainerView = findViewById(R.id.adView);
            // post runs loadBanner once the container is attached. The banner's listener is the
            // only caller of handlergoto, so leaving this screen depends on the banner finishing
            // its load attempt.
            adContainerView.post(new Runnable() {
                @Override
                public void run() {
                    loadBanner();
                }
            });
        }
        catch (Exception e){}
        changeStatusBarColor();
        // The interstitial is requested early so it can load while the banner is showing and
        // during the delay in handlergoto.
        if(isInternetOn()) {
            try {
                interstitialAdManager = InterstitialAdManager.getInstance();
                interstitialAdManager.createAd(this,getString(R.string.InterstitialAdid));
            }
            catch (Exception e){}
        }
        // Every step in this block runs on each launch until gotoScreen clears the first-launch
        // flag. That happens only when usage access is granted.
        if (prefManager.isFirstTimeLaunch()) {
            Log.i("Newwelcomescreen","asdasdas");
            URL privacyurl = null;
            // Seeds the default quick-break apps on a background thread. The QBPStatus check
            // inside it stops the seeding from running twice.
            new RetWordsfromserver().execute();
            // establish connection with billing client
            billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
            // startConnection returns at once. The product query runs only inside the setup
            // callback, and only when setup reports OK.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        ImmutableList productList = ImmutableList.of(
                                // your in-app product
                                QueryProductDetailsParams.Product.newBuilder().setProductId(ITEM_onekcoinSKU).setProductType(BillingClient.ProductType.INAPP).build(),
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
                        billingClient.queryProductDetailsAsync(
                                queryProductDetailsParams,
                                new ProductDetailsResponseListener() {
                                    @Override
                                    public void onProductDetailsResponse(BillingResult billingResult,
                                                                         List<ProductDetails> productDetailsList) {
                                        // Runs only when the query succeeds and returns products.
                                        // Each product gets one row in inapppackagemaster, so the
                                        // table holds one row per product found on this run.
                                        if(billingResult
                                                .getResponseCode() == BillingClient.BillingResponseCode.OK &&!productDetailsList.isEmpty()) {
                                            for (ProductDetails productDetails : productDetailsList) {
                                                skuDetails = productDetails;
                                                String sku = skuDetails.getProductId();
                                                String price = Objects.requireNonNull(skuDetails.getOneTimePurchaseOfferDetails()).getFormattedPrice();
                                                try {
                                                    String currencycode = skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                                    // A currency code with no matching string resource
                                                    // throws here. Then neither strsymbol nor
                                                    // firstpkgval is saved for that product, but its
                                                    // price row is still inserted below.
                                                    String currencydigit = getStringResourceByName(currencycode);
                                                    SharedPreferences sh = getSharedPreferences("com.coefficientindia.lantalor",Context.MODE_PRIVATE);
                                                    // Written again for every product, so the symbol
                                                    // kept is the last product's. All products are
                                                    // expected to share one currency.
                                                    sh.edit().putString("strsymbol",currencydigit).apply();
                                                    if (sku.equalsIgnoreCase(ITEM_onekcoinSKU)){
                                                        sh.edit().putString("firstpkgval",price).apply();
                                                    }

                                                }
                                                catch (Exception e){}
                                                DbHandlerActivity dbHandlerActivity =
                                                        new DbHandlerActivity(getApplicationContext(), null, null, 6);
                                                String strupdate = "insert into inapppackagemaster (packagename,price) values(?,?)";
                                                SQLiteDatabase db = dbHandlerActivity.getWritableDatabase();
                                                db.execSQL(strupdate, new Object[]{sku, price});
                                                db.close();
                                                dbHandlerActivity.close();
                                            }
                                        }
                                    }
                                }
                        );

                    }
                }
                @Override
                public void onBillingServiceDisconnected() {}
            });
            ConsentInformation consentInformation = ConsentInformation.getInstance(this);
            consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
            ConsentInformation consentInf = ConsentInformation.getInstance(this);
            String[] publisherIds = {"pub-0000000000000000"};
            SharedPreferences sh = getSharedPreferences("com.coefficientindia.lantalor",Context.MODE_PRIVATE);
            final SharedPreferences.Editor shconsenteditor = sh.edit();
            strconsentstatus = sh.getString("consentstatus","");
            // The update is asynchronous and its result is kept only in memory. The check at the
            // EEA test below usually runs before the callback, so it sees the status read from
            // preferences just above.
            consentInf.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    Log.i("consentstatus",consentStatus.toString());
                    strconsentstatus =consentStatus.toString();
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                }
            });

            // The form is considered only when the request location is in the EEA or cannot be
            // determined.
            boolean iseeanounknown = ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown();
            if(iseeanounknown) {
                // An empty saved status means the user has never closed the form. The form offers
                // both personalized and non-personalized ads.
                if(strconsentstatus.equalsIgnoreCase("")){
                    try {
                        privacyurl = new URL("https://www.policy-site.example/privacypolicy");
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                        form = new ConsentForm.Builder(this, privacyurl)
                                .withListener(new ConsentFormListener() {
                                    @Override
                                    public void onConsentFormLoaded() {
                                        // load is asynchronous, so the form can only be shown from
                                        // this callback, once it has loaded.
                                        try {
                                            form.show();
                                        }
                                        catch (Exception e){}
                                    }

                                    @Override
                                    public void onConsentFormOpened() {
                                        // Consent form was displayed.
                                    }

                                    @Override
                                    public void onConsentFormClosed(
                                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                        Log.i("consentstatus",consentStatus.toString());
                                        // The chosen status is saved to preferences, where the
                                        // next launch reads it in onCreate.
                                        shconsenteditor.putString("consentstatus",consentStatus.toString()).apply();
                                    }

                                    @Override
                                    public void onConsentFormError(String errorDescription) {
                                    }
                                })
                                .withPersonalizedAdsOption()
                                .withNonPersonalizedAdsOption()
                                .build();
                        form.load();
                    }
            }
        }
        try {
            Intent i = getIntent();
            i.getAction();
            i.getData();
        }
        catch (Exception e){}
    }

    /**
     * Calling fetch(0) sets a zero cache expiration, so each launch asks the server. Fetched
     * values take effect only after activate. Because the listener is bound to this activity, it
     * is dropped if the activity stops first.
     */
    private void fetchadsremotedata() {
        mFirebaseRemoteConfig.fetch(0)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activate();
                        }

                    }
                });
    }
    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
     */
    private void changeStatusBarColor() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

 /**
  * Every path ends in gotoScreen: straight away when no ad is ready or when anything throws, or
  * from the ad callback once the ad is dismissed or fails to show.
  */
 private void launchHomeScreen() {
     try {
            interstitial = interstitialAdManager.getAd();
            if (interstitial!=null) {
                interstitial.show(this);
                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Clearing the reference stops a shown ad from being reused.
                        // InterstitialAd objects are single-use.
                        interstitial = null;
                        gotoScreen();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        interstitial = null;
                        Log.i("InterstitialAdErro -", adError.getMessage());
                        gotoScreen();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }
                });
            }
            else
            {
                Log.i("InterstitialAdErro -", "NOt loaded");
                gotoScreen();
            }

     }
     catch (Exception e){
         Log.i("InterstitialAdErro -", e.getLocalizedMessage());
         gotoScreen();
     }

    }

    /**
     * Decides where the app goes next and always finishes this activity. Usage access is checked
     * first because the routing depends on it. If no user is signed in, an anonymous sign-in
     * starts but is not awaited, so navigation goes ahead before it completes.
     */
    private void gotoScreen()
    {
        AppOpsManager appOps = (AppOpsManager)getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
        // Only MODE_ALLOWED counts as granted. MODE_DEFAULT and MODE_IGNORED both lead to the
        // permission screen.
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        mAuth = FirebaseAuth.getInstance();
        fUser = mAuth.getCurrentUser();
        if (fUser==null){
            mAuth.signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        fUser = mAuth.getCurrentUser();
                    }
                }
            });
        }

        if(granted)
        {
            // Clearing the flag here, and only here, makes the first-launch setup in onCreate run
            // again until usage access is granted.
            prefManager.setFirstTimeLaunch(false);
            SharedPreferences shg = getSharedPreferences("com.coefficientindia.lantalor",Context.MODE_PRIVATE);
            String strshowsuccessscr = shg.getString("showsuccessscr","no");
            String strcname = shg.getString("challengename","");
            // A saved "yes" for showsuccessscr takes priority over all other routing.
            if(strshowsuccessscr.equalsIgnoreCase("yes"))
            {
                Intent i = new Intent(WelcomesinglepageActivity.this, BreaksuccessscreenActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
            }
            else
            {
                DbHandlerActivity dbHandlerActivity = new DbHandlerActivity(getApplicationContext(), null,null, 6);
                // The number of quick-break profiles with status 'Live' decides between the
                // "start" screens and the "running" screens.
                String quickbreakprofile="select * from quickbreakprofilemaster where status='Live'";
                SQLiteDatabase db = dbHandlerActivity.getWritableDatabase();
                Cursor cursor = db.rawQuery(quickbreakprofile, null);
                int qbcount = cursor.getCount();
                cursor.close();
                db.close();
                dbHandlerActivity.close();
                Intent i = null;
                String strscreen="";
                // Routing works like this. With no saved challenge name and no live break, go to
                // QuickbreakwithmenuActivity; with a live break, go to MainActivity. With a
                // challenge name and no live break, go to StartchallengeActivity; with a live
                // break, go to RunningchallengeActivity.
                if(TextUtils.isEmpty(strcname)) {
                    if (qbcount == 0) {
                        i = new Intent(WelcomesinglepageActivity.this, QuickbreakwithmenuActivity.class);
                        strscreen = "mainbreak";
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    } else {
                            i = new Intent(WelcomesinglepageActivity.this, MainActivity.class);
                            strscreen = "mainbreakrunning";
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    }
                }
                else
                {
                    if (qbcount == 0) {
                        i = new Intent(WelcomesinglepageActivity.this, StartchallengeActivity.class);
                        strscreen = "startchallenge";
                    }
                    else {
                        i = new Intent(WelcomesinglepageActivity.this, RunningchallengeActivity.class);
                        strscreen = "runningchallenge";
                    }
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                }
                // every fifth launch opens the usage screen first
                if(appopenedcount%5==0)
                {
                    Intent mIntent = new Intent(WelcomesinglepageActivity.this, AppusagewithtabActivity.class);
                    // On a usage-screen launch the chosen intent i is built but not started; its
                    // strscreen key goes along as "camefrom". For example, appopenedcount 10 gives
                    // 10 % 5 == 0, so the usage screen opens; appopenedcount 11 starts i.
                    mIntent.putExtra("camefrom",strscreen);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(mIntent);
                }
                else {
                    startActivity(i);
                }
            }
        }
        else
        {
            Intent i =new Intent(WelcomesinglepageActivity.this, UsagepermissionActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
        }
        // Finishing in every branch removes the splash from the back stack, so pressing back never
        // returns to it.
        finish();
    }

    /**
     * doInBackground does the seeding work off the main thread and always returns null. There is
     * no onPostExecute.
     */
    private class RetWordsfromserver extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... strings) {
            SharedPreferences shg = getSharedPreferences("com.coefficientindia.lantalor",Context.MODE_PRIVATE);
            String strinsertstatus = shg.getString("QBPStatus","no");
            // Default quick-break apps are seeded only while QBPStatus is "no"; both the
            // server list and insertintolocaldb set it to "yes" once the apps are in.
            if(strinsertstatus.equalsIgnoreCase("no")) {
                internetcheck newinternetcheck = new internetcheck(getApplication());
                boolean intconn = newinternetcheck.isNetworkAvailable();
                if (intconn) {
                    TelephonyManager tm;
                    String country = "", countrycode = "";

                    tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

                    try {
                        // getSimCountryIso gives a lower-case two-letter ISO country code, or an
                        // empty string when no SIM is present.
                        country = tm.getSimCountryIso();
                    } catch (Exception e) {
                    }

                    // Both null and empty country values become "", which is then passed to
                    // getdefaultappdetails.
                    if (!TextUtils.isEmpty(country)) {
                        countrycode = country;
                    } else {
                        countrycode = "";
                    }
                    dbrepository.getdefaultappdetails(countrycode,
                            new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                    if (task.isSuccessful()) {
                                        // Each document's "Packagename" array is seeded on its
                                        // own, so several documents can add more than four rows in
                                        // total.
                                        if(Objects.requireNonNull(task.getResult()).size()>0){
                                        for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                                            ArrayList<String> packagelist = (ArrayList<String>) document.get("Packagename");
                                            INsertByDefaultsAppinQBFB(packagelist);
                                        }
                                        shg.edit().putString("QBPStatus", "yes").commit();}
                                        else
                                        {
                                            // When there are no documents, the query fails, or the
                                            // device is offline, the fixed package list in
                                            // INsertByDefaultsAppinQB is used instead.
                                            insertintolocaldb("");
                                        }
                                    }
                                    else {
                                        insertintolocaldb("");
                                    }
                                }
                            });

                }
                else {
                    insertintolocaldb("");
                }
                }

                return null;
        }
    }
    /**
     * INsertByDefaultsAppinQB returns true whenever it finishes without throwing, so any run that
     * completes sets QBPStatus. The msg argument is passed along but not read.
     */
    void insertintolocaldb(String msg){
        try {
          Boolean blninserted = INsertByDefaultsAppinQB(msg);
           if(blninserted){
               SharedPreferences shg = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
               shg.edit().putString("QBPStatus", "yes").commit();
           }
       }
       catch (Exception e){}
   }
    /**
     * Walks the installed packages in the package manager's order and checks each against the
     * given list. The first four matches become profile rows with a 10-minute break (600000 ms,
     * "00:10"), 100 coins, and status "Start". A fifth match sets packagestatus, which ends the
     * outer loop. For example, with matches A, B, C, D, E in that order, A to D are inserted and
     * the loop stops at E. Any exception falls back to the fixed list, which can add rows on top
     * of those already inserted.
     */
    private Boolean INsertByDefaultsAppinQBFB(List<String> strpackages){
         Boolean insertbyDefault =true;
         List<PackageInfo> pInfo = getPackageManager().getInstalledPackages(0);
         int hits =4;
         PackageInfo p;
         Boolean packagestatus = false;
         Integer inscount =0;
         try {

            for (int i = 0; i < pInfo.size(); i++) {

                p = pInfo.get(i);
                String appName = p.applicationInfo.loadLabel
                        (getPackageManager()).toString();
                // processName is used as the package key; by default it equals the package name.
                String packageName = p.applicationInfo.processName;
                for (int j = 0; j < strpackages.size(); j++) {

                    if (packageName.equalsIgnoreCase(strpackages.get(j).toString())) {
                        DbHandlerActivity db = new DbHandlerActivity(getApplicationContext(), null, null, 6);
                        SQLiteDatabase dbase = db.getWritableDatabase();
                        if (inscount<hits) {
                            ContentValues values = new ContentValues();
                            values.put("appname", appName);
                            values.put("packagename", packageName);
                            values.put("btimeinmiliseconds", 600000);
                            values.put("breaktimeslot", "00:10");
                            values.put("tslotprogressval", 1);
                            values.put("coins", 100);
                            values.put("status", "Start");
                            dbase.insert("quickbreakprofilemaster", null, values);
                            inscount++;
                        } else {
                            packagestatus = true;
                        }
                        dbase.close();
                        db.close();
                        break;
                    }
                }
                if (packagestatus) {
                    break;
                }
            }
        }
        catch (Exception e){INsertByDefaultsAppinQB("");}

        return insertbyDefault;
    }
    /**
     * The outer loop runs over the fixed list, so priority follows list order rather than install
     * order. inscount counts every installed match, but only the first three get a row; later
     * matches just open and close the database.
     */
    private Boolean INsertByDefaultsAppinQB(String msg){
        Boolean insertbyDefault =true;

        List<PackageInfo> pInfo = getPackageManager().getInstalledPackages(0);
        String appName = "";
        /*Add package elements*/
        List<String> strpackages = new ArrayList<String>();
        strpackages.add("com.facebook.katana");
        strpackages.add("com.instagram.android");
        strpackages.add("com.whatsapp");
        strpackages.add("com.snapchat.android");
        strpackages.add("com.twitter.android");
        strpackages.add("com.facebook.orca");
        strpackages.add("com.tencent.m");
        strpackages.add("com.android.chrome");
        strpackages.add("com.google.android.gm");
        strpackages.add("com.google.android.apps.maps");
        strpackages.add("com.skype.raider");
        strpackages.add("com.google.android.apps.photos");
        strpackages.add("com.google.android.talk");
        strpackages.add("com.google.android.calendar");


        PackageInfo p;
        Integer inscount =0;
        for(int j=0; j<strpackages.size();j++) {
            for (int i = 0; i < pInfo.size(); i++) {

                p = pInfo.get(i);
                appName = p.applicationInfo.loadLabel
                        (getPackageManager()).toString();
                String packageName = p.applicationInfo.processName;

                if (packageName.equalsIgnoreCase(strpackages.get(j))) {
                    DbHandlerActivity db = new DbHandlerActivity(getApplicationContext(), null, null, 6);
                    SQLiteDatabase dbase = db.getWritableDatabase();
                    if(inscount<3) {
                        ContentValues values = new ContentValues();
                        values.put("appname", appName);
                        values.put("packagename", packageName);
                        values.put("btimeinmiliseconds", 600000);
                        values.put("breaktimeslot", "00:10");
                        values.put("tslotprogressval", 1);
                        values.put("coins", 100);
                        values.put("status", "Start");
                        dbase.insert("quickbreakprofilemaster", null, values);
                    }
                    dbase.close();
                    db.close();
                    inscount++;
                    break;
                }
            }
        }
        return insertbyDefault;
    }

    /**
     * Called when destroying the activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds an anchored adaptive banner that fills the screen width. It is added to the container
     * before loading so it can be shown as soon as the ad arrives.
     */
    private void loadBanner() {

        adView = new AdView(this);
        adView.setAdUnitId(strBannerAdid);
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdRequest adReques = null;
        // An empty status counts as non-personalized; onCreate reads the saved status, so a
        // later launch asks for the ads the user chose.
        if (strconsentstatus.equalsIgnoreCase("non_personalized")||TextUtils.isEmpty(strconsentstatus)){
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adReques = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        else {
            adReques = new AdRequest.Builder().build();
        }
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adReques);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("InterstitialAdErro","Loaded");
                // Both the loaded and the failed callbacks call handlergoto, so navigation goes
                // ahead whether or not the banner appears.
                handlergoto();
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.i("InterstitialAdErro",loadAdError.getMessage());
                handlergoto();
            }
        });

    }
    /**
     * Keeps the splash up for 5.5 seconds after the banner result, then calls launchHomeScreen on
     * the main thread. That thread is required for showing the interstitial and starting
     * activities.
     */
    public void handlergoto(){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
               launchHomeScreen();
            }
        },5500);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts the pixel width to density-independent units, since the ad size API expects dp.
        // For example, 1080 px at density 2.75 gives 392.7, which truncates to 392.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    public boolean isInternetOn() {
        ConnectivityManager connec = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, so the null check
        // returns false offline.
        NetworkInfo networkInfo = connec.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
    /**
     * Empty, because this screen never starts a purchase flow.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }
}
