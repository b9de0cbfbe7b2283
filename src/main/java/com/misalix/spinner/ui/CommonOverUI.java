/*
 * Builds the end-of-round overlay that subclasses fill in: setup copies the incoming bundle, has
 * AbstractOverUI create a fading mask, then calls addComponents for subclass content. Helpers add
 * a coin box, play a coin-gain animation that credits coins and broadcasts UPDATE_COINS, show a
 * one-time rate prompt, add an optional video button, and check unlocks by play count. The layer
 * field is shared by tryAddRateLayer, show_rate and back, so back is ignored while a rate prompt
 * is pending or showing.
 */
package com.misalix.spinner.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NumberActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.SkeletonActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.entry.Assets;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.spinner.Helper;
import com.misalix.spinner.MessageChannels;
import com.misalix.spinner.UnlockOptimizer;
import com.misalix.spinner.VideoButton;

public class CommonOverUI extends AbstractOverUI
{
	protected static final int
		TAG_BACK = 1
		, TAG_ADD_COINS = 2
		, TAG_SHARE = 3
		, TAG_MENU = 4
		, TAG_NEXT = 5
		, TAG_RETRY = 6
		, TAG_SHOP = 7
	;

	/**
	 * Private copy of the setup data; tryAddBonus reads its "reward" entry.
	 */
	final Bundle bundle = new Bundle();

	/**
	 * The mask starts fully transparent and fades to opaque over 0.2s; AbstractOverUI places it
	 * behind this overlay on enter and removes it on exit.
	 */
	Actor createMask()
	{
		ScalableAnchorActor maskSprite = Helper.getMaskSprite(Utils.load_get("ui.atlas"));
		maskSprite.setTextureRegion(Helper.getBackground());
		maskSprite.setColor(1,1,1,0);
		maskSprite.addAction(Actions.alpha(1, 0.2f));
		return maskSprite;
	}

	protected void onEnter()
	{
		super.onEnter();
		PlatformUtils.showFeatureView();
	}

	public Bundle getBundle() {return bundle;}

	/**
	 * Final so the copy always happens before addComponents, letting subclass components read the
	 * bundle.
	 */
	public final void setup(Bundle bundle)
	{
		super.setup(bundle);
		Bundle.copy(bundle, this.bundle);
		addComponents();
	}

	void add_coin_layer(){
		ShopLayer shop = new ShopLayer();
		shop.setup();
		getStage().addActor(shop);
	}

	NumberActor addCoinBox(Group group)
	{
		TextureAtlas res = Utils.load_get("ui.atlas");
		ScalableAnchorActor coinBox = UI.makeSprite(res, "coinBox");
		MyBaseButton addCoin = makeButton1(MyScaleButton.class
				, res, "coinBtn", TAG_ADD_COINS).setScaleFactor(1.1f);
		addCoin.setSoundID(Assets.S_BUTTON);

        BitmapFont bmf = PlatformDC.get().tryGetBMF("font/price.fnt");
		NumberActor coinActor = new NumberActor(bmf);
		coinActor.setFormatter(new NumberActor.AutoUnitFormatter());
		long coin = PlatformDC.get().getSettings().getCoins();
		coinActor.setNumber(coin);

		// The button and number are placed from coinBox.getX() after the box is added, so they sit
		// 10 and 35 units to its left.
		coinBox.setAnchor(1, 0.5f);
		Helper.add(group, coinBox, 480, 800);
		Helper.add(group, addCoin, coinBox.getX() - 10, 800);
		coinActor.setAnchor(1, 0.5f);
		Helper.add(group, coinActor, coinBox.getX() - 35, 803);

		return coinActor;
	}

