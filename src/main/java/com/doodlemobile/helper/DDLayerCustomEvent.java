/*
 * Fills two AdMob mediation slots, interstitial and rewarded, without ever serving an ad: each
 * load is treated as a probe. The probe reads the layer's server "parameter", turns it into an
 * eCPM through EcpmTracker, records it and then reports a load failure. It records the value per
 * ad unit when the mediation extras carry "layerAdUnitId", and per ad type otherwise. Banner and
 * native loads fail at once, initialization succeeds with no setup, and the lifecycle hooks do
 * nothing.
 */
package com.doodlemobile.helper;

import android.content.Context;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

import ecpm.EcpmTracker;

public class DDLayerCustomEvent extends Adapter implements MediationAdapter {

    /**
     * Every path through this method ends in onFailure: 101 when the parameter is missing, 102
     * after a successful record and 103 if any step throws. Mediation therefore never receives an
     * ad object from this adapter.
     */
    private static void probeAd(boolean isRewarded,
                               MediationAdConfiguration config,
                               MediationAdLoadCallback listener) {
        try {
            BaseBundle serverParams = config.getServerParameters();
            // A null server bundle is handled the same way as an absent key, so both lead to the
            // 101 failure below.
            String layerId = serverParams != null ? serverParams.getString("parameter") : null;

            if (TextUtils.isEmpty(layerId)) {
                listener.onFailure(new AdError(101, "empty parameter", "com.doodlemobile.helper"));
                return;
            }

            // The raw parameter string is passed straight to the tracker, so what counts as a
            // valid layer id is decided there, and any exception it raises ends in the 103
            // failure.
            double ecpm = EcpmTracker.parseEcpm(layerId);
            // The type string is used only for the debug log. Recording is keyed by the isRewarded
            // flag instead.
            String type = isRewarded ? "video" : "inter";

            BaseBundle mediationExtras = config.getMediationExtras();
            String dynamicAdUnitId = mediationExtras != null
                    ? mediationExtras.getString("layerAdUnitId")
                    : null;

            // A non-empty extras id chooses the per-ad-unit record. A null extras bundle or an
            // empty id falls back to the per-type record, so each probe records exactly once.
            if (!TextUtils.isEmpty(dynamicAdUnitId)) {
                EcpmTracker.recordAdUnitEcpm(isRewarded, dynamicAdUnitId, ecpm);
            } else {
                EcpmTracker.recordEcpm(isRewarded, ecpm);
            }

            Log.d("DDLayerCustomEvent", "probe hit type=" + type + " ecpm=" + ecpm
                    + " adUnitId=" + dynamicAdUnitId);
            // No-fill is reported even after a hit, so mediation goes on to the next source in the
            // chain instead of waiting on this layer.
            listener.onFailure(new AdError(102, "No ads to show", "com.doodlemobile.helper"));
        } catch (Exception e) {
            Log.e("DDLayerCustomEvent", "probe failed: " + e.getMessage());
            // The exception message may be null, and it is passed on as the error message without
            // change.
            listener.onFailure(new AdError(103, e.getMessage(), "com.doodlemobile.helper"));
        }
    }

    @Override
    public void initialize(Context context,
                           InitializationCompleteCallback initializationCompleteCallback,
                           List<MediationConfiguration> mediationConfigurations) {
        // With no underlying SDK to start, success is signalled synchronously so that mediation
        // does not wait on this adapter.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration mediationBannerAdConfiguration,
                             MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        // Code 104 separates unsupported banners from probe outcomes, and code 105 does the same
        // for native loads.
        mediationAdLoadCallback.onFailure(new AdError(104, "banner not supported", "com.doodlemobile.helper"));
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
                                   MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        probeAd(false, mediationInterstitialAdConfiguration, mediationAdLoadCallback);
    }

    @Override
    public void loadNativeAd(MediationNativeAdConfiguration mediationNativeAdConfiguration,
                             MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        mediationAdLoadCallback.onFailure(new AdError(105, "native not supported", "com.doodlemobile.helper"));
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                               MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        probeAd(true, mediationRewardedAdConfiguration, mediationAdLoadCallback);
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        // Both version methods return a fixed 1.0.0 and read nothing at run time.
        return new VersionInfo(1, 0, 0);
    }

    @Override
    public VersionInfo getVersionInfo() {
        return new VersionInfo(1, 0, 0);
    }

    /**
     * There is nothing to release, because no ad object or view is ever created.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
