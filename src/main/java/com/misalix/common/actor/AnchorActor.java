package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Actor whose (x, y) is its anchor point. The anchor is a fraction of the size: the box is drawn
 * and hit from x - width * anchorX; the default 0.5/0.5 is the centre.
 */
public class AnchorActor extends Actor {
    float anchorX = 0.5f, anchorY = 0.5f;

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public void setAnchorX(float anchorX) {
        this.anchorX = anchorX;
    }

    public void setAnchorY(float anchorY) {
        this.anchorY = anchorY;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        draw((SpriteBatch) batch, parentAlpha);
    }

    public void draw(SpriteBatch batch, float parentAlpha) {
        drawMe(batch, parentAlpha);
    }

    /**
     * Draws this actor alone; also called by hand for actors that are not on a stage.
     */
    public void drawMe(SpriteBatch batch, float parentAlpha) {
    }

    /**
     * Local (0, 0) is the anchor, so the box starts at minus the anchor part of the size.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        return super.hit(x + getWidth() * getAnchorX(), y + getHeight() * getAnchorY(), touchable);
    }
}
