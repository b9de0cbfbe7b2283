/*
 * Label drawable that places text so the actor's anchor lands on the actor's x, y.
 */
package misalix.core.base;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Fonts {

    public static class Label extends BaseFontDrawable {

        public Label(BitmapFont fnt) {
            super(fnt);
        }

        @Override
        public void drawSelf(SpriteBatch batch, CActor a) {
            float x, y;
            x = a.getX() - a.getWidth() * a.getAnchorX();
            // BitmapFont.draw takes y as the top of the text, so the part of the height above the
            // anchor is added; example: height 20, anchor 0.5 and y 100 give 110.
            y = a.getY() + (1 - a.getAnchorY()) * a.getHeight();
            fnt.draw(batch, sb, x, y);
        }
    }


}
