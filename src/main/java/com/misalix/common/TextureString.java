package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.IntMap;

/**
 * A glyph set of atlas regions, one per character, for TexStringActor.
 */
public class TextureString {
    final IntMap<TextureRegion> glyphs = new IntMap<>();

    /**
     * Maps '0'..'9' to the regions prefix + "0" .. prefix + "9".
     */
    public void addDigits(TextureAtlas atlas, String prefix) {
        for (char c = '0'; c <= '9'; c++) {
            add(c, atlas.findRegion(prefix + c));
        }
    }

    public void add(char c, TextureRegion region) {
        glyphs.put(c, region);
    }

    public TextureRegion get(char c) {
        return glyphs.get(c);
    }
}
