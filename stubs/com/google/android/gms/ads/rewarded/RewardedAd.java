// Stand-in for the Mobile Ads SDK (not served here): a rewarded ad, only passed around as a
// reference by the app; none is ever loaded here.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAd {
}
