/*
 * Acts as a process-wide analytics facade. The first onCreate call builds the singleton, resolves
 * the A/B version, then initializes the database, user, BI, session, uploader and tracker managers
 * in that order; later calls are ignored. Custom events are queued on a single-thread executor and
 * flushed to EventUploader five seconds after the latest one, with a once-only variant
 * deduplicated through BiDatabase. Formatted counter, LTV and playtime events go straight to
 * AppsFlyer and Firebase, while playtime totals and the A/B version persist in the "bi_sp" shared
 * preferences. The custom-event and session paths return early when UserInfoManager reports BI
 * disabled.
 */
package com.doodlemobile.doodle_bi;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.doodlemobile.doodle_bi.db.BiDatabase;
import com.doodlemobile.helper.LogHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ads.AdsType;
import events.EventBatch;
import records.OnceEventRecord;
import setup.BiSetup;
import tracker.TrackerEngine;

public class DoodleBI {
    private static DoodleBI instance;
    /**
     * A single worker thread, so every access to pendingEvents and each once-event
     * check-then-insert in BiDatabase runs one at a time, in submission order.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();
    private String afID;
    private String appVersion, currSessionID;
    private FirebaseAnalytics firebaseAnalytics = null;
    private Context context = null;
    private TrackerEngine trackerEngine;
    private static final String TAG = "DoodleBI";

    public static int BI_LTV_MAXIMUM = 250;
    public static int BI_LTV_THRESH = 10;
    public static int BI_LTV_MAXIMUM_WITH_LEVEL = 250;
    public static int BI_LTV_THRESH_WITH_LEVEL = 10;
    public static int BI_LEVEL_MAXIMUM = 8;
    public static int BI_LEVEL_MINIMUM = 3;
    /**
     * Playtime thresholds in minutes, read in order by logPlayDuration, which stops at the first
     * one not yet reached, so they must be ascending; the empty default turns playtime events off.
     */
    public static int[] BI_PLAY_DURATION_THRESH = new int[0];
    protected static String BI_VERSION = "DDW-1.0";
    protected static final int BI_AD_VERSION = 8;

    /**
     * Only read or replaced inside executor tasks; commitPendingEvents hands the current list to
     * the uploader and swaps in a fresh one rather than clearing it.
     */
    private List<EventBatch.Event> pendingEvents = new ArrayList<>(); // 待处理的事件列表
    /**
     * Created in onCreate on the looper of the calling thread; it carries the delayed flush that
     * logEvent and logOnlyOnceEvent cancel and re-post.
     */
    private Handler mHandler;
    private void commitPendingEvents() {
        if (!UserInfoManager.getInstance().isEnabled()) return;
        // The handler thread only schedules this task; running it on the executor keeps the upload
        // and the list swap ordered after the adds queued earlier.
        executor.execute(() -> {
            // 处理所有待处理的事件
            EventUploader.getInstance().upload(pendingEvents);
            pendingEvents = new ArrayList<>();
        });
    }

    /**
     * 是否上报 ltv/level/playtime 事件
     */
    public static boolean LOG_LTV = true;

    // 在 onCreate 之前设置的版本号，onCreate 后再应用
    private static String pendingABVersion = null;

    private static final String BI_DEFAULT_AD_RECORD_URL = "https://adrecord.example/bi";
    private static final String BI_DEFAULT_EVENT_RECORD_URL = "https://eventrecord.example";

    public static DoodleBI getInstance() {
        return instance;
    }

    public float getUserLtv() {
        return BiManager.getInstance().getUserLtv();
    }

    public boolean isInDay(int day) {
        long currentTime = System.currentTimeMillis();
        long firstInTime = UserInfoManager.getInstance().getFirstOpenTime();
        // The 1000L widens the product to long. Example: day 7 gives 604,800,000 ms, so a first
        // open 6 days ago yields true and one exactly 7 days ago yields false.
        return (currentTime - firstInTime) < day * 1000L * 60L * 60L * 24L;
    }

