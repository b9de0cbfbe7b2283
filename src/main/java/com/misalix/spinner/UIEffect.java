/*
 * A UI base class whose panels pop in and out with scale actions. scale_in shrinks the group to
 * 0.1, disables touch and grows it to 0.9 over the duration; touch comes back in onScaleInDone
 * once the sequence ends. scale_out disables touch, shrinks the group to 0.1 while fading it out,
 * then removes it and calls onExit. Both methods return this so calls can be chained.
 */
package com.misalix.spinner;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.spinner.ui.UI;

public class UIEffect extends UI {

    public UIEffect() {
        super(0);
    }

    public UIEffect(int glv) {
        super(glv);
    }

    public UIEffect scale_in(float duration, Interpolation interpolation) {
        setTransform(true); //否则不能实施scale动作
        setTouchable(Touchable.disabled);
        setScale(0.1f);

        float scale_value = 0.9f;
        // A null interpolation, as passed by scale_in(duration), makes the scale change linear.
        Action scale = Actions.scaleTo(scale_value, scale_value, duration, interpolation);
        // The trailing action returns true, so it runs once, right after the scale finishes.
        Action seq = Actions.sequence(scale, new Action() {
            @Override public boolean act(float delta) {
                onScaleInDone();
                return true;
            }
        });
        addAction(seq);
        return this;
    }

    public UIEffect scale_in(float duration) {
        return scale_in(duration, null);
    }

    /**
     * The default pop-in takes 0.4 seconds with swingOut, which briefly overshoots 0.9 before
     * settling.
     */
    public UIEffect scale_in() { // interpolation = Interpolation.swingOut;
        return scale_in(0.4f, Interpolation.swingOut);
    }

    public UIEffect scale_out(float duration) {
        setTransform(true); //否则不能实施scale动作
        setTouchable(Touchable.disabled);
        Action scale = Actions.scaleTo(0.1f, 0.1f, duration);
        Action alpha = Actions.alpha(0f, duration);
        // The sequence waits for the parallel action, so removal and onExit happen only after both
        // the shrink and the fade have finished.
        Action unload = new Action() {
            @Override public boolean act(float delta) {
                remove();
                onExit();
                return true;
            }
        };
        Action para = Actions.parallel(scale, alpha);
        Action seq = Actions.sequence(para, unload);
        addAction(seq);
        return this;
    }

    public UIEffect scale_out() {
        // The default pop-out takes 0.2 seconds, half as long as the default pop-in.
        return scale_out(0.2f);
    }

    protected void onScaleInDone() { //直到此时才允许touch事件
        setTouchable(Touchable.enabled);
    }

    @Override protected void onEnter() {
    }

    protected void onExit() {}
}
