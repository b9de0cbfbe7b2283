/*
 * A tutorial overlay that shows a looping finger animation. A touch that lands on the wrapped
 * TostLayer is forwarded to it, and then the overlay tears itself down. The constructor queues a
 * one-shot action that pushes the overlay onto the screen's back-key stack on its first act.
 * destroy_layer pops it, unloads the finger atlas, disposes the skeleton and removes the group.
 */
package com.misalix.spinner;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.SkeletonActor;
import com.misalix.common.utils.BackKeyObject;

public class TostTutorialLayer extends Group implements BackKeyObject.BackKeyOp {
    SkeletonActor finger; //手指
    //此处的atlas需要手动进行unload
    String atlas = "shouzhi.atlas";
    TostLayer layer;

    public TostTutorialLayer() {
        init();
        addHandler();
        // The action returns true, so it runs only once, on the first frame the group acts inside
        // a stage; the push therefore happens only after the overlay is attached.
        addAction(new Action() {
            public boolean act(float delta) {
                onEnter();
                return true;
            }
        });
    }

    void init() {
        finger = Helper.getSkeletonActor();
        finger.getAnimationState().setAnimation(0, "once", true);
        Helper.add(this, finger, 240, 300f);
    }

    void addHandler() {
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true claims the touch, which scene2d requires for this listener to
                // receive the matching touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                handleTouchUp(event);
            }
        });
    }

    void handleTouchUp(InputEvent event) {
        if (testPoint(event)) { //只有点中目标才进行消除
            // The event is forwarded before destroy_layer removes the group.
            layer.onTouch(event);
            destroy_layer();
        }
    }

    boolean testPoint(InputEvent event) {
        return layer.testPoint(event);
    }

    void destroy_layer() { //进行unload
        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        // Popped from the back-key stack before the atlas is unloaded and the group is removed.
        BackKeyObject.pop(bs, this);
        Utils.unload(atlas);
        finger.dispose();
        remove();
    }

    void onEnter() { //在Action中调用
        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        BackKeyObject.push(bs, this);
    }

    /**
     * Empty, so a back press routed here changes nothing and the overlay stays until it is
     * touched.
     */
    @Override public void onBack(BaseScreen bs) {
    }
}
