package com.misalix.common.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.actor.ScalableAnchorActor;

/**
 * Shows each frame for frameTime seconds on the target ScalableAnchorActor and ends after one
 * pass; Actions.repeat loops it.
 */
public class AnimateAction extends Action {
    final float frameTime;
    final Array<TextureRegion> frames;
    float time;
    int shown = -1;

    public AnimateAction(float frameTime, Array<TextureRegion> frames) {
        this.frameTime = frameTime;
        this.frames = frames;
    }

    @Override
    public boolean act(float delta) {
        time += delta;
        int i = (int) (time / frameTime);
        if (i >= frames.size) return true;
        if (i != shown) {
            shown = i;
            ((ScalableAnchorActor) target).setTextureRegion(frames.get(i));
        }
        return false;
    }

    @Override
    public void restart() {
        time = 0;
        shown = -1;
    }
}