    private void refreshSessionWhenLoggingEvent() {
        if (!UserInfoManager.getInstance().isEnabled()) return;
        if (SessionManager.getInstance() != null)
            SessionManager.getInstance().refreshSession(false);
    }

    public void logEvent(String event, Map<String, Object> extra) {
        if (!UserInfoManager.getInstance().isEnabled()) return;
        executor.execute(() -> {
            // Posted runnables carry message code 0, so this cancels the flush scheduled by the
            // previous event: a burst of events is uploaded 5 seconds after its last event rather
            // than once per event.
            mHandler.removeMessages(0);
            pendingEvents.add(new EventBatch.Event(event, extra));
            mHandler.postDelayed(() -> {
                commitPendingEvents();
            }, 5000L);
        });
        // Runs on the caller's thread right away, without waiting for the queued add.
        refreshSessionWhenLoggingEvent();
        notifySessionActive();
    }

    public void logEventConditionMet(String eventName, String conditionValue) {
        // Skipped when TrackerEngine.getInstance() returns null.
        if (TrackerEngine.getInstance() != null)
            TrackerEngine.getInstance().onConditionMet(eventName, conditionValue);
    }

    public void logEventProgressAdd(String eventName, float value) {
        if (TrackerEngine.getInstance() != null)
            TrackerEngine.getInstance().addProgress(eventName, value);
    }

    public void logLevelClear() {
        if (BiManager.getInstance() != null) BiManager.getInstance().onLevelClear();
        // Also adds one unit of progress to the tracker's "level" counter, after BiManager records
        // the clear.
        logEventProgressAdd("level", 1);
    }

    public void logOnlyOnceEvent(String event, String id, Map<String, Object> extra) {
        if (!UserInfoManager.getInstance().isEnabled()) return;
        executor.execute(() -> {
            // Example: event "tutorial" with id "3" gives key "tutorial_3". The count and the
            // insert run on the single executor thread, so two quick calls with the same key
            // cannot both see zero.
            String key = event + "_" + id;
            long exist = BiDatabase.getInstance().onceEventDao().count(key);
            if (exist == 0) {
                mHandler.removeMessages(0);
                OnceEventRecord eventRecord = new OnceEventRecord(key);
                // The key is recorded as soon as the event is queued, so later calls skip it
                // whether or not the flush has run yet.
                BiDatabase.getInstance().onceEventDao().insert(eventRecord);
                pendingEvents.add(new EventBatch.Event(event, extra));
                LogHelper.log(LogHelper.level, TAG, "Event Not Exist " + key);
                mHandler.postDelayed(() -> {
                    commitPendingEvents();
                }, 5000L);
            } else {
                LogHelper.log(LogHelper.level, TAG, "Event Exist " + key);
            }
        });
        refreshSessionWhenLoggingEvent();
        notifySessionActive();
    }

    public void notifySessionActive() {
        if (!UserInfoManager.getInstance().isEnabled()) return;
        if (SessionManager.getInstance() != null)
            SessionManager.getInstance().setLastActiveTime(System.currentTimeMillis());
    }

    public String getCurrSessionID() {
        return currSessionID;
    }

    public void setCurrSessionID(String currSessionID) {
        this.currSessionID = currSessionID;
    }

    public void LogFbvoAppsflyerAdRevenueEvent(float revenue) {
        try {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_revenue", revenue);
            eventValue.put("af_content_type", "sku");
            eventValue.put("af_content_id", "fbvo");
            eventValue.put("af_currency", "USD");
            // Reads the context through the static singleton; any exception from building or
            // sending the event is logged and swallowed.
            AppsFlyerLib.getInstance().logEvent(instance.context, "af_purchase", eventValue);
        } catch (Exception ex) {
            LogHelper.log(LogHelper.level, TAG, "log fbvo error " + ex.getMessage());
        }
    }

