/*
 * Loading screen that finishes platform setup and resource queuing on its first stage act, pumps
 * the asset manager each frame, and once loading ends and at least 500 ms have passed, builds the
 * main menu. For returning players it chains the daily bonus into the offline bonus, then starts
 * music, a full ad and a one-shot post-draw call.
 */
package com.misalix.entry;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.spinner.SpinnerTextureLoader;
import com.misalix.spinner.ui.DailyBonusLayer;

public class StartGameLoadingScreen extends BaseLoadingScreen{
	boolean ready = false;
	private final long loading_time = 500;
	/**
	 * Set when the screen is constructed, so the 500 ms minimum counts from then.
	 */
	long start = System.currentTimeMillis();
	
	public StartGameLoadingScreen(BaseGame g) {
		super(g);
	}

	@Override
	public void init() {
		super.init();
		// Wrapping post() in a stage action defers it to the first stage.act() in render().
		stage.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				post();
			}
		}));
	}

	@Override
	public boolean isReady() {
		// Both conditions are required: post() must have run and at least loading_time ms must
		// have elapsed since construction.
		return ready && (System.currentTimeMillis() - start >= loading_time);
	}

	@Override
	public void onEnter() {
		super.onEnter();
	}

	void post() {
		PlatformDC.get().init2();
		((MainGame)getGame()).loadResource();
		ready = true;
	}

	@Override
	public void render(float delta) {
		stage.act();
		if (!ok)
			ok = am.update();
		
		if(isReady() && isLoadingOK()) {
			switchScreen();
		}
	}

	@Override
	public void switchScreen() {
		MainGame.onLoadResourceOK();
		SpinnerTextureLoader st_loader = new SpinnerTextureLoader(Utils.getAssetManager());
		PlatformDC.get().setSpinnerLoader(st_loader);
		Settings settings = PlatformDC.get().getSettings();
		// These must be set before MainMenuScreen is constructed, since its postInit() reads
		// firstRunning and increments toMain.
		PlatformDC.get().firstRunning = (settings.exp() == 0 && settings.lv() == 0);
		PlatformDC.get().toMain = 0;
		final MainMenuScreen mm = new MainMenuScreen(game);
		game.setScreen(mm);
		// Returning players get the daily bonus here; the offline bonus waits until that layer
		// closes, or shows at once when no daily bonus is due.
		if(settings.exp() > 0 || settings.lv() > 0) {
			DailyBonusLayer layer = mm.tryShowDailyBonus();
			if(layer != null) {
				layer.setHookClose(new Runnable() {
					@Override
					public void run() {
						mm.tryShowOfflineBonus();
					}
				});
			} else
				mm.tryShowOfflineBonus();
		}
		PlatformDC.get().getPlayer().playBGM(Assets.BGM);
		PlatformUtils.showFullAd();
		// Runs platform call 12 after the menu's first draw, then clears itself so it never
		// repeats.
		mm.postDraw = new Runnable() {
			@Override
			public void run() {
				PlatformUtils.call0(12);
				mm.postDraw = null;
				
			}
		};
	}
}
