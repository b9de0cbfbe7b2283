package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import misalix.core.base.XpatchDrawable;

/**
 * Horizontal three-part patch (left, stretched middle, right) for XpatchActor.
 */
public class Xpatch extends XpatchDrawable {
    final TextureRegion region;

    Xpatch(TextureRegion src, int leftWidth, int rightWidth) {
        super(src, leftWidth, rightWidth);
        region = src;
    }

    public static Xpatch create(TextureRegion src, int leftWidth, int rightWidth) {
        XpatchDrawable.create(src, leftWidth, rightWidth); // checks the widths
        return new Xpatch(src, leftWidth, rightWidth);
    }

    public TextureRegion getRegion() {
        return region;
    }
}
