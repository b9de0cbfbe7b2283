/*
 * Fits a fixed design size into a screen area while keeping its aspect ratio, leaving equal bars
 * on the sides that do not fit. Every method compares the area's width/height with
 * designW/designH. A wider area keeps its height and narrows its width, with bars left and right;
 * otherwise it keeps its width and shortens its height, with bars top and bottom. Results come
 * back as vectors or a Viewport record, or are applied to a Stage through setBounds.
 */
package com.misalix.spinner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * 屏幕比率计算，用来设置舞台的viewport
 */
public class ScreenRatio {
    /**
     * Design size in world units; its ratio decides the fit, and setBounds also uses it as the
     * world size.
     */
    float designW, designH;

    public ScreenRatio(float w, float h) {
        designW = w;
        designH = h;
    }

    /**
     * (0,0)=>surfaceView(w, h); -->viewport=(x,y,w,h)
     */
    public static void main(String[] args) {
        // Each surface goes through the instance setViewport with a null stage. setBounds then
        // returns at once, so the loop runs only the arithmetic and prints nothing.
        float[][] args0 = {
            {320, 480}, // mdpi, hdpi
            {480, 800}, // xhdpi
            {1000, 1000},
            {1080, 1920}, // xxdpi
        };

        ScreenRatio ratio = new ScreenRatio(480, 800);
        for (float[] a : args0) {
            ratio.setViewport(null, a[0], a[1]);
        }
    }

    /**
     * Bottom-left corner of the fitted area inside the current Gdx.graphics window. For design 480
     * × 800 (ratio 0.6) on a 1000 × 1000 window, ratio 1 is wider, so the width becomes 600 and
     * the corner is (200, 0).
     */
    public Vector2 getViewportBL(Vector2 out) {
        float width = Gdx.graphics.getWidth(), height = Gdx.graphics.getHeight();
        float designRatio = designW / designH;
        //设置views
        if (width / height > designRatio) {
            //x
            width = designRatio * height;
            out.set((Gdx.graphics.getWidth() - width) / 2, 0);
        } else {
            //y
            height = width / designRatio;
            out.set(0, (Gdx.graphics.getHeight() - height) / 2);
        }
        return out;
    }

    /**
     * Same fit as getViewportBL but returns the size. On a 1080 × 1920 window, ratio 0.5625 is not
     * wider than 0.6, so the height becomes 1080 / 0.6 = 1800 and the size is 1080 × 1800.
     */
    public Vector2 getViewportSize(Vector2 out) {
        float width = Gdx.graphics.getWidth(), height = Gdx.graphics.getHeight();
        float designRatio = designW / designH;
        //设置views
        if (width / height > designRatio) {
            //x
            width = designRatio * height;
            out.set(width, height);
        } else {
            //y
            height = width / designRatio;
            out.set(width, height);
        }
        return out;
    }

    /**
     * Applies the fit for a surface with its origin at (0, 0).
     */
    public void setViewport(Stage stage, float surfaceW, float surfaceH) {
        float width = surfaceW, height = surfaceH;
        // An exactly equal ratio takes the else branch, where the height comes out unchanged and
        // the offset is 0.
        float designRatio = designW / designH;
        //设置views
        if (width / height > designRatio) {
            //x
            width = designRatio * height;
            setBounds(stage, designW, designH, (surfaceW - width) / 2, 0, width, height);
        } else {
            //y
            height = width / designRatio;
            setBounds(stage, designW, designH, 0, (surfaceH - height) / 2, width, height);
        }
    }

    /**
     * Fits inside an area that starts at (x, y), adding that origin to the centring offset, and
     * prints the resulting bounds to standard output.
     */
    public static void setViewport(Stage stage, float designW, float designH, float x, float y, float w, float h) {
        float width = w, height = h;
        float designRatio = designW / designH;
        //设置views
        if (width / height > designRatio) {
            //x
            width = designRatio * height;
            setBounds(stage, designW, designH, x + (w - width) / 2, y, width, height);
            System.out.printf("viewport xy (%f, %f), size= %f x %f\n", x + (w - width) / 2, y, width, height);
        } else {
            //y
            height = width / designRatio;
            setBounds(stage, designW, designH, x, y + (h - height) / 2, width, height);
            System.out.printf("viewport xy (%f, %f), size= %f x %f\n", x, y + (h - height) / 2, width, height);
        }
    }

    /**
     * Computes the same offset fit without a stage and returns it in a new Viewport. In the else
     * branch, designH × w / designW equals w divided by the design ratio, and the width stays w.
     */
    public static Viewport setViewport(float designW, float designH, float x, float y, float w, float h) {
        float width = w, height = h;
        float designRatio = designW / designH;
        final Viewport viewport = new Viewport();
        //设置views
        if (width / height > designRatio) {
            //x
            width = designRatio * height;
            viewport.set(x + (w - width) / 2, y, width, height);
        } else {
            //y
            height = designH * w / designW;
            viewport.set(x, y + (h - height) / 2, w, height);
        }
        return viewport;
    }

    /** libGDX 1.x form of the old stage.setViewport(w, h, true, x, y, vw, vh). */
    static void setBounds(Stage stage, float designW, float designH, float x, float y, float w, float h) {
        // A null stage leaves every setViewport call without effect on any stage.
        if (stage == null)
            return;
        // Fully qualified because the nested Viewport class shadows libGDX's Viewport in this
        // file.
        com.badlogic.gdx.utils.viewport.Viewport vp = stage.getViewport();
        vp.setWorldSize(designW, designH);
        // Screen bounds are whole pixels, so the float fit is rounded; apply(true) also recentres
        // the camera on the world.
        vp.setScreenBounds(Math.round(x), Math.round(y), Math.round(w), Math.round(h));
        vp.apply(true);
    }

    /**
     * Record of a fitted rectangle, origin x, y and size w, h, filled by set in the static
     * setViewport.
     */
    public static class Viewport {
        float x, y, w, h;

        void set(float x, float y, float w, float h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }
    }
}
