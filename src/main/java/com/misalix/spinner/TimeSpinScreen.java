/*
 * Time-mode screen that records OVER_TYPE_OLD_STYLE and returns to MainMenuScreen. Unlike
 * TimeScreen2, its constructor builds everything: the stages, the BoxLayerTime layer, the UI and
 * the guide input filter. So layer is set as soon as the object exists, and setup only writes
 * bundle entries. Each frame the stages are drawn background, physics, then UI, with unlock checks
 * every fifth frame and back-key handling after drawing.
 */
package com.misalix.spinner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.spinner.ui.GuideLayer;
import com.misalix.spinner.ui.UpperLayer;

public class TimeSpinScreen extends BaseSpinnerScreen
{
    /**
     * Set by initSpin during construction and never reassigned, so check_unlock needs no null
     * test.
     */
    BoxLayerTime layer;

    TextureAtlas atlas;
    Stage boxStage;
    Stage ui_stage;

    InputMultiplexer inputMultiplexer;

    /**
     * Countdown for check_unlock; render runs the check on every fifth frame.
     */
    int unlock_count = 3;
    /**
     * Reused list that collects indices from the optimizer's three rules.
     */
    Array<Integer> unlock_index = new Array<Integer>();
    UpperLayer upperLayer;

    public TimeSpinScreen(BaseGame game)
    {
        super(game);
        init();
        // initSpin comes after init because it adds the layer and UI to the stages that init
        // creates.
        initSpin();
        
        // If guideMe starts a guide, the multiplexer is narrowed to ui_stage alone.
        if (guideMe(ui_stage))
        {
            inputMultiplexer.clear();
            inputMultiplexer.addProcessor(ui_stage);
        }
    }

    private void init()
    {
        setPhy2pix(180);

        atlas = Utils.load_get("ui.atlas");

        this.boxStage = new Stage(new ExtendViewport(480, 800), game.getSpriteBatch());
        // ScreenRatio fits the 480x800 physics viewport to the window size at construction time.
        new ScreenRatio(480, 800).setViewport(this.boxStage, Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight());

        ui_stage = new Stage(new StretchViewport(480, 800), game.getSpriteBatch());
        // The order decides which stage sees input first: the UI, then physics, then the
        // background.
        inputMultiplexer = new InputMultiplexer(ui_stage, boxStage, getStage());

        TextureRegion bg = Helper.getBackground();
        AnchorActor bgItem = new ScalableAnchorActor(bg);
        bgItem.setAnchor(0, 0);
        stage.addActor(bgItem);
    }

    void check_unlock()
    {
        this.unlock_index.clear();
        UnlockOptimizer optimizer = PlatformDC.get().getUnlockOptimizer();
        optimizer.try_unlock_by_level(this.unlock_index);
        // The score and running time come from the layer, and Helper.triggerUnlock gets the
        // combined indices.
        optimizer.try_unlock_by_score(this.unlock_index, layer.getScore());
        optimizer.try_unlock_by_time(this.unlock_index, layer.running_time_elapsed);
        Helper.triggerUnlock(this, this.unlock_index);
    }

    @Override
    public void collectCoins(int coins)
    {
        // Non-positive amounts are ignored entirely.
        if (coins <= 0) return;
        PlatformDC.get().getSettings().addCoins(coins);

        PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS);

        Actor coinTag = onCollect(coins);
        // The tag is placed at the spinner's position, in pixels, on the UI stage.
        Vector2 v = layer.getSpinner().getPositionInPixel(null);
        coinTag.setPosition(v.x, v.y);
        this.ui_stage.addActor(coinTag);

