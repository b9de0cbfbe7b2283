/*
 * Launches MainActivity under Robolectric and checks what it does for the game: it becomes the
 * platform and the libGDX app, answers platform call ids, and handles purchases, video rewards,
 * notifications, server time and focus. A Hub listener set up before each test records the codes
 * and bundles the activity sends on three channels, and idle() runs main-thread work that several
 * answers post instead of doing at once.
 */
package android.misalix.fastspinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.misalix.entry.MainGame;
import com.misalix.entry.SoundPlayer;
import com.misalix.platform.Bundle;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.Hub;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.spinner.ShopScreen;
import com.misalix.spinner.VideoButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.billing.BillingResult;
import app.iap.IapHelper;
import app.iap.Product;
import app.time.AppVersionStore;

/**
 * MainActivity as Android starts it. GL never starts under Robolectric, so the data the loading
 * screen would read on the GL thread (PlatformDC.init2) is read here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private final List<Integer> codes = new ArrayList<>();
    private final List<Bundle> bundles = new ArrayList<>();

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume before any test runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        PlatformDC.get().init2();
        // Records code and bundle at matching indexes, so the last code pairs with the last
        // bundle; only channels 50, 1000 and 10001 are heard.
        PlatformDC.get().getHub().subscribe(new Hub.Listener<Bundle>() {
            @Override
            public boolean receiveMessage(int code, Bundle data) {
                codes.add(code);
                bundles.add(data);
                return false;
            }
        }, 50, 1000, 10001);
    }

    private String log(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    /**
     * Runs every task queued on the main looper; purchase and video results are delivered there,
     * so their effects show only after this.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchSetsThePlatformAndStartsMainGame() {
        assertSame(activity, PlatformDC.get().platform());
        assertSame(activity, Gdx.app);
        assertTrue(((AndroidApplication) Gdx.app).getApplicationListener() instanceof MainGame);
    }

    @Test
    public void everyIdTheGameSendsIsAnswered() {
        // Clears logs from launch so the contains checks below can only match lines this test
        // causes.
        ShadowLog.clear();
        Bundle b = new Bundle();
        // Preset to true so the assert proves id 6 wrote false into the bundle.
        b.b = true;
        activity.callPlatform(6, b);
        assertFalse(b.b);

        PlatformUtils.call0(7);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=android.misalix.fastspinner", store.getDataString());

        // Id 8 and showFeatureView post messages 2 and 17 to the FullScreenPlatform handler, which
        // the asserts find queued.
        PlatformUtils.call0(8);
        assertTrue(app.location.FullScreenPlatform.getHandler(activity).hasMessages(2));
        PlatformUtils.showFeatureView();
        assertTrue(app.location.FullScreenPlatform.getHandler(activity).hasMessages(17));

        PlatformUtils.flurry(FlurryMessage.make2("PLAY", "spin"));
        assertTrue(log("EventTracker").contains("spin"));

        PlatformUtils.showFullAd();
        assertTrue(log("AdsStandIn").contains("show interstitial"));
        assertTrue(log("EventTracker").contains("show_full_ad"));
        PlatformUtils.forceCloseAd();
        assertTrue(log("AdsStandIn").contains("ads off"));

        PlatformUtils.call0(12);
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]
                .equals(Manifest.permission.POST_NOTIFICATIONS));

        // The argument is the opposite of the real focus, so equality shows the answer comes from
        // the window, not from the argument.
        assertEquals(activity.hasWindowFocus(), PlatformUtils.isFocused(!activity.hasWindowFocus()));

        long t0 = PlatformUtils.queryElapsedTime();
        // Elapsed time follows the system clock in milliseconds: advancing 5 seconds moves it by
        // exactly 5000.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals(t0 + 5000, PlatformUtils.queryElapsedTime());

        assertTrue(PlatformUtils.query(62).b);
    }

    @Test
    public void purchaseStaysUnpaidUntilTheStoreAnswersPaid() {
        Settings settings = PlatformDC.get().getSettings();
        long coins = settings.getCoins();
        // With the default store, goods 0 is logged as unpaid and the coin balance must not move.
        PlatformUtils.buyGoods(0);
        idle();
        assertTrue(log("IapHelper").contains("purchase " + ShopScreen.GOODS_ID[0] + ": unpaid"));
        assertEquals(coins, settings.getCoins());

        // a store that answers paid: only this test has one
        MyDoodleGame.setIapHelper(activity, new IapHelper("", MyDoodleGame.getGoods(activity)) {
            @Override
            public void purchase(Product product) {
                // A plain BillingResult passed to onPurchased is what the rest of the flow treats
                // as paid.
                product.onPurchased(new BillingResult());
            }
        });
        PlatformUtils.buyGoods(1);
        idle();
        // A paid purchase adds that goods' count to the coins, sends code 50 on the Hub and turns
        // ad-free on.
        assertEquals(coins + ShopScreen.getGoodsNumber(1), settings.getCoins());
        assertTrue(codes.contains(50));
        assertTrue(settings.isAdFree());
    }

    @Test
    public void videoRewardAddsCoinsAndTellsTheGame() {
        Settings settings = PlatformDC.get().getSettings();
        long coins = settings.getCoins();
        int bonus = VideoButton.calcBonus();
        assertTrue(bonus > 0);
        // what VideoButton asks and sends; the video ends on the main thread
        assertTrue(PlatformUtils.query(60).b);
        // Starts the video; its end is posted to the main looper, so coins and the Hub message
        // change only after idle().
        PlatformUtils.query(61);
        idle();
        assertEquals(coins + bonus, settings.getCoins());
        // The last message the listener got must be code 10001 with i set to 1.
        assertEquals(Integer.valueOf(10001), codes.get(codes.size() - 1));
        assertEquals(1, bundles.get(bundles.size() - 1).i);
    }

    @Test
    public void notificationsAreScheduledOnPauseAndOpenTheGame() {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Pausing the activity must leave exactly three alarms scheduled.
        controller.pause();
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());

        // Delivers the next alarm's saved intent to MyReceiver directly; it must show one
        // notification whose content intent opens MainActivity.
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        new MyReceiver().onReceive(activity, fired);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(shadowOf(MyReceiver.createPendingIntent(activity, 1, PendingIntent.FLAG_IMMUTABLE)).isActivityIntent());

        // With notifications turned off in settings, id 32 must cancel every alarm and clear the
        // shown notification.
        PlatformDC.get().getSettings().setNotification(false);
        PlatformUtils.call0(32);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void serverTimeReachesTheClockAndFailuresAreIgnored() {
        // The server time is added to AppVersionStore's local time and multiplied by 1000: with a
        // local time of 5, onTime(1000) stores 1006000.
        ads.AdConfig.timeCallback.onTime(1000);
        long expected = (1000 + AppVersionStore.getLocalTime()) * 1000;
        assertEquals(expected, PlatformDC.get().getStartServerTime());

        // A result of -1 and a call 30 with no active network both leave the stored start time as
        // it was.
        ads.AdConfig.timeCallback.onTime(-1);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        PlatformUtils.call0(30);
        assertEquals(expected, PlatformDC.get().getStartServerTime());
    }

    @Test
    public void focusPausesAndResumesSoundInPortrait() throws Exception {
        final List<String> calls = new ArrayList<>();
        // Swaps PlatformDC's private player for a recorder through reflection, so pause and resume
        // calls can be seen in order.
        Field player = PlatformDC.class.getDeclaredField("player");
        player.setAccessible(true);
        player.set(PlatformDC.get(), new SoundPlayer() {
            @Override
            public void pauseAll() {
                calls.add("pause");
            }

            @Override
            public void resumeAll() {
                calls.add("resume");
            }
        });
        // Orientation is cleared first, so the final assert shows that the focus changes request
        // portrait again.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        activity.onWindowFocusChanged(false);
        assertEquals("[pause]", calls.toString());
        activity.onWindowFocusChanged(true);
        assertEquals("[pause, resume]", calls.toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertNotNull(PlatformDC.get().getPlayer());
    }
}
