/*
 * Keeps text in a reused StringBuilder and renders it with a BitmapFont, sizing the actor to the
 * measured text; draw sets batch color and font scale, then subclasses place the glyphs in
 * drawSelf.
 */
package misalix.core.base;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class BaseFontDrawable implements Drawable {
    protected final StringBuilder sb = new StringBuilder();
    protected BitmapFont fnt;

    public BaseFontDrawable(BitmapFont fnt) {
        this.fnt = fnt;
    }

    public BitmapFont getFnt() {
        return fnt;
    }

    public String getString() {
        return sb.toString();
    }

    public BaseFontDrawable setText(CharSequence text) {
        sb.setLength(0);
        sb.append(text);
        return this;
    }

    /**
     * Measures with the actor's scale applied, then puts back the font's earlier scale, so the
     * actor size already includes scale; call again after changing the text or the scale.
     */
    public void update(CActor a) {
        float sx, sy;
        sx = fnt.getScaleX();
        sy = fnt.getScaleY();
        fnt.getData().setScale(a.getScaleX(), a.getScaleY());
        GlyphLayout tb = new GlyphLayout(fnt, sb);
        a.setSize(tb.width, tb.height);
        fnt.getData().setScale(sx, sy);
    }

    @Override
    public final void draw(SpriteBatch batch, float parentAlpha, CActor a) {
        // Empty text draws nothing and also skips the color and scale changes.
        if (sb.length() == 0) return;
        Factory.setBatchColor(batch, parentAlpha, a);
        // Scale is set on every draw and not restored afterwards, so each actor applies its own
        // scale to the font before drawing.
        fnt.getData().setScale(a.getScaleX(), a.getScaleY());
        drawSelf(batch, a);
    }

    /**
     * draw self
     */
    protected abstract void drawSelf(SpriteBatch batch, CActor a);
}
