/*
 * Shows the terms-of-use web page in a WebView, with a progress dialog that the WebViewClient
 * dismisses when loading finishes. onCreate also reports an analytics screen view and shows the
 * coin balance from DbHandlerActivity in the header. It loads a banner ad when the stored paid
 * status is "free" or has never been set. Back navigation, including the toolbar home button,
 * returns to MainActivity. The remaining handlers dismiss or show a CustomDialogClass created in
 * onCreate.
 */
package com.lantalor.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;
import java.util.Objects;

public class TermsnconditionActivity extends AppCompatActivity {

    private WebView webview;
    TextView credittextview;
    /**
     * Created and shown in onCreate; only the WebViewClient dismisses it.
     */
    ProgressDialog pd;
    /**
     * Must be built in onCreate before any of the dialog click handlers below can run.
     */
    CustomDialogClass customdialogclass;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termsncondition);

        Toolbar toolbar =  findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // requireNonNull throws if setSupportActionBar left no action bar, so the unchecked calls
        // that follow depend on it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final Window window = getWindow();
        // setStatusBarColor takes effect only with system-bar backgrounds drawn and the
        // translucent status flag cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        credittextview = findViewById(R.id.credittextview);
        customdialogclass = new CustomDialogClass(TermsnconditionActivity.this);

        try {
            // Any analytics failure, including a cast error if the application isn't
            // MyApplication, is swallowed so the screen still opens.
            MyApplication application = (MyApplication) getApplication();
            Tracker  mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Termsofuse");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        } catch (Exception e) {

        }

        DbHandlerActivity db = new DbHandlerActivity(this, null, null, 6);
        String credit = db.availablecoins_kformat();
        // Concatenating with an empty string shows the text "null" instead of throwing if the
        // handler returns null.
        credittextview.setText(""+credit);
        db.close();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        /////Get the Name of Default Language
        Locale currentlang = Locale.getDefault();
        String stycurrentlanguage = currentlang.getLanguage();
        SharedPreferences prefss = getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
        // "pstatus" is the default when no status is stored, so a fresh install is treated like
        // "free" and gets the ad.
        String paidstatus = prefss.getString("PAcStatus", "pstatus");

        if (paidstatus.equalsIgnoreCase("free") || paidstatus.equalsIgnoreCase("pstatus")) {
            AdView bannerAdView = findViewById(R.id.adView);
            bannerAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);
        }

        pd = new ProgressDialog(TermsnconditionActivity.this);
        pd.setMessage("Please wait Loading...");
        pd.show();
        webview = findViewById(R.id.myWebView);
        // The client is set before loadUrl so its onPageFinished callback fires for this first
        // load.
        webview.setWebViewClient(new webview());

        /////////Web View Enable Javascript//////////////////////////////////////////////////////////////
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


       webview.loadUrl("https://www.sample-vendor.example/termsofuse");


    }

    private class webview extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link opens inside this WebView instead of an external browser; returning true
            // tells WebView the load has been handled.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished can fire for each page or redirect, and the isShowing check makes
            // later calls harmless.
            if (pd.isShowing())
                pd.dismiss();
        }
    }


////////Start & Stop Analytics ///////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onResume() {
        super.onResume();
    }
    //End onResume
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    protected void onStart() {
        super.onStart();

        try{
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        }catch (Exception e){

        }
    }
    @Override
    protected void onStop() {
        super.onStop();

        try{
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        }catch (Exception e){

        }
    }
    ////////End Analytics///////////////////////////////////////////////////////////////////////
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routes the toolbar Up button through the same path as the system back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getBaseContext(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // REORDER_TO_FRONT brings an existing MainActivity in the task forward instead of stacking
        // a new copy; finish then removes this screen.
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
        finish();
    }

    //////////Custom dialog buttons
    public void watchvideobtnclick(View v){
        // The View parameter matches the signature Android requires for onClick handlers declared
        // in layout XML.
        customdialogclass.dismiss();

    }
    public void buycoinsbtnclick(View v){
        customdialogclass.dismiss();
        // Closes this screen directly, without going through onBackPressed's return to
        // MainActivity.
        finish();

    }

    public void increasecoins (View v) {
        customdialogclass.show();
    }

}
