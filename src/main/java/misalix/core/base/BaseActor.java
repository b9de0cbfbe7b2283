/*
 * A scene2d actor that delegates drawing to an attached Drawable, holds string-keyed attachments
 * and stores a fractional anchor that drawables use to place themselves around the actor's x/y.
 */
package misalix.core.base;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.HashMap;
import java.util.Map;

public class BaseActor extends Actor {
    /**
     * Putting an existing key replaces the earlier value; absent keys read as null.
     */
    Map<String,Object> attachments = new HashMap<>();
    Hittable hittable;
    Drawable drawable;
    /**
     * Fractions of width and height, so 0.5 each centres the anchor; ThreePatchDrawable reads
     * these fields directly.
     */
    float anchorX = 0.5f, anchorY = 0.5f;

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void draw(Batch b, float parentAlpha) {
        // Throws ClassCastException unless the stage draws with a SpriteBatch, the only batch type
        // Drawable accepts.
        SpriteBatch batch = (SpriteBatch) b;
        // With no drawable set, nothing is drawn.
        Drawable drawable = this.drawable;
        if (drawable != null) {
            drawable.draw(batch, parentAlpha, this);
        }
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public BaseActor putObject(String key, Object obj) {
        attachments.put(key, obj);
        return this;
    }

    public Object getObject(String key) {
        return attachments.get(key);
    }

    public <T> T getObject(String key, Class<T> clazz) {
        Object obj = attachments.get(key);
        if (obj == null) return null;
        // A stored subclass instance matches; a value of another type gives null instead of a
        // ClassCastException.
        return clazz.isAssignableFrom(obj.getClass()) ? (T)obj : null;
    }

    /**
     * Set the position of fix anchor point. Changing the anchor x/y will not cause a position change.
     * Anchor was (width * anchorX, height * anchorY), in the coordinate system of this actor.
     */
    public void setAnchor (float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public void setAnchorX (float anchorX) {
        this.anchorX = anchorX;
    }

    public void setAnchorY (float anchorY) {
        this.anchorY = anchorY;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        return super.hit(x, y, touchable);
    }

    public Hittable getHittable() {
        return null;
    }

    public void setHittable(Hittable hittable) {

    }

}
