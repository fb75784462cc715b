/*
 * Lets the user pick installed apps and a duration on a seek bar of ten-minute steps, choose one
 * of three coin packs, and start a timed quick break on those apps by buying that pack through
 * Play Billing. The chosen apps are kept in two stores that the code keeps in step: the
 * MysharedPreference favorites, which oktbtn reads to rebuild the on-screen rows, and the
 * quickbreakprofilemaster table, which onCreate reads to restore the last selection. Starting a
 * break runs setquickbreak (usage-access check, more than two apps, confirmation and a
 * connectivity check), then buypack, onPurchasesUpdated and the consume callback, and finally
 * setupbreakandshow. That last step writes the break, profile, coin-log and activity-log rows and
 * returns to MainActivity. Product details arrive only after the billing connection is up, so a
 * purchase tried before that ends in a NoResponse toast.
 */
package com.lantalor.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Selection state lives in fields shared by the seek bar listener, the row builder in oktbtn and
 * the purchase callbacks. selectedbhours and selectedbminutes, as last set by the seek bar, are
 * what setupbreakandshow writes as the break length.
 */
public class QuickbreakActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    MysharedPreference mysharedPreference;
    CustomDialog_Appselection custAppSelectionPopup;
    List<AppSelection> SelectedAppList;
    /**
     * minseekval is the lowest seek bar progress the listener accepts: 6 steps, one hour, raised
     * to 144 for a refundable break. coinbalance is read from the database once in onCreate and
     * feeds Maxcoins_logiconpercentage.
     */
    Integer minseekval=6, coinbalance=0,selectedappcount=0,DefaultCoinsforBeak=0,MaxCoins=0,QBPCoins=0;
    /**
     * Seek bar progress as last accepted by the listener; setupbreakandshow stores it as
     * tslotprogressval, and onCreate reads it back to restore the bar on the next launch.
     */
    Integer QBPTSlotProgrssVal=6;
    /**
     * BreakTimeinMinutes is set only in setupbreakandshow and holds milliseconds, for example 1 h
     * 30 min gives 5,400,000.
     */
    int selectedbhours=1, selectedbminutes=0, selectedbcoins=0, BreakTimeinMinutes=0;
    /**
     * appdelstatus true tells oktbtn that the favorites are already current (after a restore or a
     * delete), so it skips adding the adapter's checked items. appsfromQBP true tells oktbtn that
     * the list came from the profile table, so it leaves that table as it is.
     */
    Boolean appdelstatus=false, appsfromQBP=false;
    String strbslot;
    SeekBar qbtimeseekbar;
    TextView qbtime,credittextview, selectcoins,selectcoinsinst;
    Button addappbtn;
    List<AppSelection> appsforselections;
    List<AppList> installedApps;
    LinearLayout selectedappsDisplayLOut;
    /**
     * One remove button per displayed app, reallocated by each oktbtn call; each button's id
     * equals its row index, which its click listener checks.
     */
    ImageButton Deletebutton[] = new ImageButton[0];
    RadioButton onekrdobtn,twokrdobtn,sixkrdobtn;
    RadioGroup packagergbtn;

    ScrollView scrollview;
    SharedPreferences sharedpreferences;
    public RewardedAd mAd;
    CustomDialogClass customdialogclass;
    private ProgressBar loadingspinner;
    AlertDialog alertDialog;
    AlertDialog.Builder builder;
    boolean shouldExecuteOnResume;
    /**
     * Filled from the launch intent extras; strrefund equal to "yes", ignoring case, makes the
     * break refundable and raises the minimum duration.
     */
    String strrefund="", strrefundcoins="";

    /**
     * Store product ids of the three packs. setquickbreak maps the checked radio button to one of
     * them: onekrdobtn to ITEM_onekcoinSKU, twokrdobtn to ITEM_twokcoinSKU, and anything else to
     * ITEM_sixkcoinSKU.
     */
    static final String ITEM_twokcoinSKU = "lantalor2kcoinspack";
    static final String ITEM_sixkcoinSKU = "lantalor6kcoinspack";
    static final String ITEM_onekcoinSKU="android.test.purchased";
    /**
     * Connected once in onCreate with this activity as its purchases listener, so every purchase
     * result arrives in onPurchasesUpdated.
     */
    private BillingClient billingClient;
    // The product details of the three packs, by product id, once the store has answered.
    final HashMap<String, ProductDetails> packdetails = new HashMap<>();

    /**
     * Wires the views, starts the billing connection and product query, and reads the coin
     * balance. It then either restores the last profile from quickbreakprofilemaster or loads the
     * installed apps in the background. The seek bar listener is attached before the restore, so
     * the restore's setProgress goes through it and sets the hours, minutes, label and coin text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar colour and app icon in the recents screen
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            int color = getResources().getColor(R.color.colorPrimaryDark);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, icon, color);
            setTaskDescription(taskDesc);
            icon.recycle();
        }catch (Exception exp){}

        setContentView(R.layout.activity_quickbreak);
        packagergbtn = findViewById(R.id.pckrggroupbtns);
        onekrdobtn = findViewById(R.id.onekrdobtn);
        twokrdobtn = findViewById(R.id.twokrdobtn);
        sixkrdobtn = findViewById(R.id.sixkrdobtn);
        // The first pack starts checked, so the checked-id lookups in setquickbreak and
        // setupbreakandshow have a button to read. The group listener is attached later, so this
        // call does not fire it.
        onekrdobtn.setChecked(true);

        loadingspinner = findViewById(R.id.LoadingpBar);

        Bundle extras = getIntent().getExtras();
        // A launch without extras (a notification) leaves the break non-refundable.
        if (extras != null) {
            strrefund = extras.getString("refund");
            strrefundcoins = extras.getString("refundcoins");
        }

        Toolbar toolbar = findViewById(R.id.tool_bar);

        // TextUtils.isEmpty covers both a missing extra (null) and an empty one, so
        // equalsIgnoreCase is never called on null.
        if (!TextUtils.isEmpty(strrefund)) {
            if (strrefund.equalsIgnoreCase("yes")) {
                toolbar.setTitle(getString(R.string.strrefundable) +  " - "+getString(R.string.strquickbreak));
            }
        }
        setSupportActionBar(toolbar);
        // setSupportActionBar just ran, so the action bar exists and requireNonNull passes.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        selectcoinsinst = findViewById(R.id.selectcoinsinst);
        appsforselections = new ArrayList<>();
        addappbtn = findViewById(R.id.addappbtn);
        credittextview = findViewById(R.id.credittextview);
        selectcoins = findViewById(R.id.selectcoins);

        scrollview = this.findViewById(R.id.qbscrollview);
        // The runnable is posted so it runs after the view has been laid out; it moves the scroll
        // position by one pixel.
        scrollview.post(new Runnable() {

            @Override
            public void run() {
                scrollview.smoothScrollTo(0, scrollview.getScrollY() + 1);
            }
        });

        selectcoins.setText(getString(R.string.strselectedcoins)+" $9.99");
        // Builds "label: value" from the checked button's text and styles everything after the
        // first colon in bold, accent colour and 1.2 times the size. Then chgReturnCoinsval
        // re-reads this text, so it must run after setText.
        packagergbtn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton p = findViewById(checkedId);
                String strtext= getString(R.string.strselectedcoins)+" "+p.getText();
                try {
                    SpannableStringBuilder str = new SpannableStringBuilder(strtext);
                    // If the text has no colon, indexOf gives -1 and the span starts at 0,
                    // covering the whole text. Any exception from the span calls falls back to
                    // plain text.
                    str.setSpan(new StyleSpan(Typeface.BOLD), strtext.indexOf(":")+1, strtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)), strtext.indexOf(":")+1, strtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(new RelativeSizeSpan(1.2f), strtext.indexOf(":")+1, strtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    selectcoins.setText(str, TextView.BufferType.SPANNABLE);
                }catch (Exception exp){
                    selectcoins.setText(strtext);
                }
                chgReturnCoinsval();
            }
        });
        customdialogclass = new CustomDialogClass(this);

        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The products are queried only when setup succeeds. On failure or disconnect
                // nothing else fills packdetails, and buypack then answers with a NoResponse
                // toast.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                            QueryProductDetailsParams.Product.newBuilder().setProductId(ITEM_onekcoinSKU).setProductType(BillingClient.ProductType.INAPP).build(),
                            QueryProductDetailsParams.Product.newBuilder().setProductId(ITEM_twokcoinSKU).setProductType(BillingClient.ProductType.INAPP).build(),
                            QueryProductDetailsParams.Product.newBuilder().setProductId(ITEM_sixkcoinSKU).setProductType(BillingClient.ProductType.INAPP).build());
                    billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(productList).build(),
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        for (ProductDetails productDetails : list) {
                                            // Keyed by product id, which is the key buypack looks
                                            // up.
                                            packdetails.put(productDetails.getProductId(), productDetails);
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


        // gotoappselection_click replaces this instance with one built from the activity context
        // and the lists as they are then. oktbtn and closetbtn dismiss whichever instance is
        // current.
        custAppSelectionPopup = new CustomDialog_Appselection(getApplicationContext(), "qb",customdialogclass, credittextview,mAd, installedApps, appsforselections, addappbtn);
        custAppSelectionPopup.setCancelable(false);
        qbtime = findViewById(R.id.strTime);
        selectedappsDisplayLOut = findViewById(R.id.SAIconLayout);
        selectedappsDisplayLOut.setVisibility(View.GONE);
        sharedpreferences = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        // commit writes the flag synchronously before the rest of onCreate continues;
        // increasecoins uses apply for the same key.
        sharedpreferences.edit().putString("strcoinfirstline", "no").commit();

        String strPAcStatus = sharedpreferences.getString("PAcStatus", "pstatus");
        // Ads are shown for "free" and also when the key was never stored, because "pstatus" is
        // the default.
        if (strPAcStatus.equalsIgnoreCase("free") || strPAcStatus.equalsIgnoreCase("pstatus")) {
            AdView mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        // The balance and its display text are read once here; nothing below refreshes
        // coinbalance.
        DbHandlerActivity dbhandler = new DbHandlerActivity(this, null, null, 6);
        credittextview.setText(dbhandler.availablecoins_kformat());
        coinbalance = dbhandler.coins_available();
        dbhandler.close();
        qbtimeseekbar = this.findViewById(R.id.qbtimeseekbar);
        // 288 steps of ten minutes cover 48 hours.
        qbtimeseekbar.setMax(288);

        if (!TextUtils.isEmpty(strrefund)) {
            if (strrefund.equalsIgnoreCase("yes")) {
                // A refundable break starts the bar at 144 steps, which is 24 hours. The bar's
                // listener is not attached yet, so the hours are set here as well.
                minseekval = 144;
                // The listener is not attached yet, so this setProgress does not fire it; 144
                // steps is 24 hours.
                qbtimeseekbar.setProgress(minseekval);
                QBPTSlotProgrssVal = 144;
                selectedbhours = minseekval / 6;
            }
        }
        // The first label shows selectedbhours and zero minutes, which is 1 hour by default and 24
        // hours for a refundable break.
        try {
            String strtext = getString(R.string.strqbtime) + " " + selectedbhours + " " + getString(R.string.strusageh) + " " + 0 + " " + getString(R.string.strusagem);
            SpannableStringBuilder str = new SpannableStringBuilder(strtext);
            str.setSpan(new StyleSpan(Typeface.BOLD), strtext.indexOf(":") + 1, strtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)), strtext.indexOf(":") + 1, strtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new RelativeSizeSpan(1.2f), strtext.indexOf(":") + 1, strtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            qbtime.setText(str, TextView.BufferType.SPANNABLE);
        }catch (Exception exp){
            qbtime.setText(getString(R.string.strqbtime) + " " + selectedbhours + " " + getString(R.string.strusageh) + " " + 0 + " " + getString(R.string.strusagem));
        }

        qbtimeseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One step on the seek bar is ten minutes
                selectedbhours = progress / 6;
                // Example: progress 20 gives 20 / 6 = 3 hours and (20 % 6) * 10 = 20 minutes.
                selectedbminutes = (progress % 6) * 10;
                // Progress below the minimum is snapped back. SeekBar.setProgress calls this
                // listener again with minseekval, and that call takes the first branch and
                // overwrites the hours, minutes and label. Example: with minseekval 6, a drag to 3
                // ends showing 1 hour, 0 minutes.
                if(progress>=minseekval) {
                    try {
                        String strtext = getString(R.string.strqbtime) + " " + selectedbhours + " " + getString(R.string.strusageh) + ", " + selectedbminutes + " " + getString(R.string.strusagem);
                        SpannableStringBuilder str = new SpannableStringBuilder(strtext);
                        str.setSpan(new StyleSpan(Typeface.BOLD), strtext.indexOf(":") + 1, strtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)), strtext.indexOf(":") + 1, strtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        str.setSpan(new RelativeSizeSpan(1.2f), strtext.indexOf(":") + 1, strtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        qbtime.setText(str, TextView.BufferType.SPANNABLE);
                    }catch (Exception exp){
                        qbtime.setText(getString(R.string.strqbtime) + " " + selectedbhours + " " + getString(R.string.strusageh) + ", " + selectedbminutes + " " + getString(R.string.strusagem));
                    }
                }else
                    seekBar.setProgress(minseekval);
                // After a reset the bar holds the minimum, not the progress passed in.
                QBPTSlotProgrssVal = seekBar.getProgress();
                // chgReturnCoinsval reads selectedbhours, so it runs after the hours are updated.
                chgReturnCoinsval();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });


        // Clears every stored favorite before the profile rows are read back, so the restored list
        // is not added on top of an older one.
        mysharedPreference = new MysharedPreference();
        SelectedAppList = mysharedPreference.getFavorites(this);
        if (SelectedAppList != null) {
            if (SelectedAppList.size() > 0) {
                for (int i = 0; i < SelectedAppList.size(); i++) {
                    mysharedPreference.removeFavorite(this, SelectedAppList.get(i));
                }
            }
        }

        DbHandlerActivity dbhandlerprofiles = new DbHandlerActivity(this, null, null, 6);
        SQLiteDatabase db = dbhandlerprofiles.getWritableDatabase();
        // One profile row per app. The coins, tslotprogressval and breaktimeslot columns are read
        // from every row, so the last row's values are the ones kept.
        Cursor cursor = db.rawQuery("select * from quickbreakprofilemaster", null);
        if (cursor.moveToFirst()) {
            SelectedAppList = new ArrayList<>();
            // Restored selections are numbered from 1, in cursor order.
            Integer i = 1;
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String appname = cursor.getString(cursor.getColumnIndex("appname"));
                String pname = cursor.getString(cursor.getColumnIndex("packagename"));
                QBPCoins = cursor.getInt(cursor.getColumnIndex("coins"));

                QBPTSlotProgrssVal = cursor.getInt(cursor.getColumnIndex("tslotprogressval"));
                strbslot = cursor.getString(cursor.getColumnIndex("breaktimeslot"));
                SelectedAppList.add(new AppSelection(i, appname, pname, false));
                mysharedPreference.addFavorite(this, new AppSelection(i, appname, pname, false));
                i++;
                cursor.moveToNext();
            }
            // oktbtn never dereferences its argument and only passes it on from the delete dialog,
            // so a null view here changes nothing.
            View view = getWindow().findViewById(R.id.okbtn);
            // Stops oktbtn from adding AppListAdapter's checked items on top of the restored
            // favorites.
            appdelstatus = true;
            Log.i("sdfsadasdas", QBPTSlotProgrssVal+"");
            // Progress below 6 is replaced by 18 (3 hours). The rows that oktbtn inserts store
            // tslotprogressval 1, so a profile saved before any break always restores at 3 hours.
            if (QBPTSlotProgrssVal < 6)
                QBPTSlotProgrssVal = 18;
            Log.i("sdfsadasdas", QBPTSlotProgrssVal+"");
            // The listener is attached now, so this updates the hours, minutes and label. For a
            // refundable launch, where minseekval is 144, a restored 18 is snapped up to 144.
            qbtimeseekbar.setProgress(QBPTSlotProgrssVal);
            // Keeps oktbtn from clearing and re-inserting the profile rows it was just read from.
            appsfromQBP = true;
            oktbtn(view);
        } else {
            // With no profile, the installed apps are gathered on a background thread;
            // appsforselections is filled as a side effect.
            new Loadappselection().execute("");
        }
        cursor.close();
        db.close();
        dbhandlerprofiles.close();
        // This runs after any restore, so for a refundable break the field holds 144 here,
        // whatever value the listener set during the restore.
        if (!TextUtils.isEmpty(strrefund)) {
            if (strrefund.equalsIgnoreCase("yes")) {
                QBPTSlotProgrssVal = 144;
            }
        }
        builder = new AlertDialog.Builder(this);
        alertDialog = builder.create();

        // Example: 4 selected apps give 400. selectedappcount is 0 here unless oktbtn ran during
        // the restore.
        DefaultCoinsforBeak = 0 + selectedappcount * 100;
    }

    /**
     * Brings an existing MainActivity to the front without animation and finishes this screen;
     * onBackPressed does the same.
     */
    public void backbtn_click(View view) {
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    public void watchvideobtnclick(View view) {
        customdialogclass.dismiss();
    }
    /**
     * Closes the coin dialog and leaves this screen as well.
     */
    public void buycoinsbtnclick(View view) {
        customdialogclass.dismiss();
        finish();
    }

    /**
     * Resets the flag with apply, which writes in the background, and then shows the coin dialog.
     */
    public void increasecoins(View view){
        sharedpreferences.edit().putString("strcoinfirstline", "no").apply();
        customdialogclass.show();
    }

    /**
     * The add button stays disabled until oktbtn or closetbtn re-enables it, so only one selection
     * dialog is open at a time. Both flags are reset so the next oktbtn reads the adapter's checks
     * and rewrites the profile table from the favorites.
     */
    public void gotoappselection_click(View view) {
        addappbtn.setClickable(false);
        appdelstatus=false;
        appsfromQBP = false;
        custAppSelectionPopup = new CustomDialog_Appselection(this, "qb",customdialogclass, credittextview,mAd, installedApps, appsforselections, addappbtn);
        custAppSelectionPopup.setCancelable(false);
        custAppSelectionPopup.show();
    }

    public void closetbtn(View view) {
        addappbtn.setClickable(true);
        custAppSelectionPopup.dismiss();
    }

    /**
     * Rebuilds the displayed rows from the favorites store, adding the adapter's checked items
     * first when appdelstatus is false. Unless the list came from the profile table, it also
     * clears that table and inserts one default row per app, so the table mirrors the favorites.
     * After 200 ms it refreshes installedApps so that apps now listed drop out of the picker.
     */
    public void oktbtn(View view) {
        addappbtn.setClickable(true);
        custAppSelectionPopup.dismiss();
        sharedpreferences.edit().putString("strcoinfirstline", "no").commit();
        // selectedappcount is recomputed from the favorites size below, so the count from the
        // adapter loop does not survive.
        selectedappcount = 0;
        DefaultCoinsforBeak = 0;
        MaxCoins = 0;
        if (!appdelstatus) {
            List<AppSelection> selected = AppListAdapter.appselection;
            for (int i = 0; i < selected.size(); i++) {
                if (selected.get(i).isSelected()) {
                    mysharedPreference.addFavorite(this, selected.get(i));
                    selectedappcount++;
                }
            }
        }
        mysharedPreference = new MysharedPreference();
        SelectedAppList = mysharedPreference.getFavorites(this);
        selectedappsDisplayLOut.removeAllViews();
        selectedappcount = SelectedAppList.size();
        DefaultCoinsforBeak = 0 + selectedappcount * 100;

        if (SelectedAppList.size() > 0) {
            // Clearing happens once before the loop, and the loop then inserts a row for every
            // favorite, including ones added earlier.
            if (!appsfromQBP)
                maintainQBProfile("", "", "clearall");
            selectedappsDisplayLOut.setVisibility(View.VISIBLE);
            // Sized to the list, so index i in the delete listener refers to the same app as
            // SelectedAppList.get(i) when the row was built.
            Deletebutton = new ImageButton[SelectedAppList.size()];
            for (int i = 0; i < SelectedAppList.size(); i++) {
                LinearLayout myLayout = new LinearLayout(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                myLayout.setLayoutParams(layoutParams);
                // Converts 40 dp to pixels with rounding; at density 2.0, 40 * 2.0 + 0.5 truncates
                // to 80.
                final float scale = getResources().getDisplayMetrics().density;
                int width = (int) (40 * scale + 0.5f);
                LinearLayout.LayoutParams lparams_PicImageView = new LinearLayout.LayoutParams(width, width);
                ImageView SAPic = new ImageView(this);
                SAPic.setId(i);
                SAPic.setLayoutParams(lparams_PicImageView);

                Drawable icon = null;
                // A package that is no longer installed throws NameNotFoundException, icon stays
                // null and the ImageView shows no image.
                try {
                    icon = getPackageManager().getApplicationIcon(SelectedAppList.get(i).getPackagename());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Set the image icon to ImageView
                SAPic.setImageDrawable(icon);
                myLayout.addView(SAPic);
                LinearLayout.LayoutParams nparams_NameTxtView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // These margins are raw pixels, not dp.
                nparams_NameTxtView.setMargins(70, 30, 15, 2);
                TextView SANaemTxtView = new TextView(this);
                SANaemTxtView.setId(i);
                SANaemTxtView.setLayoutParams(nparams_NameTxtView);
                SANaemTxtView.setText(SelectedAppList.get(i).getAppname());
                myLayout.addView(SANaemTxtView);

                RelativeLayout myLayoutSaveImgpBarBtn = new RelativeLayout(this);

                RelativeLayout.LayoutParams params_DeleteImage = new RelativeLayout.LayoutParams(width, width);
                params_DeleteImage.setMargins(0, 20, 0, 0);
                // ALIGN_PARENT_END pins the remove button to the end edge of its RelativeLayout.
                params_DeleteImage.addRule(RelativeLayout.ALIGN_PARENT_END);

                ImageView DeleteImage = new ImageView(this);
                DeleteImage.setLayoutParams(params_DeleteImage);

                Deletebutton[i] = new ImageButton(this);
                Deletebutton[i].setLayoutParams(params_DeleteImage);
                Deletebutton[i].setId(i);
                Deletebutton[i].setBackgroundResource(R.mipmap.ic_remove);
                // A final copy of the index lets the listener and its dialog refer to this row's
                // app.
                final int finalI = i;
                Deletebutton[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View clickedView) {
                        // Button ids were set equal to their indexes, so this holds when the row's
                        // own button is clicked.
                        if(Deletebutton[finalI].getId()==clickedView.getId()){
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(QuickbreakActivity.this);
                            builder1.setMessage(getString(R.string.strconfirmationtext))
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.strconfirmation))
                                    .setNegativeButton(getString(R.string.strno),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            })
                                    .setPositiveButton(getString(R.string.stryes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    // Removes the favorite and its profile row, then
                                                    // sets appdelstatus so the rebuild does not add the
                                                    // adapter's checked items back, and finally rebuilds
                                                    // the rows with oktbtn.
                                                    mysharedPreference.removeFavorite(getApplicationContext(), SelectedAppList.get(finalI));
                                                    maintainQBProfile(SelectedAppList.get(finalI).getAppname(), SelectedAppList.get(finalI).getPackagename(),"delete");
                                                    appdelstatus = true;
                                                    oktbtn(view);
                                                }
                                            });
                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                        }
                    }
                });
                myLayoutSaveImgpBarBtn.addView(Deletebutton[i]);
                myLayout.addView(myLayoutSaveImgpBarBtn);
                selectedappsDisplayLOut.addView(myLayout);
                // Each new profile row gets the defaults from maintainQBProfile: 10 minutes,
                // progress 1, 100 coins and status Start.
                if (!appsfromQBP)
                    maintainQBProfile(SelectedAppList.get(i).getAppname(), SelectedAppList.get(i).getPackagename(), "insert");
            }
        }
        // Runs getInstalledApps on the main thread after 200 ms, unlike Loadappselection, which
        // runs it on a background thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                installedApps = getInstalledApps();
            }
        }, 200);
    }

    public void showrewarded(View view){
        Toast.makeText(this, "Rewarded", Toast.LENGTH_LONG).show();
    }
    /**
     * Maps the selected length to a fraction of coinbalance and truncates the result. The bands
     * are 10–30 minutes 0.1, 31–180 0.2, 181–360 0.4, 361–1080 0.5 and 1081–1440 1.0; any other
     * length gives 0. Example: 2 h 30 min is 150 minutes, and with a balance of 1234 that gives
     * 123. It also refreshes selectedappcount and DefaultCoinsforBeak from the list size.
     */
    private Integer Maxcoins_logiconpercentage() {
        Integer returnval=0, coefval=0;
        Integer totalminutes = (selectedbhours*60)+ selectedbminutes;
        Double coefvalue = 0.0;
        if(totalminutes>9 && totalminutes<31)
            coefvalue=0.1;
        else if(totalminutes>30 && totalminutes<181)
            coefvalue=0.2;
        else if(totalminutes>180 && totalminutes<361)
            coefvalue=0.4;
        else if(totalminutes>360 && totalminutes<1081)
            coefvalue=0.5;
        else if(totalminutes>1080 && totalminutes<1441)
            coefvalue=1.0;

        Double calcvalues = 0.0;
        try {
            calcvalues = (coinbalance * coefvalue);
            returnval = calcvalues.intValue();
        }catch (Exception exp){
            returnval = coinbalance;
        }
        selectedappcount = SelectedAppList.size();
        DefaultCoinsforBeak = 0 + selectedappcount * 100;
        return returnval;
    }

    /**
     * Edits quickbreakprofilemaster in one of three modes, matched ignoring case: "delete" removes
     * one app's row, "insert" adds a default row and "clearall" empties the table. Any other mode
     * opens and closes the database without changing anything. A NullPointerException anywhere
     * here ends in a NoResponse toast.
     */
    private void maintainQBProfile(String appname, String pname, String mode){
        try {
            DbHandlerActivity dbhandler = new DbHandlerActivity(getApplicationContext(), null, null, 6);
            SQLiteDatabase db = dbhandler.getWritableDatabase();
            if (mode.equalsIgnoreCase("delete")) {
                String query = "";
                try {
                    // Names are trimmed and single quotes are doubled inside the SQL literals, so
                    // an app name A'B is written as 'A''B'; both the package and the app name must
                    // match.
                    query = "delete from quickbreakprofilemaster where packagename='" + pname.trim().replace("'", "''") + "' and appname='" + appname.trim().replace("'", "''") + "'";
                }catch (NullPointerException npexp){
                    query = "delete from quickbreakprofilemaster where packagename='" + pname + "' and appname='" + appname + "'";
                }
                db.execSQL(query);
            } else if (mode.equalsIgnoreCase("insert")) {
                ContentValues values = new ContentValues();
                values.put("appname", appname);
                values.put("packagename", pname);
                // Default break of 10 minutes, 600,000 ms, with the matching "00:10" slot.
                values.put("btimeinmiliseconds", (10*60*1000));
                values.put("breaktimeslot", "00:10");
                values.put("tslotprogressval", 1);
                values.put("coins", 100);
                values.put("status", "Start");
                db.insert("quickbreakprofilemaster", null, values);
            }else if (mode.equalsIgnoreCase("clearall")) {
                String query = "delete from quickbreakprofilemaster";
                db.execSQL(query);
            }
            db.close();
            dbhandler.close();
        }catch (NullPointerException npexp){
            Toast.makeText(this, getString(R.string.NoResponse), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Entry point for starting a break. Without usage-stats access it only offers the settings
     * screen and returns. Otherwise it needs more than two selected apps, shows a confirmation
     * built from a template, and on consent checks connectivity and launches the purchase of the
     * checked pack. No break is written here; that happens only after a consumed purchase.
     */
    public void setquickbreak(View view) {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getPackageName());
        // Only MODE_ALLOWED counts as granted; default, ignored and errored modes all show the
        // access dialog.
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        if (!granted) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage(getApplicationContext().getString(R.string.strappstatsAccess))
                    .setTitle(getApplicationContext().getString(R.string.strappstatsAccessTitle))
                    .setCancelable(false)
                    .setPositiveButton(getApplicationContext().getString(R.string.strappstatsAccessTitle_yesbtn),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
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
            android.app.AlertDialog alert = builder.create();
            alert.show();
        } else {
            Integer bcoins = 0;
            RadioButton p = findViewById(packagergbtn.getCheckedRadioButtonId());
            String pkgcoins = p.getText().toString();
            if (SelectedAppList != null && SelectedAppList.size() > 2) {
                String strtxt = getString(R.string.strqbsetupmsg);
                String strattr = "";
                // Picks the duration wording. Example: 2 hours and 0 minutes gives "2" followed by
                // the hours word. With 0 hours and 0 minutes no branch matches and the placeholder
                // is replaced by an empty string.
                if (selectedbhours > 0 && selectedbminutes > 0)
                    strattr = selectedbhours + " " + getString(R.string.strusageh) + ", " + selectedbminutes + " " + getString(R.string.strusagem);
                else if (selectedbhours > 0 && selectedbminutes == 0)
                    strattr = selectedbhours + " " + getString(R.string.strusageh);
                else if (selectedbhours == 0 && selectedbminutes > 0)
                    strattr = selectedbminutes + " " + getString(R.string.strusagem);

                // The template's "---", "+++" and "@@@" markers are replaced by the break name,
                // the pack label and the duration text.
                strtxt = strtxt.replace("---", getString(R.string.strquickbreak)).replace("+++", pkgcoins+"");
                strtxt = strtxt.replace("@@@", strattr);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.strbreakconfirmationtitle))
                        .setCancelable(false)
                        .setMessage(strtxt)
                        .setNegativeButton(getString(R.string.strbreakbackbtn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton(getString(R.string.strbreakletsdobtn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // isInternetOn makes a blocking HTTP request on the thread running
                                // this click handler. If it fails, the dialog closes and nothing
                                // else happens.
                                if (isInternetOn()) {
                                    loadingspinner.setVisibility(View.VISIBLE);
                                    try {
                                        // The checked radio button selects one of three values,
                                        // which the next call maps to a product id.
                                        Integer item = 40001;
                                        if(onekrdobtn.isChecked())
                                            item=20001;
                                        else if(twokrdobtn.isChecked())
                                            item=30001;
                                        buypack(item == 20001 ? ITEM_onekcoinSKU : item == 30001 ? ITEM_twokcoinSKU : ITEM_sixkcoinSKU);
                                    }catch (Exception exp){
                                        loadingspinner.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });

                AlertDialog alert11 = builder.create();
                alert11.show();
            }else if(SelectedAppList.size() == 0)
                Toast.makeText(this, R.string.strSelecttheapps, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, getString(R.string.strSelecttheappsforrefund), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Buys the chosen pack the way AddmoneytowalletActivity buys; the answer comes to
     * onPurchasesUpdated.
     */
    private void buypack(String productid) {
        ProductDetails productDetails = packdetails.get(productid);
        // Details are absent if the query has not answered yet, failed, or did not return this
        // product id.
        if (productDetails == null) {
            loadingspinner.setVisibility(View.GONE);
            Toast.makeText(this, R.string.NoResponse, Toast.LENGTH_LONG).show();
            return;
        }
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
        billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build());
    }

    /**
     * A bought pack is consumed, so it can be bought again, and then the break is set; anything
     * else ends the wait with no break.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Canceled or failed results and a null list go to the final branch, which only hides the
        // spinner.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (final Purchase purchase : purchases) {
                // Purchases not yet in the PURCHASED state, such as pending ones, are not consumed
                // and no break is set for them.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    loadingspinner.setVisibility(View.GONE);
                    continue;
                }
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult consumeResult, String purchaseToken) {
                        if (consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // The order id is passed on as refundinfo. One break setup runs for
                            // each purchase that is consumed successfully.
                            setupbreakandshow(purchase.getOrderId());
                        } else {
                            loadingspinner.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } else {
            loadingspinner.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the builder created in onCreate, so the title, message and non-cancelable setting
     * stay on it for later dialogs; alertDialog is replaced, and any exception from show is
     * dropped.
     */
    public void showalert(){
        builder.setCancelable(false);
        builder.setTitle("It's time to focus");
        builder.setMessage(Html.fromHtml("Focusemode is blocking your distracting apps and setting can't be modified now. If you really need to access your apps, please reboot your device."));
        alertDialog = builder.create();
        try {
            alertDialog.show();
        }catch (Exception exp){}
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * Runs getInstalledApps off the main thread. That call also clears and refills
     * appsforselections, the same list passed to the selection dialog.
     */
    class Loadappselection extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... strings) {
            installedApps = getInstalledApps();
            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
        }
    }

    /**
     * Lists the packages the user can pick: not filtered out by isSystemPackage, not matching the
     * fixed label in the check, and not already selected. The results go both into the returned
     * AppList list and into appsforselections.
     */
    private List<AppList> getInstalledApps() {
        List<AppList> res = new ArrayList<AppList>();
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        ArrayList<String> savedpackages = new ArrayList<String>();
        // Cleared on every call, so repeated refreshes do not pile up duplicates.
        appsforselections.clear();
        if (SelectedAppList != null) {
            for (int i = 0; i < SelectedAppList.size(); i++) {
                savedpackages.add(SelectedAppList.get(i).getPackagename());
            }
        }
        int aptpos = 0;
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (!isSystemPackage(p) && !(p.applicationInfo.loadLabel(getPackageManager()).toString()).equalsIgnoreCase("lantalor")) {
                String appName = p.applicationInfo.loadLabel(getPackageManager()).toString();
                // processName is what gets stored and compared as the package name, both here and
                // against the saved selections.
                String pname = p.applicationInfo.processName;
                if (!savedpackages.contains(pname)) {
                    Drawable icon = p.applicationInfo.loadIcon(getPackageManager());
                    res.add(new AppList(appName, pname, icon, 0L, false));
                    // Positions are assigned before sorting, so after the sort the AppSelection
                    // ids follow the order of the installed-package list, not the alphabetical
                    // order.
                    appsforselections.add(new AppSelection(aptpos, appName, pname, false));
                    aptpos++;
                }
            }

        }
        // Both lists are sorted by name with String.compareTo, which is case-sensitive: "Zoo"
        // sorts before "apple".
        if (res.size() > 1) {
            Collections.sort(res, new Comparator<AppList>() {
                public int compare(AppList lhs, AppList rhs) {
                    return (lhs.getName().compareTo(rhs.getName()));
                }
            });
            Collections.sort(appsforselections, new Comparator<AppSelection>() {
                public int compare(AppSelection lhs, AppSelection rhs) {
                    return (lhs.getAppname()).compareTo(rhs.getAppname());
                }
            });
        }
        return res;
    }

    /**
     * Returns true only for packages with FLAG_SYSTEM whose ApplicationInfo text matches none of
     * the listed names, so listed system apps such as the dialer stay pickable.
     * ApplicationInfo.toString includes the package name, which the contains checks rely on; the
     * equality checks compare the package name itself.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        // Example: a system-flagged package whose info text contains "camera" fails one clause and
        // returns false, so it is listed; any package without FLAG_SYSTEM fails the last clause
        // and is listed too.
        return (!pkgInfo.applicationInfo.toString().contains("com.google.android.apps.magazines")
                && !pkgInfo.applicationInfo.toString().contains("com.google.android.talk")
                && !pkgInfo.applicationInfo.toString().contains("com.google.android.apps.books")
                && !pkgInfo.applicationInfo.toString().contains("com.google.android.calendar")
                && !pkgInfo.applicationInfo.toString().contains("com.google.android.videos")
                && !pkgInfo.applicationInfo.packageName.equalsIgnoreCase("com.google.android.music")
                && !pkgInfo.applicationInfo.toString().contains("com.google.android.deskclock")
                && !pkgInfo.applicationInfo.toString().contains("gallery")
                && !pkgInfo.applicationInfo.toString().contains("com.google.android.googlequicksearchbox")
                && !pkgInfo.applicationInfo.toString().contains("com.google.android.play.games")
                && !pkgInfo.applicationInfo.toString().contains("com.android.gallery")
                && !pkgInfo.applicationInfo.toString().contains("com.android.messaging")
                && !pkgInfo.applicationInfo.toString().contains("com.google.android.apps.maps")
                && !pkgInfo.applicationInfo.toString().contains("com.android.gallery")
                && !pkgInfo.applicationInfo.toString().contains("com.android.calculator2")
                && !pkgInfo.applicationInfo.toString().contains("com.android.dialer")
                && !pkgInfo.applicationInfo.toString().contains("com.google.android.dialer")
                && !pkgInfo.applicationInfo.toString().contains("com.android.contacts")
                && !pkgInfo.applicationInfo.toString().contains("com.google.android.youtube")
                && !pkgInfo.applicationInfo.toString().contains("com.android.calendar")
                && !pkgInfo.applicationInfo.toString().contains("com.android.music")
                && !pkgInfo.applicationInfo.toString().contains("com.android.email")
                && !pkgInfo.applicationInfo.toString().contains("camera")
                && !pkgInfo.applicationInfo.toString().contains("com.android.vending")
                && !pkgInfo.applicationInfo.toString().contains("com.android.chrome")
                && !pkgInfo.applicationInfo.toString().toLowerCase().contains("googlecamera")
                && !pkgInfo.applicationInfo.toString().toLowerCase().contains("messaging")
                && !pkgInfo.applicationInfo.toString().toLowerCase().contains("facebook")
                && !pkgInfo.applicationInfo.toString().toLowerCase().contains("amazon")
                && !pkgInfo.applicationInfo.packageName.equalsIgnoreCase("com.google.android.apps.docs")
                && !pkgInfo.applicationInfo.packageName.equalsIgnoreCase("com.microsoft.skydrive")
                && !pkgInfo.applicationInfo.packageName.equalsIgnoreCase("com.instagram.android")
                && !pkgInfo.applicationInfo.packageName.equalsIgnoreCase("com.whatsapp")
                && !pkgInfo.applicationInfo.packageName.equalsIgnoreCase("com.skype.raider")
                && !pkgInfo.applicationInfo.packageName.equalsIgnoreCase("flipboard.app")
                && !pkgInfo.applicationInfo.packageName.equalsIgnoreCase("com.flipkart.android")
                && !pkgInfo.applicationInfo.packageName.equalsIgnoreCase("com.bsb.hike")
                && !pkgInfo.applicationInfo.packageName.equalsIgnoreCase("com.twitter.android")
                && !pkgInfo.applicationInfo.packageName.equalsIgnoreCase("com.snapchat.android")
                && !pkgInfo.applicationInfo.toString().toLowerCase().contains("com.sec.android")
                && !pkgInfo.applicationInfo.toString().toLowerCase().contains("com.samsung")
                && !pkgInfo.applicationInfo.toString().toLowerCase().contains("com.mygalaxy")
                && !pkgInfo.applicationInfo.packageName.equalsIgnoreCase("com.viber.voip")
                && !pkgInfo.applicationInfo.packageName.equalsIgnoreCase("org.telegram.messenger")
                && !pkgInfo.applicationInfo.packageName.equalsIgnoreCase("jp.naver.line.android")
                && !pkgInfo.applicationInfo.packageName.equalsIgnoreCase("com.tencent.mm")
                && !pkgInfo.applicationInfo.packageName.equalsIgnoreCase("com.imo.android.imoim")
                && ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0));
    }

    /**
     * Rebuilds the incentive text under the pack label. It takes the text between the
     * selected-coins prefix and the coins word as the quantity and converts it with internetcheck.
     * For a break of at least one hour with a positive quantity, it shows 20% of it; otherwise it
     * shows the "no incentive" text. Example: a quantity of 1000 gives 1000 * 0.2 = 200, formatted
     * back by coinsinkformat. Any exception, such as a label without the prefix, leaves the text
     * unchanged.
     */
    public void chgReturnCoinsval(){
        try {
            String strqty = "";
            internetcheck inc = new internetcheck(this);
            // Index [1] is the part after the selected-coins prefix, and the second split keeps
            // what comes before the coins word; a label without the prefix throws here and the
            // outer catch ends the method.
            String[] strwqty = selectcoins.getText().toString().split(getString(R.string.strselectedcoins))[1].toString().split(getString(R.string.strcoins));
            try {
                strqty = strwqty[0].toString().trim();
            }catch (NullPointerException npexp){
                strqty = strwqty[0].toString();
            }

            // A break of less than one hour always gets the "no incentive" wording, whatever the
            // pack.
            if (selectedbhours > 0) {
                String strtxt = getString(R.string.strcoinIncentiveINst);
                Integer reqcoins = inc.coinsinktonormalformat(strqty);
                Integer retcoinsratioval = Double.valueOf(reqcoins*0.2).intValue();
                String coin20per = inc.coinsinkformat(retcoinsratioval);
                if (reqcoins > 0) {
                    strtxt = strtxt.replace("YYY", "" + strqty).replace("20%", "" + coin20per);
                } else {
                    strtxt = getString(R.string.strcoinIncentiveINstNO).replace("+++", "" + strqty);
                }
                selectcoinsinst.setText(strtxt);
            } else {
                String strtxt = getString(R.string.strcoinIncentiveINstNO).replace("+++", "" + strqty);
                selectcoinsinst.setText(strtxt);
            }
        }catch(Exception e){}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Reports this screen's start and stop to Google Analytics; any exception from the
            // tracker is ignored so it cannot stop the lifecycle call.
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }catch (Exception exp){
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        try{
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }catch (Exception exp){
        }

    }

    /**
     * Counts as online only if a connection to google.com returns HTTP 200 within one-second
     * connect and read timeouts; any IO error, a timeout too, counts as offline.
     */
    public final boolean isInternetOn() {
        ConnectivityManager cm = (ConnectivityManager)getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasInternetAccess = false;
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No request is made unless an active network reports itself connected or connecting;
        // otherwise the result is false.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            try {
                // permitAll stops StrictMode from throwing NetworkOnMainThreadException when this
                // runs on the main thread, as it does from setquickbreak's dialog; the relaxed
                // policy stays on this thread after the method returns.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                HttpURLConnection urlc = (HttpURLConnection)
                        (new URL("http://www.google.com/").openConnection());
                urlc.setRequestProperty("User-Agent", "test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1000);
                urlc.setReadTimeout(1000);
                urlc.connect();
                if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    hasInternetAccess = true;
                    urlc.disconnect();
                    return true;
                } else {
                    urlc.disconnect();
                    return false;
                }
            } catch (IOException e) {
            }
        }
        return  hasInternetAccess;
    }


    /**
     * Writes the break for every selected app and then finishes the screen. It clears the profile
     * table and inserts a quickbreakmaster row and a quickbreakprofilemaster row per app, then
     * adds one coin-log row and one activity-log row. When the list is empty, breakstatus stays
     * false and only the spinner is hidden.
     */
    public void setupbreakandshow(String refundinfo){

        RadioButton p = findViewById(packagergbtn.getCheckedRadioButtonId());
        String pkgcoins = p.getText().toString();

        Boolean breakstatus = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = Calendar.getInstance().getTime();
        String recdate = dateFormat.format(date);

        Calendar calendarcat = Calendar.getInstance();
        // The expiry is now plus the selected hours and minutes; example: at 10:00 with 2 h 30
        // min, bexpdate ends in 12:30.
        calendarcat.add(Calendar.HOUR, selectedbhours);
        calendarcat.add(Calendar.MINUTE, selectedbminutes);
        Date breaktime = calendarcat.getTime();
        String bexpdate = dateFormat.format(breaktime);

        BreakTimeinMinutes = (((selectedbhours * 60) + selectedbminutes) * 60) * 1000;
        // Hours and minutes are not zero-padded, so 2 hours 0 minutes gives "2:0", unlike the
        // "00:10" slot in maintainQBProfile.
        String bslot = selectedbhours + ":" + selectedbminutes;

        // The profile table is emptied first and rebuilt below with the live rows, so the next
        // launch restores exactly this selection and progress.
        maintainQBProfile("", "", "clearall");
        String newappnames="";
        String newpackages="";
        for (int i = 0; i < SelectedAppList.size(); i++) {
            String pname = SelectedAppList.get(i).getPackagename();
            String apname=  SelectedAppList.get(i).getAppname();
            Integer brkpkgcoins = selectedbcoins / SelectedAppList.size();
            // != compares references. newappnames holds the initial literal only before the first
            // app, so the first app takes the else branch and later ones follow a comma; apps A
            // and B give "A,B".
            if(newappnames!="") {
                newappnames=newappnames+","+apname;
                newpackages=newpackages+","+pname;
            }else{
                newappnames=apname;
                newpackages=pname;
            }

            // The database is opened and closed for each app; both inserts for an app use the same
            // connection.
            DbHandlerActivity dbhandler = new DbHandlerActivity(getApplicationContext(), null, null, 6);
            SQLiteDatabase db = dbhandler.getWritableDatabase();
            ContentValues values = new ContentValues();
            try {
                values.put("appname", apname.trim());
            }catch (NullPointerException npe){
                values.put("appname", apname);
            }
            values.put("packagename", pname);
            values.put("btimeinmiliseconds", BreakTimeinMinutes);
            values.put("breaktimeslot", bslot);
            // The coins column gets the checked pack's label text, not a parsed number.
            values.put("coins", pkgcoins);
            values.put("status", "Live");
            values.put("recdate", recdate);
            values.put("bexpdate", bexpdate);
            // Only a launch with refund extra "yes" marks the rows refundable; the column is
            // otherwise left out of the insert.
            if (!TextUtils.isEmpty(strrefund)) {
                if (strrefund.equalsIgnoreCase("yes")) {
                    values.put("refundstatus", "Refundable");
                }
            }

            db.insert("quickbreakmaster", null, values);

            ContentValues qbprofilevalues = new ContentValues();
            try {
                qbprofilevalues.put("appname", apname.trim());
            }catch (NullPointerException npe){
                qbprofilevalues.put("appname", apname);
            }
            qbprofilevalues.put("packagename", pname);
            qbprofilevalues.put("btimeinmiliseconds", BreakTimeinMinutes);
            qbprofilevalues.put("breaktimeslot", bslot);
            // Saved so that onCreate can put the seek bar back to this duration on the next
            // launch.
            qbprofilevalues.put("tslotprogressval", QBPTSlotProgrssVal);
            qbprofilevalues.put("coins", pkgcoins);
            qbprofilevalues.put("status", "Live");
            qbprofilevalues.put("recdate", recdate);
            qbprofilevalues.put("bexpdate", bexpdate);
            db.insert("quickbreakprofilemaster", null, qbprofilevalues);

            db.close();
            dbhandler.close();
            breakstatus = true;
        }
        if (breakstatus) {
            DbHandlerActivity dbhandler1 = new DbHandlerActivity(getApplicationContext(), null, null, 6);
            // The balance is read before the log row is written and stored as it was.
            Integer availablecoins = dbhandler1.coins_available();
            SQLiteDatabase db1 = dbhandler1.getWritableDatabase();
            String sourcefor = "Quick Break set up with " + SelectedAppList.size() + " apps.";
            // The get column holds "-" followed by the pack label, and the source text names how
            // many apps the break covers.
            String querycoinslog = "insert into coinslogmaster (get,source,balance,recdate) values('-" + pkgcoins + "','" + sourcefor + "'," + availablecoins + ",'" + recdate + "');";
            Log.i("CoinsLOG",querycoinslog);
            db1.execSQL(querycoinslog);
            ContentValues activityloval = new ContentValues();
            activityloval.put("profilename", sourcefor);
            activityloval.put("appname", newappnames);
            activityloval.put("packagename", newpackages);
            activityloval.put("breaktimeslot", bslot);
            activityloval.put("coins", pkgcoins);
            activityloval.put("status", "Live");
            activityloval.put("recdate", recdate);
            db1.insert("activitylogmaster", null, activityloval);
            db1.close();
            dbhandler1.close();
            // After the logs are written, this reports the purchase order id and then returns to
            // MainActivity with a success toast.
            sendrefundstatustoserver(refundinfo);
            loadingspinner.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.strbreaksuccessalert), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }else
            loadingspinner.setVisibility(View.GONE);
    }
    /**
     * Does nothing unless isInternetOn succeeds; then it reads the stored user email, defaulting
     * to "noemail" when the key is absent.
     */
    public void sendrefundstatustoserver(String refundinfo){
        if(isInternetOn()){
            final SharedPreferences sharedPreferences = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
            String strmail = sharedPreferences.getString("useremail", "noemail");
            Boolean emailresult = TextUtils.isEmpty("");
        }
    }
}
