// Stand-in for the ad SDK's helper (banners, interstitials, rewarded video); no ad service here.
package com.doodlemobile.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.mediation.AdCallback;
import app.mediation.AdNetwork;

public class f_2 {
    private static final String TAG = "AdsStandIn";
    private static AdCallback callback;

    /** Registers the activity and its ad callback. */
    public static void r(Activity activity, AdCallback callback) {
        Log.i(TAG, "setup");
        f_2.callback = callback;
    }

    /** Activity resumed. */
    public static void v() {
    }

    /** Activity paused. */
    public static void u() {
    }

    /** Activity destroyed. */
    public static void t() {
        Log.i(TAG, "destroy");
    }

    /** Turns ads on or off. */
    public static void z(boolean enabled) {
        Log.i(TAG, "ads " + (enabled ? "on" : "off"));
    }

    /** Shows an interstitial. */
    public static void A() {
        Log.i(TAG, "show interstitial");
    }

    /** Whether a rewarded video is loaded: here one is, once the app has registered. */
    public static boolean j() {
        return callback != null;
    }

    /** Shows a rewarded video: here it ends at once and rewards on the main thread. */
    public static void B() {
        Log.i(TAG, "show video");
        final AdCallback registered = callback;
        if (registered == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                registered.onVideoRewarded(AdNetwork.Admob);
            }
        });
    }
}
