/*
 * Button listener that gives press feedback by enlarging its owner by a factor while held and
 * restoring the saved scale on release, with the click delivered one frame later.
 */
package misalix.core.base;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

public class Buttons {


    public static class ScaleButton extends BaseButtonListener {
        float scale = 1.05f;
        float oldScaleX, oldScaleY;
        /**
         * -1 means not pressed, and 0 means pressed with oldScaleX and oldScaleY saved; this keeps
         * a second touchDown from scaling again on top of the enlarged scale.
         */
        int state = -1;

        public ScaleButton(CActor owner, OnClick clicker) {
            super(owner, clicker);
        }

        public float getScaleFactor() {
            return scale;
        }

        public ScaleButton setScaleFactor(float scaleFactor) {
            scale = scaleFactor;
            return this;
        }

        @Override
        protected void invokeClick() {
            // onTouchUp has already restored the scale before touchUp runs its hit test, and the
            // callback then runs one frame later.
            click_next_frame();
        }

        @Override
        protected boolean onTouchDown(InputEvent event, float x, float y) {
            if (super.onTouchDown(event, x, y)) {
                if (state == -1) {
                    state = 0;
                    CActor owner = getActor();
                    oldScaleX = owner.getScaleX();
                    oldScaleY = owner.getScaleY();
                    // Example: scale 1 and factor 1.05 give 1.05 while pressed; on release the
                    // saved 1 is put back exactly, with no division by the factor.
                    owner.setScale(oldScaleX * scale, oldScaleY * scale);
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected boolean onTouchUp(InputEvent event, float x, float y) {
            boolean hit = super.onTouchUp(event, x, y);
            if (state != -1) {
                state = -1;
                getActor().setScale(oldScaleX, oldScaleY);
            }
            return hit;
        }

    }

}
