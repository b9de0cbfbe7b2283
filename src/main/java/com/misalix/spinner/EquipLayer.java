/*
 * Shows a dialog for equipping spinner id: a mask, a background, a title, no and yes buttons, and
 * a scaled preview of that spinner with a badge. Entering the dialog stops sound 0. Either button
 * puts the screen back into state 2 and plays sound 0 again, and yes first switches the screen's
 * spinner to id. After a known click, the dialog calls tryUp on the current toast screen's layer
 * when there is one, then pops itself from the back-key stack and removes itself. onBack does
 * nothing.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.PlatformDC;
import com.misalix.spinner.ui.UI;

public class EquipLayer extends UIEffect implements BackKeyObject.BackKeyOp {
	
	private static final int TAG_YES = 1;

	private static final int TAG_NO = 2;
	
	AbstractSpinnerScreen screen;
	int id;

	@Override
	protected void onEnter() {
		super.onEnter();
		PlatformDC.get().getPlayer().stopSound(0);
	}
	
	/**
	 * Stores the screen and id that the buttons use later; the layout is centred on (240, 400).
	 */
	void setup(AbstractSpinnerScreen screen, int id) {
		MyScaleButton yesButton;
		
		this.screen = screen;
		this.id = id;
		
		TextureAtlas ta = Utils.load_get("ui.atlas");
		ScalableAnchorActor mask = Helper.getMaskSprite(ta);
		NinePatchActor uiBg = Helper.makeUiBg(ta.findRegion("uiBg9"));
		uiBg.setSize(480, 308);
		
		ScalableAnchorActor title = makeSprite(ta, "eqTitle");
		
		yesButton = makeButton1(MyScaleButton.class, ta, "eqYes", TAG_YES);
		MyScaleButton noButton = makeButton1(MyScaleButton.class, ta, "eqNo", TAG_NO);
		
		float cx = 240;
		float cy = 400;
		
		addActor(mask);

		add(uiBg, cx, cy - 30);
		
		add(title, cx, cy + 37);
		
		addRowCenter(cx, cx - 60, cx + 90, noButton, yesButton);
		
		addSpinner(ta, id);
	}

	/**
	 * Loads the atlas for spinner i and shows its region named "spin" plus i at 60% scale, with
	 * the badge placed relative to it.
	 */
	void addSpinner(TextureAtlas ta, int i) {
		float cx = 240;
		
		String sign = "spin" + i;
		TextureAtlas spinAtlas = PlatformDC.get().getSpinnerLoader().load_get(i);
		ScalableAnchorActor spin2 = UI.makeSprite(spinAtlas, sign);
		spin2.setTouchable(Touchable.enabled);
		ScalableAnchorActor new1 = UI.makeSprite(ta, "new1");
		new1.setTouchable(Touchable.disabled);
		
		add(spin2, cx, 580);
		spin2.setScale(0.6f);
		// Uses the preview's y after add has placed it.
		add(new1, cx - 26, spin2.getY() + 45);
	}
	
	@Override
	public void onBack(BaseScreen screen) {
		// do nothing
	}


	@Override
	protected void on_click(MyBaseButton button, int tag) {
		switch (tag) {
		case TAG_YES:
			onYes();
			break;
		case TAG_NO:
			onNo();
			break;
		default:
			// Unknown tags return early, so the dialog stays open.
			return;
		}
		// Runs after either choice, before the dialog removes itself.
		tryUp();
		pop_();
	}
	

	void tryUp() {
		BaseScreen screen = Utils.getBaseGame().getBaseScreen();
		if (screen instanceof TostScreen) {
			TostLayer tostLayer = ((TostScreen) screen).tostLayer;
			if (tostLayer != null)
					tostLayer.tryUp();
		}
	}
	
	void pop_() {
		BaseScreen bs = Utils.getBaseGame().getBaseScreen();
		
		BackKeyObject.pop(bs, this);
		
		remove();
	}
	
	void onNo() {
		screen.setState((short) 2);
		PlatformDC.get().getPlayer().play(0, true);
	}

	void onYes() {
			screen.switch_spinner(id);
			screen.setState((short) 2);
			PlatformDC.get().getPlayer().play(0, true);
	}


}
