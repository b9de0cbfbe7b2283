package com.misalix.common.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.misalix.common.MyNinePatch;

/**
 * Draws a MyNinePatch at the actor size, tinted by the actor colour; the anchor is the patch's.
 */
public class NinePatchActor extends AnchorActor {
    final MyNinePatch patch;

    public NinePatchActor(MyNinePatch patch) {
        this.patch = patch;
        setSize(patch.getTotalWidth(), patch.getTotalHeight());
    }

    @Override
    public float getAnchorX() {
        return patch.getAnchorX();
    }

    @Override
    public float getAnchorY() {
        return patch.getAnchorY();
    }

    @Override
    public void drawMe(SpriteBatch batch, float parentAlpha) {
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        float w = getWidth(), h = getHeight();
        float ox = w * getAnchorX(), oy = h * getAnchorY();
        patch.draw(batch, getX() - ox, getY() - oy, ox, oy, w, h, getScaleX(), getScaleY(), getRotation());
    }
}
