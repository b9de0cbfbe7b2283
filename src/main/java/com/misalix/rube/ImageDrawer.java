/*
 * Draws RUBE images on the physics bodies they are bound to. setup fills three parallel arrays
 * (images, bound bodies, regions) so that index i of each refers to the same image, and updateSkin
 * later replaces only the regions. Each draw fills the shared vertex buffer once per image and
 * passes it to the Batch, with images taken in list order. An image with no region is not drawn.
 */
package com.misalix.rube;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

/**
 * Draws RUBE images on their bodies: each image's corners are turned by the body angle, moved to
 * the body position and scaled to pixels, and drawn as one textured quad.
 */
public class ImageDrawer {
    /**
     * images, bound and regions are parallel and must stay the same length; setup rebuilds all
     * three together.
     */
    private Array<ImageData> images = new Array<ImageData>();
    private final Array<Body> bound = new Array<Body>();
    private final Array<TextureRegion> regions = new Array<TextureRegion>();
    private float phy2pix = 1;
    /**
     * Four vertices of five floats each (x, y, packed color, u, v), the layout Batch.draw(Texture,
     * float[], int, int) takes.
     */
    private final float[] vertex = new float[20];
    /**
     * Reused by the parentAlpha overloads, so they allocate no Color per call.
     */
    private final Color tmp = new Color();

    public ImageDrawer setPhy2Pix(float phy2pix) {
        this.phy2pix = phy2pix;
        return this;
    }

    /** Binds image i to bodies.get(its body index); regions come from the atlas (may be null). */
    public ImageDrawer setup(Array<ImageData> images, Array<Body> bodies, TextureAtlas atlas) {
        this.images = images;
        bound.clear();
        regions.clear();
        for (ImageData image : images) {
            // A body index of -1 or out of range stores null, so that image is drawn at the
            // origin, unrotated, with its corners taken as world coordinates.
            bound.add(image.body >= 0 && image.body < bodies.size ? bodies.get(image.body) : null);
            regions.add(atlas == null ? null : atlas.findRegion(image.getFilename()));
        }
        return this;
    }

    /**
     * Requires setup first, since regions.set needs existing slots; a null from the mapper hides
     * that image.
     */
    public void updateSkin(TextureMapper mapper) {
        for (int i = 0; i < images.size; i++) {
            regions.set(i, mapper.mapR(images.get(i).getFilename()));
        }
    }

    public void draw(Batch batch, float parentAlpha) {
        // NaN means no angle override, so the private draw uses each body's own angle.
        draw(batch, tmp.set(1, 1, 1, parentAlpha), Float.NaN);
    }

    public void draw(Batch batch, Color color) {
        draw(batch, color, Float.NaN);
    }

    /** Uses rotationDegrees (an actor's rotation) instead of the body angle. */
    public void draw(Batch batch, float parentAlpha, float rotationDegrees) {
        // Converted to radians (90 becomes about 1.5708) and applied to every bound image alike.
        draw(batch, tmp.set(1, 1, 1, parentAlpha), rotationDegrees * MathUtils.degreesToRadians);
    }

    private void draw(Batch batch, Color color, float angle) {
        for (int i = 0; i < images.size; i++) {
            TextureRegion region = regions.get(i);
            if (region == null) {
                continue;
            }
            ImageData image = images.get(i);
            Body body = bound.get(i);
            float x = 0, y = 0, a = 0;
            if (body != null) {
                x = body.getPosition().x;
                y = body.getPosition().y;
                // An unbound image keeps x, y and a at 0, so even a rotationDegrees override does
                // not turn it.
                a = Float.isNaN(angle) ? body.getAngle() : angle;
            }
            float cos = MathUtils.cos(a), sin = MathUtils.sin(a);
            float[] cx = image.getCornerX(), cy = image.getCornerY();
            for (int k = 0; k < 4; k++) {
                // Rotate the corner about the body origin, translate, then scale: corner (1,0) at
                // 90° on a body at (2,3) gives (2,4), times phy2pix 32 gives (64,128).
                vertex[k * 5] = (x + cx[k] * cos - cy[k] * sin) * phy2pix;
                vertex[k * 5 + 1] = (y + cx[k] * sin + cy[k] * cos) * phy2pix;
                // Image opacity scales only alpha; the tint's RGB is passed through.
                vertex[k * 5 + 2] = Color.toFloatBits(color.r, color.g, color.b, color.a * image.opacity);
            }
            float u = region.getU(), u2 = region.getU2();
            // Swapping u and u2 mirrors the texture horizontally while the geometry stays the
            // same.
            if (image.getFlipX()) {
                float t = u;
                u = u2;
                u2 = t;
            }
            // Corners run BL, BR, TR, TL, so the bottom pair takes v2 and the top pair v, because
            // TextureRegion v grows downward in the texture.
            vertex[3] = u;
            vertex[8] = u2;
            vertex[13] = u2;
            vertex[18] = u;
            vertex[4] = vertex[9] = region.getV2();
            vertex[14] = vertex[19] = region.getV();
            batch.draw(region.getTexture(), vertex, 0, 20);
        }
    }
}