    public void LogAfAdViewRevenueEvent(float revenue) {
        try {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_revenue", revenue);
            eventValue.put("af_currency", "USD");
            AppsFlyerLib.getInstance().logEvent(instance.context, "af_ad_view", eventValue);
        } catch (Exception ex) {
            LogHelper.log(LogHelper.level, TAG, "log fbvo error " + ex.getMessage());
        }
    }

    public static void recordInAppPurchase(float revenue, int count, String sku, String purchase_data) {
        if (BiManager.getInstance() != null)
            BiManager.getInstance().recordInAppPurchase(revenue, count, sku, purchase_data);
    }

    /**
     * Forwards to the same BiManager purchase call with an empty SKU and empty purchase data.
     */
    public static void recordInAppPurchaseNoCheck(float revenue, int count) {
        if (BiManager.getInstance() != null)
            BiManager.getInstance().recordInAppPurchase(revenue, count, "", "");
    }

    public static void setABVersion(String version1, String version2, String version3) {
        BiManager.getInstance().setPrimaryABVersion(version1);
        BiManager.getInstance().setSecondaryABVersion(version2);
        BiManager.getInstance().setTertiaryABVersion(version3);
    }

    public void setAdPlacement(int placement) {
        BiManager.getInstance().setAdPlacement(placement);
    }

    private static Object configBiListener() {
        LogHelper.log(LogHelper.level, TAG, "configBiListener");
        return BiManager.getInstance();
    }

    public static void onCreate(Application app, String appToken) {
        // Uses both default record URLs and an empty version, which checkVersion stores and
        // returns as "NOAB"; no listener is set.
        onCreate(app, appToken, BI_DEFAULT_AD_RECORD_URL, BI_DEFAULT_EVENT_RECORD_URL, "", null);
    }

    public static void onCreate(Application app, String appToken, String version, BiService service) {
        onCreate(app, appToken, BI_DEFAULT_AD_RECORD_URL, BI_DEFAULT_EVENT_RECORD_URL, version, service);
    }

    public static void onCreate(Application app, String appToken, String version) {
        onCreate(app, appToken, BI_DEFAULT_AD_RECORD_URL, BI_DEFAULT_EVENT_RECORD_URL, version, null);
    }

    /**
     * @param app       application
     * @param appToken  appToken
     * @param adRecordUrl recordUrl
     * @param eventRecordUrl eventUrl
     * @param version   ab test version
     * @param service   监听类
     */
    public static void onCreate(Application app, String appToken, String adRecordUrl, String eventRecordUrl, String version, BiService service) {
        // Only the first call initializes; later calls return without effect, even with other
        // tokens or URLs.
        if (instance == null) {
            // 初始化 ENABLE_FIREBASE_MANUAL_AD_IMPRESSION
            // Admob 广告由 Firebase SDK 自动上报
            if (!FIREBASE_MANUAL_AD_IMPRESSION_EXPLICITLY_SET) {
                // The package whitelist supplies the default only when
                // setEnableFirebaseManualAdImpression has not been called before onCreate.
                ENABLE_FIREBASE_MANUAL_AD_IMPRESSION = FIREBASE_IMPRESSION_WHITELIST.contains(app.getPackageName());
            }

            instance = new DoodleBI();
            // Created before any manager starts, because logEvent posts to it; it binds to the
            // looper of the thread calling onCreate.
            instance.mHandler = new Handler(Looper.myLooper());
            // Resolved first because BiManager, SessionManager and EventUploader all receive the
            // resolved version at init.
            String checkVersion = checkVersion(app, version);
            BiSetup.init(appToken, app);
            BiDatabase.init(app);
            ConversionDataHandler.init(app);
            UserInfoManager.init(app, appToken, adRecordUrl);
            BiManager.init(app, appToken, adRecordUrl, checkVersion);
            SessionManager.init(app, appToken, adRecordUrl, checkVersion, service);
            EventUploader.init(app, appToken, eventRecordUrl, checkVersion);
            instance.firebaseAnalytics = FirebaseAnalytics.getInstance(app.getApplicationContext());
            instance.context = app.getApplicationContext();
            instance.trackerEngine = TrackerEngine.getInstance();
            instance.trackerEngine.init(instance.context);
            // Applies a version passed to setAppVersion before onCreate, now that the managers it
            // writes to exist.
            setAppVersionReal();

            LogHelper.log(LogHelper.level, TAG, "ENABLE_FIREBASE_MANUAL_AD_IMPRESSION = " + ENABLE_FIREBASE_MANUAL_AD_IMPRESSION
                    + " (package: " + app.getPackageName() + ")");
        }
    }

