/*
 * Lets the user add apps to a quick break that is already running. onCreate loads the break's apps
 * from quickbreakprofilemaster, copies them into the MysharedPreference favorites store and calls
 * oktbtn to draw them; the time and coin seek bars are set from the stored values but ignore
 * touches. Adding apps runs gotoappselection_click, which opens CustomDialog_Appselection over the
 * apps from getInstalledApps, and then oktbtn, which reads the ticked entries from
 * AppListAdapter.appselection into favorites and redraws the list. For each listed app not yet in
 * ActualSelectedAppList, oktbtn calls maintainQBProfile, which writes the break rows, deducts
 * coins and logs the change through coinsActivitylog_maintain.
 */
package com.lantalor.app;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * State lives in instance fields that several handlers share. onCreate must run first, because it
 * sets the views, the cached balance and the stored break values (stake, slot, start date) that
 * oktbtn and maintainQBProfile read.
 */
public class EditquickbreakActivity extends AppCompatActivity  {

    private RewardedAd mAd;
    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    SeekBar qbtimeseekbar;
    SeekBar qbcoinseekbar;
    /**
     * Refilled by getInstalledApps each time the picker opens. It is still null when onCreate
     * builds its first dialog.
     */
    List<AppList> installedApps;
    /**
     * Apps currently held in the favorites store. oktbtn rebuilds this list from the store on
     * every call, so the store, not this list, is the source of truth.
     */
    List<AppSelection> SelectedAppList;
    /**
     * Apps that already have break rows. oktbtn inserts rows only for listed apps missing from
     * here and then adds them, so a later call does not insert them again. Membership is tested
     * with List.contains, so it depends on how AppSelection defines equality.
     */
    List<AppSelection> ActualSelectedAppList = new ArrayList<>();
    Button addappbtn;
    TextView qbtime;
    TextView selectcoins;
    TextView selectcoinsinst;
    /**
     * Lowest allowed time-bar position. One step is 10 minutes, so the minimum break is 10
     * minutes.
     */
    Integer minseekval=1;
    LinearLayout selectedappsDisplayLOut;
    /**
     * Cached coin balance. It is refreshed after every deduction and becomes the coin bar's
     * maximum while at least one app is listed.
     */
    Integer coinbalance=0;
    SharedPreferences sharedpreferences;
    List<AppSelection> appsforselections;
    TextView credittextview;
    Integer selectedappcount = 0;
    /**
     * Step size for the coin bar's snapping in its listener. oktbtn recomputes it on each call.
     */
    Integer DefaultCoinsforBeak = 0;
    Integer MaxCoins =0;
    /**
     * Amount handed to maintainQBProfile as the coins to deduct for each newly added app. onCreate
     * also uses it to preset the coin bar.
     */
    Integer QBPCoins = 0;
    // The running break's stake as its rows hold it, e.g. "6K coins"; apps added to the break get it too.
    String QBPStake = "0";
    /**
     * Raw time-bar position. It is loaded from the tslotprogressval column, written back into new
     * profile rows, and updated by the time-bar listener.
     */
    Integer QBPTSlotProgrssVal = 1;
    /**
     * Derived from the time bar: hours = progress / 6 and minutes = (progress % 6) * 10.
     * maintainQBProfile turns them into the stored slot text and duration.
     */
    int selectedbhours=0;
    int selectedbminutes =0;
    int selectedbcoins=0;
    /**
     * Set by maintainQBProfile to the break length in milliseconds, not minutes. For example, 2 h
     * 10 m gives 7,800,000.
     */
    int BreakTimeinMinutes =0;
    /**
     * When true, oktbtn rebuilds the list from favorites without reading the adapter's ticks.
     * onCreate sets it after loading the break, and gotoappselection_click clears it.
     */
    Boolean appdelstatus=false;
    /**
     * Marks whether the list came straight from stored break rows (set in onCreate) or from the
     * picker (cleared when the picker opens).
     */
    Boolean appsfromQBP=false;
    MysharedPreference mysharedPreference ;
    CustomDialogClass customdialogclass;
    CustomDialog_Appselection custAppSelectionPopup;
    /**
     * One button per listed app. It is recreated on every oktbtn call and kept invisible.
     */
    ImageButton [] Deletebutton ={};
    /**
     * breaktimeslot of the last loaded profile row, in the "hours:minutes" form maintainQBProfile
     * writes, such as "1:0". oktbtn passes it to getappstatus.
     */
    String strbslot;
    /**
     * recdate of the loaded break. New rows reuse it, so added apps carry the same start date as
     * the running break.
     */
    String strbstartdate="";
    String strbenddate = "";
    SimpleDateFormat mdformat;
    boolean shouldExecuteOnResume = false;
    /**
     * Read from DbHandlerActivity in onCreate. Any non-empty value hides the add-app button.
     */
    String strrefundstatus = "";