        Helper.floatCoins(this.ui_stage.getRoot(), coins);
    }

    @Override
    public void dispose()
    {
        super.dispose();

        if (layer != null) layer.dispose();
        boxStage.dispose();
        ui_stage.dispose();
    }

    @Override
    public float getCoinOutputFactor()
    {
        return super.getCoinOutputFactor() * 2;  // 奖励加倍
    }

    @Override
    public GameLayer getGameLayer()
    {
        return layer;
    }

    void handleBack()
    {
        // Back key order: close a full-screen ad, otherwise let the top back operation handle it,
        // otherwise leave.
        if (PlatformUtils.isShowingFullAd())
        {
            PlatformUtils.closeFullAd();
            return;
        }

        if (backOp.size > 0)
        {
            backOp.peek().onBack(this);
            return;
        }

        // Outside state 2 the screen goes back to the main menu; in state 2 nothing happens.
        if (this.state != 2)
            game.setScreen(new MainMenuScreen(game));
    }

    void initSpin()
    {
        // The layer is built without a level index, unlike BoxLayerT in TimeScreen2.
        this.layer = new BoxLayerTime(this);
        this.boxStage.addActor(layer);

        // config spin
        // the layer must know the spinner data
        int i = PlatformDC.get().getSettings().getEquipIndex();
        final SpinnerData spinnerData = PlatformDC.get().getSpinnerDataArray().get(i);
        // Once loaded, dynamic bodies take the equipped spinner's inertia and angular damping;
        // other body types keep their loaded values.
        layer.setup(new Box2dLoader.HookAdapter()
        {
            @Override
            public void postLoadBody(BodyData bd, Body body)
            {
                if (body.getType() == BodyDef.BodyType.DynamicBody)
                {
                    // spinner data for moving part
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

        // speed bar
        BitmapFont speedFont = PlatformDC.get().tryGetBMF("font/price.fnt");
        RotateSpeedActor speedBar = new RotateSpeedActor(speedFont)
        {
            @Override
            public float getSpeed()
            {
                Body b = TimeSpinScreen.this.layer.getSpinner().body;
                // With no body, the bar shows 0.
                if (b == null) return 0;
                // Angular velocity is scaled by maxAngularVelocity / 900 of the spinner in play, so
                // a value of 900 shows the raw velocity.
                return (b.getAngularVelocity()) * (TimeSpinScreen.this.layer.getSpinner().getSpinnerData().getMaxAngularVelocity() / 900f);
            }
        };
        // Centred horizontally on the 480-wide UI stage.
        speedBar.setPosition(240, 630);
        speedBar.setColor(0.83137256f, 0.83137256f, 0.83137256f, 1f);
        ui_stage.addActor(speedBar);
    }

    @Override
    public void render(float delta)
    {
        // Every stage acts before any drawing, so each frame draws the updated actors.
        stage.act(delta);
        boxStage.act(delta);
        ui_stage.act(delta);

        getCoinOutputObject().update(delta);

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
        boxStage.draw();
        ui_stage.draw();

        // Post-decrement: starting from 3, the test sees 3, 2, 1, 0, -1, so check_unlock runs
        // every fifth frame before the count returns to 3.
        if (unlock_count-- < 0)
        {
            unlock_count = 3;
            check_unlock();
        }

        if (InputUtils.isBackKeyOK())
        {
            handleBack();
        }
    }

    @Override
    public void show()
    {
        super.show();
        // Whatever processors the multiplexer holds at this point, either all three stages or
        // ui_stage alone, receive input.
        Gdx.input.setInputProcessor(inputMultiplexer);
        PlatformUtils.closeFeatureView();
    }

    @Override
    public void show_equip_spinner(final int id)
    {
        UnlockHint hint = new UnlockHint(id)
        {
            @Override
            void onEquip()
            {
                super.onEquip();
                // The UnlockHint's own onEquip runs first, then this screen equips spinner id.
                TimeSpinScreen.this.switch_spinner(id);
            }
        };
        ui_stage.addActor(hint);
    }

    @Override
    public void switch_spinner(int index)
    {
        // update data
        PlatformDC.get().getSettings().putEquipIndex(index);
        SpinnerData sd = PlatformDC.get().getSpinnerDataArray().get(index);

        // update game layer
        this.layer.switchSpinner(sd);
    }

    @Override
    public void tryAddGuide()
    {
        GuideLayer g = new GuideLayer();
        if (MathUtils.randomBoolean()) g.doSlideRight();
        else g.doSlideLeft();
        ui_stage.addActor(g);
    }

    @Override
    public TimeSpinScreen setup(Bundle bundle)
    {
        super.setup(bundle);

        // Unlike TimeScreen2, setup adds no level option and builds nothing; it only records
        // MainMenuScreen as backClass and the old-style over type.
        bundle.put("backClass", MainMenuScreen.class);
        bundle.put(Tags.OVER_TYPE, Tags.OVER_TYPE_OLD_STYLE);

        return this;
    }

    @Override
    public float getAdValue()
    {
        return 0.5f;
    }
}
