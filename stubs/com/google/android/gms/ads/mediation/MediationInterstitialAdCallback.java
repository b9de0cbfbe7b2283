// Stand-in for the Google Mobile Ads mediation type MediationInterstitialAdCallback.
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAdCallback {
}
