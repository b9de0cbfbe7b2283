/*
 * Pause dialog shown over the game, with menu and resume buttons and, when available, a video
 * button. Entering stops the spinning sound, saves settings and takes over the back key. Resuming,
 * by button or by back key, fades the layer and mask out and restarts music and the spinning loop.
 * It also sends a resume message and releases the back key. The menu button leaves for the main
 * screen.
 */
package com.misalix.spinner.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.spinner.Helper;
import com.misalix.spinner.MessageChannels;
import com.misalix.spinner.VideoButton;

public class PauseLayer extends UIEffect implements BackKeyObject.BackKeyOp{
	public static final String TAG = "PauseLayer";
	public static final int TAG_MENU = 1;
	public static final int TAG_RESUME = 2;
	
	/**
	 * The tag goes to the UIEffect constructor; the name lets other code find the layer by TAG.
	 */
	public PauseLayer(int tag) {
		super(tag);
		setName(TAG);
	}

	Stage stage;
	
	MyBaseButton menu,resume;
	VideoButton videoButton;
	ScalableAnchorActor mask;
	
	void toMain(){
		Helper.logQuitGame();
		Helper.onBack();
	}
	
	/**
	 * Set by on_resume so resuming happens once per layer.
	 */
	boolean resuming;

	/**
	 * Runs once, so a second resume (the back key again, which disabled touch does not stop) does
	 * nothing during the 0.2 s fade. After the fade, the custom action sends message 21 and pops the
	 * back-key handler, and then the layer removes itself. The mask fades and goes in parallel.
	 */
	void on_resume(){
		if (resuming) return;
		resuming = true;
		this.setTouchable(Touchable.disabled);
		this.addAction(Actions.sequence(
				Actions.fadeOut(0.2f),
				new Action(){
					
					@Override
					public boolean act(float delta) {
						PlatformDC.get().getHub().sendMessage(null, MessageChannels.UI_RESUME);
						popLayer(PauseLayer.this);
						
						return true;
					}
				},
				Actions.removeActor()));
		mask.addAction(Actions.sequence( Actions.alpha(0, 0.2f), Actions.removeActor() ));
		// Music and the spinning loop restart at once while the fade is still running; onEnter
		// stopped the loop.
		PlatformDC.get().getPlayer().resumeBGM();
		PlatformDC.get().getPlayer().playLoopSound(Assets.S_SPINNING);
		
		PlatformUtils.closeFeatureView();
	}
	
	@Override
	protected void on_click(MyBaseButton button, int tag) {
		switch(tag){
		case TAG_MENU:
			toMain();
			break;
		case TAG_RESUME:
			on_resume();
			break;
		}
	}

	/**
	 * Must run before the layer is added to a parent, as onEnter inserts the mask created here.
	 */
	public PauseLayer setup(Stage stage){
		this.stage = stage;
		TextureAtlas ui = Utils.load_get("ui.atlas");
		mask = Helper.getMaskSprite(ui);
        TextureRegion uiBg9 = ui.findRegion("uiBg9");
        Actor bg = Helper.makeUiBg(uiBg9);
        bg.setSize(465f, 425f);
        float scale = 1.1f;
        menu = makeButton1(MyScaleButton.class, ui, "menu", TAG_MENU).setScaleFactor(scale);
        resume = makeButton1(MyScaleButton.class, ui, "resume", TAG_RESUME).setScaleFactor(scale);
        ScalableAnchorActor title = UI.makeSprite(ui, "PAUSE");
        this.add(bg, 240, 400);
        this.add(title, 240, 540);
        this.addCol(240, 300, 135, menu, resume);
        
        // The video button is added only when VideoButton reports it available.
        if(VideoButton.isAvailable()) {
	        // video button
	        TextureRegion ads1 = ui.findRegion("ads1");
	        TextureRegion ads0 = ui.findRegion("ads0");
	        videoButton = new VideoButton(ads1, ads0);
	        this.add(videoButton, 60, 110);
        }
        
        scale_in();
		return this;
	}
	
	/**
	 * Static entry used from the anonymous Action in on_resume to pop the back-key handler.
	 */
	static void popLayer(PauseLayer layer){
		layer._pop();
	}
	
	private void _pop(){
        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        BackKeyObject.pop(bs, this);
	}

	@Override
	public void onBack(BaseScreen screen) {
		// The back key acts the same as the resume button.
		on_resume();
	}
	
	@Override
	protected void onEnter() {
		BackKeyObject.push(Utils.getBaseGame().getBaseScreen(), this);

		getParent().addActorBefore(this, mask);

		// Settings are flushed to storage as the game pauses.
		PlatformDC.get().getSettings().flush();
		PlatformDC.get().getPlayer().stopSound(Assets.S_SPINNING);
	}
}
