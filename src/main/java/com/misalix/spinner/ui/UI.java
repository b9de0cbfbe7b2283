/*
 * A base scene2d Group for screens and dialogs, laid out on a 480x800 area, with static factories
 * for sprites, masks and labels and helpers that place children in rows or columns. Each button
 * made through makeButton1 shares one clicker, which sends every click to on_click with the
 * button's tag, so a subclass handles all its buttons in one override. onEnter runs once, on the
 * first frame the group is acted. With eatAllEvent set, hit claims any touch that no child takes,
 * so touches do not reach actors beneath it.
 */
package com.misalix.spinner.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.Config;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.platform.PlatformDC;

public class UI extends Group{
	int glv;
    boolean eatAllEvent = true;

	public UI(int glv){
		this.glv = glv;
		setTransform(false);
		// The origin is the centre of the 480x800 area: (240, 400).
		setOrigin(480/2, 800/2);
		// Returning true ends the action after its first act, so onEnter fires once, when the
		// group is first acted rather than when it is built.
		addAction(new Action(){
			@Override
			public boolean act(float delta) {
				onEnter();
				return true;
			}
		});
	}
	
	protected void onEnter(){}
	protected void on_click(MyBaseButton src, int tag){
	}
	
    public MyBaseButton.Clicker getClicker(){
        return clicker;
    }

    /**
     * One instance for all buttons of this UI; the tag given in makeButton1 tells on_click which
     * button was pressed.
     */
    private MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {
        @Override
        public void click(MyBaseButton src, int tag) {
            on_click(src, tag);
        }
    };
    
	public Actor add(Actor actor, float x, float y){
		actor.setPosition(x, y);
		addActor(actor);
		
		return actor;
	}

    public <BTN extends MyBaseButton> BTN makeButton1(Class<BTN> B, TextureAtlas atlas, String r, int tag){
        return makeButton1(B, atlas.findRegion(r), tag);
    }
    
