package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A NinePatch that carries the anchor of the NinePatchActors drawing it (default 0.5/0.5).
 */
public class MyNinePatch extends NinePatch {
    float anchorX = 0.5f, anchorY = 0.5f;

    public MyNinePatch(TextureRegion region, int left, int right, int top, int bottom) {
        super(region, left, right, top, bottom);
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public void setAnchorY(float anchorY) {
        this.anchorY = anchorY;
    }
}