    private static String checkVersion(Context context, String updateVersion) {
        SharedPreferences sp = context.getSharedPreferences("bi_sp", Context.MODE_PRIVATE);
        // Empty means no test and stores NOAB. Otherwise the first non-empty version is stored and
        // kept, and any later different version switches to NOAB. Example: "B" on first launch
        // returns "B"; a later "C" stores NOAB, and since NOAB never equals "C", further "C"
        // launches stay NOAB. updateVersion must not be null.
        if (updateVersion.equals("")) {
            sp.edit().putString("ab_test_v","NOAB").apply();
            updateVersion = "NOAB";
        } else {
            String currVersion = sp.getString("ab_test_v", "");
            if (currVersion.equals("")) {
                sp.edit().putString("ab_test_v",updateVersion).apply();
            } else {
                if (!currVersion.equals(updateVersion)) {
                    // 如果版本不一致直接 NOAB
                    sp.edit().putString("ab_test_v","NOAB").apply();
                    updateVersion = "NOAB";
                } else {
                    updateVersion = currVersion;
                }
            }
        }
        return updateVersion;
    }

    public static void setAppVersion(String updateVersion) {
        // Stored first so a call made before onCreate is applied at the end of onCreate instead of
        // being dropped.
        pendingABVersion = updateVersion;
        if (instance != null) setAppVersionReal();
    }

    private static void setAppVersionReal() {
        if (instance == null) return;
        if (pendingABVersion != null) {
            BiManager.getInstance().setAppVersion(pendingABVersion);
            SessionManager.getInstance().setAppVersion(pendingABVersion);
            EventUploader.getInstance().setAppVersion(pendingABVersion);
            // Runs after all three managers hold the new version; the pending value is then
            // cleared so it is applied only once.
            SessionManager.getInstance().onAppVersionUpdated();
            pendingABVersion = null;
        }
    }

    public void addAdditionalAdEventLoggingBehavior(AdditionalAdEventBehavior behavior) {
        BiManager.getInstance().addLoggingBehavior(behavior);
    }

    public void addAdditionalCustomEventLoggingBehavior(AdditionalCustomEventBehavior behavior) {
        BiManager.getInstance().addLoggingBehavior(behavior);
    }

    /**
     * 已弃用，请改用 LogAdditionalAfAd
     */
    @Deprecated
    public void LogAf7DaysAd(int count) {
        // The event name embeds the count, e.g. count 3 gives watch_video_in7_count_3.
        AppsFlyerLib.getInstance().logEvent(context, String.format(Locale.US, "watch_video_in7_count_%d", count), new HashMap<>());
        LogHelper.log(LogHelper.level, TAG, "log af event " + String.format(Locale.US, "watch_video_in7_count_%d", count));
    }

    /**
     * 用于记录hour级的ad事件
     */
    public void LogAdditionalAfAd(int count, int type, int hour) {
        // Types 2 and 0 pick their own prefixes; every other type uses this one. The format
        // appends "_in" after the prefix, so type 1, hour 24, count 5 gives
        // watch_video_in_in24_hours_count_5.
        String prefix = "watch_video_in";
        if (type == 2) prefix = "waych_ad_in";
        if (type == 0) prefix = "watch_interstitial_in";
        String log = String.format(Locale.US, "%s_in%d_hours_count_%d", prefix, hour, count);
        AppsFlyerLib.getInstance().logEvent(context, log, new HashMap<>());
        firebaseAnalytics.logEvent(log, new Bundle());
        LogHelper.log(LogHelper.level, TAG, "log af event " + log);
    }

