/*
 * Decides where the app goes when this activity starts. If the stored freshlaunchstatus is already
 * "yes", it only forwards to WelcomesinglepageActivity. Otherwise it sets that flag, counts the
 * launch and loads a banner and an interstitial ad. While PrefManager reports a first-time launch,
 * it also restores the wallet amount from Firestore, seeds default quick-break apps, caches in-app
 * product prices in SQLite and may show an ad consent form. Control leaves through the banner:
 * when it loads or fails, gotolauncher waits 5.5 seconds, launchHomeScreen shows any ready
 * interstitial, and gotoScreen picks the next activity and finishes this one. The app's shared
 * preferences file and the fields appopenedcount and strconsentstatus carry state from onCreate to
 * the banner request and to the choice of screen.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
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
import android.widget.Toast;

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
import com.android.billingclient.api.QueryProductDetailsParams.Product;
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

public class FreshlaunchActivity  extends AppCompatActivity implements PurchasesUpdatedListener {

    String strBannerAdid,strInterstitialAdid;
    /**
     * Built and connected only on first-time launches, so it stays null on other launches.
     */
    private BillingClient billingClient;
    SharedPreferences SchAsettings;
    /**
     * Must be set before RetWordsfromserver runs, because its background work calls
     * getdefaultappdetails on it.
     */
    DatabaseRepository dbrepository;
    private PrefManager prefManager;
    /**
     * The six one-time product ids are queried together in onCreate. Only the product whose id is
     * "appblock_1" (compared as a literal) also gets its price cached as firstpkgval.
     */
    static final String  ITEM_onekcoinSKU="appblock_1";
    static final String ITEM_twokcoinSKU="appblock_2";
    static final String ITEM_sixkcoinSKU="appblock_3";
    static final String ITEM_sevenkcoinSKU="appblock_4";
    static final String ITEM_customizedpktwoSKU="appblock_5";
    static final String ITEM_customizedpkthreeSKU="appblock_6";
    /**
     * Stays null when isInternetOn was false in onCreate. launchHomeScreen then hits a
     * NullPointerException on getAd, and its catch still calls gotoScreen.
     */
    InterstitialAdManager interstitialAdManager;
    InterstitialAd interstitial;
    private AdView adView;
    FrameLayout adContainerView;
    /**
     * Overwritten for each product in the details loop, so after the loop it holds the last
     * product returned.
     */
    ProductDetails skuDetails;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private ConsentForm form;

    /**
     * appopenedcount holds this launch's count after the increment in onCreate, and gotoScreen
     * reads it. strconsentstatus starts empty and is only changed inside the first-launch consent
     * block, so on other launches loadBanner sees it empty and sends npa=1.
     */
    String camefrommenu="";  int appopenedcount=0;String strconsentstatus="";
    FirebaseAuth mAuth;
    FirebaseUser fUser;

    /**
     * Looks up a string resource by its name at run time, so a currency code such as "USD" reads
     * the resource named USD. getIdentifier returns 0 when no such resource exists, and
     * getString(0) then throws Resources.NotFoundException; the product loop catches that.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }
    /**
     * Only the branch where freshlaunchstatus is not "yes" does any setup. It writes "yes" at
     * once, so while that value stays stored, later creations of this activity go straight to
     * WelcomesinglepageActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under the status bar; changeStatusBarColor later makes that bar
        // transparent so the content shows through.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_freshlaunch);
        SharedPreferences shcheck = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        String strfreshlaunch=shcheck.getString("freshlaunchstatus", "no");
        // Each launch asks for the PIN once; a right PIN sets this to "no" until the next launch.
        shcheck.edit().putString("showpinpage", "yes").apply();
        Log.i("InterstitialAdErro -", "Fresh");

        if(strfreshlaunch.equalsIgnoreCase("yes"))
        {
            Log.i("InterstitialAdErro -", strfreshlaunch);
            Intent intent= new Intent(FreshlaunchActivity.this, WelcomesinglepageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent); finish();
        }
        else
        {
            Log.i("InterstitialAdErro -oo", strfreshlaunch);
            shcheck.edit().putString("freshlaunchstatus","yes").apply();
            Log.i("InterstitialAdErro -", "Fresh");

            prefManager = new PrefManager(FreshlaunchActivity.this);
            Bundle b= getIntent().getExtras();

            if(b!=null)
            {   camefrommenu= b.getString("camefrom");    }

            Toast.makeText(FreshlaunchActivity.this, "Frsh Splash -- nono", Toast.LENGTH_LONG).show();

            mFirebaseRemoteConfig= FirebaseRemoteConfig.getInstance();
            // The 3600-second minimum interval applies to fetches that don't name their own
            // interval. The defaults from XML are what reads return until fetched values are
            // activated.
            FirebaseRemoteConfigSettings configSettings= new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            fetchadsremotedata();

            // Opens the same private preferences file as shcheck, so values written through either
            // object are seen by the other.
            SchAsettings =getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
            Long lngtimebetweencurrentandreboot=SchAsettings.getLong("deltaTimeBeetweenCurrentTimeAndTimeSinceReboot",0L);

            // A stored count of 4 becomes 5 here; it is written back and kept in appopenedcount,
            // and gotoScreen then routes that launch through the usage screen because 5 % 5 is 0.
            int intappopendcount= SchAsettings.getInt("appopenedcount",0);
            intappopendcount=intappopendcount+1;
            appopenedcount=intappopendcount;
            SchAsettings.edit().putInt("appopenedcount",intappopendcount).apply();
            // The value is refreshed only when a positive value is already stored; with the
            // default 0 nothing is written here. It is wall-clock time minus time since boot,
            // which is the wall-clock moment of the last boot: 1,000,000 ms now minus 400,000 ms
            // since boot gives 600,000.
            if(lngtimebetweencurrentandreboot>0)
            {
                SchAsettings.edit().putLong("deltaTimeBeetweenCurrentTimeAndTimeSinceReboot",(System.currentTimeMillis() - SystemClock.elapsedRealtime())).commit();
            }

            FirebaseApp.initializeApp(FreshlaunchActivity.this);
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            dbrepository = new DatabaseRepository(db);


            // The id is cached under "androidid". When the cache is empty, the code tries
            // ANDROID_ID, then InstanceID, then falls back to "". An empty result is stored as
            // well, so the lookup runs again on the next launch.
            String deviceid="";
            deviceid=SchAsettings.getString("androidid","");

            if(TextUtils.isEmpty(deviceid)) {
                try {
                    deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    try {
                        deviceid = InstanceID.getInstance(FreshlaunchActivity.this).getId();
                    } catch (Exception e1) {
                        deviceid = "";
                    }

                }

                SchAsettings.edit().putString("androidid",deviceid).apply();
            }



            // The Firestore query runs asynchronously. The surrounding try only covers starting
            // it; an exception inside the completion callback is not caught here.
            if(prefManager.isFirstTimeLaunch())
            {
                try {

                    final String strdeviceid=deviceid;

                    FirebaseFirestore.getInstance().collection("profile").
                            whereEqualTo("deviceid", strdeviceid).get().addOnCompleteListener(task ->
                    {
                        if (task.isSuccessful())
                        {
                            // Each matching document overwrites strwalletamt, so the last one
                            // returned wins. With no match the string stays empty and the local
                            // wallet is left unchanged.
                            String strwalletamt="";
                            for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                                strwalletamt = document.getString("walletamount");
                            }

                            if(!TextUtils.isEmpty(strwalletamt))
                            {
                                DbHandlerActivity dbHandler = new DbHandlerActivity(FreshlaunchActivity.this, null, null, 6);
                                // The update has no WHERE clause, so every row of walletmaster
                                // receives the amount, which is passed as a bound argument.
                                String updatequery = "update walletmaster set amount=?";
                                SQLiteDatabase walletdb = dbHandler.getWritableDatabase();
                                walletdb.execSQL(updatequery, new Object[]{strwalletamt});
                                walletdb.close();
                            }
                        }
                    });
                }
                catch(Exception ex)
                {
                }
            }
            strBannerAdid =getString(R.string.bannerid);
            try {
                // post defers loadBanner to a later turn of the UI thread, after onCreate returns.
                // The banner's load callbacks start the move to the next screen, so this step
                // begins navigation.
                adContainerView = findViewById(R.id.adView);
                adContainerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner(); }
                });
            } catch (Exception e) {
            }

            changeStatusBarColor();

            // The interstitial manager is obtained and given the ad unit id only when a connected
            // network is seen at this moment.
            if(isInternetOn())
            {try{   interstitialAdManager = InterstitialAdManager.getInstance();
                interstitialAdManager.createAd(FreshlaunchActivity.this,getString(R.string.InterstitialAdid));
            } catch (Exception e)
            {
            }}

            if(prefManager.isFirstTimeLaunch()) {
                Log.i("Newwelcomescreen", "asdasdas");
                // Runs off the UI thread. The QBPStatus preference stops the seeding from running
                // again once it has succeeded.
                new RetWordsfromserver().execute();

                billingClient = BillingClient.newBuilder(this)
                        .setListener(this)
                        .enablePendingPurchases()
                        .build();
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // All six ids are requested as one-time (INAPP) products in a single
                        // query, sent only after setup reports OK.
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            {
                                ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                                        Product.newBuilder()
                                                .setProductId(ITEM_onekcoinSKU)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build(),
                                        Product.newBuilder()
                                                .setProductId(ITEM_twokcoinSKU)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build(),
                                        Product.newBuilder()
                                                .setProductId(ITEM_sixkcoinSKU)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build(),
                                        Product.newBuilder()
                                                .setProductId(ITEM_sevenkcoinSKU)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build(),
                                        Product.newBuilder()
                                                .setProductId(ITEM_customizedpktwoSKU)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build(),
                                        Product.newBuilder()
                                                .setProductId(ITEM_customizedpkthreeSKU)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build()
                                );

                                QueryProductDetailsParams queryProductDetailsParams =
                                        QueryProductDetailsParams.newBuilder()
                                                .setProductList(productList)
                                                .build();
                                billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                                        new ProductDetailsResponseListener() {
                                            public void onProductDetailsResponse(BillingResult billingResult,
                                                                                 List<ProductDetails> productDetailsList) {
                                                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                                    if (!productDetailsList.isEmpty())
                                                    {

                                                        // Each product's formatted price text is inserted
                                                        // with its id into inapppackagemaster with a plain
                                                        // INSERT. In this class the first-time flag is
                                                        // cleared only in gotoScreen, so a repeated
                                                        // first-time launch that reaches here adds another
                                                        // row per product.
                                                        for (ProductDetails productDetails : productDetailsList) {
                                                            skuDetails = productDetails;
                                                            String prodid=skuDetails.getProductId();
                                                            String strpackageprice = Objects.requireNonNull(skuDetails.getOneTimePurchaseOfferDetails()).getFormattedPrice();
                                                            try {
                                                                String strcurrency = skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                                                // Every product overwrites strsymbol, so the last
                                                                // product whose currency code names a resource wins.
                                                                // A missing resource skips both strsymbol and
                                                                // firstpkgval for that product, but the insert below
                                                                // still runs.
                                                                String strsymbol = getStringResourceByName(strcurrency);
                                                                SharedPreferences shfirst = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
                                                                shfirst.edit().putString("strsymbol",strsymbol).apply();
                                                                if(prodid.equalsIgnoreCase("appblock_1"))
                                                                {
                                                                    shfirst.edit().putString("firstpkgval",strpackageprice).apply();
                                                                }
                                                            } catch (Exception exception) {
                                                            }
                                                            /////////////Add Data
                                                            DbHandlerActivity dbHandler = new DbHandlerActivity(getApplicationContext(), null, null, 6);
                                                            SQLiteDatabase db = dbHandler.getWritableDatabase();
                                                            String strsql = "insert into inapppackagemaster (packagename,price) values(?,?)";
                                                            db.execSQL(strsql, new Object[]{prodid, strpackageprice});
                                                            db.close();
                                                            dbHandler.close();
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                );

                            }
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });

                ConsentInformation consentInformation = ConsentInformation.getInstance(this);consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
                String[] publisherIds = {"pub-0000000000000000"};
                ConsentInformation instance = ConsentInformation.getInstance(this);
                final SharedPreferences.Editor shconsenteditor = shcheck.edit();
                // Starts from the stored status. The update listener overwrites the field when the
                // fresh status arrives.
                strconsentstatus=shcheck.getString("consentstatus","");
                instance.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        // User's consent status successfully updated.
                        Log.i("consentstatus",consentStatus.toString());
                        strconsentstatus=consentStatus.toString();
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        // User's consent status failed to update.
                    }
                });
                //--- Initialize Consent
                if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() && strconsentstatus.equalsIgnoreCase("")) {
                    URL privacyUrl = null;
                    try {
                        privacyUrl = new URL("https://www.appmaker.example/privacypolicy");
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // The form is stored in a field because the loaded callback refers to it to
                    // call show(). It therefore must be assigned before load() is called.
                    form = new ConsentForm.Builder(this, privacyUrl)
                            .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            // Consent form loaded successfully.
                            try {
                                form.show(); }
                            catch (Exception ex)
                            {
                            }
                        }
                        @Override
                        public void onConsentFormOpened() {
                            // Consent form was displayed.
                        }
                        // Only the preference is written here; strconsentstatus keeps its earlier
                        // value for the rest of this launch.
                        @Override
                        public void onConsentFormClosed(
                                ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            Log.i("consentstatus",consentStatus.toString());
                            shconsenteditor.putString("consentstatus",consentStatus.toString()).apply();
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

            try {
                Intent intent = getIntent();
                String action = intent.getAction();
                Uri data = intent.getData();
            } catch (Exception ex)
            {
            }
        }}

    /**
     * Passing 0 asks for values with no minimum age for this one call, so the 3600-second setting
     * doesn't hold it back. activate makes the fetched values current only on success. Because the
     * listener is bound to the activity, it is removed when the activity stops.
     */
    private void fetchadsremotedata() {
        mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(FreshlaunchActivity.this, new OnCompleteListener<Void>() {   @Override
        public void onComplete(@NonNull Task<Void> task) {
            if (task.isSuccessful()) {
                mFirebaseRemoteConfig.activate(); }
        }
        });
    }
    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
     */
    private void changeStatusBarColor() {
            {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
     }
    /**
     * Seeds quickbreakprofilemaster with default apps. It returns null and has no onPostExecute,
     * so all results go to the database and preferences.
     */
    private class RetWordsfromserver extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            SharedPreferences shcheck = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
            String strQBPStatus=shcheck.getString("QBPStatus","no");

            // Every path sets QBPStatus to "yes" once the apps are in: insertintolocaldb for the
            // offline and empty-result paths, the Firestore callback after the server list.
            if(strQBPStatus.equalsIgnoreCase("no"))
            {
                internetcheck netcheck = new internetcheck(getApplication());
                boolean blnNet = netcheck.isNetworkAvailable();

                if (blnNet) {
                    // The SIM country ISO code is used. A failure or an empty value becomes "",
                    // and that is what getdefaultappdetails receives.
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String countryCodeValue = "";
                    try {
                        countryCodeValue = tm.getSimCountryIso();
                    } catch (Exception e) {
                    }
                    if (TextUtils.isEmpty(countryCodeValue)) {   countryCodeValue = ""; }


                    dbrepository.getdefaultappdetails(countryCodeValue, new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful())
                            {
                                if(Objects.requireNonNull(task.getResult()).size() > 0)
                                {
                                    for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                                        // Each document's "Packagename" list is passed on
                                        // separately, and each call has its own four-row limit, so
                                        // two documents can add up to eight rows. A document
                                        // without the field passes null; myList.size() then throws
                                        // inside the helper's try, which switches to the fixed
                                        // list.
                                        ArrayList<String> myStringList = (ArrayList<String>) document.get("Packagename");
                                        INsertByDefaultsAppinQBFB(myStringList);
                                    }
                                    // Set after the loop whatever each call returned. commit
                                    // writes the value synchronously.
                                    SchAsettings.edit().putString("QBPStatus", "yes").commit();
                                }
                                else
                                {
                                    insertintolocaldb("");

                                }
                            }
                            else
                            {
                                insertintolocaldb("");
                            }
                        }});
                }
                else
                {
                    insertintolocaldb("");
                }
            }
            return null;
        }
    }
    /**
     * QBPStatus becomes "yes" only when INsertByDefaultsAppinQB returns normally with true. An
     * exception is swallowed and leaves the status "no", so the next first-time launch tries
     * again.
     */
    void insertintolocaldb(String countryCode)
    {
        try {
            Boolean blnInsertedDefaltApps = INsertByDefaultsAppinQB(countryCode);
            if (blnInsertedDefaltApps) {
                SchAsettings.edit().putString("QBPStatus", "yes").commit();
            }
        }
        catch (Exception ex){
        }
    }
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }
    /**
     * Walks the installed packages in PackageManager order and compares each processName, which
     * defaults to the package name, case-insensitively with the server list. The first four
     * matches are written; a fifth match sets blnlimitedexceeds and stops the scan. For example,
     * with five listed apps all installed, the first four met in installed order get rows. Any
     * exception switches to the fixed-list method; rows already inserted stay, and its result is
     * returned. Otherwise the result is true.
     */
    private Boolean INsertByDefaultsAppinQBFB( List<String> myList) {
        Boolean blnQBProfileadded = true;
        List<PackageInfo> intpackages = getPackageManager().getInstalledPackages(0);
        Integer intinsertedval=0;
        Boolean blnlimitedexceeds=false;
        Integer intlimit=4;
        try {

            for (int i = 0; i < intpackages.size(); i++) {

                PackageInfo p = intpackages.get(i);
                String name = p.applicationInfo.loadLabel(getPackageManager()).toString();
                String packages = p.applicationInfo.processName;

                DbHandlerActivity dbhandleractivity = null;
                for (int k = 0; k < myList.size(); k++) {
                    if (packages.equalsIgnoreCase(myList.get(k).toString())) {
                        dbhandleractivity = new DbHandlerActivity(getApplicationContext(), null, null, 6);
                        SQLiteDatabase dbqbprofile = dbhandleractivity.getWritableDatabase();

                        if(intinsertedval<intlimit) {
                            ContentValues cvqbprofile = new ContentValues();
                            cvqbprofile.put("appname", name);
                            cvqbprofile.put("packagename", packages);
                            // 600000 ms is 10 × 60,000 ms, the same ten minutes as the "00:10"
                            // slot below.
                            cvqbprofile.put("btimeinmiliseconds", 600000);
                            cvqbprofile.put("breaktimeslot", "00:10");
                            cvqbprofile.put("tslotprogressval", 1);
                            cvqbprofile.put("coins", 100);
                            cvqbprofile.put("status", "Start");

                            dbqbprofile.insert("quickbreakprofilemaster", null, cvqbprofile);
                            blnlimitedexceeds = false;
                            intinsertedval=intinsertedval+1;
                        }
                        else
                        {
                            blnlimitedexceeds=true;
                        }
                        dbqbprofile.close();
                        dbhandleractivity.close();

                        // Stops at the first list entry that matches, so a package is written at
                        // most once per call even if the list repeats it.
                        break;
                    }
                }

                if(blnlimitedexceeds)
                {
                    break;
                }
            }

        } catch (Exception ex)
        {
            blnQBProfileadded=INsertByDefaultsAppinQB("");
        }
        return blnQBProfileadded;
    }

    /**
     * Gives the fixed list priority: the outer loop follows list order and the inner loop finds
     * that app among installed packages. The counter grows on every match, but rows are written
     * only while it is below 3; the fourth match stops the scan. Example: with Facebook, WhatsApp,
     * Chrome and Gmail installed, the first three get rows and the Gmail match ends the loop. When
     * the method returns normally it always returns true.
     */
    private Boolean INsertByDefaultsAppinQB(String strcountry) {
        Boolean blnavio25 = true;
        Boolean blnQBProfileadded = true;
        Boolean blnwaze25 = true;  Boolean blntruecaller25  = true;
        List<PackageInfo> intpackages = getPackageManager().getInstalledPackages(0);
        List<String> myList = new ArrayList<>();
        myList.add("com.facebook.katana");myList.add("com.instagram.android");myList.add("com.whatsapp");myList.add("com.snapchat.android");myList.add("com.twitter.android");
        myList.add("com.facebook.orca");myList.add("com.tencent.m");myList.add("com.android.chrome");myList.add("com.google.android.gm");myList.add("com.google.android.apps.maps");
        myList.add("com.skype.raider");myList.add("com.google.android.apps.photos");myList.add("com.google.android.talk");myList.add("com.google.android.calendar");

        Integer intinsertedval=0;
        Boolean intinsertedexceeds=false;
        for (int i = 0; i < myList.size(); i++) {
            for (int j = 0; j < intpackages.size(); j++) {
                PackageInfo p = intpackages.get(j);
                String name = p.applicationInfo.loadLabel(getPackageManager()).toString();
                String packages = p.applicationInfo.processName;
                if (packages.equalsIgnoreCase(myList.get(i))) {
                    DbHandlerActivity dbhandleractivity = new DbHandlerActivity(getApplicationContext(), null, null, 6);
                    SQLiteDatabase dbqbprofile = dbhandleractivity.getWritableDatabase();

                    if(intinsertedval<3) {
                        ContentValues cvqbprofile = new ContentValues();
                        cvqbprofile.put("appname", name);
                        cvqbprofile.put("packagename", packages);
                        cvqbprofile.put("btimeinmiliseconds", 600000);
                        cvqbprofile.put("breaktimeslot", "00:10");
                        cvqbprofile.put("tslotprogressval", 1);
                        cvqbprofile.put("coins", 100);
                        cvqbprofile.put("status", "Start");
                        dbqbprofile.insert("quickbreakprofilemaster", null, cvqbprofile);
                        intinsertedexceeds = false;
                    }
                    else
                    {
                        intinsertedexceeds=true;
                    }
                    dbqbprofile.close();
                    dbhandleractivity.close();
                    intinsertedval=intinsertedval+1;
                    break;
                }
            }

            if(intinsertedexceeds)
            {
                break;
            }

        }

        return blnQBProfileadded;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any earlier child of the container is removed, so only the newly created AdView remains.
     */
    private void loadBanner() {  adView = new AdView(this);  adView.setAdUnitId(strBannerAdid);  adContainerView.removeAllViews(); adContainerView.addView(adView);

        AdRequest adRequest;
        // The request sends npa=1 when the status text is non_personalized (in any case) or empty;
        // any other non-empty status gets a plain request.
        if(strconsentstatus.equalsIgnoreCase("non_personalized") || TextUtils.isEmpty(strconsentstatus))
        {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
             adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
         }
        else
        {
          adRequest = new AdRequest.Builder().build();
        }


        // The AdView needs its size and unit id set before loadAd is called.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);  adView.loadAd(adRequest);
        // Both the loaded and the failed outcome call gotolauncher, so the app moves on whether or
        // not the banner appears.
        adView.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {
        super.onAdLoaded(); gotolauncher();
        }
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
        super.onAdFailedToLoad(adError); gotolauncher();
        }
        });

    }
    /**
     * Waits 5500 ms on the main looper before launchHomeScreen runs.
     */
    void gotolauncher()
    {

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
        @Override
        public void run() {
            launchHomeScreen();
        }
        }, 5500);

    }
    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 2.75 gives 392.7, which the int cast truncates to 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * If the manager has an interstitial, it is shown and gotoScreen runs once the ad is dismissed
     * or fails to show. With no ad, or on any exception, gotoScreen runs at once.
     */
    private void launchHomeScreen() {
        try {
            interstitial = interstitialAdManager.getAd();
            if (interstitial!= null) {
                interstitial.show(FreshlaunchActivity.this);
                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent(); interstitial=null; gotoScreen();
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);  interstitial=null; gotoScreen();
                    }
                    @Override
                    public void onAdShowedFullScreenContent() { super.onAdShowedFullScreenContent();
                }
                });
            }
            else
            {gotoScreen();}

        }
        catch (Exception ex) {
            gotoScreen();
        }

    }//function ends

    private void gotoScreen() {
        AppOpsManager aom = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as approved; default, ignored or errored modes all lead to the
        // permission screen.
        int intaom = aom.checkOpNoThrow("android:get_usage_stats", Process.myUid(), getPackageName());
        boolean appUsagePermissionApproved = false;
        if (intaom == AppOpsManager.MODE_ALLOWED) {
            appUsagePermissionApproved= true;
        } else {
            appUsagePermissionApproved= false;
        }
        //------login user anonymously---------
        mAuth = FirebaseAuth.getInstance();
        fUser = mAuth.getCurrentUser();

        // Anonymous sign-in is asynchronous and nothing below waits for it, so fUser may still be
        // null when this activity finishes.
        if (fUser == null) {
            mAuth.signInAnonymously()
                    .addOnCompleteListener(FreshlaunchActivity.this, task -> {
                        if (task.isSuccessful()) {
                            fUser = mAuth.getCurrentUser();
                        }
                    });
        }
        if (appUsagePermissionApproved) {
            // The first-time flag is cleared only once usage access is granted, so the
            // first-launch work in onCreate repeats until then.
            prefManager.setFirstTimeLaunch(false);
            Intent intent = null;
            String nextscreen = "";
            String strshshowsuccess = "";
            String strchallengename = "";
            SharedPreferences shcheck = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
            strshshowsuccess = shcheck.getString("showsuccessscr", "no");
            strchallengename = shcheck.getString("challengename", "");

            // When showsuccessscr is "yes", the success screen takes priority and is started
            // without the every-fifth-launch check.
            if (strshshowsuccess.equalsIgnoreCase("yes")) {
                startActivity(new Intent(FreshlaunchActivity.this, BreaksuccessscreenActivity.class));
            } else {
                DbHandlerActivity dbHandler = new DbHandlerActivity(getApplicationContext(), null, null, 6);
                String sqlwhere = "";
                sqlwhere = " status='Live'";
                SQLiteDatabase db = dbHandler.getWritableDatabase();
                // Counts quick-break rows whose status is 'Live'; the count and whether
                // challengename is empty together pick one of four screens.
                String sql = "select * from quickbreakprofilemaster where" + sqlwhere;
                Cursor ccevent = db.rawQuery(sql, null);
                Integer intrecno = ccevent.getCount();
                ccevent.close();
                db.close();
                dbHandler.close();

                // With no challenge stored, no Live rows leads to QuickbreakwithmenuActivity and
                // any Live row leads to MainActivity. With a challenge stored, the choice is
                // between StartchallengeActivity and RunningchallengeActivity.
                if (TextUtils.isEmpty(strchallengename)) {
                    if (intrecno == 0) {
                        nextscreen = "mainbreak";
                        intent = new Intent(FreshlaunchActivity.this, QuickbreakwithmenuActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    } else {
                        nextscreen = "mainbreakrunning";
                        intent = new Intent(FreshlaunchActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    }
                } else {
                    if (intrecno == 0) {
                        nextscreen = "startchallenge";
                        intent = new Intent(FreshlaunchActivity.this, StartchallengeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    } else {
                        nextscreen = "runningchallenge";
                        intent = new Intent(FreshlaunchActivity.this, RunningchallengeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    }
                }
                // Every fifth launch goes through the app usage screen first
                if (appopenedcount%5 == 0) {
                    // The chosen screen's key goes along as the "camefrom" extra; on this path the
                    // intent built above is not started.
                    Intent usageintent = new Intent(FreshlaunchActivity.this, AppusagewithtabActivity.class);
                    usageintent.putExtra("camefrom", nextscreen);
                    usageintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(usageintent);
                } else {
                    startActivity(intent);
                }
            }
        } else {
            Intent intent = new Intent(FreshlaunchActivity.this, UsagepermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
        // Runs on every path, so this activity leaves the back stack whichever screen was started.
        finish();
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    public  boolean isInternetOn() {

        // get Connectivity Manager object to check connection
        ConnectivityManager connec =
                (ConnectivityManager) getBaseContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        if ( connec.getActiveNetworkInfo() != null &&
                connec.getActiveNetworkInfo().isConnected() )     {

            return true;

        } else {

            return  false;

        }

    }
}