    /**
     * Builds the screen, checks usage access, shows the balance and ads, wires the locked seek
     * bars, then reloads the running break into favorites and the list. Every DbHandlerActivity
     * opened here is closed before onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status-bar colour and recents icon are cosmetic. Any exception is swallowed so the
        // layout is still set.
        try {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            int color = getResources().getColor(R.color.colorPrimaryDark);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, icon, color);
            this.setTaskDescription(taskDesc);
            icon.recycle();
        }catch (Exception e){}
        setContentView(R.layout.activity_editquickbreak);
        Toolbar myToolbar = findViewById(R.id.tool_bar);



        // Refund status is read before the toolbar is set up so the add button can be hidden right
        // after it is looked up.
        DbHandlerActivity dab1 = null;
        dab1 = new DbHandlerActivity(this, null, null, 6);
        strrefundstatus = dab1.retqbrefundstatus();

        dab1.close();

        setSupportActionBar(myToolbar);

        // requireNonNull throws if no action bar exists. setSupportActionBar just above supplies
        // one from the toolbar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        selectcoinsinst = findViewById(R.id.selectcoinsinst);
        addappbtn = findViewById(R.id.addappbtn);
        if(!strrefundstatus.isEmpty()){
            addappbtn.setVisibility(View.GONE);
        }
        appsforselections = new ArrayList<>();
        //====start== Checking App Stat Access===================================
        AppOpsManager appOps = (AppOpsManager) this.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted, so MODE_DEFAULT and MODE_IGNORED both bring up the
        // prompt.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), this.getPackageName());
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        // The prompt cannot be dismissed by tapping outside it. Yes opens the usage-access
        // settings screen and No only closes the prompt. Setup continues either way.
        if(!granted) {
            android.app.AlertDialog.Builder builsershowdailog = new android.app.AlertDialog.Builder(EditquickbreakActivity.this);
            builsershowdailog.setMessage(getApplicationContext().getString(R.string.strappstatsAccess))
                    .setTitle(getApplicationContext().getString(R.string.strappstatsAccessTitle))
                    .setCancelable(false)
                    .setPositiveButton(getApplicationContext().getString(R.string.strappstatsAccessTitle_yesbtn),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            }
                    )
                    .setNegativeButton(getApplicationContext().getString(R.string.strappstatsAccessTitle_nobtn), new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });


            android.app.AlertDialog alert = builsershowdailog.create();
            alert.show();
        }
        // ====End==Checking App Stat Access===================================
        sharedpreferences = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before anything later on this screen
        // reads it.
        sharedpreferences.edit().putString("strcoinfirstline","no").commit();
        DbHandlerActivity db = null;
        // The banner loads for the "free" status and also when PAcStatus was never stored, because
        // the default returned is "pstatus".
        String strpstatus = sharedpreferences.getString("PAcStatus","pstatus");
        if(strpstatus.equalsIgnoreCase("free") || strpstatus.equalsIgnoreCase("pstatus")) {
            AdView mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        customdialogclass= new CustomDialogClass(this);
        // credittextview is still unassigned here (it is looked up a few steps later), so this
        // instance receives null for it. gotoappselection_click builds a new dialog with the
        // current view and lists before the picker is shown.
        custAppSelectionPopup =new CustomDialog_Appselection(getApplicationContext(), "qb",customdialogclass, credittextview, mAd, installedApps, appsforselections, addappbtn);
        custAppSelectionPopup.setCancelable(false);
        qbtime = findViewById(R.id.strTime) ;
        selectedappsDisplayLOut = findViewById(R.id.SAIconLayout);
        // Stays hidden until oktbtn finds at least one app to list.
        selectedappsDisplayLOut.setVisibility(View.GONE);
        credittextview = findViewById(R.id.credittextview);

        selectcoins = findViewById(R.id.selectcoins);
        String strselectcoins = getString(R.string.strselectedcoins)+" "+"00";
        selectcoins.setText(strselectcoins);

        // The post runs the one-pixel scroll after the view has been laid out, when getScrollY
        // reflects the real position.
        final ScrollView scrollView = findViewById(R.id.editqbscrollview);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, scrollView.getScrollY()+ 1);
            }
        });
        // The launching intent must carry extras; if it has none, getExtras() returns null and
        // this line throws.
        String strstatus = getIntent().getExtras().getString("status");
        // The balance is shown in its K-formatted text and also cached as an integer for the coin
        // bar's maximum.
        db = new DbHandlerActivity(getApplicationContext(), null,null, 6);
        credittextview.setText(db.availablecoins_kformat());
        coinbalance = db.coins_available();
        db.close();
        qbtimeseekbar = findViewById(R.id.qbtimeseekbar);
        // 288 steps of 10 minutes cap the break at 48 hours (288 / 6 = 48 h, 0 m).
        qbtimeseekbar.setMax(288);

        qbcoinseekbar = findViewById(R.id.qbcoinseekbar);

        String strtmessage = "";
        try {
            // The initial label reads 0 hours and 10 minutes, matching the minimum position 1.
            strtmessage = (getString(R.string.strqbtime)+" "+ 0 + " " + getString(R.string.strusageh)+" "+(10)+" "+ getString(R.string.strusagem));
            Spannable spanRange = new SpannableStringBuilder(strtmessage);
            // Spans cover everything after the first colon. If the text has no colon, indexOf
            // gives -1, the start becomes 0 and the whole label is styled. If span setup throws,
            // the catch below shows the same text unstyled.
            spanRange.setSpan(new StyleSpan(Typeface.BOLD), strtmessage.indexOf(":") + 1, strtmessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanRange.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)), strtmessage.indexOf(":") + 1, strtmessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanRange.setSpan(new RelativeSizeSpan(1.2f), strtmessage.indexOf(":") + 1, strtmessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            qbtime.setText(spanRange, TextView.BufferType.SPANNABLE);
        }catch (Exception e){
            qbtime.setText(getString(R.string.strqbtime)+" "+ 0 + " " + getString(R.string.strusageh)+" "+(10)+" "+ getString(R.string.strusagem));
        }

        qbtimeseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Recomputes hours and minutes from the position. For example, progress 13 gives 13 /
            // 6 = 2 hours and (13 % 6) * 10 = 10 minutes, labelled "2 h, 10 m".
            @Override
            public void onProgressChanged(SeekBar seekba, int progresValue, boolean b) {
                String strseekduartion="";
                selectedbhours = (progresValue / 6);
                selectedbminutes = (progresValue % 6) * 10;
                // Below the minimum, the label is not updated. setProgress(minseekval) moves the
                // bar back, which fires this listener again with the minimum.
                if (progresValue >= minseekval) {
                    try {
                        strseekduartion = (getString(R.string.strqbtime)+" " + selectedbhours + " " + getString(R.string.strusageh) + ", " + String.valueOf(selectedbminutes) + " " + getString(R.string.strusagem));
                        Spannable spanRange = new SpannableStringBuilder(strseekduartion);
                        spanRange.setSpan(new StyleSpan(Typeface.BOLD), strseekduartion.indexOf(":") + 1, strseekduartion.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanRange.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)), strseekduartion.indexOf(":") + 1, strseekduartion.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanRange.setSpan(new RelativeSizeSpan(1.2f), strseekduartion.indexOf(":") + 1, strseekduartion.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        qbtime.setText(spanRange, TextView.BufferType.SPANNABLE);
                    }catch (Exception e){
                        qbtime.setText(getString(R.string.strqbtime)+" " + selectedbhours + " " + getString(R.string.strusageh) + ", " + String.valueOf(selectedbminutes) + " " + getString(R.string.strusagem));
                    }
                } else {
                    seekba.setProgress(minseekval);
                }
                // Records the position that fired this call so maintainQBProfile can store it with
                // new profile rows.
                QBPTSlotProgrssVal = progresValue;


                // Every time change refreshes the incentive line, which depends on selectedbhours.
                chgReturnCoinsval();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        qbcoinseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresT, boolean b) {
                if(DefaultCoinsforBeak >0){
                    if(progresT>=DefaultCoinsforBeak){
                        int devrem = progresT / DefaultCoinsforBeak;
                        progresT = devrem*DefaultCoinsforBeak;
                    }else {
                        progresT = DefaultCoinsforBeak;
                    }
                }else {
                    progresT = DefaultCoinsforBeak;
                }
                // Setting the snapped value re-enters this listener with it, and a value that is
                // already a multiple snaps to itself.
                seekBar.setProgress(progresT);
                selectedbcoins = progresT;
                chgReturnCoinsval();

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Returning true consumes every touch, so neither bar can be dragged. They move only
        // through setProgress calls in code.
        qbtimeseekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {return true;}
        });
        qbcoinseekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {return true;}
        });

        // Existing favorites are removed first, so the store ends up holding exactly the running
        // break's apps, reloaded below.
        mysharedPreference = new MysharedPreference();
        SelectedAppList = mysharedPreference.getFavorites(this);
        if(SelectedAppList != null && SelectedAppList.size()>0){
            for(int s=0; s<SelectedAppList.size();s++){
                mysharedPreference.removeFavorite(this,SelectedAppList.get(s));
            }
        }

        db = new DbHandlerActivity(this, null,null, 6);
        SQLiteDatabase mDb = db.getWritableDatabase();
        // Each row of quickbreakprofilemaster is one app in the running break. With no rows, the
        // list stays empty and hidden.
        Cursor cQbpcount = mDb.rawQuery("select * from quickbreakprofilemaster", null);
        if( cQbpcount.moveToFirst() ){
            SelectedAppList = new ArrayList<>();
            ActualSelectedAppList = new ArrayList<>();
            cQbpcount.moveToFirst();
            String strrecdate,strexpdate,strappname,strpackagename,strcoins;
            // Apps are numbered from 1, so after the loop i - 1 equals the row count.
            int i=1;
            strcoins="";
            while ( !cQbpcount.isAfterLast() ){
                strappname = cQbpcount.getString(cQbpcount.getColumnIndex("appname"));
                strpackagename = cQbpcount.getString(cQbpcount.getColumnIndex("packagename"));
                strcoins = cQbpcount.getString(cQbpcount.getColumnIndex("coins"));
                // Stake, slot position, slot text and dates are shared by the break and
                // overwritten on each row, so the last row's values are the ones kept.
                QBPStake = strcoins;
                QBPTSlotProgrssVal  = cQbpcount.getInt(cQbpcount.getColumnIndex("tslotprogressval"));
                strbslot = cQbpcount.getString(cQbpcount.getColumnIndex("breaktimeslot"));
                strbstartdate = cQbpcount.getString(cQbpcount.getColumnIndex("recdate"));
                strbenddate = cQbpcount.getString(cQbpcount.getColumnIndex("bexpdate"));
                SelectedAppList.add(new AppSelection(i,strappname,strpackagename,false));
                ActualSelectedAppList.add(new AppSelection(i,strappname,strpackagename,false));
                // Each loaded app goes into favorites too, which oktbtn reads back to draw the
                // list.
                mysharedPreference.addFavorite(this,new AppSelection(i,strappname,strpackagename,false));
                i=i+1;

                cQbpcount.moveToNext();
            }

            appsfromQBP = true;
            // oktbtn ignores its view argument, so the result of this lookup does not matter.
            View btnok = getWindow().findViewById(R.id.okbtn);
            // With appdelstatus true, the oktbtn call below redraws from favorites without reading
            // the adapter's selection.
            appdelstatus=true;
            // A stake of "0" is shown as "0.00".
            if(strcoins.equalsIgnoreCase("0")){
                strcoins ="0.00";
            }
            strselectcoins = getString(R.string.strselectedcoins)+" "+strcoins;
            try {
                Spannable spanRange = new SpannableStringBuilder(strselectcoins);
                spanRange.setSpan(new StyleSpan(Typeface.BOLD), strselectcoins.indexOf(":") + 1, strselectcoins.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanRange.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)), strselectcoins.indexOf(":") + 1, strselectcoins.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanRange.setSpan(new RelativeSizeSpan(1.2f), strselectcoins.indexOf(":") + 1, strselectcoins.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                selectcoins.setText(spanRange, TextView.BufferType.SPANNABLE);
            }catch (Exception e){
                selectcoins.setText(strselectcoins);
            }
            // Presets the coin bar to QBPCoins times the row count. The oktbtn call that follows
            // resets its progress and maximum.
            qbcoinseekbar.setProgress(QBPCoins*(i-1));
            qbtimeseekbar.setProgress(QBPTSlotProgrssVal);
            // Draws the loaded apps and recomputes the coin bar's limits.
            oktbtn(btnok);

        }
        cQbpcount.close();
        mDb.close();
        db.close();

        // The builder and dialog are kept in fields; nothing here shows them.
        builder = new AlertDialog.Builder(this);
        alertDialog = builder.create();

    }

    /**
     * Brings the existing MainActivity to the front without animation and closes this screen. This
     * is the same route onBackPressed takes.
     */
    public void backbtn_click(View view) {
        Intent goback = new Intent(getBaseContext(), MainActivity.class);
        goback.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        goback.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(goback);
        finish();
    }

