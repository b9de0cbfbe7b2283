/*
 * Declares AudioSwitch, which reports whether music and sound should play and toggles each.
 */
package com.misalix.entry;

public class Audio {
    public interface AudioSwitch {
        boolean shouldPlayMusic();
        boolean shouldPlaySound();
        void toggleMusic();
        void toggleSound();
    }
}