    public void _LogAdditionalCustomEvent(int count, String prefix, int hours) {
        // Same pattern with a caller-supplied prefix: prefix rv, hours 12, count 3 gives
        // rv_in12_hours_count_3, sent to AppsFlyer and Firebase with no parameters.
        String log = String.format(Locale.US, "%s_in%d_hours_count_%d", prefix, hours, count);
        AppsFlyerLib.getInstance().logEvent(context, log, new HashMap<>());
        firebaseAnalytics.logEvent(log, new Bundle());
        LogHelper.log(LogHelper.level, TAG, "log af event " + log);
    }

    /**
     * 用于记录day级的ad事件
     */
    public void _LogAdditionalAfAd2(int count, int type, int day) {
        String prefix = "dd_video";
        if (type == 2) prefix = "dd_ad";
        if (type == 0) prefix = "dd_inter";
        // Example: type 1, day 3, count 10 gives dd_video_3d_10; type 0 with the same numbers
        // gives dd_inter_3d_10.
        String log = String.format(Locale.US, "%s_%dd_%d", prefix, day, count);
        AppsFlyerLib.getInstance().logEvent(context, log, new HashMap<>());
        firebaseAnalytics.logEvent(log, new Bundle());
        LogHelper.log(LogHelper.level, TAG, "log af event " + log);
    }

    public void _LogLtv(int ltv, int day) {
        // LOG_LTV switches off this method together with the level and playtime variants. Example:
        // day 7, ltv 5 gives dd_7d_ltv_5.
        if (LOG_LTV) {
            String log = String.format(Locale.US, "dd_%dd_ltv_%d", day, ltv);
            AppsFlyerLib.getInstance().logEvent(context, log, new HashMap<>());
            firebaseAnalytics.logEvent(log, new Bundle());
            LogHelper.log(LogHelper.level, TAG, "log af event " + log);
        }
    }

    public void _LogLtvAndLevel(int ltv, int level, int day) {
        if (LOG_LTV) {
            // Example: day 7, level 12, ltv 5 gives dd_7d_level_12_ltv_5.
            String log = String.format(Locale.US, "dd_%dd_level_%d_ltv_%d", day, level, ltv);
            AppsFlyerLib.getInstance().logEvent(context, log, new HashMap<>());
            firebaseAnalytics.logEvent(log, new Bundle());
            LogHelper.log(LogHelper.level, TAG, "log af event " + log);
        }
    }

    public void _LogTotalPlaytime(int playtime, int day) {
        if (LOG_LTV) {
            // Called by logPlayDuration with a threshold, e.g. day 7 and 30 minutes give
            // dd_7d_playtime_30.
            String log = String.format(Locale.US, "dd_%dd_playtime_%d", day, playtime);
            AppsFlyerLib.getInstance().logEvent(context, log, new HashMap<>());
            firebaseAnalytics.logEvent(log, new Bundle());
            LogHelper.log(LogHelper.level, TAG, "log af event " + log);
        }
    }

    void record1MinuteDuration() {
        SharedPreferences sp = context.getSharedPreferences("bi_sp", Context.MODE_PRIVATE);
        // A running total in milliseconds, kept across launches in bi_sp. Each call adds one
        // minute, then re-checks the 7-day thresholds.
        long recorded = sp.getLong("total_playtime", 0);
        recorded += 1000L * 60L;
        sp.edit().putLong("total_playtime", recorded).apply();
        logPlayDuration(7);
    }

