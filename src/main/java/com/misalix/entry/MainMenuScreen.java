/*
 * Builds and runs the game's main menu: the constructor loads the main atlas, wires every button
 * through one UI whose clicks land in click(), lays the widgets out, then decides between a
 * first-run guide and a daily bonus. Each frame, render() acts and draws the stage, runs a
 * one-shot postDraw hook, routes the back key and fades a looping sound. The back key closes a
 * full ad, defers to the top registered back handler, or toggles a lazily built exit dialog that
 * moves its widgets depending on whether an ad is showing. Mode buttons replace this screen with a
 * game screen, unloading the P2P atlas except when entering P2P itself.
 */
package com.misalix.entry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.Bundle;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.spinner.Helper;
import com.misalix.spinner.L2MenuScreen;
import com.misalix.spinner.SpinnerScreen;
import com.misalix.spinner.TimeSpinScreen;
import com.misalix.spinner.VideoButton;
import com.misalix.spinner.p2p.HallScreen;
import com.misalix.spinner.ui.DailyBonusLayer;
import com.misalix.spinner.ui.GuideLayer;
import com.misalix.spinner.ui.LimitSaleLayer;
import com.misalix.spinner.ui.OfflineBonusLayer;
import com.misalix.spinner.ui.SettingUI;
import com.misalix.spinner.ui.UI;
import com.misalix.spinner.ui.UIEffect;

public class MainMenuScreen extends BaseScreen {
	private static final int TAG_PLAY = 1;
	private static final int TAG_MORE = 2;
	private static final int TAG_SETTING = 3;
	private static final int TAG_MODE_FREE = 4;
	private static final int TAG_MODE_P2P = 5;
	private static final int TAG_MODE_TIME = 6;
	private static final int TAG_ADS = 7;
	private static final int TAG_DAILY = 8;
	private static final int TAG_LTS = 9;
	private static final int TAG_START = 10;
	private static final int TAG_MORE_MODES = 11;
	
	/**
	 * soundID, volume, pitch and elapsed drive updateSound(); while soundID stays negative no
	 * sound is touched, and fadeDelay is both the hold time and the fade length in seconds.
	 */
	long soundID = -1;
	float volume = 1f;
	float pitch = 2f;
	float elapsed = 0;
	final float fadeDelay = 10f;
	
	/**
	 * Pairs of {title y, button row y} for the exit dialog, chosen by ExitLayer.layout().
	 */
	private static final short[] adYPositions = {725, 60};
	private static final short[] yPositions = {450, 350};
	
	TextureAtlas mainAtlas;
	UI ui;

	MyBaseButton more;
	MyBaseButton games;
	MyScaleButton mode_p2p;
	MyBaseButton mode_time;
	MyBaseButton mode_free;
	ScalableAnchorActor title;
	ScalableAnchorActor spinner_logo;
	ScalableAnchorActor bottom;
	MyBaseButton setting;
	MyBaseButton daily;
	LimitSaleLayer.LTSicon ltsIcon;
	VideoButton videoButton;
	InputMultiplexer inputMultiplexer;
	ScalableAnchorActor background;
	
	/**
	 * Optional callback run once per frame after stage.draw(); a caller can clear it from inside
	 * itself to make it one-shot.
	 */
	Runnable postDraw;


