/*
 * Connects the game core to billing, ads, analytics, server time and reminder notifications. The
 * game calls callPlatform with numeric event ids, and it routes each one to a method here, moving
 * the UI work onto the main thread. For purchases, onCreate builds one product per shop id, and
 * setGoods posts a message whose handling creates and sets up the billing helper. purchaseGoods
 * then posts the product id, the handler matches it to a product, and the product reports its shop
 * index when bought. Lifecycle callbacks forward to FullScreenPlatform, pause and resume sound,
 * and schedule or clear the reminder alarms.
 */
package android.misalix.fastspinner;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import app.ads.AdsSession;
import app.adapter.Adapter;
import app.analytics.EventTracker;
import app.billing.BillingResult;
import app.config.AdConfig;
import app.iap.IapHelper;
import app.iap.Product;
import app.location.FullScreenPlatform;
import app.mediation.AdCallback;
import app.mediation.AdEntry;
import app.mediation.AdNetwork;
import app.mediation.AdType;
import app.mediation.AdUnit;
import app.mediation.AdUnitConfig;
import app.mediation.CacheEntry;
import app.nativead.NativeAdapter;
import app.time.AppVersionStore;

import com.doodlemobile.helper.f_2;
import com.facebook.appevents.AppEventsLogger;
import com.misalix.entry.SoundPlayer;
import com.misalix.platform.Bundle;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.spinner.ShopScreen;
import com.misalix.spinner.VideoButton;

import java.util.Date;
import java.util.Hashtable;

/**
 * Most AdCallback methods here are empty, and each adapter getter runs a CacheEntry check and then
 * returns null.
 */
public class MyDoodleGame extends DoodleGame implements AdCallback {

    private final String appKey = "YOUR_APP_KEY";

    private final String trackingId = "YOUR_TRACKING_ID";
    /**
     * Handed to the IapHelper constructor when the goods are ready.
     */
    private final String publicKey = "YOUR_BILLING_PUBLIC_KEY";
    /**
     * Returned by getTrackingKey, and with apiSecret it must be non-null for initTracking to start
     * a session.
     */
    private String appGuid = "YOUR_APP_GUID";
    private String apiSecret = "YOUR_API_SECRET";

    /**
     * Built while the activity is constructed, so its messages run on the main thread's looper.
     */
    private GameHandler handler = new GameHandler();
    /**
     * Kept apart from 100001, the purchase request code that the handler also reads.
     */
    private final int MSG_GOODS_READY = 100004;

    /**
     * Same array as ShopScreen.GOODS_ID, so product i and shop entry i share an index.
     */
    private static final String[] goodsIds = ShopScreen.GOODS_ID;

    /**
     * Stays null until the handler processes MSG_GOODS_READY.
     */
    private IapHelper iapHelper;
    /**
     * Spans x 150 to 650 and y 400 to 480, an area of 500 by 80 pixels.
     */
    final Rect bannerRect = new Rect(150, 400, 650, 480);

    private GoodsProduct[] goods;