    /**
     * Only closes the coin dialog.
     */
    public void watchvideobtnclick(View view) {
        customdialogclass.dismiss();
    }

    /**
     * Closes the coin dialog and this screen too.
     */
    public void buycoinsbtnclick(View view) {
        customdialogclass.dismiss();
        finish();
    }

    /**
     * apply stores the flag asynchronously before the coin dialog opens.
     */
    public void increasecoins(View view) {
        sharedpreferences.edit().putString("strcoinfirstline","no").apply();
        customdialogclass.show();
    }

    /**
     * Opens the app picker. The add button stays unclickable until closetbtn or oktbtn re-enables
     * it. Clearing appdelstatus makes the next oktbtn read the ticked apps from the adapter. The
     * installed-app list is rebuilt on each open, so already-selected apps are left out.
     */
    public void gotoappselection_click(View view) {
        addappbtn.setClickable(false);
        appdelstatus=false;
        appsfromQBP=false;
        installedApps = getInstalledApps();
        custAppSelectionPopup =new CustomDialog_Appselection(this, "qb",customdialogclass, credittextview, mAd, installedApps, appsforselections, addappbtn);
        custAppSelectionPopup.setCancelable(false);
        custAppSelectionPopup.show();
    }

    /**
     * Cancels the picker without reading any selection.
     */
    public void closetbtn(View view) {
        addappbtn.setClickable(true);
        custAppSelectionPopup.dismiss();
    }

