package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

/**
 * Grows by scaleFactor (default 1.05) while pressed and returns to its scale on release.
 */
public class MyScaleButton extends MyBaseButton {
    float oldScaleX, oldScaleY;

    public MyScaleButton(TextureRegion region) {
        super(region);
    }

    @Override
    public MyScaleButton setScaleFactor(float scaleFactor) {
        super.setScaleFactor(scaleFactor);
        return this;
    }

    @Override
    protected boolean onTouchDown(InputEvent event, float x, float y) {
        if (!super.onTouchDown(event, x, y)) return false;
        oldScaleX = getScaleX();
        oldScaleY = getScaleY();
        setScale(oldScaleX * scaleFactor, oldScaleY * scaleFactor);
        return true;
    }

    @Override
    protected boolean onTouchUp(InputEvent event, float x, float y) {
        boolean ok = super.onTouchUp(event, x, y);
        setScale(oldScaleX, oldScaleY);
        return ok;
    }
}
