// Stand-in for the ad SDK's helper (banners, interstitials, rewarded video); no ad service here.
package com.doodlemobile.helper;

import android.app.Activity;
import android.util.Log;

import app.mediation.AdCallback;

public class f_2 {
    private static final String TAG = "AdsStandIn";

    /** Registers the activity and its ad callback. */
    public static void r(Activity activity, AdCallback callback) {
        Log.i(TAG, "setup");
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

    /** Whether a rewarded video is loaded: none ever is here. */
    public static boolean j() {
        return false;
    }

    /** Shows a rewarded video. */
    public static void B() {
        Log.i(TAG, "show video");
    }
}
