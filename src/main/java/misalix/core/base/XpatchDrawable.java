/*
 * Draws a background that stretches sideways by splitting one region into a left cap, a middle and
 * a right cap. The caps keep their pixel width and the middle fills the rest of the actor's width.
 * When the actor is narrower than both caps together, each cap is trimmed by an equal amount from
 * its inner side. create checks the widths before the constructor cuts the three sub-regions.
 */
package misalix.core.base;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * 横向 3 拼的背景: 左, 中(拉伸), 右
 */
public class XpatchDrawable implements Drawable {
    /**
     * Scratch regions for trimmed caps, created on first need and reused on each narrow draw.
     */
    TextureRegion leftSmall, rightSmall;

    TextureRegion main;
    TextureRegion left, mid, right;

    public XpatchDrawable(TextureRegion src, int leftWidth, int rightWidth) {
        this.main = src;

        int w, h;
        w = src.getRegionWidth();
        h = src.getRegionHeight();

        left = new TextureRegion(src, 0, 0, leftWidth, h);
        // The middle starts right after the left cap and takes the remaining width. Example: a
        // 64-wide source with caps 10 and 12 gives a 42-wide middle starting at x 10.
        mid = new TextureRegion(src, leftWidth + 0, 0, w - leftWidth - rightWidth, h);
        right = new TextureRegion(src, w - rightWidth, 0, rightWidth, h);
    }

    public static XpatchDrawable create(TextureRegion src, int leftWidth, int rightWidth) {
        if (src == null) {
            throw new NullPointerException("texture region is null");
        }
        // Both caps must be positive and together narrower than the source, so the middle is at
        // least one pixel wide.
        if (leftWidth <= 0 || rightWidth <= 0 || src.getRegionWidth() <= leftWidth + rightWidth) {
            throw new IllegalArgumentException("three part must have positive width");
        }

        return new XpatchDrawable(src, leftWidth, rightWidth);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha, CActor a) {
        // Sets the actor tint without multiplying in parentAlpha, unlike the drawables that use
        // setBatchColor.
        batch.setColor(a.getColor());
        drawPatches(batch, a);
    }


    void drawPatches(SpriteBatch batch, CActor a) {
        float x = a.getX();
        float y = a.getY();
        // The anchors are fractions; each piece gets x - dx, y - dy as its pivot, which puts the
        // pivot at the actor's x, y, so the pieces scale and rotate as one shape.
        float ox = a.anchorX;
        float oy = a.anchorY;
        float w = a.getWidth();
        float h = a.getHeight();
        float sx = a.getScaleX();
        float sy = a.getScaleY();
        float rot = a.getRotation();
        int lw = left.getRegionWidth();
        int rw = right.getRegionWidth();

        float mlw = w - lw - rw;
        // 左下角绘制位置; 旋转/缩放原点始终为 actor 的 (x, y)
        float dx = x - w * ox;
        float dy = y - h * oy;
        // Example: width 100 with caps 10 and 12 draws 10 pixels, then 78 stretched, then 12.
        if (mlw > 0) {// draw all
            batch.draw(left, dx, dy, x - dx, y - dy, lw, h, sx, sy, rot);
            dx += lw;
            batch.draw(mid, dx, dy, x - dx, y - dy, mlw, h, sx, sy, rot);
            dx += mlw;
            batch.draw(right, dx, dy, x - dx, y - dy, rw, h, sx, sy, rot);
        } else {
            // Splits the shortfall evenly between the caps: width 16 with caps 10 and 12 gives -6,
            // so -3 each, leaving caps of 7 and 9. lw and rw are ints, so the compound assignment
            // truncates: width 15 gives 6 and 8.
            mlw /= 2;// lw + mlw  ||  mlw + rw
            lw += mlw;
            rw += mlw;
            TextureRegion r = null;
            if (lw > 0) {
                r = leftSmall;
                if (r == null) {
                    r = leftSmall = new TextureRegion(left);
                }
                // Reset to the full left cap before each trim, so trimming never builds up across
                // draws.
                r.setRegion(left);
                r.setRegionWidth(lw);
                batch.draw(r, dx, dy, x - dx, y - dy, lw, h, sx, sy, rot);
                dx += lw;
            }

            if (rw > 0) {
                r = rightSmall;
                if (r == null) {
                    r = rightSmall = new TextureRegion(right);
                }
                // Keeps the right cap's right edge and moves only u to cut away its inner part; u2
                // and v come from the copy of right made at creation.
                float u = right.getU2();
                u -= rw / (float) right.getTexture().getWidth();
                r.setU(u);
                batch.draw(r, dx, dy, x - dx, y - dy, rw, h, sx, sy, rot);
            }
        }

    }
}
