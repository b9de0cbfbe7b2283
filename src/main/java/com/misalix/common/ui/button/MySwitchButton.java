package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

/**
 * Shows res when released, resDown while pressed and res2 while inactive.
 */
public class MySwitchButton extends MyBaseButton {
    final TextureRegion res, resDown, res2;

    public MySwitchButton(TextureRegion res, TextureRegion resDown, TextureRegion res2, boolean active) {
        super(res);
        this.res = res;
        this.resDown = resDown;
        this.res2 = res2;
        setActive(active);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        setTextureRegion(active ? res : res2, false);
    }

    @Override
    protected boolean onTouchDown(InputEvent event, float x, float y) {
        if (!super.onTouchDown(event, x, y)) return false;
        setTextureRegion(resDown, false);
        return true;
    }

    @Override
    protected boolean onTouchUp(InputEvent event, float x, float y) {
        boolean ok = super.onTouchUp(event, x, y);
        setTextureRegion(active ? res : res2, false);
        return ok;
    }
}
