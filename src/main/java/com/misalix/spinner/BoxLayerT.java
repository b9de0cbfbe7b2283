package com.misalix.spinner;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.Utils;
import com.misalix.platform.Bundle;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.spinner.ui.UpperLayer;

/**
 * Time level: reach the level's target score within its time. Reaching it ends the level with
 * success at once (as Flappy ends on its target); the time running out, or a quick end, fails it.
 */
public class BoxLayerT extends BoxLayerTime {
    UpperLayer upperLayer;
    final TimeScreen2 screen2;
    int lv;
    long target;
    int reward;
    boolean success;
    boolean firstClear;

    public BoxLayerT(TimeScreen2 screen) {
        super(screen);
        this.screen2 = screen;
    }

    public BoxLayerT initLevel(int lv) {
        TimeLevelData data = PlatformDC.get().getTimeLevelDataList().get(lv);
        this.lv = lv;
        time_limit = data.getTime();
        target = data.getTarget();
        reward = data.getReward();
        return this;
    }

    @Override
    void onEnter() {
        super.onEnter();
        if (upperLayer != null) {
            Helper.addTargetScore(upperLayer, Utils.load_get("ui.atlas"), target);
        }
    }

    @Override
    void updateScore(float delta) {
        super.updateScore(delta);
        if (screen.state == 2 && getScore() >= target) {
            success = true;
            screen2.onReachTarget();
            if (upperLayer != null) {
                upperLayer.getScoreActor().addAction(Actions.sequence(
                        Actions.scaleTo(0.8f, 0.8f, 0.15f), Actions.scaleTo(0.6f, 0.6f, 0.15f)));
            }
            end();
        }
    }

    @Override
    void onTimeout() {
        screen2.onTimeout();
        end();
    }

    /**
     * end() has left state 2; the state becomes 4 on success, 6 on failure. A clear of the stored
     * level, read before the upgrade, is a first clear.
     */
    @Override
    void onEnd() {
        screen.state = success ? (short) 4 : (short) 6;
        if (success) {
            firstClear = settings.getLvTime() == lv;
            settings.tryUpgradeLvTime(lv);
        }
        settings.incPlayCount();
        PlatformDC.get().getPlayer().stopSound(0);
        PlatformUtils.flurry(FlurryMessage.make("FAST_LEVEL", success ? "SUCCESS" : "FAIL", "" + lv));

        Bundle mail = PlatformDC.get().getBundle().clear();
        mail.i = lv;
        mail.b = success;
        mail.put("G-title", "titleFast");
        putReward(mail);
        PlatformDC.get().getHub().sendMessage(mail, MessageChannels.END_GAME);
    }

    /** The level reward times the spinner's coin factor; halved on a repeat clear; none on a fail. */
    void putReward(Bundle mail) {
        if (!success) {
            mail.put("reward", null);
            return;
        }
        SpinnerData data = PlatformDC.get().getSpinnerDataArray().get(settings.getEquipIndex());
        int real = (int) (reward * data.getCoinOutputFactor());
        mail.put("reward", firstClear ? real : real / 2);
    }

    @Override
    public long getBestScore() {
        return target;
    }
}
