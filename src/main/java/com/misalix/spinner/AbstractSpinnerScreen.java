/*
 * Keeps a play screen's state code, checked through the isState helpers, and a pair of scale
 * factors that setPhy2pix holds as reciprocals; subclasses supply spinner switching and the equip
 * display.
 */
package com.misalix.spinner;

import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;

/**
 * A play screen: its state (1 ready, 2 running, 3 paused, 4/5 ended, 6/7 failed, 8/9 revive) and
 * its scale between physics units and pixels.
 */
public abstract class AbstractSpinnerScreen extends BaseScreen {
    public short state = 1;
    public float phy2pix = 1;
    public float pix2phy = 1;

    public AbstractSpinnerScreen(BaseGame game) {
        super(game);
    }

    public void setPhy2pix(float phy2pix) {
        this.phy2pix = phy2pix;
        // Stored as the reciprocal so callers can multiply either way: 32 pixels per unit gives
        // 0.03125.
        this.pix2phy = 1 / phy2pix;
    }

    public boolean isState(short s) {
        return state == s;
    }

    /**
     * With no arguments the loop never runs and the result is false.
     */
    public boolean isStateAny(short... states) {
        for (short s : states) {
            if (state == s) {
                return true;
            }
        }
        return false;
    }

    public void setState(short state) {
        this.state = state;
    }

    public abstract void switch_spinner(int index);

    public abstract void show_equip_spinner(int index);
}
