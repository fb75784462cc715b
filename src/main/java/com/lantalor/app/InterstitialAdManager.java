/*
 * Keeps one lazily created shared instance that loads interstitial ads into two independent slots,
 * each filled by its own create method and read by its own getter. Loading is asynchronous: a
 * create call only starts the request. The slot changes later in the load callback, set to the ad
 * on success or to null on failure, so a getter called right away returns the slot's earlier
 * value.
 */
package com.lantalor.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdManager {
    private static InterstitialAdManager singleton = null;
    InterstitialAd interstitialAd, interstitialAdsecond;

    /**
     * The first call creates the instance, and later calls return that same object and its loaded
     * slots.
     */
    public static InterstitialAdManager getInstance(){
        if(singleton==null){
            singleton = new InterstitialAdManager();
        }
        return singleton;

    }
    public void createAd(Context context, String strinstitialad){
        String strconsentstatus = "";
        SharedPreferences sharedPref = context.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        strconsentstatus = sharedPref.getString("consentstatus", "");
        AdRequest adRequest;
        // Example: a stored status of "non_personalized", or no status at all, adds the "npa" =
        // "1" network extra. Any other value builds a plain request.
        if (strconsentstatus.equalsIgnoreCase("non_personalized") || TextUtils.isEmpty(strconsentstatus)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        // Each call starts a new load, and its callback overwrites the first slot whenever it
        // finishes.
        InterstitialAd.load(context, strinstitialad, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loadedAd) {
                interstitialAd = loadedAd;
                Log.i("InterstitialAdErro", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("InterstitialAdErro", loadAdError.getMessage());
                interstitialAd = null;
            }
        });

    }

    public void createsecondAd(Context context, String strinstitialad){
        String strconsentstatus = "";
        SharedPreferences sharedPref = context.getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
        strconsentstatus = sharedPref.getString("consentstatus", "");
        AdRequest adRequest;
        if (strconsentstatus.equalsIgnoreCase("non_personalized") || TextUtils.isEmpty(strconsentstatus)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        InterstitialAd.load(context, strinstitialad, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loadedAd) {
                interstitialAdsecond = loadedAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAdsecond = null;
            }
        });

    }
    /**
     * Returns the first slot at call time without waiting for a pending load.
     */
    public InterstitialAd getAd()
    {
        return interstitialAd;
    }
    public InterstitialAd getAdsecond()
    {
        return interstitialAdsecond;
    }

}