    private void logPlayDuration(int day) {
        if (BI_PLAY_DURATION_THRESH == null || BI_PLAY_DURATION_THRESH.length == 0) return;
        long currentTime = System.currentTimeMillis();
        long firstInTime = UserInfoManager.getInstance().getFirstOpenTime();
        // Only playtime within the first day days after first open is reported.
        if (currentTime - firstInTime > 1000L * 60L * 60L * 24L * day) return;
        SharedPreferences sp = context.getSharedPreferences("bi_sp", Context.MODE_PRIVATE);
        long playtimeMillisecond = sp.getLong("total_playtime", 0);
        // Whole minutes, rounded down: 125,000 ms counts as 2.
        int playtimeMinute = (int) (playtimeMillisecond / 60 / 1000);
        for (int i = 0; i < BI_PLAY_DURATION_THRESH.length; ++i) {
            int thresh = BI_PLAY_DURATION_THRESH[i];
            // Example: with thresholds {10, 30, 60} and 35 minutes played, 10 and 30 are reported
            // (each only once) and the loop stops at 60.
            if (playtimeMinute < thresh) {
                break;
            }
            // The pair is marked before the event is sent, so each day and threshold pair is
            // reported at most once.
            if (!getAndSetPlaytimeLogged(day, thresh)) {
                getInstance()._LogTotalPlaytime(thresh, day);
            }
        }
    }

    private boolean getAndSetPlaytimeLogged(int day, int thresh) {
        SharedPreferences sp = context.getSharedPreferences("bi_sp", Context.MODE_PRIVATE);
        // Example key for day 7 and threshold 30: dd_7d_total_playtime_30. The method returns the
        // old flag and then sets it, so the first call returns false and every later call returns
        // true.
        String key = String.format(Locale.US, "dd_%dd_total_playtime_%d", day, thresh);
        boolean logged = sp.getBoolean(key, false);
        if (!logged) {
            sp.edit().putBoolean(key, true).apply();
        }
        return logged;
    }

    public void logAdditionalCustomEvent(String identifier) {
        BiManager.getInstance().logAdditionalCustomEvent(identifier);
    }

    @Deprecated
    public void setAf7DaysAdLoggingBehavior(int[] days, boolean useDays, boolean useDayInMonth) {
        BiManager.getInstance().setAf7DaysAdLoggingBehavior(days, useDays, useDayInMonth);
    }

    public static void onConversionDataSuccess(Map<String, Object> map) {
        ConversionDataHandler.onConversionDataSuccess(map);
    }

    public abstract static class AdditionalCustomEventBehavior extends AdditionalAdEventBehavior {

    }

    public abstract static class AdditionalAdEventBehavior {

    }

    public interface BiService {

    }

    /**
     * 用于 Firebase Manual AD_IMPRESSION Reporting
     */
    public void LogAroFirebaseAdRevenueEvent(float networkRevenue, AdsType bi_ad_type) {
        // Admob 广告由 Firebase SDK 自动上报，跳过手动上报
        if (!ENABLE_FIREBASE_MANUAL_AD_IMPRESSION && bi_ad_type == AdsType.Admob) {
            // Unless there is an explicit opt-in or the package is whitelisted, Admob impressions
            // are left to Firebase's own reporting; other ad types skip this check and are always
            // sent.
            LogHelper.log(LogHelper.level, TAG, "manual ad impression disabled for Admob (auto-reported by Firebase), skip");
            return;
        }
        LogHelper.log(LogHelper.level, TAG, "log AD_IMPRESSION, value=" + networkRevenue + ", adsType=" + bi_ad_type);
        Bundle eventParam = new Bundle();
        eventParam.putString("currency", "USD");
        // The revenue is widened from float to double for the Bundle.
        eventParam.putDouble("value", networkRevenue);
        // Log the ad impression event
        firebaseAnalytics.logEvent("ad_impression", eventParam);
    }

    public void LogTaichiTroasFirebaseAdRevenueEvent(float value) {
        Bundle eventParam = new Bundle();
        eventParam.putDouble("value", value);
        eventParam.putString("currency", "USD");
        firebaseAnalytics.logEvent("Total_Ads_Revenue_001_v3", eventParam);
    }