    public <BTN extends MyBaseButton>
    BTN makeButton1(Class<BTN> B, TextureRegion r, int tag){
        try{
            // Reflection needs BTN to have a public constructor taking a TextureRegion; any
            // failure is printed and null is returned.
            MyBaseButton btn = B.getConstructor(TextureRegion.class).newInstance(r);
            // The value setClicker returns is cast to BTN, so the caller gets the concrete button
            // type.
            return (BTN)btn.setClicker(clicker, tag);
        }
        catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static ScalableAnchorActor makeMask(TextureRegion r){
        ScalableAnchorActor mask = new ScalableAnchorActor(r){
            @Override
            public void draw(SpriteBatch batch, float parentAlpha) {
                Actor parent = getParent();
                if(parent == null){
                    return;
                }
                // Undoes the parent's scale: with a parent at scale 0.5, the mask is drawn at
                // scale 2, so it keeps its 480x800 size.
                setScale(1f / parent.getScaleX(), 1f / parent.getScaleY());
                super.draw(batch, parentAlpha);
            }

            @Override
            public Actor hit(float x, float y, boolean touchable) {
                // Claims every point it is asked about, so touches stop at the mask.
                return this;
            }
        };
        mask.setSize(480, 800);
        mask.setOrigin(240,400);
        mask.setColor(Config.maskColor);
        return mask;
    }

    public static ScalableAnchorActor makeMask(TextureAtlas ui, String r){
        TextureAtlas.AtlasRegion m = ui.findRegion(r);
        // Takes only the single pixel at offset (1, 1) of the region; makeMask stretches it to
        // 480x800 and tints it with Config.maskColor.
        TextureRegion tk = new TextureRegion(m, 1, 1, 1, 1);
        return makeMask(tk);
    }

    public static ScalableAnchorActor makeSprite(TextureRegion m, float scaleX, float scaleY, float angle){
        ScalableAnchorActor holder = new ScalableAnchorActor(m);
        holder.setScale(scaleX, scaleY);
        holder.setRotation(angle);
        return holder;
    }
    public static ScalableAnchorActor makeSpriteS(TextureRegion m, float scale){
        return makeSprite(m, scale, scale, 0);
    }
    public static ScalableAnchorActor makeSpriteR(TextureRegion m, float rotate){
        return makeSprite(m, 1, 1, rotate);
    }
    /**
     * Sets width and height directly instead of a scale.
     */
    public static ScalableAnchorActor makeSpriteSZ(TextureRegion m, float w, float h){
        ScalableAnchorActor holder = new ScalableAnchorActor(m);
        holder.setSize(w, h);
        return holder;
    }
    public static ScalableAnchorActor makeSpriteSZ(TextureAtlas ui, String r, float w, float h){
        ScalableAnchorActor holder = makeSprite(ui, r);
        holder.setSize(w, h);
        return holder;
    }

    static ScalableAnchorActor makeSpriteS(TextureAtlas ui, String r, float scale){
        return makeSprite(ui, r, scale, scale, 0);
    }
    static ScalableAnchorActor makeSpriteR(TextureAtlas ui, String r, float rotate){
        return makeSprite(ui, r, 1, 1, rotate);
    }
    static ScalableAnchorActor makeSpriteSS(TextureAtlas ui, String r, float scaleX, float scaleY){
        return makeSprite(ui, r, scaleX, scaleY, 0);
    }
    static ScalableAnchorActor makeSpriteSR(TextureAtlas ui, String r, float scale, float angle){
        return makeSprite(ui, r, scale, scale, angle);
    }

    static ScalableAnchorActor makeSpriteSS(String ui, String r, float scaleX, float scaleY){
        return makeSprite(ui, r, scaleX, scaleY, 0);
    }
    static ScalableAnchorActor makeSpriteS(String ui, String r, float scale){
        return makeSpriteSS(ui, r, scale, scale);
    }
    static ScalableAnchorActor makeSpriteR(String ui, String r, float angle){
        return makeSprite(ui, r, 1, 1, angle);
    }
    static ScalableAnchorActor makeSpriteSR(String ui, String r, float scale, float angle){
        return makeSprite(ui, r, scale, scale, angle);
    }

    static ScalableAnchorActor makeSprite(TextureAtlas ui, String r, float scaleX, float scaleY, float angle) {
        TextureAtlas.AtlasRegion m = ui.findRegion(r);
        return makeSprite(m, scaleX, scaleY, angle);
    }
    public static ScalableAnchorActor makeSprite(TextureAtlas ui, String r){
        return new ScalableAnchorActor(ui.findRegion(r));
    }
    public static ScalableAnchorActor makeSprite(String aui, String r){
        // The resource is fetched by the name aui through Utils.load_get, and the region r is
        // looked up in it.
        return makeSprite(Utils.load_get(aui), r);
    }
    
    static ScalableAnchorActor makeSprite(String aui, String r, float scaleX, float scaleY, float angle) {
        return null;
    }
    
    public static FontActor makeLabel(BitmapFont font, CharSequence text){
    	return new FontActor(font, text);
    }
    public static FontActor makeLabel(String bmfName, CharSequence text){
    	// The font is looked up by name through PlatformDC's tryGetBMF.
    	return makeLabel(PlatformDC.get().tryGetBMF(bmfName), text);
    }
    public static FontActor makeLabel(BitmapFont font, CharSequence text, float scale){
    	FontActor a = makeLabel(font, text);
    	a.setScale(scale);
    	return a;
    }
    public static FontActor makeLabel(String bmfName, CharSequence text, float scale){
    	FontActor a = makeLabel(bmfName, text);
    	a.setScale(scale);
    	return a;
    }

    public void addCol(float x, float y, float spacing, Actor ...as){
    	int i = 0;
    	// The index goes up for null entries too, so a null leaves a gap: with y=100, spacing=50
    	// and (a, null, b), a goes to 100 and b to 200.
    	for(Actor a : as){
    		if(a != null){
    			add(a, x, y + spacing * i);
    		}
    		i ++ ;
    	}
    }
	public void addRow(float x, float spacing, float y,
			Actor... actors) {
		int i = 0;
		for(Actor a : actors){
			if(a != null){
				add(a, x + spacing * i, y);
			}
			
			i ++ ;
		}
	}
	
	public void addRowCenter(float centerX, float spacing, float y,
			Actor... actors) {
		int n = actors.length;
		if(n > 0){
			// Centres the run on centerX, nulls included in the count: centerX=240, spacing=100
			// and three actors give x=140, so they sit at 140, 240 and 340.
			float x = centerX - (n-1) * spacing/2;
			addRow(x, spacing, y, actors);
		}
	}
	
    
    public void addColCenter(float x, float centerY, float spacing, Actor ...as){
    	int n = as.length;
    	if(n > 0){
    		// Same centring as addRowCenter on the y axis: centerY=400, spacing=60 and two actors
    		// give y=370, so they sit at 370 and 430.
    		float y = centerY - (n-1) * spacing/2;
    		addCol(x, y, spacing, as);
    	}
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor a = super.hit(x, y, touchable);
        if(a == null){
            // With no child hit, returning this makes the group take the touch instead of letting
            // it pass through.
            return eatAllEvent?this:null;
        }
        return a;
    }

	public int glv(){
	    return glv;
    }
}
