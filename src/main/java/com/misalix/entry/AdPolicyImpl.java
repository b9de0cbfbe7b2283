package com.misalix.entry;

import com.misalix.platform.PlatformUtils;

/**
 * Counts interruptions (pauses, game overs weighted by the screen's ad value) and shows a full
 * screen ad once they reach THRESHOLD, but never within FREE_TIME ms of the last one.
 */
public class AdPolicyImpl implements AdPolicy {
    static final float THRESHOLD = 2;
    static final long FREE_TIME = 30000;
    float weight;
    long lastAd = System.currentTimeMillis();

    @Override
    public void addInterrupt() {
        addInterrupt(1);
    }

    @Override
    public void addInterrupt(float factor) {
        weight += factor;
        long now = System.currentTimeMillis();
        if (weight >= THRESHOLD && now - lastAd >= getMaxFreeTime()) {
            weight = 0;
            lastAd = now;
            PlatformUtils.showFullAd();
        }
    }

    @Override
    public long getMaxFreeTime() {
        return FREE_TIME;
    }
}
