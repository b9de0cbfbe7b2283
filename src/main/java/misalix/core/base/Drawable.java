package misalix.core.base;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface Drawable {
    /**
     * Called by BaseActor.draw with the batch and that actor.
     */
    default void draw (SpriteBatch batch, float parentAlpha, BaseActor actor) {}

    /**
     * Called by CActor.draw with the batch and that actor.
     */
    default void draw (SpriteBatch batch, float parentAlpha, CActor actor) {}

}
