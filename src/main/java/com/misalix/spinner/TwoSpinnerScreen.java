/*
 * A screen that renders one physics stage confined to the top half of the display, between a
 * full-screen background stage and a UI stage. init builds a StageV holding a BoxLayer2 placed at
 * (240, 200). Every use of boxStage2 and boxLayer2 is guarded against null. render acts all
 * stages, draws the background with a full-screen GL viewport, lets boxStage1 apply its own
 * viewport for the world, and then restores full screen for the UI. Back presses only print a log
 * line, and switching spinners does nothing.
 */
package com.misalix.spinner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.platform.PlatformUtils;
import com.misalix.spinner.ui.EquipLayer;

// 双转轮 Screen: 绘制两个单独的StageV
public class TwoSpinnerScreen extends BaseSpinnerScreen {
    TextureAtlas ta;
    StageV    boxStage1, boxStage2;
    BoxLayer2 boxLayer1, boxLayer2;
    Stage ui_stage;
    InputMultiplexer inputMultiplexer;

    public TwoSpinnerScreen(BaseGame game) {
        super(game);
        init();
    }

    @Override public GameLayer getGameLayer() {
        return null;
    }

    @Override public void tryAddGuide() {
    }

    private void init() {
        setPhy2pix(80);
        ta = Utils.load_get("ui.atlas");

        boxStage1 = new StageV(480, 800, true, game.getSpriteBatch());

        // stage1 占屏幕上半部分
        float W = Gdx.graphics.getWidth(), H= Gdx.graphics.getHeight();
        // The GL viewport origin is at the bottom-left, so y = H/2 puts the box at the top: on a
        // 1080 by 1920 screen it spans x 0 to 1080 and y 960 to 1920.
        boxStage1.setViewport(480, 400, 0, H / 2, W, H / 2);

        ui_stage = new Stage(new StretchViewport(480, 800), game.getSpriteBatch());
        // boxStage2 is never created, so it is not among the input processors.
        inputMultiplexer = new InputMultiplexer(ui_stage, boxStage1, getStage());

        ScalableAnchorActor bg = new ScalableAnchorActor(Utils.load_get("bg/bg.atlas").findRegion("bg0"));
        bg.setAnchor(0, 0);
        stage.addActor(bg);

        Vector2 v = new Vector2();
        boxLayer1 = new BoxLayer2(this);
        boxStage1.addActor(boxLayer1);

        // No load hook is passed; the vector sets the layer's position to (240, 200).
        boxLayer1.setup(null, v.set(240, 200));
    }

    @Override public void show() {
        super.show();
        Gdx.input.setInputProcessor(inputMultiplexer);
        PlatformUtils.closeFeatureView(); //关闭feature view
    }

    @Override public void show_equip_spinner(int equipIndex) {
        EquipLayer layer = makeEquipLayer(equipIndex);
        if (layer != null) {
            ui_stage.addActor(layer);
        }
    }

    @Override public void switch_spinner(int spinnerIndex) {
    }

    @Override public void render(float delta) {
        stage.act(delta);

        boxStage1.act(delta);
        if (boxStage2 != null) {
            boxStage2.act(delta);
        }
        ui_stage.act(delta);

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Reset to full screen so the background covers the whole display, whatever viewport the
        // previous frame's world draw left behind.
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        stage.draw();
        // boxStage1 sets its half-screen viewport before drawing. The line after the draw restores
        // full screen so ui_stage is not clipped to the top half.
        boxStage1.applyViewport();
        boxStage1.draw();
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        ui_stage.draw();

        if (InputUtils.isBackKeyOK()) {
            handleBack();
        }
    }

    void handleBack() {
        System.out.printf("handle back op...\n");
    }

    @Override public void dispose() {
        super.dispose();
        // Layers are disposed before their stages. Each is null-checked because boxLayer2 and
        // boxStage2 stay null.
        if (boxLayer1 != null) {
            boxLayer1.dispose();
        }
        if (boxLayer2 != null) {
            boxLayer2.dispose();
        }
        if (boxStage1 != null) {
            boxStage1.dispose();
        }
        if (boxStage2 != null) {
            boxStage2.dispose();
        }
    }
}
