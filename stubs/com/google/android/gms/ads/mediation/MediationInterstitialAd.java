// Stand-in for the Google Mobile Ads mediation type MediationInterstitialAd.
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAd {
}
