/*
 * Scene2d actor whose drawing and hit testing can be swapped: draw hands off to a Drawable and hit
 * to a Hittable, falling back to Actor.hit when none is set. Anchors, defaulting to 0.5, 0.5 for
 * centered, tell those strategies which fraction of the size sits at the actor's x, y. A
 * string-keyed map lets callers attach arbitrary objects.
 */
package misalix.core.base;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.HashMap;
import java.util.Map;

public class CActor extends Actor {
    /**
     * Keyed by name; putObject with an existing name replaces the value, and a stored null reads
     * back the same as an absent name.
     */
    Map<String, Object> attachments;
    Drawable drawable;
    Hittable hittable;
    float anchorX;//锚点x
    float anchorY;//锚点y

    public CActor() {
        attachments = new HashMap<>();
        anchorX = 0.5f;
        anchorY = 0.5f;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public Hittable getHittable() {
        return hittable;
    }

    public void setHittable(Hittable hittable) {
        this.hittable = hittable;
    }

    public CActor putObject(String name, Object value) {
        attachments.put(name, value);
        return this;
    }

    public Object getObject(String name) {
        return attachments.get(name);
    }

    /**
     * Returns null both when the name is absent and when the stored value is not an instance of
     * clazz, so the result does not tell these cases apart.
     */
    public <T> T getObject(String name, Class<T> clazz) {
        Object o = attachments.get(name);
        if (o == null) {
            return null;
        }
        if (clazz.isAssignableFrom(o.getClass())) {
            return clazz.cast(o);
        }
        return null;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public void setAnchorX(float anchorX) {
        this.anchorX = anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public void setAnchorY(float anchorY) {
        this.anchorY = anchorY;
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    @Override
    public void draw(Batch b, float parentAlpha) {
        // The cast is unconditional: the Drawable interface takes a SpriteBatch, so the stage must
        // draw with one, or this throws ClassCastException.
        SpriteBatch batch = (SpriteBatch) b;
        Drawable drawable = this.drawable;
        if (drawable != null) {
            drawable.draw(batch, parentAlpha, this);
        }
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Hittable hittable = this.hittable;
        if (hittable != null) {
            return hittable.hit(this, x, y, touchable);
        }
        // Without a Hittable, Actor.hit tests the unanchored box from 0 to width and 0 to height,
        // along with the actor's own touchable and visible state.
        return super.hit(x, y, touchable);
    }
}
