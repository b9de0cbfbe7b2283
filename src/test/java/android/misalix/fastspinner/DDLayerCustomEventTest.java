/*
 * Drives DDLayerCustomEvent through the mediation calls with a callback that records each failure
 * code, then checks the eCPM lines it logs and the codes in request order. Under Robolectric the
 * initialize listener is expected to fire before initialize returns.
 */
package android.misalix.fastspinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.doodlemobile.helper.DDLayerCustomEvent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DDLayerCustomEventTest {
    /**
     * Failure codes in arrival order; the final assert compares the whole list, so every load call
     * must fail exactly once.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final MediationAdLoadCallback callback = new MediationAdLoadCallback() {
        @Override
        public void onFailure(AdError error) {
            codes.add(error.getCode());
        }
    };

    private static Bundle bundle(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    /**
     * Joins every message logged under the EcpmTracker tag, one per line, so the asserts can
     * search with contains.
     */
    private static String ecpmLog() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EcpmTracker")) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    @Test
    public void answersEveryMediationRequest() {
        DDLayerCustomEvent event = new DDLayerCustomEvent();
        // One-element array so the lambda can set a flag the test reads afterwards.
        final boolean[] ready = {false};
        event.initialize(null, () -> ready[0] = true, new ArrayList<>());
        assertTrue(ready[0]);

        // A parseable parameter is logged as a price: "2.5" gives "inter 2.5", and "4" on a
        // rewarded load with layerAdUnitId unit7 gives "video/unit7 4.0".
        event.loadInterstitialAd(new MediationInterstitialAdConfiguration(bundle("parameter", "2.5"), null), callback);
        event.loadRewardedAd(new MediationRewardedAdConfiguration(bundle("parameter", "4"),
                bundle("layerAdUnitId", "unit7")), callback);
        assertTrue(ecpmLog().contains("inter 2.5"));
        assertTrue(ecpmLog().contains("video/unit7 4.0"));

        event.loadInterstitialAd(new MediationInterstitialAdConfiguration(new Bundle(), null), callback);
        event.loadRewardedAd(new MediationRewardedAdConfiguration(bundle("parameter", "layer-x"), null), callback);
        event.loadBannerAd(new MediationBannerAdConfiguration(null, null), callback);
        event.loadNativeAd(new MediationNativeAdConfiguration(null, null), callback);
        // Expected order: the two priced loads above still fail with 102, the empty bundle gives
        // 101, the unparseable "layer-x" gives 103, then banner 104 and native 105.
        assertEquals("[102, 102, 101, 103, 104, 105]", codes.toString());
    }
}