    @Override
    protected void onCreate(android.os.Bundle bundle) {
        super.onCreate(bundle);
        f_2.r(this, this);

        // the goods are handed to the billing helper once the handler has created it
        setGoods(createGoods());

        // The try below keeps a failure in time-callback registration or time sync from skipping
        // the billing, tracking and notification steps that follow.
        FullScreenPlatform.init(this, false, true);
        try {
            FullScreenPlatform.setTimeCallback(new AdConfig.TimeCallback() {
                @Override
                public void onServerTime(long serverTime) {
                    MyDoodleGame.this.syncServerTime(serverTime);
                }
            });
            startTrackingSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (iapHelper != null) iapHelper.setup(this);
        initTracking();
        try {
            if (isAppEventsEnabled()) {
                AppEventsLogger.activateApp(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears shown notifications and pending reminder alarms on launch; doOnPause schedules
        // them again when the setting is on.
        MyReceiver.cancelNotifications(this);
    }

    /**
     * Keeps its array position so a completed purchase reports the shop index instead of the
     * product id.
     */
    protected static class GoodsProduct extends Product {

        private int index;

        protected GoodsProduct(int i) {
            super(MyDoodleGame.getGoodsIds()[i]);
            index = i;
        }

        @Override
        public void onPurchased(BillingResult result) {
            ShopScreen.onSuccess(index);
        }
    }

    /**
     * These static accessors let the inner handler read and replace the activity's goods and
     * billing helper.
     */
    static GoodsProduct[] getGoods(MyDoodleGame game) {
        return game.goods;
    }

    static IapHelper getIapHelper(MyDoodleGame game) {
        return game.iapHelper;
    }

    static void setIapHelper(MyDoodleGame game, IapHelper helper) {
        game.iapHelper = helper;
    }

    static String[] getGoodsIds() {
        return goodsIds;
    }

    // Runs purchase requests and the billing helper setup on the main thread.
    private class GameHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                int what = msg.what;
                // A purchase request from purchaseGoods carries the product id in obj. The first
                // product with an equal id is bought, and an id with no match does nothing.
                if (what == 100001) {
                    String goodsID = (String) msg.obj;
                    for (int i = 0; i < getGoods(MyDoodleGame.this).length; i++) {
                        if (getGoods(MyDoodleGame.this)[i].getProductId().equals(goodsID)) {
                            IapHelper iaphelper = getIapHelper(MyDoodleGame.this);
                            iaphelper.purchase(getGoods(MyDoodleGame.this)[i]);
                            break;
                        }
                    }
                } else if (what == MSG_GOODS_READY) {
                    // Builds the helper from the whole goods array and sets it up at once, so
                    // later purchase messages find it in place.
                    setIapHelper(MyDoodleGame.this, new IapHelper(publicKey, getGoods(MyDoodleGame.this)));
                    getIapHelper(MyDoodleGame.this).setup(MyDoodleGame.this);
                }
            } catch (Exception ex) {
                // Any exception in either branch is printed and swallowed, so the handler keeps
                // processing later messages.
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void doOnStart() {
        super.doOnStart();
        FullScreenPlatform.onRestart();
    }

    @Override
    public void doOnResume() {
        super.doOnResume();
        FullScreenPlatform.resume2();

        try {
            if (isAppEventsEnabled()) {
                AppEventsLogger.activateApp(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        f_2.v();
    }

    @Override
    public void doOnPause() {
        super.doOnPause();
        // Reminders are scheduled each time the game leaves the foreground, before the platform
        // pauses.
        scheduleNotificationsIfEnabled();
        FullScreenPlatform.pause2();
        try {
            if (isAppEventsEnabled()) {
                AppEventsLogger.deactivateApp(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        f_2.u();
    }

    @Override
    public void doOnStop() {
        super.doOnStop();
        FullScreenPlatform.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only resumes the helper once the handler has created it.
        if (iapHelper != null) iapHelper.resume();
    }

    /**
     * index must lie within goods. The id is posted rather than the product, and the handler maps
     * it back to a product on the main thread.
     */
    public void purchaseGoods(int index) {
        purchasing = true;
        handler.sendMessage(handler.obtainMessage(100001, goods[index].getProductId()));
    }

    @Override
    protected void onDestroy() {
        // Teardown order is platform, then billing helper, then f_2.t and process exit; anything
        // thrown in the last two steps is ignored.
        super.onDestroy();
        FullScreenPlatform.destroy2();
        if (iapHelper != null) {
            iapHelper.dispose();
        }
        try {
            f_2.t();
            System.exit(0);
        } catch (Exception e) {
        }
    }

    public void disableAds() {
        f_2.z(false);
    }

    public void showFullAd() {
        f_2.A();
        // Records a VIEW event with value show_full_ad after the ad call.
        logFullAdView();
    }

    public void showAdsToast() {
        FullScreenPlatform.getHandler(this).sendEmptyMessage(16);
    }

    void startTrackingSession() {
        // Asks FullScreenPlatform to sync time from its feed URL; onCreate registers the time
        // callback that forwards to syncServerTime before calling this.
        FullScreenPlatform.syncTimeFromFeedUrl();
    }

    public String getTrackingKey() {
        return appGuid;
    }

    public String getTrackingSecret() {
        return apiSecret;
    }

    @Override
    public void onAdsReset() {
    }

    @Override
    public void onAdSkipped(int state) {
    }

    @Override
    public void onVideoRewarded(AdNetwork network) {
        // The hub bundle is filled with an empty str, state completed and i = 1 before it is sent.
        Bundle bundle1 = PlatformDC.get().getBundle();
        bundle1.str = "";
        bundle1.put("state", "completed");
        bundle1.i = 1;
        int coins = VideoButton.calcBonus();
        Settings settings = PlatformDC.get().getSettings();
        // Coins from VideoButton.calcBonus are added and flushed before message 10001 goes to the
        // hub.
        settings.addCoins(coins);
        settings.flush();
        PlatformDC.get().getHub().sendMessage(bundle1, 10001);
        PlatformUtils.flurry(FlurryMessage.make2("VIEW", "unity_ads"));
    }

    protected void setGoods(GoodsProduct[] goods) {
        // A null array is ignored. Otherwise the ready message is queued, so the helper is built
        // on a later main-thread turn, after the current onCreate call returns.
        if (goods == null) return;
        this.goods = goods;
        handler.sendEmptyMessage(MSG_GOODS_READY);
    }


    private void logFlurryEvent(FlurryMessage msg) {
        // Passes the message's key, val and event straight to EventTracker.
        EventTracker.logEvent(msg.key, msg.val, msg.event);
    }

    private void logFullAdView() {
        FlurryMessage event = FlurryMessage.make2("VIEW", "show_full_ad");
        logFlurryEvent(event);
    }

    private void initTracking() {
        // The session starts on a new thread off the main thread, with the advertising id check
        // disabled; its failures are only printed.
        if (getTrackingKey() != null && getTrackingSecret() != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Hashtable<String, String> options = new Hashtable<>();
                        options.put("disable_advertising_id_check", "true");
                        AdsSession.start(MyDoodleGame.this.getApplicationContext(), MyDoodleGame.this.getTrackingKey(),
                                MyDoodleGame.this.getTrackingSecret(), options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public void showPromo(boolean show) {
        // Sends message 17 carrying the Boolean flag, then logs it as a full ad view.
        Message msg = FullScreenPlatform.getHandler(this).obtainMessage(17, show ? Boolean.TRUE : Boolean.FALSE);
        FullScreenPlatform.getHandler(this).sendMessage(msg);
        logFullAdView();
    }

    public void showRateDialog() {
        // call to the UI thread.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FullScreenPlatform.getHandler(MyDoodleGame.this).sendEmptyMessage(2);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void enableSound() {
        f_2.z(true);
    }

    private GoodsProduct[] createGoods() {
        int size = ShopScreen.GOODS_ID.length;
        // One product per GOODS_ID entry; an empty id list gives an empty array.
        GoodsProduct[] goods = new GoodsProduct[size];
        for (int i = 0; i < size; i++) {
            goods[i] = new GoodsProduct(i);
        }
        return goods;
    }

    /**
     *
     * @param eventID 1: enable sound; 2: disable ads; 3: full ad; 4: promo ad; 5: ads toast; 6: isAdsReady; 10: logFlurry.
     */
    @Override
    public void callPlatform(final int eventID, Bundle msg) {
        // Ids 1 to 4 and 12 are run on the UI thread. The rest run on the caller's thread. Ids 6,
        // 50, 41, 60 and 62 return their result by writing msg.b or msg.l, and unlisted ids do
        // nothing.
        if (eventID == 1) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    enableSound();
                }
            });
        } else if (eventID == 2) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    disableAds();
                }
            });
        } else if (eventID == 3) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFullAd();
                }
            });
        }
        else if (eventID == 4) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPromo(true);
                }
            });
        }
        else if (eventID == 5) {
            showAdsToast();
        } else if (eventID == 6) {
            // True when either full-screen ads or banners are enabled.
            msg.b = FullScreenPlatform.isAdEnabled() || FullScreenPlatform.isBannerEnabled();
        } else if (eventID == 50) {
            // Milliseconds since boot, including time spent asleep.
            msg.l = SystemClock.elapsedRealtime();
        } else if (eventID == 41) {
            msg.b = hasWindowFocus();
        } else if (eventID == 32) {
            cancelNotificationsIfDisabled();
        } else if (eventID == 60) {
            msg.b = f_2.j();
        } else if (eventID == 61) {
            f_2.B();
        } else if (eventID == 62) {
            msg.b = true;
        }
        else if (eventID == 7) {
            DoodleGame.handleRequest();
        } else if (eventID == 8) {
            showRateDialog();
        } else if (eventID == 9) {
            // msg.i is the goods index that purchaseGoods expects.
            purchaseGoods(msg.i);
        } else if (eventID == 10) {
            // msg.o must hold a FlurryMessage, or the cast throws.
            logFlurryEvent((FlurryMessage)msg.o);
        } else if (eventID == 12) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleUiRequest();
                }
            });
        } else if (eventID == 30) {
            startTrackingSession();
        }
    }

    @Override
    public Class getAdClass(AdEntry entry) {
        return null;
    }

    @Override
    public String getLabel() {
        return "";
    }

    protected boolean purchasing;

    @Override
    public android.os.Bundle getAdExtras(AdEntry entry) {
        return null;
    }

    @Override
    public void onTouchDown(float x, float y) {
    }

    @Override
    public void onTouchUp(float x, float y) {
    }

    @Override
    public void onAdLoaded(AdNetwork adPlatform, float revenue, String currency, String unitID, String label, String adLabel) {
    }

    @Override
    public void onAdReady(AdNetwork adPlatform) {

    }

    @Override
    public void onAdStarted(AdNetwork adPlatform) {

    }

    @Override
    public void onAdOpened(AdNetwork adPlatform) {
    }

    @Override
    public void onAdFailed(AdNetwork adPlatform, int errCode) {

    }

    @Override
    public void onAdClosed(AdNetwork adPlatform) {
    }

    @Override
    public void onAdRewarded(AdNetwork adPlatform, float revenue, String currency, String unitID, String label, String adLabel) {

    }

    @Override
    public void onAdCompleted(AdNetwork adPlatform) {

    }

    @Override
    public void onAdProgress(AdNetwork adPlatform, int progress) {

    }

    @Override
    public void onAdPaused(AdNetwork adPlatform) {

    }

    @Override
    public void onAdResumed(AdNetwork adPlatform) {

    }

    @Override
    public void onAdError(AdNetwork adPlatform, int errCode, String label) {

    }

    @Override
    public void onAdDismissed(AdNetwork adPlatform) {

    }

    @Override
    public void onAdEventEmpty() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Sound pauses when focus is lost. When focus returns, portrait is forced and sound
        // resumes. Both are skipped while PlatformDC or its player is not yet available.
        super.onWindowFocusChanged(hasFocus);
        PlatformDC dc = PlatformDC.get();
        if (dc == null) return;
        SoundPlayer player = dc.getPlayer();
        if (player == null) return;
        if (hasFocus) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            player.resumeAll();
        } else {
            player.pauseAll();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Adapter getBannerAdapter() {
        // Banner, interstitial, native and reward getters all follow this pattern.
        CacheEntry.checkBanner(this);
        return null;
    }

    @Override
    public Adapter getInterstitialAdapter() {
        CacheEntry.checkInterstitial(this);
        return null;
    }

    @Override
    public NativeAdapter getNativeAdapter() {
        CacheEntry.checkNative(this);
        return null;
    }

    @Override
    public NativeAdapter getRewardAdapter() {
        CacheEntry.checkReward(this);
        return null;
    }

    @Override
    public AdUnit[] getBannerUnits() {
        AdUnit[] a = new AdUnit[1];
        // One AdMob unit is configured for each of banner, native and interstitial.
        a[0] = new AdUnit(AdNetwork.Admob, "YOUR_BANNER_UNIT_ID");
        return a;
    }

    @Override
    public AdUnit[] getNativeUnits() {
        AdUnit[] a = new AdUnit[1];
        a[0] = new AdUnit(AdNetwork.Admob, "YOUR_NATIVE_UNIT_ID");
        return a;
    }

    @Override
    public AdUnitConfig[] getInterstitialUnits() {
        AdUnitConfig[] a = new AdUnitConfig[1];
        a[0] = new AdUnitConfig(AdNetwork.Admob, "YOUR_INTERSTITIAL_UNIT_ID", true, AdType.INTERSTITIAL);
        return a;
    }



    @Override
    public void sendPurchaseMessage(AdNetwork adPlatform) {
        // The hub receives message 1000 with an empty str.
        Bundle useless = PlatformDC.get().getBundle();
        useless.str = "";
        PlatformDC.get().getHub().sendMessage(useless, 1000);
    }

    void cancelNotificationsIfDisabled() {
        // Unlike scheduleNotificationsIfEnabled, this has no null checks, so PlatformDC and its
        // settings must already exist.
        Settings settings = PlatformDC.get().getSettings();
        if (!settings.isNotificationOn()) {
            MyReceiver.cancelNotifications(this);
        }
    }

    void scheduleNotificationsIfEnabled() {
        try {
            // Null checks plus the Throwable catch keep a settings or alarm failure from
            // interrupting doOnPause.
            if (PlatformDC.get() == null) return;
            Settings settings = PlatformDC.get().getSettings();
            if (settings != null && settings.isNotificationOn()) {
                MyReceiver.scheduleNotifications(this);
            }
        } catch (Throwable ignored) {}
    }

    private boolean isAppEventsEnabled() {
        // Fixed to true, so every AppEventsLogger call in the lifecycle methods runs.
        return true;
    }

    void syncServerTime(long s) {
        Log.e("ServerTime", "ServerTime: " + s + ", " + new Date(s * 1000));
        // s is in seconds, as the Date(s * 1000) log shows; a negative value means the sync failed
        // and nothing is stored.
        if (s < 0) {
            Log.e("ServerTime", "Get ServerTime failed, you should ues local time instead.");
            return;
        }
        // For s = 1000 and a local time of 5, serverTime becomes 1005 and the start time passed to
        // PlatformDC is 1,005,000.
        AppVersionStore.serverTime = s + AppVersionStore.getLocalTime();
        PlatformDC dc = PlatformDC.get();
        if (dc != null) dc.setStartServerTime(AppVersionStore.serverTime * 1000);
    }



    @Override
    public void exit() {
        super.exit();
        try {
            f_2.t();
        } catch (Exception e) {
        }
    }
}
