/*
 * A FontActor that shows its own StringBuilder: the constructors and setStr copy characters into
 * it, and callers who edit getStringBuilder directly must call updateSize afterwards to refresh
 * the size.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class BufferFontActor extends FontActor {
    final StringBuilder sb = new StringBuilder();

    public BufferFontActor(BitmapFont font) {
        super(font);
        str = sb;
        resetSize();
    }

    public BufferFontActor(BitmapFont font, CharSequence str) {
        super(font, str);
        this.str = sb;
        if (str != null) sb.append(str);
        resetSize();
    }

    @Override
    public void setStr(CharSequence str) {
        sb.setLength(0);
        sb.append(str);
        resetSize();
    }

    public void updateSize() {
        resetSize();
    }

    public StringBuilder getStringBuilder() {
        return sb;
    }
}
