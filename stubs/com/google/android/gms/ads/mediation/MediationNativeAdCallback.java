// Stand-in for the Google Mobile Ads mediation type MediationNativeAdCallback.
package com.google.android.gms.ads.mediation;

public interface MediationNativeAdCallback {
}
