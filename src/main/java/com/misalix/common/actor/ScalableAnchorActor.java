package com.misalix.common.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Draws a region stretched to the actor size, scaled and rotated about the anchor, tinted by the
 * actor colour; a null region has size 0 and draws nothing.
 */
public class ScalableAnchorActor extends AnchorActor {
    TextureRegion region;

    public ScalableAnchorActor(TextureRegion region) {
        setTextureRegion(region);
    }

    public TextureRegion getTextureRegion() {
        return region;
    }

    public void setTextureRegion(TextureRegion region) {
        setTextureRegion(region, true);
    }

    /**
     * resize false keeps the current actor size.
     */
    public void setTextureRegion(TextureRegion region, boolean resize) {
        this.region = region;
        if (resize) {
            if (region == null) setSize(0, 0);
            else setSize(region.getRegionWidth(), region.getRegionHeight());
        }
    }

    public void setAlpha(float alpha) {
        getColor().a = alpha;
    }

    @Override
    public void drawMe(SpriteBatch batch, float parentAlpha) {
        TextureRegion region = this.region;
        if (region == null) return;
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        float w = getWidth(), h = getHeight();
        float ox = w * getAnchorX(), oy = h * getAnchorY();
        batch.draw(region, getX() - ox, getY() - oy, ox, oy, w, h, getScaleX(), getScaleY(), getRotation());
    }
}