    /**
     * Confirms the picker and redraws the list of selected apps. It stores newly ticked apps as
     * favorites, rebuilds one row per favorite, inserts break rows and deducts coins for apps not
     * yet in ActualSelectedAppList, then resets the coin bar. onCreate, maintainQBProfile on
     * "reassign" and updateqbstatus also call it just to redraw. The view argument is never read.
     */
    public void oktbtn(View view) {
        addappbtn.setClickable(true);
        custAppSelectionPopup.dismiss();
        sharedpreferences.edit().putString("strcoinfirstline","no").commit();
        // Counters and coin limits are reset here because each call recomputes them from scratch.
        selectedappcount = 0;
        DefaultCoinsforBeak = 0;
        MaxCoins = 0;

        List<AppSelection> getselectedapps = null;
        if(appdelstatus==false){
            // The ticks come from the adapter's static selection list. Only ticked entries are
            // added to favorites.
            getselectedapps = AppListAdapter.appselection;
            for(int v=0; v<getselectedapps.size(); v++){
                if(getselectedapps.get(v).isSelected()){
                    mysharedPreference.addFavorite(this, getselectedapps.get(v));
                    selectedappcount = selectedappcount+1;
                }
            }
        }

        // A fresh helper reads favorites back, so the list includes both the earlier entries and
        // those just added.
        mysharedPreference = new MysharedPreference();

        SelectedAppList = mysharedPreference.getFavorites(this);
        // All rows are removed first so the list is rebuilt from the store on every call.
        selectedappsDisplayLOut.removeAllViews();
        selectedappcount = SelectedAppList.size();
        if(SelectedAppList != null && SelectedAppList.size() >0){
            selectedappsDisplayLOut.setVisibility(View.VISIBLE);
            // Sized to the current list, so the array is replaced whenever the count changes.
            Deletebutton = new ImageButton[SelectedAppList.size()];
            for(int l=0;l<SelectedAppList.size();l++){
                LinearLayout mainlayout = new LinearLayout(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                mainlayout.setLayoutParams(layoutParams);
                // Converts 40 dp to pixels. For example, at density 2.0, 40 * 2.0 + 0.5 = 80.5
                // truncates to 80 px.
                final float scale = getResources().getDisplayMetrics().density;
                int iconsize =(int) (40*scale+0.5f);
                LinearLayout.LayoutParams iConimagelayoutParams = new LinearLayout.LayoutParams(iconsize, iconsize);
                ImageView appIcon = new ImageView(this);
                // Icon and name both take the list position as their id.
                appIcon.setId(l);
                appIcon.setLayoutParams(iConimagelayoutParams);
                Drawable icon = null;
                // If the package is no longer installed, the lookup fails, icon stays null and the
                // ImageView shows nothing.
                try {
                    icon = getPackageManager().getApplicationIcon(SelectedAppList.get(l).getPackagename());
                } catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
                appIcon.setImageDrawable(icon);
                mainlayout.addView(appIcon);

                LinearLayout.LayoutParams iConTextlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are raw pixels, not dp.
                iConTextlayoutParams.setMargins(70,30,15,2);
                TextView appName = new TextView(this);
                appName.setId(l);
                appName.setLayoutParams(iConTextlayoutParams);
                appName.setText(SelectedAppList.get(l).getAppname());
                mainlayout.addView(appName);


                RelativeLayout deletbtnlayout = new RelativeLayout(this);
                RelativeLayout.LayoutParams btnlayout = new RelativeLayout.LayoutParams( iconsize, iconsize);
                btnlayout.setMargins(0,20,0,0);
                // The delete button is pinned to the end edge of its own RelativeLayout.
                btnlayout.addRule(RelativeLayout.ALIGN_PARENT_END);
                ImageView deleteButton = new ImageView(this);
                deleteButton.setLayoutParams(btnlayout);

                // getappstatus returns "status_id_coins" for the newest matching quickbreakmaster
                // row, or an empty string when none matches.
                String strbstatus = getappstatus(SelectedAppList.get(l).getPackagename(),strbslot);
                if(strbstatus.contains("_")){
                    String [] strbstest = strbstatus.toString().split("_");
                    String strbstat = strbstest[0].toString();
                    String strbid = strbstest[1].toString();
                }
                if(ActualSelectedAppList.contains(SelectedAppList.get(l))){

                }else {

                }

                Deletebutton[l]= new ImageButton(this);
                Deletebutton[l].setLayoutParams(btnlayout);
                Deletebutton[l].setId(l);
                // Delete buttons are laid out to reserve their space but are kept invisible.
                Deletebutton[l].setVisibility(View.INVISIBLE);
                deletbtnlayout.addView(Deletebutton[l]);

                mainlayout.addView(deletbtnlayout);

                selectedappsDisplayLOut.addView(mainlayout);
                // Only apps missing from ActualSelectedAppList cost coins. They are inserted with
                // the break's start date and QBPCoins, then added to the list so a repeat call
                // skips them.
                if(ActualSelectedAppList.contains(SelectedAppList.get(l))){

                }else {
                    maintainQBProfile(SelectedAppList.get(l).getAppname(), SelectedAppList.get(l).getPackagename(), "insert", strbstartdate, QBPCoins);
                    ActualSelectedAppList.add(SelectedAppList.get(l));
                }
            }
        }
        // selectedappcount * 0 is 0 for any count, so the step is 0 and MaxCoins equals
        // coinbalance whenever at least one app is listed.
        DefaultCoinsforBeak =selectedappcount * 0;
        if(selectedappcount>0){
            MaxCoins = coinbalance+DefaultCoinsforBeak;
        }else {
            MaxCoins= 0;
        }
        // Progress is set before the new maximum, so it is clamped against the previous maximum.
        // The coin listener fires on a change and refreshes the incentive line.
        qbcoinseekbar.setProgress(DefaultCoinsforBeak);
        qbcoinseekbar.setMax(MaxCoins);
    }

    /**
     * Each call inserts a quickbreakmaster row with the break's stake and subtracts coins from
     * every coinsmaster row.
     * Only a non-"reassign" call also adds a quickbreakprofilemaster row, and only "reassign"
     * rebuilds the list afterwards through oktbtn. The coin log is written after the deduction, so
     * it records the new balance.
     */
    private void maintainQBProfile(String appname, String strapppackagename, String operation, String strreccreateddate, Integer coins) {
        try {
            // Timestamps use the "yyyy-MM-dd HH:mm" pattern in the default locale.
            mdformat = new SimpleDateFormat("yyyy-MM-dd" + " " + "HH:mm");
            String strrecModDate = mdformat.format(Calendar.getInstance().getTime());
            DbHandlerActivity db = new DbHandlerActivity(getApplicationContext(), null, null, 6);
            // Both inserted rows take the same expiry date from the handler.
            String strexp_date = db.QuickBreakapp_exdate();
            SQLiteDatabase mDb = db.getWritableDatabase();
            // For example, 2 h 10 m gives (2 * 60 + 10) * 60 * 1000 = 7,800,000 ms.
            BreakTimeinMinutes = ((selectedbhours * 60) + (selectedbminutes)) * 60 * 1000;
            // Minutes are not zero-padded, so 1 h 0 m is stored as "1:0". getappstatus matches on
            // this exact text.
            String strbreaktSlot = selectedbhours + ":" + selectedbminutes;
            ContentValues cValues = new ContentValues();
            cValues.put("appname", appname.trim());
            cValues.put("packagename", strapppackagename);
            cValues.put("btimeinmiliseconds", BreakTimeinMinutes);
            cValues.put("breaktimeslot", strbreaktSlot);
            // Rows store the running break's stake text, while the balance is reduced by the coins
            // argument.
            cValues.put("coins", QBPStake);
            cValues.put("status", "Live");
            cValues.put("recdate", strreccreateddate);
            cValues.put("bexpdate", strexp_date);
            mDb.insert("quickbreakmaster", null, cValues);
            // The update has no WHERE clause, so every coinsmaster row is reduced by coins.
            mDb.execSQL("update coinsmaster set balance=balance-"+coins+", moddate='"+strrecModDate+"'");
            String stractity = "";
            String strcoincount ="";
            // The log text differs by operation, but both operations record "-" followed by coins,
            // such as "-5".
            if (!operation.equalsIgnoreCase("reassign")) {
                ContentValues cQBPValues = new ContentValues();
                cQBPValues.put("appname", appname);
                cQBPValues.put("packagename", strapppackagename);
                cQBPValues.put("btimeinmiliseconds", BreakTimeinMinutes);
                cQBPValues.put("breaktimeslot", strbreaktSlot);
                cQBPValues.put("tslotprogressval", QBPTSlotProgrssVal);
                cQBPValues.put("coins", QBPStake);
                cQBPValues.put("status", "Live");
                cQBPValues.put("recdate", strreccreateddate);
                cQBPValues.put("bexpdate", strexp_date);
                mDb.insert("quickbreakprofilemaster", null, cQBPValues);
                stractity = appname+" app added in the quick break";
                strcoincount="-"+coins;
            }else {
                stractity = appname+" app reassign in the quick break";
                strcoincount="-"+coins;
            }
            // The balance is re-read after the deduction, so both the label and the cached value
            // show the new figure.
            Integer icoinbal = db.coins_available();
            credittextview.setText(db.availablecoins_kformat());
            coinbalance = icoinbal;
            coinsActivitylog_maintain(strcoincount,stractity);
            mDb.close();
            db.close();
            // A reassign redraws the list itself; an insert is already running inside oktbtn's
            // loop.
            if(operation.equalsIgnoreCase("reassign")){
                View btnok = getWindow().findViewById(R.id.okbtn);
                oktbtn(btnok);
            }
        }catch (NullPointerException ne){
            Toast.makeText(this, "Please check later", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onResume(){
        super.onResume();

    }

    /**
     * The toolbar's up arrow takes the same route as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)  {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Does not call super. Back always brings the existing MainActivity to the front without
     * animation and closes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent goback = new Intent(getBaseContext(), MainActivity.class);
        goback.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        goback.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(goback);
        finish();
    }

    /**
     * Despite its parameter name, the first argument is matched against the packagename column.
     */
    public String getappstatus(String strappname, String strbtimeslot) {
        DbHandlerActivity db = new DbHandlerActivity(this, null,null, 6);
        SQLiteDatabase mbDb = db.getReadableDatabase();
        // A null slot is passed as the text "null", because String.valueOf on a null String
        // reference returns that word. Ordering by id descending makes the newest row come first.
        Cursor cQbpcount = mbDb.rawQuery("select status,id,coins from quickbreakmaster where packagename=? and breaktimeslot=? order by id desc",
                new String[]{String.valueOf(strappname), String.valueOf(strbtimeslot)});
        // Returns an empty string when no row matches.
        String strstatus ="";
        if( cQbpcount.moveToFirst() ){
            cQbpcount.moveToFirst();
            // For example, a Live row with id 12 and stake "6K coins" yields "Live_12_6K coins".
            strstatus=cQbpcount.getString(cQbpcount.getColumnIndex("status"))+"_"+cQbpcount.getString(cQbpcount.getColumnIndex("id"));
            strstatus=strstatus+"_"+cQbpcount.getString(cQbpcount.getColumnIndex("coins"));
        }
        cQbpcount.close();
        mbDb.close();
        db.close();
        return strstatus;
    }

    /**
     * Toggles one quickbreakmaster row. A Live row becomes failed with no coin change; any other
     * status is made Live again, with its actdate cleared and coins deducted. When the handler's
     * count reaches zero, all profile rows are set to Start and the user is sent home; otherwise
     * the list is redrawn.
     */
    private void updateqbstatus(String strbstatus, String strid, Integer coins, String strapppackagename) {

        DbHandlerActivity db = new DbHandlerActivity(this, null,null, 6);
        SQLiteDatabase mDb = db.getWritableDatabase();
        String strexp_date = "";
        mdformat = new SimpleDateFormat("yyyy-MM-dd" + " " + "HH:mm");
        strexp_date = mdformat.format(Calendar.getInstance().getTime());
        String stractity = "";
        String strcoincount = "";
        // The status check ignores case, so "live" and "Live" both take the fail branch.
        if (strbstatus.equalsIgnoreCase("live")) {
            mDb.execSQL("update quickbreakmaster set status='fail', actdate='"+strexp_date+"' where id='"+strid+"'");
            stractity = strapppackagename + " app is failed in quick break";
            // A failed app logs 0 coins, because nothing is deducted in this branch.
            strcoincount = "0";
        } else {
            mDb.execSQL("update quickbreakmaster set status='Live',actdate=null where id='"+strid+"'");
            // As in maintainQBProfile, the balance update has no WHERE clause, so it reduces every
            // coinsmaster row.
            mDb.execSQL("update coinsmaster set balance=balance-"+coins+", moddate='"+strexp_date+"'");
            stractity = strapppackagename + " app reassign in the quick break";
            strcoincount = "-"+coins;
        }
        Integer icoinbal = db.coins_available();
        credittextview.setText(db.availablecoins_kformat());
        coinbalance = icoinbal;
        // The count is read before the handler closes, and it decides the branch below.
        Integer irecords = db.QuickBreakapp_count();
        mDb.close();
        db.close();
        // The log opens its own handler, so it runs after this one has closed and records the
        // balance left by the deduction.
        coinsActivitylog_maintain(strcoincount,stractity);
        if(irecords == 0){
            DbHandlerActivity db1 = new DbHandlerActivity(this, null,null, 6);
            SQLiteDatabase mDb1 = db1.getWritableDatabase();
            // With no apps left in the break, every profile row is marked Start before leaving the
            // screen.
            mDb1.execSQL("update quickbreakprofilemaster set status='Start'");
            mDb1.close();
            db1.close();
            Intent gotohomepage = new Intent(this, MainActivity.class);
            gotohomepage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            gotohomepage.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(gotohomepage);
            finish();
        }else {
            View btnok = getWindow().findViewById(R.id.okbtn);
            oktbtn(btnok);
        }
    }

    /**
     * Writes one coinslogmaster row and one activitylogmaster row with the same minute-level
     * timestamp. strgen must be numeric text, such as "-5" or "0", because it goes into the SQL
     * unquoted.
     */
    public void coinsActivitylog_maintain(String strgen,String straname) {
        String strrecModDate = "";
        String strrecdate = "";
        // Single quotes are removed because the name is placed inside quoted SQL literals below. A
        // null name throws here, the exception is caught, and the name stays null, so it is stored
        // as the text "null".
        try{
            straname = straname.replace("'","");
        }catch (NullPointerException ne){}
        mdformat = new SimpleDateFormat("yyyy-MM-dd" + " " + "HH:mm");
        strrecModDate = mdformat.format(Calendar.getInstance().getTime());
        strrecdate = strrecModDate;
        DbHandlerActivity db = new DbHandlerActivity(getApplicationContext(), null, null,6);
        // The balance is read before either insert, so it reflects any deduction the caller has
        // already made.
        Integer icoinbalance = db.coins_available();
        SQLiteDatabase mDb = db.getWritableDatabase();
        mDb.execSQL("insert into coinslogmaster (get,source,balance,recdate) values("+strgen+",'"+straname+"',"+icoinbalance+",'"+strrecdate+"');");

        mDb.execSQL("insert into activitylogmaster (profilename,recdate) values('" + straname + "','" + strrecdate + "');");
        mDb.close();
        db.close();
    }

    /**
     * Posts a notification with fixed id 1, so each post replaces the previous one. Tapping it
     * opens CompletionhistoryActivity on top of QuickbreakActivity's declared parent chain.
     */
    private void sendpushtouser(String straname) {
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setContentTitle(getString(R.string.strnotificationTitle))
                        .setAutoCancel(true)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        String strmessage = "";
        if(straname !=""){
            strmessage =straname+getString(R.string.strQBreakFAPpMsg);
        }else {
            strmessage=getString(R.string.strnotificationBFMessage);
        }
        mBuilder.setContentText(strmessage);

        Intent resultIntent = new Intent(this, CompletionhistoryActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(QuickbreakActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPending =null;
        // From API 23 the PendingIntent is also marked immutable. Android 12 and later reject
        // PendingIntents that declare neither mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resultPending = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }else {
            resultPending = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        mBuilder.setContentIntent(resultPending);
        int mnotId = 1;
        mNotifyManager.notify(mnotId, mBuilder.build());

    }

    /**
     * Lists apps that can be picked: not filtered out by isSystemPackage, not labelled
     * "lantalor", and not already selected. appsforselections is cleared and refilled alongside
     * the result.
     */
    private List<AppList> getInstalledApps() {
        // Returns the pickable apps as AppList entries and fills appsforselections with matching
        // AppSelection entries.
        List<AppList> res = new ArrayList<AppList>();
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        appsforselections.clear();
        final List<String> appliststring=new ArrayList<String>();
        // Package names of the current favorites are collected so those apps are not offered
        // again.
        if (SelectedAppList != null) {
            for (int s = 0; s < SelectedAppList.size(); s++) {
                appliststring.add(SelectedAppList.get(s).getPackagename());
            }
        }
        int j=0;
        for(int i=0;i<packs.size();i++) {
            PackageInfo p = packs.get(i);
            if (isSystemPackage(p)){
                continue;
            }else{
                // An app labelled "lantalor" in any letter case is skipped.
                if(p.applicationInfo.loadLabel(getPackageManager()).toString().equalsIgnoreCase("lantalor")){
                }else{
                    String appname = p.applicationInfo.loadLabel(getPackageManager()).toString();
                    // The process name, not packageName, is what gets compared and stored here. It
                    // equals the package name unless the app declares its own process.
                    String packagename = p.applicationInfo.processName;
                    if(appliststring.contains(packagename)){
                    } else {
                        Drawable icon = p.applicationInfo.loadIcon(getPackageManager());
                        Long dtime= 0L;
                        res.add(new AppList( appname,packagename, icon,dtime,false));
                        // Ids count up in install-list order and are assigned before sorting, so
                        // after the sort they no longer follow the alphabetical order.
                        appsforselections.add(new AppSelection(j, appname,packagename,false));
                        j++;
                    }
                }
            }

        }
        // Both lists are sorted by label with case-sensitive compareTo, so, for example, "Zoom"
        // sorts before "apple". A list of one entry is left as is.
        if(res.size()>1){
            Collections.sort(res, new Comparator<AppList>() {
                @Override
                public int compare(AppList lhs, AppList rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
            Collections.sort(appsforselections, new Comparator<AppSelection>() {
                @Override
                public int compare(AppSelection lhs, AppSelection rhs) {
                    return lhs.getAppname().compareTo(rhs.getAppname());
                }
            });
        }
        return res;
    }

    /**
     * Returns false (the app is listed) for any non-system app, or any app that matches a name
     * below. Only system apps that match none of the names return true and are hidden. The
     * contains checks search the ApplicationInfo toString text; the equality checks compare the
     * bare package name.
     */
    private boolean isSystemPackage(PackageInfo pInfo) {
        // Lower-casing makes the strly_appname checks ignore case, whereas the toString contains
        // checks and the equalsIgnoreCase checks on packageName follow their own case rules.
        String strly_appname = pInfo.applicationInfo.toString();
        strly_appname = strly_appname.toLowerCase();
        // The last condition catches every app without FLAG_SYSTEM, so all user-installed apps are
        // listed whether or not they match a name.
        if ((pInfo.applicationInfo.toString().contains("com.google.android.apps.magazines"))
                || (pInfo.applicationInfo.toString().contains("com.google.android.talk"))
                || (pInfo.applicationInfo.toString().contains("com.google.android.apps.books"))
                || (pInfo.applicationInfo.toString().contains("com.google.android.calendar"))
                || (pInfo.applicationInfo.toString().contains("com.google.android.videos"))
                || (pInfo.applicationInfo.packageName.equalsIgnoreCase("com.google.android.music"))
                || (pInfo.applicationInfo.toString().contains("com.google.android.deskclock"))
                || (pInfo.applicationInfo.toString().contains("gallery"))
                || (pInfo.applicationInfo.toString().contains("com.google.android.googlequicksearchbox"))
                || (pInfo.applicationInfo.toString().contains("com.google.android.play.games"))
                || (pInfo.applicationInfo.toString().contains("com.android.gallery"))
                || (pInfo.applicationInfo.toString().contains("com.android.messaging"))
                || (pInfo.applicationInfo.toString().contains("com.google.android.apps.maps"))
                || (pInfo.applicationInfo.toString().contains("com.android.gallery"))
                || (pInfo.applicationInfo.toString().contains("com.android.calculator2"))
                || (pInfo.applicationInfo.toString().contains("com.android.dialer"))
                || (pInfo.applicationInfo.toString().contains("com.google.android.dialer"))
                || (pInfo.applicationInfo.toString().contains("com.android.contacts"))
                || (pInfo.applicationInfo.toString().contains("com.google.android.youtube"))
                || (pInfo.applicationInfo.toString().contains("com.android.calendar"))
                || (pInfo.applicationInfo.toString().contains("com.android.music"))
                || (pInfo.applicationInfo.toString().contains("com.android.email"))
                || (pInfo.applicationInfo.toString().contains("camera"))
                || (pInfo.applicationInfo.toString().contains("com.android.vending"))
                || (pInfo.applicationInfo.toString().contains("com.android.chrome"))
                || (strly_appname.contains("googlecamera"))
                || (strly_appname.contains("messaging"))
                || (strly_appname.contains("facebook"))
                || (strly_appname.contains("amazon"))
                || (pInfo.applicationInfo.packageName.equalsIgnoreCase("com.google.android.apps.docs"))
                || (pInfo.applicationInfo.packageName.equalsIgnoreCase("com.microsoft.skydrive"))
                || (pInfo.applicationInfo.packageName.equalsIgnoreCase("com.instagram.android"))
                || (pInfo.applicationInfo.packageName.equalsIgnoreCase("com.whatsapp"))
                || (pInfo.applicationInfo.packageName.equalsIgnoreCase("com.skype.raider"))
                || (pInfo.applicationInfo.packageName.equalsIgnoreCase("flipboard.app"))
                || (pInfo.applicationInfo.packageName.equalsIgnoreCase("com.flipkart.android"))
                || (pInfo.applicationInfo.packageName.equalsIgnoreCase("com.bsb.hike"))
                || (pInfo.applicationInfo.packageName.equalsIgnoreCase("com.twitter.android"))
                || (pInfo.applicationInfo.packageName.equalsIgnoreCase("com.snapchat.android"))
                || (strly_appname.contains("com.sec.android"))
                || (strly_appname.contains("com.samsung"))
                || (strly_appname.contains("com.mygalaxy"))
                || (pInfo.applicationInfo.packageName.equalsIgnoreCase("com.viber.voip"))
                || (pInfo.applicationInfo.packageName.equalsIgnoreCase("org.telegram.messenger"))
                || (pInfo.applicationInfo.packageName.equalsIgnoreCase("jp.naver.line.android"))
                || (pInfo.applicationInfo.packageName.equalsIgnoreCase("com.tencent.mm"))
                || (pInfo.applicationInfo.packageName.equalsIgnoreCase("com.imo.android.imoim"))
                || ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
            return false;
        }
        return true;
    }

    /**
     * Shows the incentive line for the running break's stake, as QuickbreakActivity does: 20% of
     * the stake back for a break of an hour or more, else the no-reward text.
     */
    public void chgReturnCoinsval() {
        // A new internetcheck helper is made on every call, including every seek-bar change.
        internetcheck inc = new internetcheck(this);
        // Takes the text before the coins word of the stake. For example, a stake of "6K" followed
        // by that word gives strqty "6K"; the default stake "0" gives "0".
        String strqty = QBPStake.split(getString(R.string.strcoins))[0].trim();
        try {
            // reqcoins is the plain count internetcheck derives from strqty. A
            // NumberFormatException from it falls through to the no-reward text.
            Integer reqcoins = inc.coinsinktonormalformat(strqty);
            // The reward needs at least one full hour (time position 6 or more) and a positive
            // stake.
            if (selectedbhours > 0 && reqcoins > 0) {
                // "YYY" in the resource text is replaced with the stake text, and the literal
                // "20%" with a fifth of reqcoins, truncated. For example, 6000 gives 1200 and 7
                // gives 1.
                selectcoinsinst.setText(getString(R.string.strcoinIncentiveINst).replace("YYY", strqty).replace("20%", inc.coinsinkformat(Double.valueOf(reqcoins * 0.2).intValue())));
                return;
            }
        } catch (NumberFormatException e) {
        }
        // Used for breaks under an hour, a zero stake or an unparsable stake; "+++" is replaced
        // with the stake text.
        selectcoinsinst.setText(getString(R.string.strcoinIncentiveINstNO).replace("+++", strqty));
    }
}
