/*
 * Draws a region split horizontally into a fixed-width left cap, a stretched middle and a
 * fixed-width right cap, sized to a BaseActor and placed around its anchor. The create method
 * validates the split before the constructor slices the region. The draw method sets the batch
 * colour, then drawPatches lays out the three pieces. When the actor is too narrow for both caps,
 * the caps are cropped.
 */
package misalix.core.base;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ThreePatchDrawable implements Drawable {
    TextureRegion region,
            left, middle, right;

    TextureRegion leftTile, rightTile;

    public ThreePatchDrawable(TextureRegion region, int leftWidth, int rightWidth) {
        this.region = region;
        int regionWidth = region.getRegionWidth();
        int regionHeight = region.getRegionHeight();
        left = new TextureRegion(region, 0, 0, leftWidth, regionHeight);
        middle = new TextureRegion(region,leftWidth, 0,
                regionWidth - leftWidth - rightWidth, regionHeight);
        right = new TextureRegion(region, regionWidth - rightWidth, 0, rightWidth, regionHeight);
    }

    public static ThreePatchDrawable create(TextureRegion region, int leftWidth, int rightWidth) {
        if (region == null) throw new NullPointerException("texture region is null");
        // A region wider than both caps leaves the middle slice at least one pixel wide.
        if (leftWidth <= 0 || rightWidth <= 0 || region.getRegionWidth() <= (leftWidth + rightWidth))
            throw new IllegalArgumentException(
                    "three part must have positive width"
            );
        return new ThreePatchDrawable(region, leftWidth, rightWidth);
    }

    void drawPatches(SpriteBatch batch, BaseActor actor) {
        float x = actor.getX(), y = actor.getY(),
                anchorX = actor.anchorX, anchorY = actor.anchorY,
                width = actor.getWidth(), height = actor.getHeight(),
                scaleX = actor.getScaleX(), scaleY = actor.getScaleY(),
                rotation = actor.getRotation();
        int leftRegionWidth = left.getRegionWidth(),
                rightRegionWidth = right.getRegionWidth();
        // The anchor offset places the actor's x/y on the anchor, e.g. width 100, anchorX 0.5, x
        // 200 gives drawX 150.
        float leftWidth = leftRegionWidth,
                rightWidth = rightRegionWidth,
                middleWidth = width - leftWidth - rightWidth,
                ox = -width * anchorX, oy = -height * anchorY,
                drawX = x + ox,
                drawY = y + oy;
        if (middleWidth > 0) {
            // Each origin is x - drawX, the distance from that patch's corner back to the anchor,
            // so all patches scale and rotate about one point; above, the left cap's origin is 50,
            // and after a 20-pixel cap the middle's is 30.
            batch.draw(left, drawX, drawY, x - drawX,  y - drawY,
                    leftWidth, height, scaleX, scaleY, rotation);
            drawX += leftWidth;
            batch.draw(middle, drawX, drawY, x - drawX,  y - drawY,
                    middleWidth, height, scaleX, scaleY, rotation);
            drawX += middleWidth;
            batch.draw(right, drawX, drawY, x - drawX, y - drawY,
                    rightWidth, height, scaleX, scaleY, rotation);
        } else {
            // Not enough room for the middle part: shrink both ends equally.
            middleWidth /= 2;
            int wLeft = (int) (leftWidth + middleWidth), wRight = (int) (rightWidth + middleWidth);
            if (wLeft > 0) {
                if (leftTile == null) leftTile = new TextureRegion(left);
                // Resetting to left before narrowing keeps the cap's left edge and cuts its right
                // side.
                leftTile.setRegion(left);
                leftTile.setRegionWidth( wLeft);
                batch.draw(leftTile, drawX, drawY, x - drawX,  y - drawY,
                        wLeft, height, scaleX, scaleY, rotation);
                drawX += wLeft;
            }
            if (wRight > 0) {
                if (rightTile == null) rightTile = new TextureRegion(right);
                // Keeps the right cap's u2 and moves u so only its rightmost wRight texels show.
                float u2 = right.getU2() - (float) wRight / right.getTexture().getWidth();
                rightTile.setU(u2);
                batch.draw(rightTile, drawX, drawY, x - drawX, y - drawY,
                        wRight, height, scaleX, scaleY, rotation);
            }
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha, BaseActor actor) {
        batch.setColor(actor.getColor());
        drawPatches(batch, actor);
    }
}
