// Stand-in for the Google Mobile Ads mediation type MediationRewardedAdCallback.
package com.google.android.gms.ads.mediation;

public interface MediationRewardedAdCallback {
}
