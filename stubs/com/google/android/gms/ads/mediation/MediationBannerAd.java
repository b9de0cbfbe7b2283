// Stand-in for the Google Mobile Ads mediation type MediationBannerAd.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAd {
}
