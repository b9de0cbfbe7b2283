/*
 * Holds on/off flags for music and sound that the toggle methods flip and the query methods
 * report. Both start false, so audio stays off until toggled.
 */
package com.misalix.entry;

public class AudioSwitchImpl implements Audio.AudioSwitch {
    boolean musicOn;
    boolean soundOn;

    @Override
    public boolean shouldPlayMusic() {
        return musicOn;
    }

    @Override
    public boolean shouldPlaySound() {
        return soundOn;
    }

    @Override
    public void toggleMusic() {
        musicOn = !musicOn;
    }

    @Override
    public void toggleSound() {
        soundOn = !soundOn;
    }
}
