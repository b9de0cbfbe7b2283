/*
 * Runs the main spinning screen with three stages: a background stage, boxStage holding the
 * physics BoxLayer, and ui_stage for overlays, acted and drawn in that order each frame. Input
 * goes through a multiplexer that tries ui_stage first, so overlays catch touches before the
 * spinner does. The equipped spinner is loaded at start and replaced through switch_spinner. Every
 * fifth frame, the unlock optimizer is asked for spinners earned by level, score or run time, and
 * Helper handles the results.
 */
package com.misalix.spinner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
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
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.spinner.ui.EquipLayer;
import com.misalix.spinner.ui.GuideLayer;
import com.misalix.spinner.ui.UpperLayer;

public class SpinnerScreen extends BaseSpinnerScreen {

	String TAG_UNLOCK_NAME = "spUnlock";
	TextureAtlas atlas;
	BoxLayer layer;
	Stage boxStage;
	InputMultiplexer inputMultiplexer;

	UpperLayer upperLayer;

	Stage ui_stage;
	/**
	 * counter
	 */
	int unlock_count = 3;
	/**
	 * Buffer of unlock candidates, reused and cleared at every check.
	 */
	Array<Integer> unlock_index = new Array<>();

	public SpinnerScreen(BaseGame game) {
		super(game);

		init();
		initSpin();

		// While guideMe returns true, only ui_stage receives input, so the background and physics
		// stages ignore touches.
		if (guideMe(ui_stage)) {
			this.inputMultiplexer.clear();
			inputMultiplexer.addProcessor(ui_stage);
		}
	}

	private void init() {
		super.setPhy2pix(180);
		atlas = Utils.load_get("ui.atlas");

		// ScreenRatio fits this viewport to the real screen size, while ui_stage simply stretches
		// 480x800 to fill it.
		boxStage = new Stage(new ExtendViewport(480, 800), game.getSpriteBatch());
		new ScreenRatio(480, 800).setViewport(boxStage, Gdx.graphics
				.getWidth(), Gdx.graphics.getHeight());

		ui_stage = new Stage(new StretchViewport(480, 800), game.getSpriteBatch());

		inputMultiplexer = new InputMultiplexer(new InputProcessor[] { ui_stage,
				getStage(), boxStage });

		TextureRegion region = Helper.getBackground();
		AnchorActor bg = new ScalableAnchorActor(region);
		bg.setAnchor(0, 0);
		stage.addActor(bg);
	}

	void check_unlock() {
		// Called from render, so it returns quietly until initSpin has created the layer.
		if (layer == null) {
			return;
		}

		unlock_index.clear();

		UnlockOptimizer uo = PlatformDC.get().getUnlockOptimizer();
		// All three passes add to the same list, so one check can unlock spinners for several
		// reasons.
		uo.try_unlock_by_level(unlock_index);
		uo.try_unlock_by_score(unlock_index, layer.getScore());
		uo.try_unlock_by_time(unlock_index, layer.running_time_elapsed);

		Helper.triggerUnlock(this, unlock_index);
	}

	@Override
	public void collectCoins(int coins) {
		// A zero or negative amount changes nothing and shows no effect.
		if (coins <= 0) {
			return;
		}

		PlatformDC.get().getSettings().addCoins(coins);
		// The coins are saved and UPDATE_COINS is sent before the collect effect is placed at the
		// spinner's pixel position.
		PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS);

		Actor cta = BaseSpinnerScreen.onCollect(coins);
		Vector2 position = layer.getSpinner().getPositionInPixel(null);
		cta.setPosition(position.x, position.y);
		ui_stage.addActor(cta);

