/*
 * Shows five swipeable slide layouts with page dots and Skip/Next buttons, plus a bottom
 * navigation bar that leads to other screens. onCreate reads the caller tag from the "camefrom"
 * extra and the plan status from shared preferences. When that status is "free" or "pstatus", it
 * takes an interstitial from the shared InterstitialAdManager. Each bottom-navigation choice waits
 * 125 ms, logs an analytics event and, if the matching Remote Config flag and the plan status
 * allow it, shows the interstitial before moving on. Without an ad, or on any failure, it moves on
 * at once. Skip, Start, Home and Back all end in onBackPressed, which picks the return screen from
 * the caller tag.
 */
package com.lantalor.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lantalor.app.challenge.RunningchallengeActivity;
import com.lantalor.app.challenge.StartchallengeActivity;
import com.lantalor.app.chat.ChatmscrwithlistActivity;
import com.lantalor.app.share.AppreferralActivity;

public class HowitworksActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private int[] layouts;
    private Button btnSkip, btnNext;
    private PrefManager prefManager;
    /**
     * strcamefrom holds the caller tag from the "camefrom" extra, or "" when it is absent. It is
     * forwarded to every screen opened from here and decides where onBackPressed returns.
     */
    String strcamefrom = "", strconsentstatus = "";
    BottomNavigationView Bottomnav_view;
    /**
     * restoredPACStatus is overwritten in onCreate, and only "free" or "pstatus" make ads
     * eligible. Each "yes" value is compared case-insensitively with one tab's Remote Config flag,
     * so a remote value of "YES" also enables that tab's ad.
     */
    String restoredPACStatus = "", chatinadstatus = "yes", scrtimeinadstatus = "yes", shareearninadstatus = "yes", MyProfileinadstatus = "yes", Homeinadstatus = "yes";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds the ad taken from the manager in onCreate, or null if none had loaded. It is set to
     * null once the ad is dismissed or fails to show, so this screen shows it at most once.
     */
    InterstitialAd interstitial;

    /**
     * Every handled item schedules its work and returns true at once, so the bar treats the tap as
     * accepted. Ids not listed fall through and return false.
     */
    private NavigationBarView.OnItemSelectedListener mOnNavigationItemSelectedListener
            = new NavigationBarView.OnItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // The no-argument Handler posts to the current thread's looper, so the body
                    // runs on the UI thread 125 ms after this listener returns.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                Bundle params = new Bundle();
                                params.putString("goesto", "main");
                                // Logging failures are swallowed so that navigation still happens.
                                mFirebaseAnalytics.logEvent("howitsworkscr", params);
                            } catch (Exception e) {
                            }
                            // Example: the flag "Otherscr_homeInad" is "Yes" and the status is
                            // "free", so the ad branch runs. With any status other than "free" or
                            // "pstatus", or any other flag value, it goes straight to
                            // onBackPressed.
                            if (mFirebaseRemoteConfig.getString("Otherscr_homeInad").equalsIgnoreCase(Homeinadstatus) && (restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                try {
                                    if (interstitial != null) {
                                        // The callback is attached right after show. The screen
                                        // changes only when the ad is dismissed or fails to show,
                                        // and both paths run the same destination as the no-ad
                                        // branch.
                                        interstitial.show(HowitworksActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                interstitial = null;
                                                onBackPressed();
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                // Nothing happens here, because leaving the screen
                                                // waits for the dismiss callback.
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
                // Same pattern as Home, gated by "Otherscr_chatInad" and ending in the group chat
                // screen.
                case R.id.navigation_chat:
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                Bundle params = new Bundle();
                                params.putString("goesto", "chat");
                                mFirebaseAnalytics.logEvent("howitsworkscr", params);
                            } catch (Exception e) {
                            }
                            if (mFirebaseRemoteConfig.getString("Otherscr_chatInad").equalsIgnoreCase(chatinadstatus) && (restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(HowitworksActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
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
                // This tab is gated by "Otherscr_shareearnInad" and ends in gotowallet, which
                // opens AddmoneytowalletActivity.
                case R.id.navigation_sharenearn:
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                Bundle params = new Bundle();
                                params.putString("goesto", "earnandshare");
                                mFirebaseAnalytics.logEvent("howitsworkscr", params);
                            } catch (Exception e) {
                            }
                            if (mFirebaseRemoteConfig.getString("Otherscr_shareearnInad").equalsIgnoreCase(shareearninadstatus) && (restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(HowitworksActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                interstitial = null;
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
                                    } else {
                                        gotowallet();
                                    }
                                } catch (Exception e) {
                                    gotowallet();
                                }
                            } else {
                                gotowallet();
                            }
                        }
                    }, 125);
                    return true;
                // The Remote Config key read here is "Othercr_myprofileInad", not the "Otherscr_"
                // prefix used by the other tabs.
                case R.id.navigation_profile:
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                Bundle params = new Bundle();
                                params.putString("goesto", "profile");
                                mFirebaseAnalytics.logEvent("howitsworkscr", params);
                            } catch (Exception e) {
                            }
                            if (mFirebaseRemoteConfig.getString("Othercr_myprofileInad").equalsIgnoreCase(MyProfileinadstatus) && (restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(HowitworksActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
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
                // Unlike the other cases, no analytics event is logged here, because
                // gotoappusageactivity logs its own "gotousagescr" event.
                case R.id.navigation_usage:
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (mFirebaseRemoteConfig.getString("Otherscr_scrtimeInad").equalsIgnoreCase(scrtimeinadstatus) && (restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
                                try {
                                    if (interstitial != null) {
                                        interstitial.show(HowitworksActivity.this);
                                        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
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

            }
            return false;
        }

    };

    /**
     * Opens the profile screen without a transition and forwards the caller tag. finish removes
     * this screen from the back stack.
     */
    private void gotomyprofile() {
        Intent intent = new Intent(HowitworksActivity.this, ProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("camefrom", strcamefrom);
        startActivity(intent);
        finish();
    }

    /**
     * Target of the share-and-earn tab. It works like gotomyprofile but opens the wallet screen.
     */
    private void gotowallet() {
        Intent intent = new Intent(HowitworksActivity.this, AddmoneytowalletActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("camefrom", strcamefrom);
        startActivity(intent);
        finish();
    }

    private void gotoshareearn() {
        Intent intent = new Intent(HowitworksActivity.this, AppreferralActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("camefrom", strcamefrom);
        startActivity(intent);
        finish();
    }

    /**
     * Opens chat room "1", titled from the strgroupchat string, and forwards the caller tag. This
     * is the only destination started without FLAG_ACTIVITY_NO_ANIMATION.
     */
    private void gotochatscreen() {
        Intent intent = new Intent(HowitworksActivity.this, ChatmscrwithlistActivity.class);
        intent.putExtra("CHAT_ROOM_ID", "1");
        intent.putExtra("CHAT_ROOM_NAME", getString(R.string.strgroupchat));
        intent.putExtra("camefrom", strcamefrom);
        startActivity(intent);
        finish();
    }

    /**
     * Only page selection matters here, and the scroll callbacks are left empty.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Redraws every dot so that only the newly selected page is highlighted.
            addBottomDots(position);
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                Bundle bundle = new Bundle();
                // position is zero-based, so the first slide is logged as "on slide number 0".
                bundle.putString("action", "on slide number " + position);
                firebaseAnalytics.logEvent("howitworkscreen", bundle);
            } catch (Exception e) {
            }

            // With five layouts, index 4 turns Next into Start and hides Skip. The else branch
            // restores both when the user swipes back from the last page.
            if (position == layouts.length - 1) {
                btnNext.setText(getString(R.string.start));
                btnSkip.setVisibility(View.GONE);
            } else {
                btnNext.setText(getString(R.string.next));
                btnSkip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used later by launchHomeScreen to record that the walkthrough has been seen.
        prefManager = new PrefManager(this);
        // Lets content draw behind the status bar and hides that bar. changeStatusBarColor then
        // makes its background transparent.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_howitworks);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        Intent i = getIntent();
        Bundle extras = i.getExtras();
        if (extras != null) {
            try {
                // The default "" keeps strcamefrom non-null, so the equalsIgnoreCase calls in
                // onBackPressed cannot throw.
                strcamefrom = extras.getString("camefrom", "");
            } catch (Exception e) {
            }
        }

        // Bottom navigation
        Bottomnav_view = findViewById(R.id.bottomnav_view);
        Bottomnav_view.setOnItemSelectedListener(mOnNavigationItemSelectedListener);
        try {
            // Makes the first bottom item uncheckable, so no tab appears selected on this screen.
            // The try covers a menu with no items.
            Bottomnav_view.getMenu().getItem(0).setCheckable(false);
        } catch (Exception e) {
        }
        // Interstitial ad for free users
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        SharedPreferences sharedPref = this.getSharedPreferences("com.coefficientindia.lantalor", MODE_PRIVATE);
        // A missing value defaults to "pstatus", so a user with no stored status counts as
        // ad-eligible, just as a "free" user does.
        restoredPACStatus = sharedPref.getString("PAcStatus", "pstatus");
        strconsentstatus = sharedPref.getString("consentstatus", "");
        if (restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus")) {
            try {
                // createAd only starts an asynchronous load. getAd returns what the shared manager
                // holds at this moment, which may be null or an ad loaded during an earlier call.
                InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
                interstitialAdManager.createAd(HowitworksActivity.this, getString(R.string.InterstitialAdid));
                interstitial = interstitialAdManager.getAd();
            } catch (Exception e) {
            }
        }
        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        btnSkip = findViewById(R.id.btn_skip);
        btnNext = findViewById(R.id.btn_next);

        // The array order is the page order, so page 1 shows howitswork_slide3 and page 2 shows
        // howitswork_slide2. Its length sets the page count, the dot count and the last-page
        // index.
        layouts = new int[]{
                R.layout.howitswork_slide1,
                R.layout.howitswork_slide3,
                R.layout.howitswork_slide2,
                R.layout.howitswork_slide5,
                R.layout.howitswork_slide4
        };


        // The first page gets its dots here because ViewPager does not report the initial page
        // through onPageSelected.
        addBottomDots(0);

        changeStatusBarColor();
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        // Skip ends the walkthrough from any page.
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchHomeScreen();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getItem(1) is the next index. Example: on page 4 it gives 5, and 5 < 5 is false,
                // so Start ends the walkthrough instead of paging.
                int current = getItem(1);
                if (current < layouts.length) {
                    viewPager.setCurrentItem(current);
                } else {
                    launchHomeScreen();
                }
            }
        });
    }

    /**
     * Rebuilds all dots on each call. Both color arrays are indexed by page, not by dot, so each
     * needs at least layouts.length entries or this throws.
     */
    private void addBottomDots(int currentPage) {
        TextView[] dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // Each dot is a TextView showing a bullet character, sized by setTextSize(35).
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            // Every dot first takes the inactive color of the current page, and the loop below
            // recolors only the selected one.
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // Guards the highlight step against an empty layouts array.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    /**
     * Returns the current page plus an offset, with no bounds check. Callers compare the result
     * against layouts.length.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * Marks the walkthrough as seen and then leaves through the same routing as Back.
     */
    private void launchHomeScreen() {
        prefManager.setFirstTimeLaunch(false);
        onBackPressed();
    }

    // Adapter that inflates one slide layout per page
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * The inflater is fetched again in every instantiateItem call rather than once in the
         * constructor.
         */
        private LayoutInflater layoutInflater;

        MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates with attachToRoot false and then adds the view by hand. The returned view
            // is also the page key that isViewFromObject checks.
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Pages are matched by identity, because instantiateItem returns the view itself as
            // the key.
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that ViewPager discards when it leaves the offscreen range.
            View view = (View) object;
            container.removeView(view);
        }
    }

    private void changeStatusBarColor() {
        Window window = getWindow();
        // setStatusBarColor takes effect only while the window draws system bar backgrounds, so
        // this flag is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }


    @Override
    public void onBackPressed() {
        //usage collect data
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", "gotomainscreen");
            mFirebaseAnalytics.logEvent("howitsworkscr", bundle);
        } catch (Exception e) {
        }
        Intent intent;
        if (strcamefrom.equalsIgnoreCase("startchallenge")) {
            intent = new Intent(HowitworksActivity.this, StartchallengeActivity.class);
        } else if (strcamefrom.equalsIgnoreCase("runningchallenge")) {
            intent = new Intent(HowitworksActivity.this, RunningchallengeActivity.class);
        } else if (strcamefrom.equalsIgnoreCase("mainbreak")) {
            intent = new Intent(HowitworksActivity.this, QuickbreakwithmenuActivity.class);
        } else if (strcamefrom.equalsIgnoreCase("mainbreakrunning")) {
            intent = new Intent(HowitworksActivity.this, MainActivity.class);
        } else {
            intent = new Intent(HowitworksActivity.this, QuickbreakwithmenuActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target forward instead
        // of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        // Finishing here means back navigation never returns to the walkthrough.
        finish();
    }

    /**
     * Logs its own "gotousagescr" event, then opens the usage screen with the caller tag and
     * finishes this screen.
     */
    private void gotoappusageactivity() {
        //usage collect data
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", "gotousagescr");
            mFirebaseAnalytics.logEvent("howitsworkscr", bundle);
        } catch (Exception e) {
        }
        Intent intent = new Intent(HowitworksActivity.this, AppusagewithtabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("camefrom", strcamefrom);
        startActivity(intent);
        finish();
    }
}
