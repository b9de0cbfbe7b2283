package com.misalix.rube;

/**
 * Geometry of one RUBE image: four corners (BL, BR, TR, TL) in the body's frame, in physics
 * units.
 */
public interface ImageInterface {
    float[] getCornerX();

    float[] getCornerY();

    boolean getFlipX();
}