	/**
	 * Order matters: layout3() places the buttons created in init(), and postInit() reads
	 * mode_time's laid-out position for the guide.
	 */
	public MainMenuScreen(BaseGame g) {
		super(g);
		init();
		layout3();
		postInit();
	}

	
	void init() {
		mainAtlas = Utils.load_get("main.atlas");
		// Anonymous UI whose button clicks are forwarded to click(); every button made with
		// ui.makeButton1 shares this dispatch.
		ui = new UI(0) {
			@Override
			protected void on_click(MyBaseButton button, int tag) {
				MainMenuScreen.this.click(button, tag);
			}
		};
		background = new ScalableAnchorActor(Helper.getDefaultBackground());
		background.setAnchor(0, 0);
		stage.addActor(background);
		// The logo goes straight onto the stage rather than into ui, so it is drawn beneath the ui
		// group added later in layout3().
		ScalableAnchorActor logo = new ScalableAnchorActor(mainAtlas.findRegion("mainSpinner"));
		logo.setPosition(240, 500);
		stage.addActor(logo);
		
		title = new ScalableAnchorActor(mainAtlas.findRegion("title"));
		bottom = new ScalableAnchorActor(mainAtlas.findRegion("G"));
		mode_p2p = ui.makeButton1(MyScaleButton.class, mainAtlas, "modeP2P", TAG_MODE_P2P).setScaleFactor(1.05f);
		mode_time = ui.makeButton1(MyScaleButton.class, mainAtlas, "timed", TAG_MODE_TIME).setScaleFactor(1.05f);
		mode_free = ui.makeButton1(MyScaleButton.class, mainAtlas, "modeFree", TAG_MODE_FREE).setScaleFactor(1.05f);
		
		more = ui.makeButton1(MyScaleButton.class, mainAtlas, "more", TAG_MORE).setScaleFactor(1.05f);


		games = ui.makeButton1(MyScaleButton.class, mainAtlas, "games", TAG_MORE_MODES).setScaleFactor(1.05f);

		setting = ui.makeButton1(MyScaleButton.class, mainAtlas, "settingIcon", TAG_SETTING).setScaleFactor(1.05f);
		daily = ui.makeButton1(MyScaleButton.class, mainAtlas, "dailyIcon", TAG_DAILY).setScaleFactor(1.05f);
		ltsIcon = LimitSaleLayer.LTSicon.tryNew(mainAtlas.findRegion("ltsIcon"));

		mode_time.setSoundID(Assets.S_BUTTON);
		mode_free.setSoundID(Assets.S_BUTTON);
		
		mode_p2p.setSoundID(Assets.S_BUTTON);
		more.setSoundID(Assets.S_BUTTON);
		setting.setSoundID(Assets.S_BUTTON);
		daily.setSoundID(Assets.S_BUTTON);
		games.setSoundID(Assets.S_BUTTON);
		// The video button exists only when platform query 62 reports true; otherwise videoButton
		// stays null when it is passed to the bottom row.
		if(PlatformUtils.query(62).b) {
			TextureAtlas ui_atlas = Utils.load_get("ui.atlas");
			TextureAtlas.AtlasRegion region1 = ui_atlas.findRegion("ads1");
			TextureAtlas.AtlasRegion region0 = ui_atlas.findRegion("ads0");
			videoButton = new VideoButton(region1, region0);
			videoButton.setScale(0.855f);
		}
		InputProcessor[] appProcessors = {stage};
		// Only the stage receives input; the multiplexer is installed as the input processor in
		// show().
		inputMultiplexer = new InputMultiplexer(appProcessors);
	}

	private void click(MyBaseButton btn, int tag) {
		// TAG_MODE_TIME and TAG_START both start timed play; tags with no case here (such as
		// TAG_PLAY, TAG_ADS, TAG_LTS) are ignored.
		switch (tag) {
		case TAG_SETTING:
			this.onSetting();
			return;
		case TAG_MORE:
			this.onMore();
			return;
		case TAG_MODE_FREE:
			play_free();
			return;
		case TAG_MODE_TIME:
		case TAG_START:
			play_time();
			return;
		case TAG_MODE_P2P:
			play_p2p();
			return;
		case TAG_DAILY:
			onDaily();
			return;
		case TAG_MORE_MODES:
			unloadP2P();
			game.setScreen(new L2MenuScreen(game));
			return;
		}
	}

