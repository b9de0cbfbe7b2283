/*
 * Builds actors with ready-made drawing and hit strategies. makeSprite and makeLabel attach a
 * Sprite or Label to a new CActor and size it from the content. makeButton and makeScaleButton
 * attach a listener and, when none is set, a rectangular Hittable based on the anchor.
 * setBatchColor combines the actor tint with the parent's alpha for the drawables here and in
 * BaseFontDrawable.
 */
package misalix.core.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * 工厂类, 用于创建默认的实现类
 */
public class Factory {

    /**
     * 矩形点击测试, 不考虑缩放
     */
    public static final Hittable DEFAULT_HIT;

    /**
     * 矩形点击测试, 考虑缩放
     */
    public static final Hittable HIT_S;

    /**
     * 混合蒙板
     */
    static void setBatchColor(SpriteBatch batch, float parentAlpha, CActor a) {
        // Applies the actor tint, then reads the color back from the batch and multiplies only
        // alpha by parentAlpha; example: actor alpha 0.8 inside a group at 0.5 draws at 0.4.
        Color c = a.getColor();
        batch.setColor(c);
        c = batch.getColor();
        c.a *= parentAlpha;
        batch.setColor(c);
    }



    /// //   BaseButtonListener
    /**
     * 添加监听; 若 owner 没有点击测试, 则设置默认的点击测试. owner 总被设为可点击
     * <p>
     * return listener
     */
    static BaseButtonListener makeButton(CActor owner, BaseButtonListener listener) {
        owner.addListener(listener);
        Hittable h = owner.getHittable();
        // Hittable.NONE is what makeSprite and makeFont set, so actors built there receive a
        // rectangle test here; any other Hittable already set is kept.
        if (h == null || h == Hittable.NONE) {
            // Font drawables get HIT_S, which multiplies the size by the actor scale; all other
            // actors get DEFAULT_HIT, which does not.
            if (owner.getDrawable() instanceof BaseFontDrawable) {
                owner.setHittable(HIT_S);
            } else {
                owner.setHittable(DEFAULT_HIT);
            }
        }
        // Sprite.update sets the actor to Touchable.disabled, so this has to run after it, or
        // touchDown in BaseButtonListener would reject every press.
        owner.setTouchable(Touchable.enabled);
        return listener;
    }

    public static BaseButtonListener makeButton(CActor owner, OnClick clicker) {
        return makeButton(owner, new BaseButtonListener(owner, clicker));
    }

    /**
     * The ScaleButton enlarges the owner while pressed and delivers the click one frame later.
     */
    public static BaseButtonListener makeScaleButton(CActor owner, OnClick clicker) {
        return makeButton(owner, new Buttons.ScaleButton(owner, clicker));
    }



    /// //   Sprite

    /**
     * draw a TextureRegion.
     */
    public static class Sprite implements Drawable {

        TextureRegion region;
        /**
         * The wanted flip for drawing, combined with the region's own flip state at draw time.
         */
        boolean flipX;
        boolean flipY;

        public Sprite(TextureRegion region) {
            this.region = region;
        }

        /**
         * draw 时, 显示的精灵宽
         */
        public float getSpriteWidth(CActor a) {
            // By default the region is stretched to the actor size; SpriteFrame overrides this to
            // use the region's pixel size.
            return a.getWidth();
        }

        /**
         * draw 时, 显示的精灵高
         */
        public float getSpriteHeight(CActor a) {
            return a.getHeight();
        }



        @Override
        public void draw(SpriteBatch batch, float parentAlpha, CActor a) {
            TextureRegion region = this.region;
            if (region == null) {
                return;
            }
            setBatchColor(batch, parentAlpha, a);

            float w, h;
            w = getSpriteWidth(a);
            h = getSpriteHeight(a);
            // ox, oy is the anchor point in sprite pixels: subtracting it puts that point at the
            // actor's x, y, and passing it as the batch origin makes scale and rotation pivot
            // there. Example: a 100x40 sprite with anchor 0.5 and the actor at (200, 300) draws
            // from (150, 280).
            float ox = w * a.getAnchorX();
            float oy = h * a.getAnchorY();
            float x = a.getX() - ox + getOffX();
            float y = a.getY() - oy + getOffY();
            boolean flipX, flipY;
            // flip toggles the region, so passing the XOR of the wanted and current states leaves
            // it in the wanted state, and the second flip below returns it to how it was. Example:
            // wanted true with the region already flipped gives false, so nothing toggles.
            flipX = this.flipX != region.isFlipX();// xor
            flipY = this.flipY != region.isFlipY();
            region.flip(flipX, flipY);
            batch.draw(region, x, y, ox, oy, w, h, a.getScaleX(), a.getScaleY(), a.getRotation());
            region.flip(flipX, flipY);
        }


        public boolean isFlipX() {
            return flipX;
        }

        public boolean isFlipY() {
            return flipY;
        }

        public void setFlipX(boolean flipX) {
            this.flipX = flipX;
        }

        public void setFlipY(boolean flipY) {
            this.flipY = flipY;
        }

        /**
         * @return 返回 本身, 为了进行链式调用
         */
        public Sprite setRegion(CActor a, TextureRegion region) {
            // Sizes the actor only for a non-null region; a null region keeps the earlier size,
            // and draw then skips.
            this.region = region;
            if (region != null) {
                this.update(a);
            }
            return this;
        }

        public TextureRegion getRegion() {
            return region;
        }

