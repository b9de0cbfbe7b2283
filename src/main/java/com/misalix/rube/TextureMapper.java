package com.misalix.rube;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Maps a RUBE image file name to the region that draws it (one skin).
 */
public interface TextureMapper {
    TextureRegion mapR(String texName);
}