	void tryAddRotating(Actor img) {
		if(!PlatformUtils.query(62).b)
			return;
		spinner_logo.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-90, 1)));
	}
	

	void play_free() {
		unloadP2P();
		SpinnerScreen screen = new SpinnerScreen(game);
		screen.setup(new Bundle());
		game.setScreen(screen);
	}

	/**
	 * Unlike the other play paths, this one keeps p2p.atlas loaded because HallScreen is the P2P
	 * entry.
	 */
	void play_p2p() {
		HallScreen screen = new HallScreen(game);
		screen.setup(new Bundle());
		game.setScreen(screen);
	}

	void play_time() {
		unloadP2P();
		TimeSpinScreen screen = new TimeSpinScreen(game);
		screen.setup(new Bundle());
		game.setScreen(screen);
	}
	
	private void unloadP2P() {
		Utils.unload("p2p.atlas");
	}
	
	
	void onSetting() {
		SettingUI s = new SettingUI();
		s.setup(stage);
		stage.addActor(s);
	}

	void onMore() {
		PlatformUtils.call0(8);
		PlatformUtils.flurry(FlurryMessage.make2(FlurryMessage.E_VIEW, FlurryMessage.k_more));
	}

	void onDaily() {
		DailyBonusLayer layer = new DailyBonusLayer();
		layer.setup();
		stage.addActor(layer);
	}
	
	public void tryRmLTS() {
		lts_success();
	}
	void addNewModeTag_() {
		Actor redHint = UI.makeSprite(Utils.load_get("main.atlas"), "redHint");
		ui.add(redHint, 400, 340);
		redHint.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.scaleTo(1.15f, 1.15f, 1.8f), Actions.scaleTo(0.95f, 0.95f, 1.8f))));
	}

	/**
	 * ui is added to the stage after the title and mode column but before the bottom row, games
	 * button and footer are added to it.
	 */
	void layout3() {
		ui.add(title, 240, 800);
		title.setAnchorY(1);
		// Mode column at x 240, starting from y 218 (100 + 118) with a step of 100.
		ui.addCol(240, 100 + 118, 100, more, mode_p2p, mode_free, mode_time);	
		stage.addActor(ui);
		ui.addRowCenter(180, 80, 120, setting, ltsIcon, daily, videoButton);
		ui.add(games, 240 + 165, 120);
		ui.add(bottom, 240, 0);
		bottom.setAnchorY(0);
	}
	
	@Override
	public void render(float delta) {
		stage.act();
		Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
	    Gdx.gl.glClear((GL20.GL_COLOR_BUFFER_BIT));
		stage.draw();
		if(postDraw != null) postDraw.run();
		
		if(InputUtils.isBackKeyOK()) {
			handleBack();
		}
		
		updateSound(delta);
	}
	
	
	ExitLayer exit_layer;
	/**
	 * A showing full ad swallows the back key and is closed, unless the exit dialog is currently
	 * on the stage, in which case back falls through to the dialog toggle.
	 */
	void handleBack() {
		if(PlatformUtils.isShowingFullAd()) {
			if(exit_layer == null || exit_layer.getParent() == null) {
				PlatformUtils.closeFullAd();
				return;
			}
		}
		
		// Registered back handlers take priority over the exit dialog; only the top one is
		// notified.
		if(backOp.size > 0) {
			backOp.peek().onBack(this);
			return;
		}
		onBack();
	}
	
	/**
	 * Lazily creates the exit dialog once and reuses it; each press toggles it by checking whether
	 * it has a parent, and settings are flushed on every toggle.
	 */
	void onBack() {
		if(exit_layer == null) {
			exit_layer = new ExitLayer().setup();
		}
		if(exit_layer.getParent() == null) {
			exit_layer.show();
		} else {
			exit_layer.hide();
		}
		PlatformDC.get().getSettings().flush();
	}
	
	@Override
	public void show() {
		super.show();
		Gdx.input.setInputProcessor(inputMultiplexer);
		updateTime();
		PlatformUtils.showFeatureView();
		PlatformDC.get().getPlayer().playBGM(Assets.BGM);
	}

	void updateTime() {
		if(PlatformDC.get() != null)
			PlatformDC.get().tryGetServerTime();
	}

	/**
	 * Exit confirmation dialog.
	 */
	class ExitLayer extends UIEffect {
		/**
		 * act() compares the counter before decrementing, so it reaches -1 and triggers a re-check
		 * on every 7th frame (5, 4, 3, 2, 1, 0, -1).
		 */
		private static final int POLL_COUNT = 5;
		private static final int TAG_YES = 1;
		private static final int TAG_NO = 2;
		private static final int TAG_MORE = 3;
		
		MyBaseButton yes,no,more;
		ScalableAnchorActor mask;
		ScalableAnchorActor title;
		int pollCounter = POLL_COUNT;
		/**
		 * Remembers the ad state used for the last layout so act() only relayouts on a change.
		 */
		boolean showing;
		
		ExitLayer setup() {
			TextureAtlas atlas = init();
			this.mask = UI.makeMask(atlas, "maskPlane");
			this.title = UI.makeSprite(atlas, "exitTitle");
			this.yes = makeButton1(MyScaleButton.class, atlas, "exitYes", TAG_YES);
			this.more = makeButton1(MyScaleButton.class, atlas, "exitMore", TAG_MORE);
			this.no = makeButton1(MyScaleButton.class, atlas, "exitNo", TAG_NO);
			add(mask, 240, 400);
			add(title, 240, 0);
			addRowCenter(240, 160, 120, yes, more, no);
			return this;
		}

		private void show() {
		    PlatformUtils.showFullExitAd();
            PlatformUtils.closeFeatureView();
			// Lays out for the current ad state and records it in showing in the same step.
			layout(showing = isShowAd());
			MainMenuScreen.this.stage.addActor(this);
			scale_in(0.4f);
			
		}

		/**
		 * Reverses show(): closes the exit ad, restores the feature view and detaches the dialog,
		 * which lets onBack() treat it as hidden.
		 */
		private void hide() {
			PlatformUtils.closeFullAd();
			PlatformUtils.showFeatureView();
			this.remove();
		}

		// title y and button row y depend on whether an ad is shown
		private void layout(boolean adFlag) {
			// With an ad the title sits at 725 and the buttons at 60; without one, 450 and 350.
			short[] positions = adFlag ? adYPositions : yPositions;
			title.setY(positions[0]);
			this.yes.setY(positions[1]);
			this.no.setY(positions[1]);
			this.more.setY(positions[1]);
		}

		TextureAtlas init() {
			return Utils.load_get("main.atlas");
		}

		@Override
		protected void on_click(MyBaseButton button, int tag) {
			switch (tag) {
			case TAG_YES:
				Gdx.app.exit();
				break;
			case TAG_MORE:
				MainMenuScreen.this.onMore();
				// falls through: close the dialog after showing more games
			case TAG_NO:
				// After hide() control falls into default and breaks, which is harmless.
				hide();
			default:
				break;
			}
		}
		
		@Override
		public void act(float delta) {
			super.act(delta);
			
			// re-check the ad state every few frames and relayout when it changes
			if(pollCounter-- < 0) {
				pollCounter = POLL_COUNT;
				boolean f = isShowAd();
				if(f != showing) {
					layout(f);
					showing = f;
				}
			}
		}
	}

	/**
	 * Returns null when the bonus was already claimed today, letting callers chain to the offline
	 * bonus instead.
	 */
	DailyBonusLayer tryShowDailyBonus() {
		if(DailyBonusLayer.isClaimedToday()) return null;//claimed
		DailyBonusLayer layer = new DailyBonusLayer();
		layer.setup();
		getStage().addActor(layer);
		return layer;
	}
	
	/**
	 * Returns true only when an offline bonus layer was created and put on the stage.
	 */
	boolean tryShowOfflineBonus() {
		OfflineBonusLayer layer = OfflineBonusLayer.tryCreateOfflineBonusLayer();
		if(layer != null) {
			getStage().addActor(layer);
			return true;
		}
		return false;
	}

	/**
	 * Closes any open LimitSaleLayer found by its tag and drops the LTS icon, which may be null
	 * when tryNew produced none.
	 */
	void lts_success() {
		Actor child = getStage().getRoot().findActor(LimitSaleLayer.TAG);
		if(child instanceof LimitSaleLayer) {
			((LimitSaleLayer) child).onClose();//close self
		}
		
		if(this.ltsIcon != null) {
			this.ltsIcon.remove();//remove icon
		}
	}
	
	/**
	 * The mask covers the menu, then a second timed button is placed at mode_time's position on
	 * top of it so only that button stays reachable; its TAG_MODE_TIME routes through the same
	 * click dispatch, and the tap hint is drawn at x 275, 15 above the button.
	 */
	boolean addGuideToTimeSpin_() {
		ScalableAnchorActor mask = Helper.getMaskSprite(mainAtlas);
		stage.addActor(mask);
		
		MyScaleButton time = ui.makeButton1(MyScaleButton.class, mainAtlas, "timed", TAG_MODE_TIME);
		time.setScaleFactor(1.05f);
		time.setPosition(mode_time.getX(), mode_time.getY());
		stage.addActor(time);
		GuideLayer layer = new GuideLayer();
		layer.doTap(240 + 35,  mode_time.getY() + 15);
		stage.addActor(layer);
		return true;
	}

	/**
	 * Shows the guide only for a player with no timed best score, no experience and no plays; any
	 * positive value returns false.
	 */
	boolean tryAddGuideToTimeSpin() {
		Settings settings = PlatformDC.get().getSettings();
		if(settings.getTimedBestScore() > 0)
			return false;
		if(settings.exp() > 0)
			return false;
		if(settings.getPlayCount() > 0)
			return false;

		return addGuideToTimeSpin_();
	}

	/**
	 * The guide suppresses the daily bonus; otherwise, on a first run, the bonus is shown only on
	 * the first menu entry since loading, because toMain is reset to 0 before this screen is built
	 * and here becomes 1.
	 */
	void postInit() {
		//check if guide needed
		if(tryAddGuideToTimeSpin())
			return;
		PlatformDC dc = PlatformDC.get();
		if(!dc.firstRunning) {
			return;
		}
		if(++dc.toMain == 1) {
			tryShowDailyBonus();
		}
	}


	private static boolean isShowAd() {
		return PlatformUtils.query(6).b;
	}
	
	/**
	 * Volume and pitch are applied before being recomputed, so each new value takes effect one
	 * frame late. Example: elapsed 15 gives t 0.5, volume 0.5, pitch 1.25; at elapsed 20 volume
	 * reaches 0 and pitch 0.5, and pitch is clamped to 0.3 from about 21.3 seconds.
	 */
	private void updateSound(float delta) {
		if(soundID < 0) return;
		Sound sound = PlatformDC.get().getPlayer().getSound(Assets.S_SPINNING);
		sound.setVolume(soundID, volume);
		sound.setPitch(soundID, pitch);
		if(elapsed > fadeDelay) {
			float time = elapsed - fadeDelay;
			float t = time / fadeDelay;
			volume = 1 - t;//10 seconds fade-out
			pitch = 2 - t * 1.5f;
			volume = Math.max(volume, 0);
			pitch = Math.max(pitch, 0.3f);
		}
		
		elapsed += delta;
	}
}