	/** Show "gain +amount" effect, return duration. */
	float outputCoins(int amount)
	{
		// Zero or negative amounts show nothing and credit nothing, and the 0 return adds no delay
		// for callers.
		if(amount <= 0)
		{
			return 0;
		}

        SkeletonActor jinbi = Helper.getSkeletonActor("jinbi.json");
        AnimationState aniState = jinbi.getAnimationState();
        aniState.setAnimation(0, "animation2", false);
		SkeletonData data = jinbi.getSkeleton().getData();

		jinbi.setPosition(5, -8);
		aniState.setTimeScale(0.6f);
		float aniDuration = data.findAnimation("animation2").getDuration();
		// The factor is 1/0.6, matching the 0.6 time scale, so a 1.2s animation plays for 2s.
		float duration = aniDuration * 1.6666666f;
		jinbi.addAction(Actions.delay(duration, Actions.removeActor()));

		BitmapFont bmf = PlatformDC.get().tryGetBMF("font/price.fnt");
		FontActor effect = new FontActor(bmf, "+" + amount);
		ParallelAction rise = Actions.parallel(
				Actions.moveBy(0, 90, duration),
				Actions.delay(duration/2, Actions.alpha(0, duration/2))
		);

		// The text waits out the coin animation, then rises 90 units while fading over its second
		// half, so it lives twice the returned duration.
		effect.addAction(Actions.sequence(
				Actions.delay(duration),
				rise,
				Actions.removeActor()
		));

		effect.setColor(0.99607843f, 0.91764706f, 0.4745098f, 1f);
		effect.setPosition(380, 520);

		// Requires this overlay to already have a parent.
		Group room = getParent();
		room.addActor(jinbi);
		room.addActor(effect);
		// Coins are credited at once, while updateCoins runs only after the animation ends.
		PlatformDC.get().getSettings().addCoins(amount);
		PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS);

		addAction(Actions.delay(duration, new Action(){
			@Override
			public boolean act(float delta)
			{
				updateCoins();
				return true;
			}
		}));

		return duration;
	}

	void updateCoins()
	{

	}

	void back()
	{
		if(layer != null) return;
		Helper.overBack();
		System.out.printf("back...\n");
	}

	float tryAddBonus(){
		// With no reward entry nothing is shown and 0 is returned.
		Integer val = bundle.get("reward", Integer.class);
		if(val == null) return 0;
		return outputCoins(val);
	}

	boolean tryAddRateLayer()
	{
		// Cleared first so a false return always leaves back() usable.
		layer = null;
		Settings settings = PlatformDC.get().getSettings();
		if(!settings.hasRate())
		{
			settings.setRate();
			setTouchable(Touchable.disabled);
			// Touch stays disabled until show_rate's action re-enables it.
			layer = new RateLayer().setup();

			addAction(Actions.delay(1f, new Action(){
				@Override
				public boolean act(float delta)
				{
					show_rate();
					return true;
				}
			}));

			return true;
		}

		return false;
	}

	private RateLayer layer;

	void show_rate()
	{
		getStage().addActor(layer);
		// The first two frames return false (count 1 then 0); on the third the layer is cleared
		// and touch restored.
		addAction(new Action(){
			int count = 1;
			@Override
			public boolean act(float delta)
			{
				if(count-- < 0)
				{
					setLayer(CommonOverUI.this, null);
					setTouchable(Touchable.enabled);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Lets the anonymous Action in show_rate write the private layer field.
	 */
	static void setLayer(CommonOverUI _this, RateLayer layer)
	{
		_this.layer = layer;
	}

	void tryAddUads()
	{
		if(!VideoButton.isAvailable()) return;

		TextureAtlas res = Utils.load_get("ui.atlas");
		Actor ads = new VideoButton(res.findRegion("ads1"), res.findRegion("ads0"));
		add(ads, 40, 790);
	}

	/** Subclasses should implement actually components on stage. */
	void addComponents()
	{

	}

	/** 检查游戏达成 某些关卡的解锁条件 */
	static void checkUnlockByPlayCount()
	{
		// The optimizer fills out with ids unlocked at the current play count; each gets spin
		// state 0 and marks the optimizer dirty.
		UnlockOptimizer optimizer = PlatformDC.get().getUnlockOptimizer();
		Array<Integer> out = new Array<Integer>();
		Settings settings = PlatformDC.get().getSettings();
		optimizer.try_unlock_by_count(out, settings.getPlayCount());
		for(Integer v : out)
		{
			settings.putSpinState(v, 0);
			optimizer.dirty();
		}
	}
}
