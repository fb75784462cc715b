// Stand-in for the AdMob mediation adapter (not served here): only named as the key of the
// network extras bundle (e.g. "npa"=1 for non-personalized ads).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
