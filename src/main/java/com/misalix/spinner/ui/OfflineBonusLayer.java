/*
 * Offers coins earned while the game was closed. tryCreateOfflineBonusLayer turns the time since
 * the stored offline mark into a bonus, moves the mark to now, and builds a dialog whose only
 * control is a collect button. collectBonus adds the coins and saves settings. It then tells
 * listeners to refresh the coin display and dismisses the dialog.
 */
package com.misalix.spinner.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.spinner.Helper;
import com.misalix.spinner.MessageChannels;
import com.misalix.spinner.SpinnerData;

import java.util.List;

public class OfflineBonusLayer extends UIEffect implements BackKeyObject.BackKeyOp {
	final String atlas = "offline.atlas";
	ScalableAnchorActor mask;
	private int bonus;
	
	/**
	 * Builds the dialog with a fixed bonus of 4000, skipping the settings checks and the 1000 cap.
	 */
	public static OfflineBonusLayer debugLayer(){
		OfflineBonusLayer layer = new OfflineBonusLayer();
		layer.bonus = 4000;
		layer.init();
		return layer;
	}
	
	
	public static OfflineBonusLayer tryCreateOfflineBonusLayer(){
		Settings settings = PlatformDC.get().getSettings();
		long last = settings.getLastOffline();
		// A negative mark means no offline time is recorded, so there is no bonus.
		if(last < 0){
			return null;
		}
		
		long now = PlatformUtils.queryElapsedTime();
		long duration = now - last;
		List<SpinnerData> data_array = PlatformDC.get().getSpinnerDataArray();
		float factor = -1;
		// The rate is the highest coin-output factor among owned spinners; with none owned it
		// stays -1, the bonus comes out negative, and the method returns null.
		for(int i = 0 ; i < Settings.SPINNER_NUMBER; ++i){
			if(settings.getSpinState(i) >= 0){
				factor = Math.max(factor, data_array.get(i).getCoinOutputFactor());
			}
		}
		// Example: factor 2 over 3,600,000 elapsed units gives 2 × 3600 / 36 = 200 coins.
		int bonus = (int)(factor * duration / 1000f / 36);
		bonus = Math.min(bonus, 1000); // high limit =  1K
		if(bonus < 1)
			return null;
		// The mark moves only when a bonus is given, so shorter absences keep adding up until they
		// earn at least one coin.
		settings.putLastOffline(now);
		
		OfflineBonusLayer layer = new OfflineBonusLayer();
		layer.bonus = bonus;
		layer.init();
		return layer;
	}
	
	void collectBonus(){
		Settings settings = PlatformDC.get().getSettings();
		settings.addCoins(bonus);
		settings.flush();
		
		PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS);
		scale_out(0.4f);
		mask.remove();
		
		// Touch is disabled so a second tap during the 0.4 s scale-out cannot add the coins again.
		this.setTouchable(Touchable.disabled);
		
		BaseScreen bs = Utils.getBaseGame().getBaseScreen();
		BackKeyObject.pop(bs, this);
	}
	
	void init(){
		TextureAtlas ui = Utils.load_get("main.atlas");
		mask = Helper.getMaskSprite(ui);
        TextureRegion uiBg9 = ui.findRegion("uiBg9");
        Actor bg = Helper.makeUiBg(uiBg9);
        bg.setSize(460, 430);
        
        TextureAtlas ts = Utils.load_get(atlas);
        MyScaleButton collect = new MyScaleButton(ts.findRegion("collect")){
        	@Override
        	public void onClick() {
        		collectBonus();
        	};
        };
        ScalableAnchorActor offline = UI.makeSprite(ts, "offlineBg");
        BitmapFont fnt = PlatformDC.get().tryGetBMF("font/price.fnt");
        FontActor bonusLabel = new FontActor(fnt, ""+bonus);
        bonusLabel.setColor(0.99607843f, 0.91764706f, 0.4745098f, 1f);
        bonusLabel.setScale(2);
        
        this.add(bg, 240, 400);
        this.add(offline, 240, 460);
        this.add(bonusLabel, 290, 460);
        this.add(collect, 240, 290);
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// The mask goes behind the dialog; the back-key handler pushed here is popped in
		// collectBonus.
		getParent().addActorBefore(this, mask);
		
		BaseScreen bs = Utils.getBaseGame().getBaseScreen();
		BackKeyObject.push(bs, this);
	}

	@Override
	protected void onExit() {
		super.onExit();
		Utils.unload(atlas);
	}
    
	@Override
	public void onBack(BaseScreen screen) {
		// do nothing. eat key
	}
}
