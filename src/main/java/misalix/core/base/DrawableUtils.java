/*
 * Combines several Drawables into one, so an actor with a single drawable slot can render layers.
 */
package misalix.core.base;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public class DrawableUtils {

    public static class DrawableArray implements Drawable {
        final Array<Drawable> drawables;

        public DrawableArray() {
            drawables = new Array<>();
        }

        public Array<Drawable> getDrawables() {
            return drawables;
        }

        public DrawableArray add(Drawable d) {
            drawables.add(d);
            return this;
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha, CActor a) {
            // Draws in insertion order, so later entries paint over earlier ones; each one gets
            // the same actor and parentAlpha.
            for (int i = 0; i < drawables.size; i++) {
                drawables.get(i).draw(batch, parentAlpha, a);
            }
        }
    }

}
