/*
 * Runs the jump level mode on three stages: a background stage, a spinner stage holding the
 * JumpLayer with its camera moved to x 0, and a stretched 480x800 UI stage with the UpperLayer and
 * coin effects. setup fills the bundle, reads lv, then builds the background, the stages, the
 * upper layer and the game layer in that order. render acts and draws the stages, checks unlocks
 * every few frames and handles the back key. collectCoins credits coins and animates them from the
 * spinner's position. initDebug can add a self-refreshing FPS and touch readout to the background
 * stage.
 */
package com.misalix.spinner.jump;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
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
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.utils.BackKeyObject;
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

import java.util.Locale;

public class JumpScreen extends BaseSpinnerScreen {
    int lv;
    Stage ui_stage;
    UpperLayer upperLayer;
    Stage spinnerStage;
    Stage debugStage;//not use
    JumpLayer jumpLayer;
    InputMultiplexer inputMultiplexer;

    public JumpScreen(BaseGame game) {
        super(game);
    }

    /**
     * init_stage must come before both layers because they add actors to the stages it creates.
     */
    void setup_() {
        initBg();
        init_stage();
        init_upper_layer();
        init_layer();
    }

    void init_layer() {
        jumpLayer = new JumpLayer(this);
        Bundle bundle = getConfig();
        jumpLayer.setup(bundle);
        spinnerStage.addActor(jumpLayer);
    }

    @Override
    public JumpScreen setup(Bundle bundle) {
        super.setup(bundle);
        bundle.put("lvOption", new LevelModeOption.JumpModeOption());
        bundle.put("oType", "oLevel");
        // lv must be read before setup_ because init_upper_layer builds the UpperLayer from it.
        lv = bundle.get("lv", Integer.class);
        setup_();
        // While a guide is shown, only the UI stage receives input, so the game and background
        // stages ignore touches.
        if (guideMe(ui_stage)) {
            inputMultiplexer.clear();
            inputMultiplexer.addProcessor(ui_stage);
        }
        return this;
    }

    void init_upper_layer() {
        upperLayer = new UpperLayer(lv);
        upperLayer.setup(this);
        ui_stage.addActor(upperLayer);
    }

    void initBg() {
        TextureRegion bg_region = Helper.getBackground();
        AnchorActor ba = new ScalableAnchorActor(bg_region);
        ba.setAnchor(0, 0);
        stage.addActor(ba);
    }

    void init_stage() {
        ui_stage = new Stage(new StretchViewport(480, 800), game.getSpriteBatch());
        spinnerStage = new Stage(new ExtendViewport(480, 800), game.getSpriteBatch());
        ScreenRatio screenRatio = new ScreenRatio(480, 800);
        screenRatio.setViewport(spinnerStage, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Moving the camera to x 0 after the viewport setup puts world x 0 at the horizontal
        // centre of the view.
        spinnerStage.getCamera().position.x = 0;
        // The UI stage sees each event first, then the spinner stage, then the background stage.
        inputMultiplexer = new InputMultiplexer(ui_stage, spinnerStage, stage);
    }

    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(inputMultiplexer);
        PlatformUtils.closeFeatureView();
    }

    @Override
    public void collectCoins(int i) {
        if (i <= 0) return;

        PlatformDC.get().getSettings().addCoins(i);

        PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS);

        Actor collected = BaseSpinnerScreen.onCollect(i);

        Vector2 pos = jumpLayer.getSpinnerPositionPix();
        // Only y is camera-corrected, while x adds half of the 480 width and treats the camera as
        // being at x 0 as set in init_stage; a spinner at (-60, 900) with camera y 700 shows at
        // (180, 600).
        collected.setPosition(240 + pos.x,
                pos.y - spinnerStage.getCamera().position.y + 400);

        ui_stage.addActor(collected);

        Helper.floatCoins(ui_stage.getRoot(), i);
    }

    @Override
    public void dispose() {
        // jumpLayer is null if dispose runs before setup has built it.
        if (jumpLayer != null) {
            jumpLayer.dispose();
        }
        super.dispose();
        ui_stage.dispose();
        spinnerStage.dispose();
    }

    final Array<Integer> unlock_index = new Array<Integer>();
    int unlock_count = 3;

    void check_unlock() {
        unlock_index.clear();
        UnlockOptimizer unlockOptimizer = PlatformDC.get().getUnlockOptimizer();
        unlockOptimizer.try_unlock_by_level(unlock_index);
        unlockOptimizer.try_unlock_by_score(unlock_index, jumpLayer.getScore());
        unlockOptimizer.try_unlock_by_time(unlock_index, jumpLayer.running_time);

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

        // In state 2, with no ad and no pending back operation, the back key does nothing here;
        // otherwise the level screen for jump mode opens.
        if (!isState((short) 2)) {
            LevelScreen screen = new LevelScreen(game);
            screen.setup(new LevelModeOption.JumpModeOption());
            game.setScreen(screen);
        }
    }

    @Override
    public GameLayer getGameLayer() {
        return jumpLayer;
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
        guide.doSlideUp();
        ui_stage.addActor(guide);
    }

    @Override
    public void render(float delta) {
        ui_stage.act(delta);
        stage.act();
        spinnerStage.act(delta);
        getCoinOutputObject().update(delta);

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
        spinnerStage.draw();
        ui_stage.draw();

        // From 3, the old-value test passes only at -1, so check_unlock runs on every fifth frame.
        if (unlock_count-- < 0) {
            unlock_count = 3;
            check_unlock();
        }

        if (InputUtils.isBackKeyOK()) {
            handleBack();
        }
    }

    /**
     * Reused every frame so the readout is rebuilt without making a new builder; the debug
     * FontActor holds this same buffer.
     */
    final StringBuilder fps_buffer = new StringBuilder();

    void debug() {
        fps_buffer.setLength(0);
        fps_buffer.append("FPS: ").append(Gdx.graphics.getFramesPerSecond());
        if (jumpLayer == null || jumpLayer.world == null) {
            return;
        }
        jumpLayer.spinner.getPositionInPixel(null);
        // Locale.US keeps a dot as the decimal separator.
        String ss = String.format(Locale.US, ", TS: = %.2f, I=%f", jumpLayer.getTouchSpeed(), jumpLayer.getI());
        fps_buffer.append(ss);

    }

    void initDebug() {
        BitmapFont bmf = PlatformDC.get().tryGetBMF("font/price.fnt");
        // The anonymous actor refreshes the shared buffer on each act, after its own act has run.
        FontActor t = new FontActor(bmf, fps_buffer) {
            @Override
            public void act(float delta) {
                super.act(delta);
                JumpScreen.this.debug();
            }
        };
        stage.addActor(t);
        t.setPosition(80, 80);
        t.setAnchorX(0);
    }

    @Override
    public float getAdValue() {
        return 0.5f;
    }
}
