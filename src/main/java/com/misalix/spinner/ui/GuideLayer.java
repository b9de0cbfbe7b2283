/*
 * Shows a looping finger guide on screen and removes itself once the game starts. The guide is a
 * Spine skeleton actor that plays a left, right or up slide, or a tap, at a given position. After
 * each slide finishes, a one-second delay action on the layer replays it, and the completion
 * listener set up by the public method drives this for as long as the layer lives. The first act
 * of the layer subscribes it to the hub for START_GAME and FIRST_SPINNING. Either message makes it
 * unsubscribe and detach from its parent.
 */
package com.misalix.spinner.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.common.actor.SkeletonActor;
import com.misalix.platform.Bundle;
import com.misalix.platform.Hub;
import com.misalix.platform.PlatformDC;
import com.misalix.spinner.Helper;
import com.misalix.spinner.MessageChannels;

/**
 * A layer shows guide, display slide_left for some second, the same as slide to right, tap for some second
 * <p/>
 */
public class GuideLayer extends Group implements Hub.Listener<Bundle> {
    static final int TYPE_TAP = 2;
    static final int TYPE_SLIDE = 1;
    private int type;
    /**
     * Default y for the no-argument left and right slides; because it is static, changing it
     * affects every layer.
     */
    static float finger_y = 180;
    public static final String TAG = "GUIDE_LAYER";

    /**
     * The one skeleton actor every guide reuses, so starting any guide replaces whatever is
     * playing on track 0.
     */
    SkeletonActor skeletonActor;

    public GuideLayer() {
        init();
    }

    /**
     * Called from the delayed replay actions. These helpers only restart the animation and add no
     * listener, so the listener added by the public method stays the only one and keeps the loop
     * going.
     */
    static AnimationState playSlideLeft(GuideLayer layer, float x, float y) {
        return layer.doSlideLeft_(x, y);
    }

    static AnimationState playSlideRight(GuideLayer layer, float x, float y) {
        return layer.doSlideRight_(x, y);
    }

    static AnimationState playSlideUp(GuideLayer layer, float x, float y) {
        return layer.doSlideUp_(x, y);
    }

    /**
     * Resets to the setup pose so bone transforms left by an earlier animation do not carry into
     * this one. Track 0 is set without looping, so complete fires once per play.
     */
    private AnimationState doSlideLeft_(float x, float y) {
        skeletonActor.setPosition(x, y);
        skeletonActor.getSkeleton().setToSetupPose();

        AnimationState state = skeletonActor.getAnimationState();
        state.setAnimation(0, "left", false);

        return state;
    }

    private AnimationState doSlideRight_(float x, float y) {
        skeletonActor.setPosition(x, y);
        skeletonActor.getSkeleton().setToSetupPose();

        AnimationState state = skeletonActor.getAnimationState();
        state.setAnimation(0, "right", false);
        return state;
    }

    private AnimationState doSlideUp_(float x, float y) {
        skeletonActor.setPosition(x, y);
        skeletonActor.getSkeleton().setToSetupPose();

        AnimationState state = skeletonActor.getAnimationState();
        state.setAnimation(0, "up", false);
        return state;
    }

    /**
     * Defaults place left slides at x 230 and right slides at x 240, both at finger_y (180). Up
     * slides and taps use (240, 290).
     */
    public void doSlideLeft() {
        doSlideLeft(230, finger_y);
    }

    public void doSlideRight() {
        doSlideRight(240, finger_y);
    }

    public void doSlideUp() {
        doSlideUp(240, 290);
    }

    public void doTap() {
        doTap(240, 290);
    }

    /**
     * The action returns true, so it runs once and is then dropped. This defers the hub
     * subscription until the layer is first acted on in a stage.
     */
    void init() {
        skeletonActor = Helper.getSkeletonActor();
        addActor(skeletonActor);
        skeletonActor.setScale(0.8f);
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                onEnter();
                return true;
            }
        });
    }

    void setAnimation() {
    }

    /**
     * Both channels subscribed here are the ones receiveMessage treats as the start signal.
     */
    public void onEnter() {
        PlatformDC.get().getHub().subscribe(this, MessageChannels.START_GAME, MessageChannels.FIRST_SPINNING);
    }

    /**
     * Unsubscribing before remove() stops the hub from calling into a detached layer. Once
     * detached, the layer is no longer acted on, so any pending delayed replay does not run.
     */
    void onStart() {
        System.out.printf("start game ...\n");
        PlatformDC.get().getHub().unsubscribe(this);
        remove();
    }

    /**
     * Each time the animation completes, the layer waits 1 second and plays it again, repeating
     * until the layer is removed. The listener of an earlier slide or tap is dropped first, so it
     * cannot replay that guide over this one.
     */
    public void doSlideLeft(final float x, final float y) {
        type = TYPE_SLIDE;
        skeletonActor.getAnimationState().clearListeners();
        doSlideLeft_(x, y)
                .addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(AnimationState.TrackEntry entry) {
                        // The delay is added to the layer, not the skeleton actor. The replay for
                        // 1 second later is queued only after the previous play has fully
                        // completed.
                        addAction(Actions.delay(1, new Action() {
                            @Override
                            public boolean act(float delta) {
                                playSlideLeft(GuideLayer.this, x, y);
                                return true;
                            }
                        }));
                    }
                });
    }

    /**
     * Works the same way as the left slide, using the "right" animation: any older listener is
     * cleared, then each completion queues a one-second delayed replay.
     */
    public void doSlideRight(final float x, final float y) {
        type = TYPE_SLIDE;
        skeletonActor.getAnimationState().clearListeners();
        doSlideRight_(x, y)
                .addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(AnimationState.TrackEntry entry) {
                        addAction(Actions.delay(1, new Action() {
                            @Override
                            public boolean act(float delta) {
                                playSlideRight(GuideLayer.this, x, y);
                                return true;
                            }
                        }));
                    }
                });
    }

    /**
     * Same replay loop as the other slides, using the "up" animation.
     */
    public void doSlideUp(final float x, final float y) {
        skeletonActor.getAnimationState().clearListeners();
        doSlideUp_(x, y)
                .addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(AnimationState.TrackEntry entry) {
                        addAction(Actions.delay(1, new Action() {
                            @Override
                            public boolean act(float delta) {
                                playSlideUp(GuideLayer.this, x, y);
                                return true;
                            }
                        }));
                    }
                });
    }

    /**
     * Tap needs no completion listener because the "once" animation is set to loop; a slide's
     * listener is dropped so it does not replay the slide over the tap.
     */
    public void doTap(float x, float y) {
        type = TYPE_TAP;
        skeletonActor.getAnimationState().clearListeners();
        skeletonActor.setPosition(x, y);

        Skeleton skeleton = skeletonActor.getSkeleton();
        skeleton.setToSetupPose();

        AnimationState state = skeletonActor.getAnimationState();
        // Looping here makes Spine repeat the tap back to back, with no one-second gap as in the
        // slides.
        state.setAnimation(0, "once", true);
    }

    @Override
    public boolean receiveMessage(int code, Bundle message) {
        if (code == MessageChannels.FIRST_SPINNING || code == MessageChannels.START_GAME) {
            onStart();
            return true;
        }
        return false;
    }
}
