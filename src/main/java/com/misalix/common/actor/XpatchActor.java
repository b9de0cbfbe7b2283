package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.common.Xpatch;

import misalix.core.base.CActor;

/**
 * Draws an Xpatch at the actor width, through a CActor that mirrors this actor's geometry.
 */
public class XpatchActor extends AnchorActor {
    final Xpatch xpatch;
    final CActor proxy = new CActor();

    public XpatchActor(Xpatch xpatch) {
        this.xpatch = xpatch;
        TextureRegion r = xpatch.getRegion();
        setSize(r.getRegionWidth(), r.getRegionHeight());
    }

    @Override
    public void drawMe(SpriteBatch batch, float parentAlpha) {
        proxy.setBounds(getX(), getY(), getWidth(), getHeight());
        proxy.setScale(getScaleX(), getScaleY());
        proxy.setRotation(getRotation());
        proxy.setAnchor(getAnchorX(), getAnchorY());
        proxy.setColor(getColor());
        proxy.getColor().a *= parentAlpha;
        xpatch.draw(batch, parentAlpha, proxy);
    }
}
