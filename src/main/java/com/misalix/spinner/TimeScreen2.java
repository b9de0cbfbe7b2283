/*
 * Screen for a timed level. It draws three stages: a background stage, a physics stage holding the
 * BoxLayerT game layer, and a UI stage with the upper layer, speed bar, coin tags and hints. The
 * constructor only builds the stages, and setup must follow because it creates the layer through
 * initSpin, which collectCoins and switch_spinner use. Each frame, render acts and draws the
 * stages, checks unlocks every fifth frame and passes the back key to handleBack.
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
import com.misalix.platform.Bundle;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.spinner.ui.GuideLayer;
import com.misalix.spinner.ui.LevelScreen;
import com.misalix.spinner.ui.UpperLayer;

public class TimeScreen2 extends BaseSpinnerScreen
{
    /**
     * Null until setup calls initSpin; check_unlock tests for that.
     */
    private BoxLayerT layer;

    TextureAtlas atlas;
    Stage boxStage;
    Stage ui_stage;

    InputMultiplexer inputMultiplexer;
    
    /**
     * Frame countdown that render uses to space out check_unlock.
     */
    int unlock_count = 3;
    /**
     * Buffer reused by each unlock check; it is cleared before the optimizer appends to it.
     */
    Array<Integer> unlock_index = new Array<Integer>();
    UpperLayer upperLayer;

    int level;

    public TimeScreen2(BaseGame game)
    {
        super(game);
        init();
    }

    private void init()
    {
        setPhy2pix(180);

        atlas = Utils.load_get("ui.atlas"); 

        // The physics stage starts with a 480x800 ExtendViewport, which ScreenRatio then fits to
        // the current window size.
        this.boxStage = new Stage(new ExtendViewport(480, 800), game.getSpriteBatch());
        new ScreenRatio(480, 800).setViewport(this.boxStage, Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight());
        
        ui_stage = new Stage(new StretchViewport(480, 800), game.getSpriteBatch());
        // ui_stage gets events first, then the physics stage, then the background stage.
        inputMultiplexer = new InputMultiplexer(ui_stage, boxStage, getStage());

        TextureRegion bg = Helper.getBackground();
        AnchorActor bgItem = new ScalableAnchorActor(bg);
        bgItem.setAnchor(0, 0);
        stage.addActor(bgItem);
    }

    void check_unlock( )
    {
    	// Skipped while no layer exists, since the score and running time come from it.
    	if (this.layer == null) return;
    	
    	this.unlock_index.clear();
    	UnlockOptimizer optimizer = PlatformDC.get().getUnlockOptimizer();
    	// The level, score and running-time rules each append indices to the same buffer, and
    	// Helper.triggerUnlock receives the combined list.
    	optimizer.try_unlock_by_level(this.unlock_index);
    	optimizer.try_unlock_by_score(this.unlock_index, layer.getScore());
    	optimizer.try_unlock_by_time(this.unlock_index, layer.running_time_elapsed);
    	Helper.triggerUnlock(this, this.unlock_index);    	
    }
    
    @Override
    public void collectCoins(int coins)
    {
        // Zero or negative amounts change nothing and show no tag.
        if (coins <= 0) return;
        PlatformDC.get().getSettings().addCoins(coins);
        
        PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS);

        Actor coinTag = onCollect(coins);
        Vector2 v = layer.getSpinner().getPositionInPixel(null);
        coinTag.setPosition(v.x, v.y);
        this.ui_stage.addActor(coinTag);

        Helper.floatCoins(this.ui_stage.getRoot(), coins);
    }

    @Override
    public void dispose()
    {
        super.dispose();

        // layer exists only after setup, which is why it has a null check; both stages were made
        // in init and are always disposed.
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
        // Back key priority: an open full-screen ad is closed first, then the newest pushed back
        // operation handles it, and only after that does the screen leave.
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

        // In state 2 the back key does nothing here; otherwise the level list opens in time mode.
        if (this.state != 2)
        {
            LevelScreen screen = new LevelScreen(game);
            LevelModeOption option = new LevelModeOption.TimeModeOption();
            screen.setup(option);
            game.setScreen(screen);
        }
    }

    void initSpin()
    {
        level = safeLv();
        // initLevel builds the chosen timed level before the layer is added to the physics stage.
        this.layer = new BoxLayerT(this).initLevel(level);
        this.boxStage.addActor(layer);

        // config spin
        // the layer must know the spinner data
        int i = PlatformDC.get().getSettings().getEquipIndex();
        final SpinnerData spinnerData = PlatformDC.get().getSpinnerDataArray().get(i);
        // For each body passed to this hook, only dynamic ones (the moving part) get the equipped
        // spinner's inertia and angular damping; static bodies keep their loaded values.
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
        upperLayer.setShowOverDelay(0.52f);
        ui_stage.addActor(upperLayer);
        // layer.upperLayer is set only in this screen; TimeSpinScreen leaves its layer without it.
        layer.upperLayer = upperLayer;

        // speed bar
        BitmapFont speedFont = PlatformDC.get().tryGetBMF("font/price.fnt");
        RotateSpeedActor speedBar = new RotateSpeedActor(speedFont)
        {
            @Override
            public float getSpeed()
            {
                Body b = TimeScreen2.this.layer.getSpinner().body;
                // Shows 0 while the spinner has no body yet.
                if (b == null) return 0;
                // Scales angular velocity by maxAngularVelocity / 900 of the spinner in play. A
                // spinner with 450 shows half the raw value, and one with 900 shows the raw value.
                return (b.getAngularVelocity()) * (TimeScreen2.this.layer.getSpinner().getSpinnerData().getMaxAngularVelocity() / 900f);
            }
        };
        speedBar.setPosition(240, 630);
        speedBar.setColor(0.83137256f, 0.83137256f, 0.83137256f, 1f);
        ui_stage.addActor(speedBar);
    }
    
    @Override
    public void onEnter()
    {
        super.onEnter();
        // Reports entry with the level picked in initSpin, so it relies on setup having run.
        PlatformUtils.flurry(FlurryMessage.make("FAST_LEVEL", "ENTER", "" + level));
    }

    void onTimeout() { }
    void onReachTarget() { }

    @Override
    public void render(float delta)
    {
        // All three stages act before any is drawn, and drawing goes background, physics, then UI,
        // so the UI ends on top.
        stage.act(delta);
        boxStage.act(delta);
        ui_stage.act(delta);

        getCoinOutputObject().update(delta);

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
        boxStage.draw();
        ui_stage.draw();
        
        // Starting from 3, the test sees 3, 2, 1, 0 and then -1, which passes; the count resets to
        // 3, so check_unlock runs on every fifth frame.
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

    int safeLv()
    {
        // The level from config is clamped into the list: with 5 levels, lv 7 gives 4 and lv -2
        // gives 0.
        int lv = config.get("lv", Integer.class);
        int count = PlatformDC.get().getTimeLevelDataList().size();
        if(lv >= count) lv = count - 1;
        return MathUtils.clamp(lv, 0, count-1);
    }

    @Override
    public void show()
    {
        super.show();
        // Installs the multiplexer, which setup may have cut down to ui_stage alone while a guide
        // shows.
        Gdx.input.setInputProcessor(inputMultiplexer);
        PlatformUtils.closeFeatureView();
    }

    @Override
    public void show_equip_spinner(final int id)
    {
    	// The hint's equip action runs UnlockHint's own onEquip first, then equips the spinner
    	// with the same id.
    	UnlockHint hint = new UnlockHint(id)
        {
            @Override
            void onEquip()
            {
                super.onEquip();
                TimeScreen2.this.switch_spinner(id);
            }
        };
        ui_stage.addActor(hint );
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
    public TimeScreen2 setup(Bundle bundle)
    {
        super.setup(bundle);
        
        // A time-mode option and the level over type are put into the bundle after super.setup has
        // received it.
        LevelModeOption option= new LevelModeOption.TimeModeOption();
        bundle.put("lvOption", option);
        bundle.put(Tags.OVER_TYPE, Tags.OVER_TYPE_LEVEL);

        // initSpin runs here, not in the constructor, so the layer and level exist only once setup
        // is called.
        initSpin();

        // While guideMe reports a guide, input goes to ui_stage only, so touches cannot reach the
        // spinner.
        if (guideMe(ui_stage))
        {
            inputMultiplexer.clear();
            inputMultiplexer.addProcessor(ui_stage);
        }

        return this;
    }
    
    @Override
    public float getAdValue()
    {
    	return 0.4f;
    }
}