        public void update(CActor a) {
            // Every update, including one from setRegion, makes the actor untouchable, so calling
            // setRegion on a button undoes the enabled state set by makeButton.
            a.setTouchable(Touchable.disabled);
            if (region == null) {
                a.setSize(0, 0);
                return;
            }
            a.setSize(region.getRegionWidth(), region.getRegionHeight());
            // The origin is set to the anchor point in pixels, which DrawRegion uses as its offset
            // and pivot.
            a.setOrigin(a.getAnchorX() * a.getWidth(), a.getAnchorY() * a.getHeight());
        }

        protected float getOffX() {
            return 0;
        }

        protected float getOffY() {
            return 0;
        }


    }

    /**
     * Unlike Sprite, always draws at the region's pixel size and uses the actor's origin, not its
     * anchor, as both the offset from x, y and the pivot for rotation and scale.
     */
    static class DrawRegion implements Drawable {

        protected TextureRegion region;
        protected boolean flipX;
        protected boolean flipY;

        public boolean isFlipX() {
            return flipX;
        }

        public boolean isFlipY() {
            return flipY;
        }

        public void setFlipX(boolean flipX) {
            this.flipX = flipX;
        }

        public void setFlipY(boolean flipY) {
            this.flipY = flipY;
        }

        public TextureRegion getRegion() {
            return region;
        }

        public void setRegion(TextureRegion region) {
            this.region = region;
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha, CActor a) {
            TextureRegion region = this.region;
            if (region == null) {
                return;
            }
            setBatchColor(batch, parentAlpha, a);

            float w, h;
            w = region.getRegionWidth();
            h = region.getRegionHeight();
            float ox = a.getOriginX();
            float oy = a.getOriginY();
            float x = a.getX() - ox;
            float y = a.getY() - oy;
            boolean flipX, flipY;
            flipX = this.flipX != region.isFlipX();// xor
            flipY = this.flipY != region.isFlipY();
            region.flip(flipX, flipY);
            batch.draw(region, x, y, ox, oy, w, h, a.getScaleX(), a.getScaleY(), a.getRotation());
            region.flip(flipX, flipY);
        }
    }


    /**
     * 以 region 原始尺寸显示精灵, 可设置绘制偏移
     */
    static class SpriteFrame extends Sprite {
        /**
         * An extra drawing offset added after the anchor shift, moving the image without moving
         * the actor.
         */
        float off_x, off_y;

        public SpriteFrame(TextureRegion region) {
            super(region);
        }

        @Override
        public float getSpriteWidth(CActor a) {
            // Reached from draw only after its null check on region.
            return region.getRegionWidth();
        }

        @Override
        public float getSpriteHeight(CActor a) {
            return region.getRegionHeight();
        }

        @Override
        protected float getOffX() {
            return off_x;
        }

        @Override
        protected float getOffY() {
            return off_y;
        }

        public void setOff(float offx, float offy) {
            this.off_x = offx;
            this.off_y = offy;
        }

        /**
         * Left empty, so the actor's size, origin and touchable state stay as the caller set them.
         */
        @Override
        public void update(CActor a) {
        }
    }


    public static CActor makeSprite(TextureRegion region) {
        CActor a = new CActor();
        Sprite s = new Sprite(region);
        // NONE marks an actor that has no hit area yet; makeButton replaces it with a rectangle
        // test.
        a.setHittable(Hittable.NONE);
        a.setDrawable(s);
        // Sizes the actor to the region, puts the origin on the anchor and makes the actor
        // untouchable.
        s.update(a);
        return a;
    }


    static CActor makeFont(CActor a, BaseFontDrawable font) {
        a.setHittable(Hittable.NONE);
        a.setDrawable(font);
        font.update(a);
        return a;
    }

    public static CActor makeLabel(BitmapFont fnt, CharSequence text) {
        BaseFontDrawable label = new Fonts.Label(fnt);
        // The text has to be set before makeFont, because update measures it to size the actor.
        label.setText(text);
        return makeFont(new CActor(), label);
    }

    //////////////////////////// hit impl


    /**
     * 按锚点的矩形点击测试, 不考虑 scale
     */
    static class Hit0 implements Hittable {

        @Override
        public Actor hit(CActor a, float x, float y, boolean touchable) {
            // A false touchable argument skips the test and returns null, so BaseButtonListener
            // drops the click when the owner became untouchable during the press.
            if (touchable) {
                float w = a.getWidth();
                float h = a.getHeight();
                // Moves the point from actor-local space, where the anchor sits at 0, 0, into the
                // rectangle's space. Example: a 100x40 actor with anchor 0.5 and a touch at (-30,
                // 10) becomes (20, 30), which is inside.
                x += a.getAnchorX() * w;
                y += a.getAnchorY() * h;
                touchable = x >= 0 && x <= w && y >= 0 && y <= h;
            }
            return touchable ? a : null;
        }
    }


    static {
        // Neither class has any fields, so one shared instance of each serves every actor.
        DEFAULT_HIT = new Hit0();
        HIT_S = new HitS();
    }


    /**
     * 按锚点的矩形点击测试, 尺寸乘以 scale
     */
    static class HitS implements Hittable {

        @Override
        public Actor hit(CActor a, float x, float y, boolean touchable) {
            if (touchable) {
                float w = a.getWidth();
                float h = a.getHeight();
                // Example: 100x40 at scale 2 with anchor 0.5 accepts x from -100 to 100 instead of
                // -50 to 50.
                w *= a.getScaleX();
                h *= a.getScaleY();

                x += a.getAnchorX() * w;
                y += a.getAnchorY() * h;

                touchable = x >= 0 && x <= w && y >= 0 && y <= h;

            }
            return touchable ? a : null;
        }

    }

}
