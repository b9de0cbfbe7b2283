package com.misalix.common.utils;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;

/**
 * Each screen keeps a stack of back-key handlers; its render gives the key to the top one.
 */
public class BackKeyObject {
    public interface BackKeyOp {
        void onBack(BaseScreen screen);
    }

    public static void push(BaseScreen screen, BackKeyOp op) {
        screen.backOp.add(op);
    }

    /** Removes op wherever it is in the stack, not only from the top. */
    public static void pop(BaseScreen screen, BackKeyOp op) {
        screen.backOp.removeValue(op, true);
    }

    /**
     * A layer that takes the back key while it is on a stage. It registers on its first act, when
     * the screen that owns its stage is the current one (layers are often built before their
     * screen is switched in), and unregisters when it leaves the stage. The back key closes it.
     */
    public static class BackKeyLayer extends Group implements BackKeyOp {
        private BaseScreen owner;

        @Override
        public void act(float delta) {
            if (owner == null && getStage() != null) {
                owner = Utils.getBaseGame().getBaseScreen();
                push(owner, this);
            }
            super.act(delta);
        }

        @Override
        protected void setStage(Stage stage) {
            super.setStage(stage);
            if (stage == null && owner != null) {
                pop(owner, this);
                owner = null;
            }
        }

        @Override
        public void onBack(BaseScreen screen) {
            remove();
        }
    }
}
