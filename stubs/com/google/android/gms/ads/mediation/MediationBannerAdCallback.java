// Stand-in for the Google Mobile Ads mediation type MediationBannerAdCallback.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback {
}
