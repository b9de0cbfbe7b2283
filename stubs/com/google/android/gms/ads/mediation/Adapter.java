// Stand-in for the Google Mobile Ads mediation adapter base class.
package com.google.android.gms.ads.mediation;

import android.content.Context;

import java.util.List;

/**
 * All abstract here; in Google Mobile Ads only initialize and the version getters are, and
 * unoverridden loads report failure.
 */
public abstract class Adapter {
    public abstract void initialize(Context context, InitializationCompleteCallback callback,
                                    List<MediationConfiguration> configurations);

    public abstract VersionInfo getSDKVersionInfo();

    public abstract VersionInfo getVersionInfo();

    public abstract void loadBannerAd(MediationBannerAdConfiguration config,
                                      MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback);

    public abstract void loadInterstitialAd(MediationInterstitialAdConfiguration config,
                                            MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback);

    public abstract void loadNativeAd(MediationNativeAdConfiguration config,
                                      MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback);

    public abstract void loadRewardedAd(MediationRewardedAdConfiguration config,
                                        MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback);
}
