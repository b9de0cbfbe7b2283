package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.platform.PlatformDC;

/**
 * A sprite that clicks when a press that began on it is released over it. The click runs
 * onClick(), then the clicker with the tag, and plays soundID (none while it is below 0).
 */
public class MyBaseButton extends ScalableAnchorActor {

    public interface Clicker {
        void click(MyBaseButton src, int tag);
    }

    Clicker clicker;
    int tag;
    int soundID = -1;
    float scaleFactor = 1.05f;
    boolean active = true;
    boolean bubble;
    boolean pressed;

    public MyBaseButton(TextureRegion region) {
        super(region);
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // An inactive or busy button leaves the press to the actors below.
                if (!active || pressed || !onTouchDown(event, x, y)) return false;
                pressed = true;
                if (!bubble) event.stop();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                pressed = false;
                // onTouchUp runs first so that a scaled button is hit-tested at its own scale.
                if (onTouchUp(event, x, y) && active && hit(x, y, true) != null) {
                    invoke();
                }
            }
        });
    }

    public MyBaseButton setClicker(Clicker clicker, int tag) {
        this.clicker = clicker;
        this.tag = tag;
        return this;
    }

    public void setSoundID(int soundID) {
        this.soundID = soundID;
    }

    public MyBaseButton setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        return this;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * true lets the touch events go on to the parents' listeners.
     */
    public void setBubble(boolean bubble) {
        this.bubble = bubble;
    }

    /**
     * Defers the click to the next act of the stage.
     */
    public void invoke() {
        addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                invoke_now();
            }
        }));
    }

    public void invoke_now() {
        onClick();
        if (clicker != null) clicker.click(this, tag);
        if (soundID >= 0) PlatformDC.get().getPlayer().play(soundID);
    }

    public void onClick() {
    }

    /**
     * return true: the press is accepted, and its release may click.
     */
    protected boolean onTouchDown(InputEvent event, float x, float y) {
        return true;
    }

    /**
     * return true: the release may click if it is over the button.
     */
    protected boolean onTouchUp(InputEvent event, float x, float y) {
        return true;
    }
}
