/*
 * A switch button offering a video-ad bonus, with a small label of the bonus coin count drawn over
 * it. The bonus is fixed at construction from the highest coin-output factor among spinners with
 * state ≥ 0. On its first act frame the button runs onEnter, which activates it if an ad is ready
 * and subscribes to hub messages 1000 and 10001. Clicking sends platform query 61 and deactivates
 * the button until message 1000 turns it back on. Message 10001 plays the coin reward effect
 * through doVideoRewards and showEffect.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.SkeletonActor;
import com.misalix.common.ui.button.MySwitchButton;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.Bundle;
import com.misalix.platform.Hub;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;

import java.util.List;

///////////
//  show  video ads bonus
//
//

public class  VideoButton extends MySwitchButton implements Hub.Listener<Bundle> {
    FontActor  bonus_number;
    int  bonus;


    //////////////////
    //  API
    //
    //

    /**
     * @param res down and release resource
     * @param res2 off-state resource
     */
    public VideoButton(TextureRegion res, TextureRegion res2) {
        // The bonus is computed before delegating to the private constructor, which needs it to
        // build the label.
        this(calcBonus(), res, res2);
    }

    public static int calcBonus() {
        Settings set =  PlatformDC.get().getSettings();
        List<SpinnerData>   datas = PlatformDC.get().getSpinnerDataArray();
        float max = 0;
        // Ids 0 through 74 are checked, and each id is used as an index into the data list.
        // Factors 2.25 and 1.5 among equipped spinners give max 2.25 and a bonus of 450; with none
        // equipped the bonus is 0.
        for(int i =0; i < 75; ++i) {
            if(set.getSpinState(i) >= 0) {
                float f = datas.get(i).getCoinOutputFactor();
                if(f > max)   max = f;
            }
        }
        // The cast truncates, so 200 × 1.333 = 266.6 becomes 266.
        return (int)(200 * max);
    }

    public static  boolean  isAvailable() {
        return  PlatformUtils.query(62).b;
    }

    public static boolean isReady() {
        return PlatformUtils.query(60).b;
    }

    /**
     * Both guards return without touching args, so the bundle's counter is not consumed when the
     * button is detached or the current screen is the main menu.
     */
    synchronized void doVideoRewards(Bundle args) {
        if (getParent() == null) return;
        if (Utils.getBaseGame().getBaseScreen() instanceof MainMenuScreen) return;  // no effect on the main menu screen
        showEffect(args);
    }

    @Override
    public void  drawMe(SpriteBatch batch, float dt) {
        super.drawMe(batch, dt);
        // The label is drawn after the button so it appears on top.
        this.bonus_number.drawMe(batch, dt);
    }

    void  init() {
        BitmapFont bmf = PlatformDC.get().tryGetBMF("font/price.fnt");
        // The text is fixed here; changing bonus later does not update the label.
        FontActor label = new FontActor(bmf, "" + bonus);
        label.setScale(0.4f);
        this.bonus_number = label;
    }

    @Override
    public void onClick() {
        // The query's result is ignored. Deactivating blocks repeat clicks until message 1000
        // arrives.
        PlatformUtils.query(61);
        setActive(false);
        System.out.printf("request show video ads...\n");
    }

    //////////////
    //  check video ads' status after the video button added to stage
    //

    void  onEnter() {
        if (isReady()) {
            setActive(true);
        }
        // Subscribes to exactly the two ids that receiveMessage handles.
        PlatformDC.get().getHub().subscribe(this, 1000, 10001);
    }

    void onVideoAdsReady() {
        setActive(true);
        System.out.printf("on ads ready !!!\n");
    }

    @Override
    protected void  positionChanged() {
        super.positionChanged();
        final float tmargin = 10,  ty = -14;
        // The label follows the button at an offset of (+10, −14), also when an action moves it.
        this.bonus_number.setPosition(getX() + tmargin, getY() + ty);
    }


    ///////////////
    //  video ads rewards show
    //
    //
    void  showEffect(Bundle args) {
        final Stage stage = this.getStage();
        if (stage == null) return;

        // args.i works as a shared remaining-reward counter. Each shown effect consumes one, so if
        // the same bundle reaches several subscribers, only that many of them react.
        if (args.i <= 0)  return;
        args.i --;
        PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS);

        // add spine effect !

        SkeletonActor spine_actor = Helper.getSkeletonActor("jinbi.json");
        spine_actor.getAnimationState().setAnimation(0, "animation2", false);
        SkeletonData data = spine_actor.getSkeleton().getData();
        // The actor is added straight to the stage, so (5, −8) is in stage coordinates, not
        // relative to the button.
        final float x = 5.0f, y = -8;
        spine_actor.setPosition(x, y);
        // The delay equals the animation's length, so the actor removes itself after a single
        // play.
        float delay = data.findAnimation("animation2").getDuration();
        spine_actor.addAction(Actions.delay(delay, Actions.removeActor() ));    // 播放完畅之后移除
        spine_actor.getAnimationState().setAnimation(0, "animation2", false);
        stage.addActor(spine_actor);
    }

    /////////
    //  construction
    //
    //

    private  VideoButton(int bonus, TextureRegion res, TextureRegion res2) {
        super(res, res, res2, false);

        this.bonus = bonus;
        init();

        // The action returns true, so it runs once on the first act call and is then dropped.
        // onEnter therefore runs only once the button is being updated, typically after it joins a
        // stage.
        this.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                onEnter();
                return true;
            }
        });
    }

    @Override
    public boolean receiveMessage(int message, Bundle args) {
        // A detached button returns false, leaving the message unhandled.
        if (getParent() == null)
            return false;

        switch (message) {
            case 1000:
                onVideoAdsReady();
                break;
            case 10001:
                doVideoRewards(args);
                break;
            default:
                return false;
        }
        return true;
    }
}