    public void LogTaichiTroasFirebaseAdRevenueEvent2(float value, float troas) {
        Bundle eventParam = new Bundle();
        eventParam.putDouble("value", value);
        eventParam.putString("currency", "USD");
        // troas is scaled by 100 and rounded into the event name: 0.015 gives 2 and
        // Total_Ads_Revenue_002_v3, while 0.1 gives 010. %03d pads to three digits but does not
        // cut longer values.
        int troasInt = Math.round(troas * 100F);
        String key = String.format(Locale.US, "Total_Ads_Revenue_%03d_v3", troasInt);
        firebaseAnalytics.logEvent(key, eventParam);
    }

    /**
     * Decides whether Admob ad impressions are also sent by hand; it is set by onCreate from the
     * whitelist or by setEnableFirebaseManualAdImpression.
     */
    private static boolean ENABLE_FIREBASE_MANUAL_AD_IMPRESSION = false;
    private static boolean FIREBASE_MANUAL_AD_IMPRESSION_EXPLICITLY_SET = false;

    /**
     * 开启后 Admob 广告也手动上报 ad_impression；设置后不再使用包名白名单的默认值
     */
    public static void setEnableFirebaseManualAdImpression(boolean enable) {
        // Marking the choice as explicit stops the first onCreate from replacing it with the
        // whitelist default; a call made after onCreate takes effect directly.
        ENABLE_FIREBASE_MANUAL_AD_IMPRESSION = enable;
        FIREBASE_MANUAL_AD_IMPRESSION_EXPLICITLY_SET = true;
    }

    /**
     * 以包名为粒度的 ENABLE_FIREBASE_MANUAL_AD_IMPRESSION 默认值控制
     * keyed by exact package name
     */
    private static final Set<String> FIREBASE_IMPRESSION_WHITELIST = new HashSet<>(Arrays.asList(
        "cos.mos.jigsaw",
        "com.flyingcat.jigsaw",
        "com.iceors.colorbook.release",
        "com.iceors.color.joy",
        "com.iceors.color.calm",
        "com.example.mahjong",
        "com.example.klondike",
        "com.example.klondikejapan",
        "com.example.klondikefrance",
        "com.example.klondikekorean",
        "com.example.klondikegerman",
        "com.gsr.wordcross",
        "com.mobilegame.wordsearch",
        "connect.wordgame.adventure.puzzle",
        "com.lyd.bubble",
        "com.wyy.bubble",
        "com.zyb.galaxy.attack",
        "com.zd.answer",
        "com.dxm.nopuzzle",
        "com.Zgame.BlockPuzzle",
        "com.zd.sandblast",
        "com.fbg.blockcube",
        "com.example.puzzle",
        "com.czar.sudoku",
        "com.qs.pool",
        "com.Zgame.BallSort",
        "com.Bingo.FindOutGameNew",
        "com.fbg.math",
        "com.godlike.vigormahjong",
        "com.example.vigorsolitaire",
        "com.screw.nuts.bolts.puzzle",
        "com.zd.watersort",
        "com.flyingcat.spades",
        "com.godlike.yahtzee",
        "cos.mos.finddiff",
        "com.Zgame.GoodsSort",
        "com.find.spot.hidden.seek.object",
        "com.fbg.traffic",
        "com.zd.nutsort",
        "com.Bingo.MahjongTilesMatch",
        "com.yc.jigsaw.jigsolitaire",
        "com.czar.drawline",
        "com.suikagame.drop.fruit.merge.master",
        "com.Bingo.TileBlockMatcher",
        "com.example.classic.board.dominoes",
        "com.find.search.hidden.objects.free.puzzle",
        "com.fyy.musictile",
        "com.godlike.slotcasio",
        "com.lsc.airforce"
    ));

    public void addRules(List<Object> rules) {
        TrackerEngine.getInstance().addRules(rules);
    }

}
