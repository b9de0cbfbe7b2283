/*
 * Wraps a Spine skeleton and its animation state as a scene2d actor: act advances and applies the
 * animation, and draw renders the skeleton at the actor's position with the actor's rotation and
 * scale pushed onto the root bone during the draw only. Drawing uses the stage's batch or, in
 * polygon mode, a separate PolygonSpriteBatch that setMode creates and dispose releases.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

// for spine
public class SkeletonActor extends Actor implements Disposable {

    public enum BatchMode {
        MODE_SPRITE_BATCH,
        MODE_POLYGON_SPRITE_BATCH
    }

    Skeleton skeleton;
    AnimationState state;
    SkeletonRenderer renderer = new SkeletonRenderer();

    BatchMode mode = BatchMode.MODE_SPRITE_BATCH;
    PolygonSpriteBatch polygonSpriteBatch;

    public SkeletonActor(SkeletonData skeletonData){
        skeleton = new Skeleton(skeletonData);
        AnimationStateData stateData = new AnimationStateData(skeletonData);  // declare stateData using previously loaded SkeletonData.
        state = new AnimationState(stateData);
    }

    public SkeletonActor(AnimationStateData stateData){
        skeleton = new Skeleton(stateData.getSkeletonData());
        state = new AnimationState(stateData);
    }

    /**
     * Uses the given objects as they are; the renderer replaces the one made by the field
     * initializer.
     */
    public SkeletonActor(Skeleton skeleton, AnimationState state, SkeletonRenderer renderer){
        this.skeleton = skeleton;
        this.state = state;
        this.renderer = renderer;
    }

    @Override
    public void act(float delta) {
        // The skeleton pose is updated before the actor's own actions run.
        updateSpine(delta);
        super.act(delta);
    }

    public void updateSpine(float delta){
        state.update(delta);
        state.apply(skeleton);
        adjustBones(delta);
    }

    /**
     * Hook run after the animation is applied and before drawing, for subclasses to change bones;
     * delta is the frame time.
     */
    public void adjustBones(float delta){
        // override it.
    }

    @Override
    public void dispose() {
        if (polygonSpriteBatch != null){
            polygonSpriteBatch.dispose();
            polygonSpriteBatch = null;
        }
    }

    @Override
    public void draw(Batch b, float parentAlpha) {
        // The cast requires the stage batch to be a SpriteBatch, and polygon mode needs setMode to
        // have created polygonSpriteBatch first.
        SpriteBatch batch = (SpriteBatch) b;
        if (mode == BatchMode.MODE_SPRITE_BATCH){
            drawSkeletonByDefault(batch);
        }
        else {
            drawSkeletonByPoly(polygonSpriteBatch, batch);
        }
    }

    void drawSkeletonByDefault(SpriteBatch batch){
        skeleton.setPosition(getX(), getY());
        Bone rootBone = skeleton.getRootBone();

        // Saving and restoring the root bone's rotation and scale keeps the actor's transform out
        // of the skeleton's own pose; it only holds for updateWorldTransform and the draw.
        float oldRotation = rootBone.getRotation();
        float oldScaleX = rootBone.getScaleX();
        float oldScaleY = rootBone.getScaleY();

        rootBone.setRotation(getRotation());
        rootBone.setScale(getScaleX(), getScaleY());

        skeleton.updateWorldTransform();
        drawSkeleton(batch);

        rootBone.setScale(oldScaleX, oldScaleY);
        rootBone.setRotation(oldRotation);
    }

    public void drawPolygonSkeleton(PolygonSpriteBatch batch){
        renderer.draw(batch, skeleton);
    }

    void drawSkeleton(SpriteBatch batch){
        renderer.draw(batch, skeleton);
    }

    void drawSkeletonByPoly(PolygonSpriteBatch polygonSpriteBatch, SpriteBatch batch){
        // Only one batch may draw at a time, so the stage batch is ended, its matrices copied so
        // the polygon batch renders in the same space, and begun again at the end.
        batch.end();

        polygonSpriteBatch.setProjectionMatrix(batch.getProjectionMatrix());
        polygonSpriteBatch.setTransformMatrix(batch.getTransformMatrix());
        polygonSpriteBatch.begin();

        skeleton.setPosition(getX(), getY());
        Bone rootBone = skeleton.getRootBone();

        float oldRotation = rootBone.getRotation();
        float oldScaleX = rootBone.getScaleX();
        float oldScaleY = rootBone.getScaleY();

        rootBone.setRotation(getRotation());
        rootBone.setScale(getScaleX(), getScaleY());

        skeleton.updateWorldTransform();
        drawPolygonSkeleton(polygonSpriteBatch);

        rootBone.setScale(oldScaleX, oldScaleY);
        rootBone.setRotation(oldRotation);

        polygonSpriteBatch.end();

        batch.begin();
    }

    public AnimationState getAnimationState() {
        return state;
    }

    public SkeletonRenderer getRenderer() {
        return renderer;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public void setAnimationState(AnimationState state) {
        this.state = state;
    }

    public void setMode(BatchMode mode) {
        // Going back to sprite mode disposes the polygon batch; going to polygon mode creates it
        // only when missing, so repeated calls reuse one.
        if (mode == BatchMode.MODE_SPRITE_BATCH) {
            if (this.mode == BatchMode.MODE_POLYGON_SPRITE_BATCH
            && polygonSpriteBatch != null) {
                polygonSpriteBatch.dispose();
                polygonSpriteBatch = null;
            }
        } else {
            if (polygonSpriteBatch == null) {
                polygonSpriteBatch = new PolygonSpriteBatch();
            }
        }
        this.mode = mode;
    }

    public void setRenderer(SkeletonRenderer renderer) {
        this.renderer = renderer;
    }

    public void setSkeleton(Skeleton skeleton) {
        this.skeleton = skeleton;
    }
}
