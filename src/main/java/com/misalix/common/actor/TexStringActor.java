package com.misalix.common.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.common.TextureString;

/**
 * Draws a string with the regions of a TextureString, side by side on one baseline, scaled and
 * rotated about the anchor. The string is read every frame; characters without a region are left
 * out.
 */
public class TexStringActor extends AnchorActor {
    final TextureString ts;
    CharSequence str;

    public TexStringActor(TextureString ts) {
        this(ts, "");
    }

    public TexStringActor(TextureString ts, CharSequence str) {
        this.ts = ts;
        setString(str);
    }

    public void setString(CharSequence str) {
        this.str = str;
        resetSize();
    }

    void resetSize() {
        float w = 0, h = 0;
        for (int i = 0; str != null && i < str.length(); i++) {
            TextureRegion r = ts.get(str.charAt(i));
            if (r == null) continue;
            w += r.getRegionWidth();
            h = Math.max(h, r.getRegionHeight());
        }
        setSize(w, h);
    }

    @Override
    public void drawMe(SpriteBatch batch, float parentAlpha) {
        resetSize();
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        float x = getX(), y = getY();
        float dx = x - getWidth() * getAnchorX(), dy = y - getHeight() * getAnchorY();
        for (int i = 0; str != null && i < str.length(); i++) {
            TextureRegion r = ts.get(str.charAt(i));
            if (r == null) continue;
            int w = r.getRegionWidth();
            batch.draw(r, dx, dy, x - dx, y - dy, w, r.getRegionHeight(), getScaleX(), getScaleY(), getRotation());
            dx += w;
        }
    }
}
