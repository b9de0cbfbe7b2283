// Stand-in for the ad SDK's eCPM bookkeeping: parses a layer's eCPM and keeps the last value
// recorded per ad type and per ad unit.
package ecpm;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EcpmTracker {
    private static final Map<String, Double> ecpms = new HashMap<>();

    /** The layer parameter is the eCPM itself; anything else throws NumberFormatException. */
    public static double parseEcpm(String layer) {
        return Double.parseDouble(layer.trim());
    }

    public static void recordEcpm(boolean rewarded, double ecpm) {
        record(rewarded ? "video" : "inter", ecpm);
    }

    public static void recordAdUnitEcpm(boolean rewarded, String adUnitId, double ecpm) {
        record((rewarded ? "video/" : "inter/") + adUnitId, ecpm);
    }

    private static synchronized void record(String key, double ecpm) {
        ecpms.put(key, ecpm);
        Log.i("EcpmTracker", key + " " + ecpm);
    }
}
