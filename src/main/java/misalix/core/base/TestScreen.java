/*
 * Builds a test scene of sprites, labels and tinted blocks from main.atlas, all on the inherited
 * stage. Each visible element is wrapped by Factory.makeScaleButton with a handler that prints its
 * own message, so clicks on overlapping items can be told apart in the console.
 */
package misalix.core.base;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Config;
import com.misalix.common.Utils;
import com.misalix.platform.PlatformDC;

public class TestScreen extends BaseScreen {
	
	public TestScreen(BaseGame game) {
		super(game);
		// The whole scene is built once, while the screen is being constructed.
		init();
	}
	
	void init () {
		// Opaque mid gray background.
		clearColor.set(0.5f, 0.5f, 0.5f, 1);
		TextureAtlas ta = Utils.load_get("main.atlas");
		
		CActor actor = new CActor();
		actor.setPosition(240, 400);
		stage.addActor(actor);
		Factory.SpriteFrame sprite = new Factory.SpriteFrame(ta.findRegion("collect"));
		Factory.SpriteFrame sprite1 = new Factory.SpriteFrame(ta.findRegion("redHint"));
		// One actor draws both frames in the order they are added: collect, then redHint.
		DrawableUtils.DrawableArray draw_array = new DrawableUtils.DrawableArray();
		draw_array.add(sprite);
		draw_array.add(sprite1);
		actor.setDrawable(draw_array);
		actor.setScale(2);
		TextureRegion region = sprite.getRegion();
		// Size comes from the unscaled collect region, while setScale(2) is applied separately.
		actor.setSize(region.getRegionWidth(), region.getRegionHeight());
		// Shifts redHint by half the actor's size, relative to the collect frame.
		sprite1.setOff(actor.getWidth() / 2, actor.getHeight() / 2); //test  drawables[i].draw
		
		OnClick onClick = new OnClick() {
			@Override
			public void onClick(CActor actor, int count) {
				System.out.println("click collect...");
			}
		};
		
		Factory.makeScaleButton(actor, onClick);
		
		// Reuses the variable, but the first actor stays on the stage.
		actor = Factory.makeSprite(ta.findRegion("collect"));
		actor.setAnchorY(0);
		actor.setPosition(240, 0);
		stage.addActor(actor);
		
		Factory.makeScaleButton(actor, new OnClick() {
			@Override
			public void onClick(CActor actor, int count) {
				System.out.println("click button...");
			}
		});
		
		CActor label = Factory.makeLabel(PlatformDC.get().tryGetBMF("font/price.fnt") , "HIGH");
		label.setAnchorY(0);
		label.setScale(2);
		label.setPosition(240, 100);
		stage.addActor(label);
		
		Factory.makeScaleButton(label, new OnClick() {
			@Override
			public void onClick(CActor actor, int count) {
				System.out.printf("click label...\n");
			}
		});
		
		{
			TextureRegion whiteRegion = ta.findRegion("maskPlane");
			// Cuts a 1x1 texel from maskPlane at (1,1), so it can be stretched and tinted as a
			// solid color.
			whiteRegion = new TextureRegion(whiteRegion, 1, 1, 1, 1);
			CActor mask = Factory.makeSprite(whiteRegion);
			mask.setAnchor(0, 0);
			mask.setColor(1, 0, 0, 0.4f);
			mask.setSize(Config.width, Config.height);
			// This full-screen red overlay sits above the earlier actors but is kept out of hit
			// testing, so they still receive clicks.
			mask.setHittable(Hittable.NONE);
			stage.addActor(mask);
			
			actor = Factory.makeSprite(whiteRegion);
			actor.setColor(0, 0, 1, 0.8f);
			actor.setAnchorY(0);
			actor.setSize(50, 50);
			// Same position (240, 100) as the HIGH label, and added after it.
			actor.setPosition(240, 100);
			stage.addActor(actor);
			Factory.makeScaleButton(actor, new OnClick() {
				@Override
				public void onClick(CActor child, int count) {
					System.out.println("click block...");
				}
			});
		}
		
		testLabels();
	}
	
	void testLabels () {
		// Placed at (240, 100) again, unscaled and on top of the blue block.
		CActor label1 = Factory.makeLabel(PlatformDC.get().tryGetBMF("font/price.fnt") , "HIGH");
		label1.setAnchorY(0);
		label1.setPosition(240, 100);
		stage.addActor(label1);
		Factory.makeScaleButton(label1, new OnClick() {
			@Override
			public void onClick(CActor actor, int count) {
				System.out.printf("click label 1 ...\n");
			}
		});
		
		
		CActor label2 = Factory.makeLabel(PlatformDC.get().tryGetBMF("font/price.fnt") , "HIGH");
		label2.setAnchorY(0);
		label2.setPosition(240, 130);
		stage.addActor(label2);
		Factory.makeScaleButton(label2, new OnClick() {
			@Override
			public void onClick(CActor actor, int count) {
				System.out.printf("click label 2 ...\n");
			}
		});
		
		CActor label3 = Factory.makeLabel(PlatformDC.get().tryGetBMF("font/price.fnt") , "HIGH");
		// Unlike label1 and label2, both anchors are set to 0 here, not just the vertical one.
		label3.setAnchor(0, 0);
		label3.setPosition(240, 150);
		stage.addActor(label3);
		
		Factory.makeScaleButton(label3, new OnClick() {
			@Override
			public void onClick(CActor actor, int count) {
				System.out.printf("click label 3 ...\n");
			}
		});
	}
}