		Helper.floatCoins(ui_stage.getRoot(), coins);
	}

	@Override
	public void dispose() {
		super.dispose();
		if (layer != null) {
			layer.dispose();
		}
		boxStage.dispose();
		ui_stage.dispose();
	}

	@Override
	public float getCoinOutputFactor() {
		return super.getCoinOutputFactor() * 1.0f;
	}

	@Override
	public GameLayer getGameLayer() {
		return layer;
	}

	void handleBack() {
		// Order of precedence: an open full-screen ad is closed first, then the newest back
		// operation handles the key, and only outside state 2 does the screen leave.
		if (PlatformUtils.isShowingFullAd()) {
			PlatformUtils.closeFullAd();
		} else if (this.backOp.size > 0) {
			BackKeyObject.BackKeyOp op = this.backOp.peek();
			op.onBack(this);
		} else if (state != 2) {
			Helper.onBack();
		}
	}

	void initSpin() {
		this.layer = new BoxLayer(this);
		boxStage.addActor(layer);

		int equipIndex = PlatformDC.get().getSettings().getEquipIndex();
		final SpinnerData spinnerData = PlatformDC.get()
				.getSpinnerDataArray().get(equipIndex);

		Box2dLoader.Hook hook = new Box2dLoader.HookAdapter() {
			@Override
			public void postLoadBody(BodyData bd, Body body) {
				// Every dynamic body of the scene gets the equipped spinner's inertia and damping,
				// not only the body named "spin".
				if (body.getType() == BodyDef.BodyType.DynamicBody) {
					MassData md = body.getMassData();
					md.I = spinnerData.getInertia();
					body.setMassData(md);
					body.setAngularDamping(spinnerData.getDamping());
				}
			}
		};
		layer.setup(hook);

		upperLayer = new UpperLayer(0);
		upperLayer.setup(this);
		upperLayer.setShowOverDelay(0.42f);
		ui_stage.addActor(upperLayer);

		BitmapFont speedBmf = PlatformDC.get().tryGetBMF("font/price.fnt");
		RotateSpeedActor speedActor = new RotateSpeedActor(speedBmf) {
			@Override
			public float getSpeed() {
				Body b = SpinnerScreen.this.layer.getSpinner().body;
				if (b == null) {
					return 0f;
				}

				// Angular velocity is scaled by max/900 of the spinner in play, so a max of 900
				// shows the raw value.
				return b.getAngularVelocity()
						* (SpinnerScreen.this.layer.getSpinner().getSpinnerData().getMaxAngularVelocity() / 900f);
			}
		};
		speedActor.setPosition(240f, 630f);
		speedActor.setColor(212 / 255f, 212 / 255f, 212 / 255f, 1);
		ui_stage.addActor(speedActor);
	}

	@Override
	public void render(float delta) {
		stage.act(delta);
		boxStage.act(delta);
		ui_stage.act(delta);

		getCoinOutputObject().update(delta);

		Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b,
				clearColor.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.draw();
		boxStage.draw();
		ui_stage.draw();

		// The counter is decremented after the test. Starting from 3, the test passes on the fifth
		// frame, when it reads -1, and the counter is then reset.
		if (unlock_count-- < 0) {
			unlock_count = 3;
			check_unlock();
		}

		if (InputUtils.isBackKeyOK()) {
			handleBack();
		}
	}

	@Override
	public void show() {
		super.show();
		// Input reaches the three stages only after the multiplexer is installed here as the
		// processor.
		Gdx.input.setInputProcessor(inputMultiplexer);
		PlatformUtils.closeFeatureView();
	}

	@Override
	public void show_equip_spinner(int spinner_id) {
		EquipLayer layer = makeEquipLayer(spinner_id);
		if (layer != null) {
			ui_stage.addActor(layer);
		}
	}

	@Override
	public void switch_spinner(int nextEquip) {
		// The index is stored in settings first, and the same index then picks the data the layer
		// switches to.
		PlatformDC.get().getSettings().putEquipIndex(nextEquip);
		SpinnerData sd = PlatformDC.get().getSpinnerDataArray()
				.get(nextEquip);
		layer.switchSpinner(sd);
	}

	@Override
	public void tryAddGuide() {
		GuideLayer layer = new GuideLayer();
		// The slide direction is chosen at random, each with a one-in-two chance.
		if (MathUtils.randomBoolean()) {
			layer.doSlideRight();
		} else {
			layer.doSlideLeft();
		}
		ui_stage.addActor(layer);
	}

	@Override
	public SpinnerScreen setup(Bundle data) {
		// "oType" and "backClass" are written into the incoming bundle after the base setup has
		// processed it.
		super.setup(data);
		data.put("oType", "oldStyle");
		data.put("backClass", MainMenuScreen.class);
		return this;
	}
}
