/*
 * Shows a spine finger animation as a play hint and removes itself once a START_GAME message
 * arrives on the platform hub. The constructor builds the finger actor and queues a one-shot
 * action, so the hub subscription happens the first time the group acts rather than during
 * construction. doSlideLeft and doSlideRight each replay their animation by re-arming themselves
 * one second after it completes, while doTap sets a looping tap animation. receiveMessage routes
 * START_GAME to onStart, which unsubscribes and detaches the layer.
 */
package com.misalix.spinner;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.common.actor.SkeletonActor;
import com.misalix.platform.Bundle;
import com.misalix.platform.Hub;
import com.misalix.platform.PlatformDC;

/**
 * 引导层：使用 spine 手指动画引导玩家，收到开始游戏的消息后移除。
 */
public class GuideLayer extends Group implements Hub.Listener<Bundle> {
    public static final String TAG = "GUIDE_LAYER";

    /**
     * Guide kind recorded in type: doSlideLeft and doSlideRight store TYPE_SLIDE, doTap stores
     * TYPE_TAP.
     */
    static final int TYPE_SLIDE = 1;
    static final int TYPE_TAP = 2;

    SkeletonActor finger;
    private int type;
    /**
     * Static, so every instance shares one vertical position for both slide guides.
     */
    static float finger_y = 180;

    GuideLayer() {
        init();
    }

    void init() {
        finger = Helper.getSkeletonActor();
        addActor(finger);
        finger.setScale(0.8f);

        // Returning true makes the action finish after one call, so onEnter subscribes exactly
        // once, on the first frame this group acts.
        addAction(new Action() {
            @Override
            public boolean act(float v) {
                onEnter();
                return true;
            }
        });
    }


    void onEnter() {
        PlatformDC.get().getHub().subscribe(this, MessageChannels.START_GAME);
    }


    void setAnimation() {
    }


    void doSlideLeft() {
        type = TYPE_SLIDE;

        finger.setPosition(230, finger_y);
        // Resetting to the setup pose makes each replay start from the rest pose instead of from
        // the last frame of the previous run.
        finger.getSkeleton().setToSetupPose();
        AnimationState state = finger.getAnimationState();
        state.setAnimation(0, "left", false);
        // Clearing before adding keeps a single listener; otherwise every cycle would add another
        // one, and each completion would schedule several restarts.
        state.clearListeners();
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // Completion waits one second and then calls doSlideLeft again, so the hint keeps
                // looping with a pause for as long as this group acts.
                addAction(Actions.delay(1, new Action() {
                    @Override
                    public boolean act(float v) {
                        doSlideLeft();
                        return true;
                    }
                }));
            }
        });
    }

    void doSlideRight() {
        type = TYPE_SLIDE;

        SkeletonActor finger = this.finger;
        finger.setPosition(240, finger_y);
        finger.getSkeleton().setToSetupPose();
        AnimationState state = finger.getAnimationState();
        state.setAnimation(0, "right", false);
        state.clearListeners();
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                addAction(Actions.delay(1, new Action() {
                    @Override
                    public boolean act(float v) {
                        doSlideRight();
                        return true;
                    }
                }));
            }
        });
    }

    void doTap() {
        type = TYPE_TAP;
        finger.setPosition(240, 290);
        // The loop flag repeats the tap without a completion listener; unlike the slide guides,
        // this neither resets the pose nor clears existing listeners.
        finger.getAnimationState().setAnimation(0, "once", true);
    }

    void onStart() {
        System.out.printf("start game ...\n");
        // Unsubscribing before removal means the hub no longer delivers messages to a detached
        // layer.
        PlatformDC.get().getHub().unsubscribe(this);
        remove();
    }

    @Override
    public boolean receiveMessage(int channel, Bundle message) {
        // Only START_GAME is reported as handled; every other channel returns false.
        boolean rt = false;
        switch (channel) {
            case MessageChannels.START_GAME:
                rt = true;
                onStart();
                break;
            default:
                break;
        }
        return rt;
    }
}
