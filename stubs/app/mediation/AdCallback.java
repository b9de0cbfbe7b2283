// Stand-in for the ad mediation SDK's callback interface, which the app implements.
package app.mediation;

import android.app.Activity;

import app.adapter.Adapter;
import app.nativead.NativeAdapter;

public interface AdCallback {
    void onAdsReset();
    void onAdSkipped(int state);
    void onVideoRewarded(AdNetwork network);
    Class getAdClass(AdEntry entry);
    String getLabel();
    android.os.Bundle getAdExtras(AdEntry entry);
    void onTouchDown(float x, float y);
    void onTouchUp(float x, float y);
    void onAdLoaded(AdNetwork network, float revenue, String currency, String unitID, String label, String adLabel);
    void onAdReady(AdNetwork network);
    void onAdStarted(AdNetwork network);
    void onAdOpened(AdNetwork network);
    void onAdFailed(AdNetwork network, int errCode);
    void onAdClosed(AdNetwork network);
    void onAdRewarded(AdNetwork network, float revenue, String currency, String unitID, String label, String adLabel);
    void onAdCompleted(AdNetwork network);
    void onAdProgress(AdNetwork network, int progress);
    void onAdPaused(AdNetwork network);
    void onAdResumed(AdNetwork network);
    void onAdError(AdNetwork network, int errCode, String label);
    void onAdDismissed(AdNetwork network);
    void onAdEventEmpty();
    Activity getActivity();
    Adapter getBannerAdapter();
    Adapter getInterstitialAdapter();
    NativeAdapter getNativeAdapter();
    NativeAdapter getRewardAdapter();
    AdUnit[] getBannerUnits();
    AdUnit[] getNativeUnits();
    AdUnitConfig[] getInterstitialUnits();
    void sendPurchaseMessage(AdNetwork network);
}
