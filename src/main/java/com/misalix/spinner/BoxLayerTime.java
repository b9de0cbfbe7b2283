/*
 * Adds a countdown to the free-spin round: after the physics step, each act works out the whole
 * seconds left and redraws the label only when that number changes. While the round runs, a
 * spinner at rest shows the quick-end button instead of ending the round, and turning again hides
 * it. The time limit or a hub message ends the round through end(), which first hides the button
 * and then runs the base end. The reward and the stored best come from the timed-mode settings.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.misalix.common.actor.FontActor;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;

/**
 * Timed spin: as BoxLayer, but the round lasts TIME_LIMIT seconds from the first drag. A spinner at
 * rest no longer ends it; the quick-end button (hub 60/61) is offered then, and hub 62 ends the
 * round with the score so far. Coins follow the screen's factor (x2).
 */
public class BoxLayerTime extends BoxLayer {
    static final int TIME_LIMIT = 30;
    /** seconds the round lasts */
    float time_limit = TIME_LIMIT;
    boolean quickEndShown;
    FontActor timeText;
    int shownSeconds = -1;

    public BoxLayerTime(AbstractSpinnerScreen screen) {
        super(screen);
    }

    @Override
    void onEnter() {
        super.onEnter();
        PlatformDC.get().getHub().subscribe(this, MessageChannels.QUICK_END_INVOKE);
        BitmapFont font = PlatformDC.get().tryGetBMF("font/price.fnt");
        if (font != null) {
            timeText = new FontActor(font, "");
            timeText.setPosition(120, 660);
            timeText.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
            addActor(timeText);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Rounds up so that 29.2 seconds left shows 30s, and clamps at 0 once the limit has
        // passed.
        int left = (int) Math.ceil(Math.max(0, time_limit - running_time_elapsed));
        if (timeText != null && left != shownSeconds) {
            shownSeconds = left;
            timeText.setStr(left + "s");
        }
    }

    @Override
    void check_spinning(float delta) {
        super.check_spinning(delta);
        // check_elapsed is 0 only before any rest or after the base resets it for a turning
        // spinner, so the button hides once the spinner moves again.
        if (check_elapsed == 0 && quickEndShown) {
            quickEndShown = false;
            PlatformDC.get().getHub().sendMessage(null, MessageChannels.QUICK_END_HIDE);
        }
        // Checked after the base step; end() leaves state 2, so a timeout fires only once.
        if (screen.state == 2 && running_time_elapsed >= time_limit) {
            onTimeout();
        }
    }

    void onTimeout() {
        end();
    }

    @Override
    void onRest() {
        if (!quickEndShown) {
            quickEndShown = true;
            PlatformDC.get().getHub().sendMessage(null, MessageChannels.QUICK_END_SHOW);
        }
    }

    @Override
    void end() {
        if (screen.state == 2 && quickEndShown) {
            quickEndShown = false;
            PlatformDC.get().getHub().sendMessage(null, MessageChannels.QUICK_END_HIDE);
        }
        super.end();
    }

    @Override
    int reward(Bundle bundle) {
        // Factor 2 and percent 0.5 give 200 × 2 × 0.5 = 200 coins.
        float percent = bundle.get("percent", Float.class);
        return (int) (200 * getScreen().getCoinOutputFactor() * percent);
    }

    @Override
    void checkout(long score) {
        settings.checkoutFinalScore_time(score);
    }

    @Override
    public long getBestScore() {
        return settings.getTimedBestScore();
    }
}
