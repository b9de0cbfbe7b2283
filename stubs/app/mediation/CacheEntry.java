// Stand-in for the ad mediation SDK's ad cache checks; there is no cache here.
package app.mediation;

public class CacheEntry {
    public static void checkBanner(AdCallback callback) {
    }

    public static void checkInterstitial(AdCallback callback) {
    }

    public static void checkNative(AdCallback callback) {
    }

    public static void checkReward(AdCallback callback) {
    }
}
