package com.misalix.platform;

/**
 * The game's calls to the host. Each call gets a fresh Bundle and is sent with
 * PlatformDC.get().platform().callPlatform(id, bundle); with no platform nothing is sent.
 * closeFeatureView, closeFullAd, isShowingFullAd, showFullExitAd and share have no id the host
 * answers, so they send nothing.
 */
public class PlatformUtils {
    static final int FORCE_CLOSE_AD = 2;
    static final int SHOW_FULL_AD = 3;
    static final int SHOW_FEATURE_VIEW = 4;
    static final int BUY_GOODS = 9;
    static final int FLURRY = 10;
    static final int FOCUSED = 41;
    static final int ELAPSED_TIME = 50;

    static Platform platform() {
        PlatformDC dc = PlatformDC.get();
        return dc == null ? null : dc.platform();
    }

    static Bundle send(int id, Bundle b) {
        Platform p = platform();
        if (p != null)
            p.callPlatform(id, b);
        return b;
    }

    /** Returns the bundle the host answered in. */
    public static Bundle query(int id) {
        return send(id, new Bundle());
    }

    public static void call0(int id) {
        query(id);
    }

    /** Synchronous: FlurryMessage.make* hands out one shared instance. */
    public static void flurry(FlurryMessage msg) {
        Bundle b = new Bundle();
        b.o = msg;
        send(FLURRY, b);
    }

    public static void buyGoods(int index) {
        Bundle b = new Bundle();
        b.i = index;
        send(BUY_GOODS, b);
    }

    public static void showFullAd() {
        call0(SHOW_FULL_AD);
    }

    public static void forceCloseAd() {
        call0(FORCE_CLOSE_AD);
    }

    public static void showFeatureView() {
        call0(SHOW_FEATURE_VIEW);
    }

    public static long queryElapsedTime() {
        return query(ELAPSED_TIME).l;
    }

    /** dflt when there is no platform to ask */
    public static boolean isFocused(boolean dflt) {
        return platform() == null ? dflt : query(FOCUSED).b;
    }

    public static void closeFeatureView() {
    }

    public static void closeFullAd() {
    }

    public static boolean isShowingFullAd() {
        return false;
    }

    public static void showFullExitAd() {
    }

    public static void share(Bundle b) {
    }
}
