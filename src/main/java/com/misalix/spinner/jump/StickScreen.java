/*
 * Builds a test scene with a three-patch stick at (240,400) that spins forever, one turn every 8
 * seconds, and keeps shrinking its width to zero and growing it back, 3 seconds each way. A
 * semi-transparent red overlay takes the stick's rotation each frame, and two thin lines cross at
 * the same point. init loads the atlas and sets debug before any call to make, because make builds
 * every overlay and line from debug.
 */
package com.misalix.spinner.jump;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.spinner.Helper;

import misalix.core.base.BaseActor;
import misalix.core.base.ThreePatchDrawable;

public class StickScreen extends BaseScreen {
    BaseActor actor;
    ThreePatchDrawable xpatch;
    TextureRegion debug;
    public StickScreen(BaseGame game) {
        super(game);
        actor = new BaseActor();
        init();
    }

    void init(){
        TextureAtlas pak = Utils.load_get("test.atlas");
        TextureRegion tex = pak.findRegion("stickW");
        TextureAtlas.AtlasRegion mask = pak.findRegion("maskPlane");
        debug = mask;
        // A 1×1 sub-region at (1,1) of the mask, stretched by make to any size.
        debug = new TextureRegion(mask, 1, 1, 1, 1);
        Group parent = stage.getRoot();
        // A 480×1 line and a 1×800 line, both placed at (240,400), form a cross.
        ScalableAnchorActor line = make(480, 1), line2 = make(1, 800);
        Helper.add(parent, line, 240, 400);
        Helper.add(parent, line2, 240, 400);
        xpatch = ThreePatchDrawable.create(tex, 18, 18);
        actor.setDrawable(xpatch);
        // 8 × 37.5 gives a width of 300.
        actor.setWidth(8 * 37.5f);
        actor.setHeight(tex.getRegionHeight());
        actor.setPosition(240, 400);
        RepeatAction act = Actions.repeat(-1, Actions.rotateBy(360, 8));
        actor.addAction(act);
        // The overlay is 22 narrower and 14 shorter than the stick, e.g. 300 wide gives 278, and
        // its size is fixed here, so it does not follow the later width animation.
        ScalableAnchorActor mm = make(actor.getWidth() - 2 * 11, actor.getHeight() - 7 * 2);
        mm.setPosition(actor.getX(), actor.getY());
        mm.setScale(actor.getScaleX(), actor.getScaleY());
        final ScalableAnchorActor actor2 = mm;
        final Actor sa = actor;
        // keep the mask rotated with the stick
        actor2.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                actor2.setRotation(sa.getRotation());
                // Returning false keeps the action running on every frame.
                return false;
            }
        });
        actor2.setColor(1, 0, 0, 0.5f);
        stage.addActor(actor);
        stage.addActor(actor2);
        float width= actor.getWidth();
        // width is read before the action starts, so the grow step returns to the full 300.
        SequenceAction sequence = Actions.sequence(Actions.sizeTo(0, actor.getHeight(), 3), Actions.sizeTo(width, actor.getHeight(), 3));
        RepeatAction action = Actions.repeat(-1, sequence);
        actor.addAction(action);
        Class type = Body.class;
        System.out.printf("body name='%s'\n", type.getSimpleName());
    }

    ScalableAnchorActor make(float rw, float rh){
        ScalableAnchorActor actor = new ScalableAnchorActor(debug);
        actor.setSize(rw, rh);
        return actor;
    }

}
