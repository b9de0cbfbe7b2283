package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A button with no press effect of its own.
 */
public class MySimpleButton extends MyBaseButton {

    public MySimpleButton(TextureRegion region) {
        super(region);
    }
}
