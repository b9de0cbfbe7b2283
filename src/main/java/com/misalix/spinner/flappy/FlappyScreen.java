/*
 * Runs the flappy level mode on three stages that share the game's sprite batch: a background
 * stage, a box stage holding the FlappyLayer in an ExtendViewport, and a stretched 480x800 UI
 * stage for the UpperLayer and coin effects. setup fills the bundle, reads lv, then builds the
 * pieces in a fixed order. Each render acts and draws every stage, checks unlock rules every few
 * frames and passes the back key through ads, pending back operations and screen changes.
 */
package com.misalix.spinner.flappy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.spinner.BaseSpinnerScreen;
import com.misalix.spinner.GameLayer;
import com.misalix.spinner.Helper;
import com.misalix.spinner.LevelModeOption;
import com.misalix.spinner.MessageChannels;
import com.misalix.spinner.ScreenRatio;
import com.misalix.spinner.UnlockOptimizer;
import com.misalix.spinner.ui.GuideLayer;
import com.misalix.spinner.ui.LevelScreen;
import com.misalix.spinner.ui.UpperLayer;

public class FlappyScreen extends BaseSpinnerScreen {
    Stage ui_stage;
    UpperLayer upperLayer;
    FlappyLayer layer;
    int lv;
    InputMultiplexer inputMultiplexer;
    Stage box_stage;

    public FlappyScreen(BaseGame game) {
        super(game);
    }

    /**
     * Order matters: init_stage must run before the upper and game layers because both add actors
     * to the stages it creates.
     */
    void setup_() {
        initBg();
        init_stage();
        init_upper_layer();
        init_layer();
    }

    void init_layer() {
        layer = new FlappyLayer(this);
        Bundle bundle = getConfig();
        layer.setup(bundle);
        box_stage.addActor(layer);
    }

    @Override
    public FlappyScreen setup(Bundle bundle) {
        super.setup(bundle);
        bundle.put("lvOption", new LevelModeOption.FlappyModeOption());
        bundle.put("oType", "oLevel");
        // lv is read before setup_ because init_upper_layer builds the UpperLayer from it.
        lv = bundle.get("lv", Integer.class);
        setup_();
        // When a guide is shown, the multiplexer is cut down to the UI stage alone, so taps reach
        // the guide and not the game or background stages.
        if (guideMe(ui_stage)) {
            inputMultiplexer.clear();
            inputMultiplexer.addProcessor(ui_stage);
        }
        return this;
    }

    void init_upper_layer() {
        upperLayer = new UpperLayer(lv);
        upperLayer.setup(this);
        upperLayer.setShowOverDelay(0.5f);
        ui_stage.addActor(upperLayer);
    }

    void initBg() {
        TextureRegion bg_region = Helper.getBackground();
        AnchorActor ba = new ScalableAnchorActor(bg_region);
        ba.setAnchor(0, 0);
        stage.addActor(ba);
    }

    void init_stage() {
        // The UI stage stretches 480x800 to the window, while the box stage extends it, and
        // ScreenRatio then adjusts the box viewport to the real window size.
        ui_stage = new Stage(new StretchViewport(480, 800), game.getSpriteBatch());
        box_stage = new Stage(new ExtendViewport(480, 800), game.getSpriteBatch());
        ScreenRatio screenRatio = new ScreenRatio(480, 800);
        screenRatio.setViewport(box_stage, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Processor order gives the UI stage the first chance at each event, then the game stage,
        // then the background stage.
        inputMultiplexer = new InputMultiplexer(ui_stage, box_stage, stage);
    }

    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(inputMultiplexer);
        PlatformUtils.closeFeatureView();
    }

    @Override
    public void collectCoins(int v) {
        if (v <= 0) return;

        PlatformDC.get().getSettings().addCoins(v);

        PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS);

        Actor collected = BaseSpinnerScreen.onCollect(v);
        Vector2 pos = layer.spinner.getPositionInPixel(null);
        // Converts the spinner's box-stage position to UI coordinates by subtracting the camera
        // position and adding half of the 480x800 view; a spinner at (300, 1200) with the camera
        // at (240, 1000) lands at (300, 600).
        collected.setPosition(pos.x - box_stage.getCamera().position.x + 240, pos.y - box_stage.getCamera().position.y + 400);
        ui_stage.addActor(collected);
        Helper.floatCoins(ui_stage.getRoot(), v);
    }

    @Override
    public void dispose() {
        // layer is null if dispose runs before setup has built it; it is released before the base
        // screen and both extra stages.
        if (layer != null) {
            layer.dispose();
        }
        super.dispose();
        ui_stage.dispose();
        box_stage.dispose();
    }

    final Array<Integer> unlock_index = new Array<Integer>();
    int unlock_count = 5;

    void check_unlock() {
        unlock_index.clear();
        UnlockOptimizer unlockOptimizer = PlatformDC.get().getUnlockOptimizer();
        unlockOptimizer.try_unlock_by_level(unlock_index);
        unlockOptimizer.try_unlock_by_score(unlock_index, layer.getScore());
        unlockOptimizer.try_unlock_by_time(unlock_index, layer.running_time);

        Helper.triggerUnlock(this, unlock_index);
    }

    void handleBack() {
        if (PlatformUtils.isShowingFullAd()) {
            PlatformUtils.closeFullAd();
            return;
        }

        if (backOp.size > 0) {
            BackKeyObject.BackKeyOp op = backOp.peek();
            op.onBack(this);
            return;
        }

        game.setScreen(new MainMenuScreen(game));

        // The main menu is set first; outside state 2 it is replaced at once by the level screen
        // for flappy mode.
        if (!isState((short) 2)) {
            LevelScreen screen = new LevelScreen(game);
            screen.setup(new LevelModeOption.FlappyModeOption());
            game.setScreen(screen);
        }

    }

    @Override
    public GameLayer getGameLayer() {
        return layer;
    }

    @Override
    public void switch_spinner(int angle) {
        //do nothing
    }

    @Override
    public void show_equip_spinner(int me_i) {
        //do nothing
    }

    @Override
    public void tryAddGuide() {
        GuideLayer guide = new GuideLayer();
        guide.doTap();
        ui_stage.addActor(guide);
    }

    @Override
    public void render(float delta) {
        ui_stage.act(delta);
        stage.act();
        box_stage.act(delta);
        getCoinOutputObject().update(delta);

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // This draw order puts the background under the game layer and the UI on top.
        stage.draw();
        box_stage.draw();
        ui_stage.draw();

        // The post-decrement compares the old value, so from 5 the test fails for 5 down to 0 and
        // passes at -1, which makes check_unlock run on every seventh frame.
        if (unlock_count-- < 0) {
            unlock_count = 5;
            check_unlock();
        }

        if (InputUtils.isBackKeyOK()) {
            handleBack();
        }
    }

    @Override
    public float getAdValue() {
        return 0.5f;
    }
}
