/*
 * Runs a two-player spinner match screen built from three scene2d stages: the inherited base stage
 * with the background, boxStage holding the game layer, and ui_stage holding the score panel,
 * connect dialog and guides. setup checks the bundle for fee and bonus, then init builds the
 * stages and the input multiplexer. onEnter either starts at once or first prompts for a username,
 * and start adds the panel, dialog and layer. render acts and draws all three stages each frame,
 * runs an unlock check every few frames and handles the back key.
 */
package com.misalix.spinner.p2p;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.net.AgentConfig;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.spinner.BaseSpinnerScreen;
import com.misalix.spinner.GameLayer;
import com.misalix.spinner.Helper;
import com.misalix.spinner.ScreenRatio;
import com.misalix.spinner.ui.GuideLayer;

public class P2Screen extends BaseSpinnerScreen {
    Stage ui_stage;
    Stage boxStage;
    P2Layer layer;
    P2pUI pui;
    InputMultiplexer inputMultiplexer;
    String username;

    public P2Screen(BaseGame game) {
        super(game);
    }

    /**
     * Called from setup, so it must finish before show installs inputMultiplexer. The multiplexer
     * offers each event to ui_stage first, then boxStage, then the base stage, so overlays get the
     * first chance to consume touches.
     */
    private void init() {
        setPhy2pix(180f);

        boxStage = new Stage(new ExtendViewport(480, 800), game.getSpriteBatch());
        // ScreenRatio adjusts boxStage's viewport against the same 480x800 design size using the
        // current window size.
        ScreenRatio ratio = new ScreenRatio(480, 800);
        ratio.setViewport(boxStage, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        ui_stage = new Stage(new StretchViewport(480, 800), game.getSpriteBatch());

        inputMultiplexer = new InputMultiplexer(ui_stage, boxStage, getStage());

        TextureRegion region = Helper.getBackground();
        AnchorActor bg = new ScalableAnchorActor(region);
        bg.setAnchor(0, 0);
        // stage is the base stage and is drawn first in render, so the background stays behind the
        // game layer and the UI.
        stage.addActor(bg);
    }


    Array<Integer> unlock_index = new Array<Integer>();

    /**
     * The unlock_index list is reused: it is cleared each call, filled by try_unlock_by_level, and
     * then handed to Helper.triggerUnlock.
     */
    void check_unlock() {
        unlock_index.clear();
        PlatformDC.get().getUnlockOptimizer().try_unlock_by_level(unlock_index);
        Helper.triggerUnlock(this, unlock_index);
    }

    ConnectDialog2 dialog;

    void initConnect() {
        AgentConfig config = new AgentConfig();
        config.name = username;
        dialog = new ConnectDialog2(0);
        dialog.initUI();
        dialog.layout();
        // The dialog joins ui_stage after the panel added by initPUI, so it draws above it.
        dialog.show_connect();
        ui_stage.addActor(dialog);
    }

    @Override
    public void dispose() {
        super.dispose();
        // layer stays null if start never ran, for example while the name prompt keeps being
        // cancelled.
        if (layer != null) {
            layer.dispose();
        }
        boxStage.dispose();
        ui_stage.dispose();
    }

    int getEntranceFee() {
        Integer fee = getConfig().get("fee", Integer.class);
        // A missing fee in the config counts as zero.
        return fee != null ? fee : 0;
    }

    void initLayer() {
        layer = new P2Layer(this);
        layer.setup();
        boxStage.addActor(layer);
    }

    void initPUI() {
        pui = new P2pUI();
        ui_stage.addActor(pui);
    }

    @Override
    public GameLayer getGameLayer() {
        return layer;
    }

    /**
     * Checked in priority order: a full-screen ad is closed first, then the top backOp handler
     * gets the event, and only then does the screen leave, unless its state is 1 or 2.
     */
    void handleBack() {
        if (PlatformUtils.isShowingFullAd()) {
            PlatformUtils.closeFullAd();
        }else if (backOp.size > 0) {
            backOp.peek().onBack(this);
        }else {
            if (!isStateAny((short) 1, (short) 2)) {
                Helper.onBack();
            }
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();

        username = PlatformDC.get().getSettings().getUsername();
        // A null or empty saved name defers start until trySetUsername gets a valid one.
        if (username == null || username.length() == 0) {
            trySetUsername();
        } else {
            start();
        }
    }

    @Override
    public void render(float dt) {
        stage.act(dt);
        boxStage.act(dt);
        ui_stage.act(dt);

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // each stage has its own screen bounds, so each applies its viewport before drawing
        stage.getViewport().apply();
        stage.draw();
        boxStage.getViewport().apply();
        boxStage.draw();
        ui_stage.getViewport().apply();
        ui_stage.draw();
        //check unlock
        if (unlock_count-- < 0) {
            unlock_count = 3;
            check_unlock();
        }

        if (InputUtils.isBackKeyOK()) {
            handleBack();
        }
    }
    int unlock_count = 5;

    @Override
    public void show() {
        super.show();
        // Replaces the global input processor so that all three stages receive input while this
        // screen is shown.
        Gdx.input.setInputProcessor(inputMultiplexer);
        PlatformUtils.closeFeatureView();
    }

    void start() {
        // The order sets the z-order within ui_stage: panel first, dialog above it. The layer goes
        // into boxStage last.
        initPUI();
        initConnect();
        initLayer();
    }

    @Override
    public void tryAddGuide() {
                GuideLayer glayer = new GuideLayer();
                // Picks 0, 1 or 2 with equal chance, so one of three slide hints is shown. The
                // coordinates are in the 480x800 UI space.
                int col = (int)(Math.random() * 3);
                switch (col) {
                    case 0: {//right
                        glayer.doSlideRight(240, 100);
                        break;
                    }
                    case 1: {//left
                        glayer.doSlideLeft(230, 100);
                        break;
                    }
                    case 2: {// up
                        glayer.doSlideUp(60, 220);
                        break;
                    }
                }
                ui_stage.addActor(glayer);
    }

    void trySetUsername() {
        final InputTextListener textInputListener = new InputTextListener() {
            @Override
            public void canceled() {
                // The retry is posted as a stage action so it runs inside stage.act on the render
                // thread rather than inside the text-input callback. The action returns true, so
                // it runs once and is removed. Cancelling reopens the prompt every time.
                stage.addAction(new Action() {
                    @Override
                    public boolean act(float delta) {
                        trySetUsername();
                        return true;
                    }
                });
            }

            @Override
            public void input(String text) {
                // An invalid name is neither stored nor saved, and the action below reopens the
                // prompt instead of starting.
                final boolean ok = InputTextListener.isValidName(text);
                if (ok) {
                    username = text;
                    PlatformDC.get().getSettings().setUsername(text);
                }
                stage.addAction(new Action() {
                    @Override
                    public boolean act(float delta) {
                        if (ok) {
                            start();
                        }else {
                            trySetUsername();
                        }
                        return true;
                    }
                });
            }
        };
        Gdx.input.getTextInput(textInputListener, "please input your name", "", "");
    }

    @Override
    public P2Screen setup(Bundle bundle) {
        super.setup(bundle);
        {
            // Both values are required, and a missing one throws before any stage exists. The
            // bundle is then given the back target and the oType tag before init runs.
            Integer fee = bundle.get("fee", Integer.class);
            Integer bonus = bundle.get("bonus", Integer.class);
            if (fee == null || bonus == null) {
                System.out.printf("fee=%s, bonus=%s\n", bundle.get("fee", Integer.class), bundle.get("bonus", Integer.class));
                throw new RuntimeException("lack of values");
            }
            bundle.put("backClass", HallScreen.class);
            bundle.put("oType", "oP2P");
        }
        init();
        return this;
    }

    @Override
    public float getAdValue() {
        return 0.5f;
    }

    @Override
    public void show_equip_spinner(int type) {

    }

    @Override
    public void switch_spinner(int type) {

    }
}
