/*
 * Screen for the toss mode: a background stage, a physics stage holding TostLayer and a UI stage
 * with the upper layer, acted and drawn in that order each frame. Input goes through a multiplexer
 * that asks the UI stage first, then the physics stage, then the background stage. It also routes
 * back-key presses, coin collection, spinner switching and periodic unlock checks.
 */
package com.misalix.spinner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.spinner.ui.EquipLayer;
import com.misalix.spinner.ui.GuideLayer;
import com.misalix.spinner.ui.UpperLayer;

public class TostScreen extends BaseSpinnerScreen {

    TostLayer tostLayer;
    InputMultiplexer inputMultiplexer; //  这样, 比较好分清层.
    StageV boxStage;
    Stage ui_stage;
    TextureAtlas ta;
    UpperLayer upperLayer;

    final Array<Integer> unlock_index = new Array<Integer>();
    int unlock_count = 3;

    @Override
    public GameLayer getGameLayer() {
        return tostLayer;
    }

    void handleBack() {
        // An open full-screen ad takes the back press first, then the top back operation.
        if (PlatformUtils.isShowingFullAd()) {
            PlatformUtils.closeFullAd();
            return;
        }
        Array<BackKeyObject.BackKeyOp> ops = this.backOp;
        if (ops.size > 0) {
            BackKeyObject.BackKeyOp op = ops.peek();
            op.onBack(this);
            return;
        }
        // Leaves for the menu only when no ad or back operation is pending and the round is not in
        // state 2.
        if (state != 2) {
            game.setScreen(new L2MenuScreen(game));
        }
    }

    void init() {
        boxStage = new StageV();
        boxStage.setViewport(480, 800, 0, 0,
                Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        tostLayer = new TostLayer(this);
        // Order matters: the world must exist before bodies are loaded, addBoxListener needs the
        // spinner, and initPhyControl reads this gravity of (0, −16).
        tostLayer.initWorld(0, -16);
        tostLayer.addGround();
        tostLayer.addBoxListener();
        tostLayer.initPhyControl();
        tostLayer.initProxy();

        ta = Utils.load_get("ui.atlas");
        long bestScore = PlatformDC.get().getSettings().getTossBestScore();
        Helper.addHighestScore(tostLayer, ta, bestScore);

        boxStage.addActor(tostLayer); // Group added to boxStage (or any parent) will process the action
        SpriteBatch batch = game.getSpriteBatch();
        // The UI stage shares the game's SpriteBatch and stretches a 480×800 world to the window.
        ui_stage = new Stage(new StretchViewport(480, 800), batch);
        // UI comes first, so overlays take touches before the physics stage sees them.
        InputProcessor[] inputArray = {ui_stage, boxStage, getStage()};
        inputMultiplexer = new InputMultiplexer(inputArray);

        upperLayer = new UpperLayer(0);
        upperLayer.setup(this);
        upperLayer.setShowOverDelay(1.2f);
        ui_stage.addActor(upperLayer);
    }

    @Override
    public float getCoinOutputFactor() {
        // Toss mode pays twice the base coin factor.
        return 2.0f * super.getCoinOutputFactor();
    }

    void check_unlock() {
        unlock_index.clear();
        UnlockOptimizer optimizer = PlatformDC.get().getUnlockOptimizer();
        optimizer.try_unlock_by_level(unlock_index);
        optimizer.try_unlock_by_score(unlock_index, tostLayer.getScore());
        optimizer.try_unlock_by_time(unlock_index, tostLayer.running_time_elapsed);
        // Collects newly unlocked indices from level, score and round time, then hands them to
        // Helper.
        Helper.triggerUnlock(this, unlock_index);
    }

    @Override
    public void collectCoins(int coins) {
        if (coins <= 0) {
            return;
        }
        PlatformDC.get().getSettings().addCoins(coins);
        PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS);

        Actor actor = onCollect(coins);
        // The coin popup starts at the spinner's pixel position.
        Vector2 pos = tostLayer.getSpinner().getPositionInPixel(null);
        actor.setPosition(pos.x, pos.y);
        ui_stage.addActor(actor);
        Helper.floatCoins(ui_stage.getRoot(), coins);
    }

    void initBg() {
        AnchorActor bgActor = new ScalableAnchorActor(Helper.getBackground());
        bgActor.setAnchor(0, 0);
        stage.addActor(bgActor);
    }

    @Override
    public void render(float delta) {
        // Caps the step at 1/30 s, so a long frame cannot push physics, score and ramps ahead in
        // one jump.
        float dt = Math.min(delta, 0.033333335f);

        stage.act(dt);
        boxStage.act(dt);
        ui_stage.act(dt);

        this.getCoinOutputObject().update(dt);

        // clear scene
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.draw();
        boxStage.draw();
        ui_stage.draw();

        // The post-decrement from 3 runs the check when the old value is −1, which happens every
        // fifth frame (3, 2, 1, 0, −1), and then resets the count.
        if (unlock_count -- < 0) {
            unlock_count = 3;
            this.check_unlock();
        }

        if (InputUtils.isBackKeyOK()) {
            this.handleBack();
        }
    }

    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(inputMultiplexer);
        PlatformUtils.closeFeatureView();
    }

    @Override
    public void show_equip_spinner(int toIndex) {
        EquipLayer layer = makeEquipLayer(toIndex);
        if (layer != null) {
            ui_stage.addActor(layer);
        }
    }

    @Override
    public void switch_spinner(int index) {
        tostLayer.switch_spinner(index);
    }

    public TostScreen(BaseGame game) {
        super(game);

        // Set before init, whose layer setup converts positions with the screen's pixel–physics
        // scale.
        this.setPhy2pix(80); //  物体实际值需要映射到游戏显示值
        // 背景
        initBg();
        // 游戏核心
        init();

        boolean tip = this.guideMe(ui_stage);
        if (tip) {
            // While the guide shows, only the UI stage gets input, so the spinner cannot be
            // touched.
            this.inputMultiplexer.clear();
            this.inputMultiplexer.addProcessor(this.ui_stage);
        }
    }

    @Override
    public void tryAddGuide() {
        GuideLayer layer = new GuideLayer();
        layer.doTap();
        ui_stage.addActor(layer);
    }

    @Override
    public TostScreen setup(Bundle bundle) {
        super.setup(bundle);
        bundle.put("oType", "oldStyle");
        return this;
    }

}
