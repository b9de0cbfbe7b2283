/*
 * Defines how ad interruptions are recorded, optionally weighted by a factor, and reports a
 * maximum ad-free time.
 */
package com.misalix.entry;

/**
 * 广告策略
 */
public interface AdPolicy {

    void addInterrupt();
    void addInterrupt(float factor);
    long getMaxFreeTime();

    /**
     * Both interrupt methods ignore their input.
     */
    class AdFree implements AdPolicy {
        @Override
        public void addInterrupt() {

        }

        @Override
        public void addInterrupt(float factor) {

        }

        @Override
        public long getMaxFreeTime() {
            // The largest long value means the free time never runs out.
            return Long.MAX_VALUE;
        }
    }


}
