/*
 * Shows the help/FAQ screen, optionally with a banner ad and a preloaded interstitial ad, and
 * routes the user from it to other screens. onCreate styles the window, reads the stored purchase
 * status and the "camefrom" extra, and loads both ads only when remote config enables the screen
 * banner and the user counts as free. Each bottom-navigation tap posts a runnable that runs 125 ms
 * later; most log an analytics event, then show the interstitial if that tab's remote config flag
 * and the status allow it. Otherwise, or once the ad is dismissed or fails, the runnable
 * navigates. onBackPressed chooses the return screen from strcamefrom, and the navigation helpers
 * forward strcamefrom and finish this activity.
 */
package com.lantalor.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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

import java.util.Objects;

public class HelpfaqActivity extends AppCompatActivity {
	/**
	 * Set in onCreate before any tap or back press can use it; every logEvent call is wrapped in
	 * try so a logging failure never blocks navigation.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;
	BottomNavigationView Bottomnav_view;

	/**
	 * Stays empty when no extra is passed, which sends onBackPressed to its else branch; it is
	 * also forwarded unchanged to every screen opened from here.
	 */
	String strcamefrom = "";

	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	/**
	 * Stays null unless the banner gate in onCreate passed, and is set back to null after an ad is
	 * dismissed or fails to show, so a later tap navigates without an ad.
	 */
	InterstitialAd interstitial;
	/**
	 * Defaults to "pstatus" when the preference is missing; every ad check treats "pstatus" like
	 * "free", so a user with no stored status still sees ads.
	 */
	String restoredPACStatus = "";
	String strconsentstatus = "";
	/**
	 * Each tab compares its remote config string to one of these values case-insensitively, so
	 * with "yes" a config value of "YES" or "Yes" also enables that tab's interstitial.
	 */
	String chatinadstatus = "yes";
	String scrtimeinadstatus = "yes";
	String shareearninadstatus = "yes";
	String MyProfileinadstatus = "yes";
	String Homeinadstatus = "yes";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status bar and recents styling is best effort. A failure here is swallowed so the layout
		// still loads.
		try {
			Window window = getWindow();
			// draw the status bar background and clear FLAG_TRANSLUCENT_STATUS flag:
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
			int color = getResources().getColor(R.color.colorPrimaryDark);
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification);
			ActivityManager.TaskDescription taskDesc;
			taskDesc = new ActivityManager.TaskDescription(null, bm, color);
			setTaskDescription(taskDesc);
			// The task description keeps bm and may send it again, so the bitmap is not recycled.
		} catch (Exception e) {

		}
		setContentView(R.layout.activity_helpfaq);
		// requireNonNull throws if the theme gives no action bar; once it passes, the plain call
		// on the next line is known to be non-null. The up arrow is handled in
		// onOptionsItemSelected.
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		SharedPreferences prefs = getSharedPreferences("com.coefficientindia.lantalor", Context.MODE_PRIVATE);
		// A missing "PAcStatus" key yields "pstatus", the value the ad checks below accept
		// alongside "free".
		restoredPACStatus = prefs.getString("PAcStatus", "pstatus");
		strconsentstatus = prefs.getString("consentstatus", "");

		Bundle extrasforintent = getIntent().getExtras();
		if (extrasforintent != null) {
			try {
				// Bundle.getString with a default returns "" both when the key is absent and when
				// it maps to null, so strcamefrom is never null for the equalsIgnoreCase calls
				// later.
				strcamefrom = extrasforintent.getString("camefrom", "");
			} catch (Exception e) {
			}
		}

		Bottomnav_view = findViewById(R.id.bottomnav_view);
		Bottomnav_view.setOnItemSelectedListener(mOnNavigationItemSelectedListener);
		try {
			// Makes the first menu item non-checkable, so it is never drawn as the selected tab.
			Bottomnav_view.getMenu().getItem(0).setCheckable(false);
		} catch (Exception e) {
		}

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// The interstitial is preloaded inside this same gate. When "helpfaq_scrbanner" is not
		// "yes", interstitial stays null and every tab navigates straight away, even if that tab's
		// own ad flag is "yes".
		if (mFirebaseRemoteConfig.getString("helpfaq_scrbanner").equalsIgnoreCase("yes") &&
				(restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
			try {
				// The banner has its own try block, so a banner failure still lets the
				// interstitial preload below run.
				FrameLayout adContainer = findViewById(R.id.adView);
				adContainer.setVisibility(View.VISIBLE);
				BannerAdsManager bannerAdsManager = BannerAdsManager.getInstance();
				bannerAdsManager.createAd(this, getString(R.string.bannerid));
				// Clears the container so that it holds only the ad view taken from the shared
				// BannerAdsManager.
				adContainer.removeAllViews();
				adContainer.addView(bannerAdsManager.getAd());
			} catch (Exception e) {
			}
			try {
				InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
				interstitialAdManager.createAd(this, getString(R.string.InterstitialAdid));
				// The tab handlers test interstitial for null before showing it, which covers the
				// case where no ad object is held here.
				interstitial = interstitialAdManager.getAd();
			} catch (Exception e) {
			}
		}

		try {
			Intent intentutmparams = getIntent();
			String action = intentutmparams.getAction();
			Uri data = intentutmparams.getData();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// Sends the up arrow through onBackPressed, so it logs the same event and returns to
			// the same screen as the back button.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("action", "gotomainscreen");
			mFirebaseAnalytics.logEvent("helpfaqscr", bundle);
		} catch (Exception e) {
		}

		Intent intent;
		// The target is matched case-insensitively on strcamefrom. For example, "RunningChallenge"
		// opens RunningchallengeActivity. "mainbreak", an empty value or any unknown value opens
		// QuickbreakwithmenuActivity, and only "mainbreakrunning" opens MainActivity.
		if (strcamefrom.equalsIgnoreCase("startchallenge")) {
			intent = new Intent(this, StartchallengeActivity.class);
		} else if (strcamefrom.equalsIgnoreCase("runningchallenge")) {
			intent = new Intent(this, RunningchallengeActivity.class);
		} else if (strcamefrom.equalsIgnoreCase("mainbreak")) {
			intent = new Intent(this, QuickbreakwithmenuActivity.class);
		} else if (strcamefrom.equalsIgnoreCase("mainbreakrunning")) {
			intent = new Intent(this, MainActivity.class);
		} else {
			intent = new Intent(this, QuickbreakwithmenuActivity.class);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// REORDER_TO_FRONT brings an existing instance of the target forward instead of stacking a
		// new one, and finish() then removes this screen in place of the default back handling.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	/**
	 * Each recognized tab returns true at once so the selection is accepted. The real work runs in
	 * a runnable posted with new Handler(), which uses the looper of the thread running the
	 * listener, the UI thread.
	 */
	private NavigationBarView.OnItemSelectedListener mOnNavigationItemSelectedListener
			= new NavigationBarView.OnItemSelectedListener() {

		@Override
		public boolean onNavigationItemSelected(@NonNull MenuItem item) {
			switch (item.getItemId()) {
				case R.id.navigation_home: {
					// Navigation starts 125 ms after the tap, not inside the listener call.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							try {
								Bundle bundle = new Bundle();
								bundle.putString("goesto", "main");
								mFirebaseAnalytics.logEvent("helpfaqscr", bundle);
							} catch (Exception e) {
							}
							// The Home tab uses onBackPressed as its destination, so it returns to
							// the screen named by strcamefrom and also logs the "gotomainscreen"
							// action after this "goesto" event.
							if (mFirebaseRemoteConfig.getString("Otherscr_homeInad").equalsIgnoreCase(Homeinadstatus) &&
									(restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
								try {
									if (interstitial != null) {
										interstitial.show(HelpfaqActivity.this);
										// Dismissal and show failure both clear interstitial
										// before leaving, so the ad is shown at most once. If show
										// or setting the callback throws, the catch below
										// navigates directly instead.
										interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
											@Override
											public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
												super.onAdFailedToShowFullScreenContent(adError);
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
				}
				case R.id.navigation_chat: {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							try {
								Bundle bundle = new Bundle();
								bundle.putString("goesto", "chat");
								mFirebaseAnalytics.logEvent("helpfaqscr", bundle);
							} catch (Exception e) {
							}
							// The chat tab follows the same ad flow as Home, gated by
							// "Otherscr_chatInad", and ends in gotochatscreen.
							if (mFirebaseRemoteConfig.getString("Otherscr_chatInad").equalsIgnoreCase(chatinadstatus) &&
									(restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
								try {
									if (interstitial != null) {
										interstitial.show(HelpfaqActivity.this);
										interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
											@Override
											public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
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
				case R.id.navigation_usage: {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// This tab logs no "goesto" event of its own; the "gotousagescr"
							// action is logged in gotoappusageactivity instead, on every path.
							if (mFirebaseRemoteConfig.getString("Otherscr_scrtimeInad").equalsIgnoreCase(scrtimeinadstatus) &&
									(restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
								try {
									if (interstitial != null) {
										interstitial.show(HelpfaqActivity.this);
										interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
											@Override
											public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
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
				case R.id.navigation_profile: {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							try {
								Bundle bundle = new Bundle();
								bundle.putString("goesto", "profile");
								mFirebaseAnalytics.logEvent("helpfaqscr", bundle);
							} catch (Exception e) {
							}

							// Gated by the remote config key "Othercr_myprofileInad", spelled as
							// the key is read here; every path ends in gotomyprofile.
							if (mFirebaseRemoteConfig.getString("Othercr_myprofileInad").equalsIgnoreCase(MyProfileinadstatus) &&
									(restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
								try {
									if (interstitial != null) {
										interstitial.show(HelpfaqActivity.this);
										interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
											@Override
											public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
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
				}
				// The share-and-earn tab logs "earnandshare", but every path ends in gotowallet,
				// which opens AddmoneytowalletActivity.
				case R.id.navigation_sharenearn: {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							try {
								Bundle bundle = new Bundle();
								bundle.putString("goesto", "earnandshare");
								mFirebaseAnalytics.logEvent("helpfaqscr", bundle);
							} catch (Exception e) {
							}
							if (mFirebaseRemoteConfig.getString("Otherscr_shareearnInad").equalsIgnoreCase(shareearninadstatus) &&
									(restoredPACStatus.equalsIgnoreCase("free") || restoredPACStatus.equalsIgnoreCase("pstatus"))) {
								try {
									if (interstitial != null) {
										interstitial.show(HelpfaqActivity.this);
										interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
											@Override
											public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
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
				}
			}
			// Item ids with no case here return false, so the selection is not accepted and
			// nothing is posted.
			return false;
		}
	};

	/**
	 * Logs its own analytics event before leaving, since the usage tab runnable logs none.
	 */
	private void gotoappusageactivity() {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("action", "gotousagescr");
			mFirebaseAnalytics.logEvent("helpfaqscr", bundle);
		} catch (Exception e) {
		}
		// Passes strcamefrom on, and finish() keeps this help screen off the back stack.
		Intent intent = new Intent(HelpfaqActivity.this, AppusagewithtabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("camefrom", strcamefrom);
		startActivity(intent);
		finish();
	}

	private void gotomyprofile() {
		// Logs nothing here, because the profile tab runnable already logged "goesto" before
		// calling this.
		Intent intent = new Intent(HelpfaqActivity.this, ProfileActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("camefrom", strcamefrom);
		startActivity(intent);
		finish();
	}
	private void gotowallet() {
		Intent intent = new Intent(HelpfaqActivity.this, AddmoneytowalletActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("camefrom", strcamefrom);
		startActivity(intent);
		finish();
	}
	private void gotoshareearn() {
		Intent intent = new Intent(HelpfaqActivity.this, AppreferralActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("camefrom", strcamefrom);
		startActivity(intent);
		finish();
	}

	private void gotochatscreen() {
		// Opens a fixed chat room, id "1", named by the localized group chat string. Unlike the
		// other helpers it sets no NO_ANIMATION flag, so the system transition plays.
		Intent intent = new Intent(HelpfaqActivity.this, ChatmscrwithlistActivity.class);
		intent.putExtra("CHAT_ROOM_ID", "1");
		intent.putExtra("CHAT_ROOM_NAME", getString(R.string.strgroupchat));
		intent.putExtra("camefrom", strcamefrom);
		startActivity(intent);
		finish();
	}
}
