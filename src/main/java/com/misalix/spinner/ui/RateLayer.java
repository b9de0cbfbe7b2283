/*
 * Asks the player to rate the game with yes and no buttons. Yes calls the platform with code 7.
 * Either choice releases the back key, removes the dialog and mask, unloads rate.atlas and logs
 * the answer to analytics.
 */
package com.misalix.spinner.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformUtils;
import com.misalix.spinner.Helper;

public class RateLayer extends UIEffect implements BackKeyObject.BackKeyOp{
    private static final int TAG_YES = 1;
    private static final int TAG_NO = 2;
    
    ScalableAnchorActor mask;
    MyBaseButton yes, no;
    
    public RateLayer setup(){
    	// main.atlas is unloaded before rate.atlas is loaded; the mask and background both come
    	// from rate.atlas.
    	Utils.unload("main.atlas");
    	final String rateAtlas = "rate.atlas";
    	TextureAtlas atlas = Utils.load_get(rateAtlas);
    	mask = Helper.getMaskSprite(atlas);
        TextureRegion uiBg9 = atlas.findRegion("uiBg9");
        Actor bg = Helper.makeUiBg(uiBg9);
        bg.setSize(465, 360);
        ScalableAnchorActor title = UI.makeSprite(atlas, "rateTitle");
        
        float scale = 1.1f;
        yes = makeButton1(MyScaleButton.class, atlas, "rateYes", TAG_YES).setScaleFactor(scale);
        no = makeButton1(MyScaleButton.class, atlas, "rateNo", TAG_NO).setScaleFactor(scale);
        
        this.add(bg, 240, 400);
        this.add(title, 240, 470);
        this.addRowCenter(240, 200, 320, no, yes);
        
        scale_in();
		return this;
    }
    
    @Override
    protected void onEnter() {
    	BackKeyObject.push(Utils.getBaseGame().getBaseScreen(), this);
    	// The back key is held by this dialog and ignored until a choice is made, since onBack is
    	// empty; the mask sits behind the dialog.
    	getParent().addActorBefore(this, mask);
    }
    
    void onYes(){
    	PlatformUtils.call0(7);
    }
    
    private void _pop(){
        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        BackKeyObject.pop(bs, this);
    }
    
    @Override
    public void onBack(BaseScreen screen) {
    }
    
    void cleanup(){
    	// The null check lets cleanup run again without touching a mask already removed.
    	if(mask != null)mask.remove();
    	mask = null;
    	remove();
    	Utils.unload("rate.atlas");
    }
    
    void flurryRate(boolean yes){
    	 PlatformUtils.flurry(FlurryMessage.make(FlurryMessage.E_MISC, "rate", yes ? "yes" : "no"));
    }
    
    @Override
    protected void on_click(MyBaseButton button, int tag) {
    	switch(tag){
    	case TAG_YES:
    		onYes();
    		_pop();
    		cleanup();
    		break;
    	case TAG_NO:
    		_pop();
    		cleanup();
    		break;
    	}
    	// Logged for every click; any tag other than TAG_YES is recorded as "no".
    	flurryRate(TAG_YES == tag);
    }
    
}
