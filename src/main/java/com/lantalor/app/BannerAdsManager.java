/*
 * Holds one shared instance that builds, sizes and loads a banner AdView on request. createAd
 * makes a fresh AdView for the given unit id, asks for non-personalized ads unless the stored
 * consent says otherwise, sizes it to the screen width and starts loading. getAd returns the view
 * from the latest createAd call, or null before the first.
 */
package com.lantalor.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAdsManager {
    private static BannerAdsManager singleton;
    AdView adView;

    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static BannerAdsManager getInstance() {
        if (singleton == null) {
            singleton = new BannerAdsManager();
        }
        return singleton;
    }

    /**
     * Each call replaces the stored AdView, so getAd hands out only the newest one.
     */
    public void createAd(Context context, String adUnitId) {
        //get the ads consent preference
        SharedPreferences prefs = context.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        String adconsentpref = prefs.getString("consentstatus", "");

        adView = new AdView(context);
        adView.setAdUnitId(adUnitId);

        AdRequest request;
        //check for personalize/non personalize ads preference
        if (adconsentpref.equalsIgnoreCase("non_personalized") || TextUtils.isEmpty(adconsentpref)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            request = new AdRequest.Builder().build();
        }
        AdSize adSize = getAdSize(context);
        adView.setAdSize(adSize);
        adView.loadAd(request);
    }

    /**
     * Determine the adSize for the banner. The adSize's width will match the
     * device's screen width.
     */
    private AdSize getAdSize(Context context) {
        // The context must be an Activity, since it is cast to reach the window manager.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp and truncates, e.g. 1080 px at density 2.75 gives 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    public AdView getAd() {
        return adView;
    }
}
