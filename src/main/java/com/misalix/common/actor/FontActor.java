package com.misalix.common.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Draws str, read every frame, with the font at the actor's scale and the actor colour. The size
 * is the text measured at the actor scale; setStr, resetSize and scale changes update it, edits of
 * a StringBuilder passed in do not.
 */
public class FontActor extends BaseFontStringActor {
    static final GlyphLayout layout = new GlyphLayout();
    static final Color tmp = new Color();
    protected BitmapFont fnt;
    protected CharSequence str;

    public FontActor(BitmapFont fnt) {
        this(fnt, "");
    }

    public FontActor(BitmapFont fnt, CharSequence str) {
        this.fnt = fnt;
        this.str = str;
        resetSize();
    }

    public BitmapFont getFnt() {
        return fnt;
    }

    public CharSequence getStr() {
        return str;
    }

    public void setStr(CharSequence str) {
        this.str = str;
        resetSize();
    }

    public void resetSize() {
        if (fnt == null || str == null) {
            setSize(0, 0);
            return;
        }
        // Measured at the font's current scale, then taken to the actor's scale.
        BitmapFont.BitmapFontData d = fnt.getData();
        layout.setText(fnt, str);
        setSize(layout.width / d.scaleX * getScaleX(), layout.height / d.scaleY * getScaleY());
    }

    @Override
    protected void scaleChanged() {
        resetSize();
    }

    @Override
    public void drawMe(SpriteBatch batch, float parentAlpha) {
        if (fnt == null || str == null || str.length() == 0 || getScaleX() == 0 || getScaleY() == 0) return;
        BitmapFont.BitmapFontData d = fnt.getData();
        float sx = d.scaleX, sy = d.scaleY;
        Color c = getColor();
        tmp.set(fnt.getColor());
        // The actor's own colour: a colour other code left on the shared font does not tint it.
        fnt.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        d.setScale(getScaleX(), getScaleY());
        // The font draws from the top of the text.
        fnt.draw(batch, str, getX() - getWidth() * getAnchorX(), getY() + (1 - getAnchorY()) * getHeight());
        d.setScale(sx, sy);
        fnt.setColor(tmp);
    }
}
