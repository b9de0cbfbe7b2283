/*
 * Holds every argument of one ad event in final fields so the call to BiManager.handleAdEvent can
 * be deferred to whichever thread or executor runs this Runnable.
 */
package com.doodlemobile.doodle_bi;

import ads.AdsType;

public final class AdEventTask implements Runnable {
    public final BiManager listener;
    public final boolean firstFlag, secondFlag, enabled;
    public final int count;
    public final AdsType adType;
    public final float revenue;
    public final String adUnit, placement, currency, networkName, source, extra;
    public AdEventTask(BiManager listener, boolean firstFlag, boolean secondFlag, int count, AdsType adType, float revenue, String adUnit, String placement, boolean enabled, String currency, String networkName, String source, String extra) {
        this.listener = listener;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.count = count;
        this.adType = adType;
        this.revenue = revenue;
        this.adUnit = adUnit;
        this.placement = placement;
        this.enabled = enabled;

        this.currency = currency;
        this.networkName = networkName;
        this.source = source;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // The listener goes in as the first argument of a static method, and the remaining fields
        // are passed in constructor order, which has to match the parameter order of
        // handleAdEvent.
        BiManager.handleAdEvent(this.listener, this.firstFlag, this.secondFlag, this.count, this.adType, this.revenue, this.adUnit, this.placement, this.enabled, this.currency, this.networkName, this.source, this.extra);
    }
}
