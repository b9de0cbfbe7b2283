package com.misalix.rube;

/**
 * A RUBE image bound to a body by index (-1: none, corners are then world coordinates).
 */
public class ImageData implements ImageInterface {
    String name = "";
    String filename = "";
    int body = -1;
    boolean flip;
    float opacity = 1;
    final float[] cornerX = new float[4];
    final float[] cornerY = new float[4];

    /** The file's base name without folder and extension: "../img/spin3.png" gives "spin3". */
    public String getFilename() {
        return filename;
    }

    @Override
    public float[] getCornerX() {
        return cornerX;
    }

    @Override
    public float[] getCornerY() {
        return cornerY;
    }

    @Override
    public boolean getFlipX() {
        return flip;
    }
}
