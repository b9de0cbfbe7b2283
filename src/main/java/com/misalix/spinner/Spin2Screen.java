/*
 * A game screen that stacks three scene2d stages (a background stage holding one anchored image, a
 * physics stage holding the spinner layer, and a UI stage on top) and drives them every frame.
 * Construction runs init and then initSpin. initSpin builds the layer and, while bodies load,
 * overrides each dynamic body's inertia and angular damping with the equipped spinner's data.
 * Render acts and draws the stages back to front, polls unlock conditions every fifth frame, and
 * routes the back key to an open full-screen ad, the back-operation stack or a pause.
 */
package com.misalix.spinner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.spinner.ui.EquipLayer;
import com.misalix.spinner.ui.UpperLayer;

public class Spin2Screen extends BaseSpinnerScreen {

    // stage
    Stage boxStage;
    BoxLayer2 layer;
    Stage ui_stage;
    UpperLayer upperLayer;
    InputMultiplexer inputMultiplexer;

    int unlock_count = 3;
    TextureAtlas ta;
    Array<Integer> unlock_index = new Array<Integer>();

    public Spin2Screen(BaseGame game) {
        super(game);
        // init must run first: initSpin adds the layer to boxStage and the upper layer to
        // ui_stage, and init creates both.
        init();
        initSpin();

    }

    @Override
    public GameLayer getGameLayer() {
        return layer;
    }

    @Override
    public void tryAddGuide() {
        // none now
    }

    private void init() {
        // Sets the physics-to-pixel scale to 180 pixels per physics unit.
        setPhy2pix(180f);

        ta = Utils.load_get("ui.atlas");

        // The physics stage keeps a 480x800 ExtendViewport that ScreenRatio then fits to the real
        // window. The UI stage stretches its 480x800 area to fill the screen.
        boxStage = new Stage(new ExtendViewport(480, 800), game.getSpriteBatch());
        ScreenRatio ratio = new ScreenRatio(480, 800);
        ratio.setViewport(boxStage, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        ui_stage = new Stage(new StretchViewport(480, 800), game.getSpriteBatch());

        // The multiplexer offers input to the UI stage first, then the physics stage, then the
        // background stage, so a touch the UI handles never reaches the spinner.
        inputMultiplexer = new InputMultiplexer(ui_stage, boxStage, getStage());

        ScalableAnchorActor b = new ScalableAnchorActor(Utils.load_get("bg/bg.atlas").findRegion("bg0"));
        b.setAnchor(0, 0);
        stage.addActor(b);

    }

    void initSpin() {
        this.layer = new BoxLayer2(this);
        boxStage.addActor(layer);

        Settings settings = PlatformDC.get().getSettings();
        int equipped = settings.getEquipIndex();
        final SpinnerData spinnerData = PlatformDC.get().getSpinnerDataArray().get(equipped);
        layer.setup(new Box2dLoader.HookAdapter() {
            @Override
            public void postLoadBody(BodyData record, Body body) {
                // Only dynamic bodies are overridden. The mass data is read, edited and written
                // back with setMassData so the new inertia takes effect on the body.
                if (body.getType() == BodyDef.BodyType.DynamicBody) {
                    MassData massData = body.getMassData();
                    massData.I = spinnerData.getInertia();
                    body.setMassData(massData);
                    body.setAngularDamping(spinnerData.getDamping());
                }
            }
        });
        upperLayer = new UpperLayer(0);
        upperLayer.setup(this);
        upperLayer.setShowOverDelay(0.42f);
        ui_stage.addActor(upperLayer);
    }

    /**
     * The list is cleared, then each try_unlock_by_* call may add indices to it, based in turn on
     * play count, level, the current score and running time. triggerUnlock receives the combined
     * list.
     */
    void check_unlock() {
        Settings settings = PlatformDC.get().getSettings();
        int n = settings.getPlayCount();
        unlock_index.clear();
        UnlockOptimizer uo = PlatformDC.get().getUnlockOptimizer().tryUpdate();
        uo.try_unlock_by_count(unlock_index, n);
        uo.try_unlock_by_level(unlock_index);
        uo.try_unlock_by_score(unlock_index, layer.logic.getScore());
        uo.try_unlock_by_time(unlock_index, layer.running_time_elapsed);
        Helper.triggerUnlock(this, unlock_index);
    }

    public void show_equip_spinner(int id) {
        // makeEquipLayer may return null, and then nothing is added.
        EquipLayer layer = makeEquipLayer(id);
        if (layer != null)
            ui_stage.addActor(layer);
    }

    public void switch_spinner(int id) {
        Settings settings = PlatformDC.get().getSettings();
        // The new index is saved before the swap, so the stored setting matches the spinner on
        // screen.
        settings.putEquipIndex(id);
        SpinnerData spinnerData = PlatformDC.get().getSpinnerDataArray().get(id);
        layer.switchSpinner(spinnerData);
    }

    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(inputMultiplexer);
        PlatformUtils.closeFeatureView();
    }

    public void render(float delta) {

        // All stages act before any draws, and they draw in the order background, physics, UI, so
        // the UI paints over the spinner.
        stage.act(delta);
        boxStage.act(delta);
        ui_stage.act(delta);

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.draw();
        boxStage.draw();
        ui_stage.draw();

        // check unlocks every few frames
        if (unlock_count-- < 0) {
            // The post-decrement test fails for 3, 2, 1 and 0 and passes at -1, so check_unlock
            // runs once every fifth frame before the counter is reset to 3.
            unlock_count = 3;
            check_unlock();
        }

        if (InputUtils.isBackKeyOK()) {
            handleBack();
        }
    }

    /**
     * Priority: an open full-screen ad is closed first. Otherwise the top back operation handles
     * the key. Otherwise the game pauses, but only in state 1 or 2; in any other state the key
     * does nothing.
     */
    void handleBack() {
        boolean show = PlatformUtils.isShowingFullAd();
        if(show)
            PlatformUtils.closeFullAd();
        else if (backOp.size > 0)
            backOp.peek().onBack(this);
        else if (state == 1 || state == 2)
            upperLayer.onPause();
    }

    public void dispose() {
        super.dispose();
        // The layer may be null if construction failed before initSpin; the stages are disposed
        // after it.
        if (layer != null) {
            layer.dispose();
        }
        boxStage.dispose();
        ui_stage.dispose();
    }



}
