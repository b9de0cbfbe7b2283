package com.misalix.rube;

/**
 * A RUBE fixture with its one shape: a circle (center, radius), a polygon, or a chain/edge
 * (vertices as x0, y0, x1, y1 ...).
 */
public class FixtureData {
    static final int CIRCLE = 0, POLYGON = 1, CHAIN = 2;

    String name = "";
    float density, friction, restitution;
    boolean sensor;
    short categoryBits = 1, maskBits = -1, groupIndex;

    int shape = -1;
    float centerX, centerY, radius;
    float[] vertices;
}
