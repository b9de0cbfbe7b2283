// Stand-in for the Google Mobile Ads mediation type MediationRewardedAd.
package com.google.android.gms.ads.mediation;

public interface MediationRewardedAd {
}
