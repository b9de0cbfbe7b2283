/*
 * Dialog for setting up a peer-to-peer match: animated status text with growing dots, a retry
 * prompt after a failed connection, an offline notice, and a countdown before play. initUI must
 * create the actors before layout places them, and setAgent must supply the agent before any exit,
 * since doExit uses it without a null check. The show_* methods switch which text and buttons are
 * visible, and on_click sends each button tag to cancel, retry or exit. setReady hides everything
 * except the countdown digits and hides the whole dialog when time reaches zero.
 */
package com.misalix.spinner.p2p;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.misalix.common.BaseGame;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.net.Agent2;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.spinner.Helper;
import com.misalix.spinner.ui.UI;

public class ConnectDialog2 extends UI {
    /**
     * Tags given to makeButton1 and matched in on_click.
     */
    private static final int TAG_CANCEL = 1;
    private static final int TAG_RETRY = 2;
    private static final int TAG_EXIT = 3;
    NinePatchActor box;
    MyBaseButton retry_yes, retry_no, cancel;
    BitmapFont font;
    FontActor matching_text, wanna_retry;
    TexStringActor counting;
    ScalableAnchorActor mask;//main mask!!

    Agent2 agent;//when to retry need, or tell background-thread abort

    /**
     * Seconds left in the countdown, lowered each frame by newCountingAction.
     */
    float time;
    /**
     * Whole-second value last shown; setAnimation also uses it as the repeat count, giving one
     * digit pulse per second shown.
     */
    int last_d;
    boolean offlineQuit;//when set, exit does not refund the fee

    public ConnectDialog2(int liveId) {
        super(liveId);
    }

    private void setAnimation() {
        //each round the digit swings up from a tiny scale, then fades out
        AlphaAction alpha = Actions.alpha(1, 0.1f);
        SequenceAction action = Actions
            .sequence(Actions.scaleTo(0.01f, 0.01f)
                , Actions.parallel(Actions.scaleTo(1, 1, 0.4f, Interpolation.swingOut)
                    , alpha)
                , Actions.delay(0.48f)
                , Actions.alpha(0, 0.1f));
        // Each round takes 0.4 + 0.48 + 0.1 = 0.98 s, so a 3-second start gives three pulses,
        // about one per second.
        RepeatAction repeat =
            Actions.repeat(last_d, action);
        counting.addAction(repeat);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    /**
     * Shared buffer for the status message plus dots; setText refills it, and the animateText
     * actions append to it and cut it back.
     */
    StringBuilder sb = new StringBuilder();

    /**
     * Loops forever, adding one dot per second append times and then cutting back to the bare
     * message; with append 3 the text shows ".", "..", "..." and then starts again.
     */
    void animateText(final String msg, final int append) {
        setText(msg);
        // setText has already swapped in a fresh actor, so the loop attaches to it, and the old
        // actor, with any earlier loop, is removed from the dialog.
        final FontActor fontActor = matching_text;
        final int len = msg.length();
        Action append1 = new Action() {
            @Override
            public boolean act(float delta) {
                sb.append('.');
                fontActor.setStr(sb);
                return true;
            }
        };
        Action remove = new Action() {
            @Override
            public boolean act(float delta) {
                sb.setLength(len);
                fontActor.setStr(sb);
                return true;
            }
        };
        RepeatAction repeat =
            Actions.repeat(-1,
                Actions.sequence(
                    Actions.repeat(append, Actions.sequence(append1, Actions.delay(1)))
                    , remove));
        matching_text.addAction(repeat);
    }

    void doCancel() {
        doExit();
    }

    /**
     * Unless offlineQuit is set, the agent's fee is added back to the stored coins and flushed,
     * then the agent is told to quit before the hall screen replaces this one.
     */
    void doExit() {
        BaseGame game = Utils.getBaseGame();
        if(!offlineQuit){
            int coins = agent.getReqFee();
            Settings settings = PlatformDC.get().getSettings();
            settings.addCoins(coins);
            settings.flush();
        }
        agent.setQuit();
        HallScreen gameScreen = new HallScreen(game);
        gameScreen.setup(new Bundle());
        game.setScreen(gameScreen);
    }

    void doRetry() {
        // Without an agent, retry does nothing.
        if (agent != null) {
            agent.setQuit();
            show_connect();
            // The current agent is stopped first, and after a 0.1 s delay it is reset and started
            // on a new thread.
            Action action = new Action() {
                @Override
                public boolean act(float delta) {
                    agent.reset();
                    new Thread(agent).start();
                    return true;
                }
            };
            addAction(Actions.delay(0.1f, action));
        }
    }

    void initUI() {
        TextureAtlas pak = Utils.load_get("ui.atlas");
        // The mask is not added here; onEnter inserts it behind the dialog.
        mask = Helper.getMaskSprite(pak);
        box = Helper.makeUiBg(pak.findRegion("uiBg9"));
        box.setSize(460, 380);

        font = PlatformDC.get().tryGetBMF("font/font.fnt");
        matching_text = new FontActor(font, sb);

        wanna_retry = new FontActor(font, "Do you want to retry?");

        TextureString ts = new TextureString();
        ts.addDigits(pak, "cd");
        // Starts empty; setCountNumber fills in the digits.
        counting = new TexStringActor(ts, "");

        Class factory = MySimpleButton.class;
        pak = Utils.load_get("p2p.atlas");
        cancel = makeButton1(factory, pak, "connCancel", TAG_CANCEL);
        retry_yes = makeButton1(factory, pak, "exitYes", TAG_RETRY);
        retry_no = makeButton1(factory, pak, "exitNo", TAG_EXIT);

        cancel.setSoundID(2);
        retry_yes.setSoundID(2);
        retry_no.setSoundID(2);
    }

    void layout() {
        Group ui = this;
        Helper.add(ui, box, 240, 400);
        Helper.add(ui, counting, 240, 400 - 20);//for counter
        Helper.add(ui, matching_text, 240, 400 + 70);
        Helper.add(ui, wanna_retry, 240, 400 + 20);
        Helper.add(ui, cancel, 240, 400 - 80);
        // The no and yes buttons share a row at cancel's height; visibility decides whether cancel
        // or this pair shows.
        Helper.addRowCenter(ui, 240, 200, cancel.getY(), retry_no, retry_yes);
        matching_text.setColor(0.47843137f, 0.99607843f, 0.8235294f, 1f);
        wanna_retry.setColor(0.47843137f, 0.99607843f, 0.8235294f, 1f);
    }

    /**
     * Same colour and position that layout gives matching_text, so the replacement made by setText
     * looks the same.
     */
    FontActor makeCopy() {
        FontActor fontActor = new FontActor(font);
        fontActor.setColor(0.47843137f, 0.99607843f, 0.8235294f, 1f);
        fontActor.setPosition(240, 400 + 70);
        return fontActor;
    }

    /**
     * Each frame time drops by delta, and the digits are redrawn when the rounded-up value
     * changes; e.g. 2.3 minus 0.4 gives 1.9, which shows 2 instead of 3. Returning true at zero
     * ends the action so the sequence in setReady then hides the dialog.
     */
    Action newCountingAction() {
        Action action = new Action() {
            @Override
            public boolean act(float delta) {
                time -= delta;
                int d = to_counter();
                boolean end = (time <= 0);
                if (d != last_d) {
                    setCountNumber();
                    last_d = d;
                }
                if (end) {
                    mask.addAction(Actions.visible(false));
                }
                return end;
            }
        };
        return action;
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        Group parent = getParent();
        parent.addActorBefore(this, mask);
    }

    @Override
    protected void on_click(MyBaseButton a, int tag) {
        switch (tag) {
            case TAG_CANCEL:
                doCancel();
                break;
            case TAG_RETRY:
                doRetry();
                break;
            case TAG_EXIT:
                doExit();
                break;
        }
    }

    public void setAgent(Agent2 agent) {
        this.agent = agent;
    }


    void setCountNumber() {
        counting.setString("" + to_counter());
    }

    /**
     * e.g. a start of 3.0 sets last_d to 3, shows "3" and queues three digit pulses.
     */
    public void setReady(float counter_start) {
        this.time = counter_start;
        last_d = to_counter();
        setCountNumber();
        setAnimation();
        counting.setVisible(true);
        box.setVisible(false);
        matching_text.setVisible(false);
        wanna_retry.setVisible(false);
        cancel.setVisible(false);
        retry_no.setVisible(false);
        retry_yes.setVisible(false);
        addAction(Actions.sequence(newCountingAction(), Actions.visible(false)));
    }

    /**
     * Instead of editing the old actor, a copy with the same scale is inserted just before it,
     * keeping its draw order, and the old one is removed.
     */
    void setText(String msg) {
        sb.setLength(0);
        sb.append(msg);

        FontActor fontActor = makeCopy();
        fontActor.setScale(matching_text.getScaleX(), matching_text.getScaleY());
        fontActor.setStr(sb);
        fontActor.setVisible(true);
        addActorBefore(matching_text, fontActor);
        matching_text.remove();
        matching_text = fontActor;
    }

    void show_connect() {
        String msg = "connecting to server";
        show_message(msg, 0.75f);
    }

    void show_connection_failed() {
        String msg = "Connecting to server failed.";
        setText(msg);//main message
        //msg:Do you want to retry?
        wanna_retry.setVisible(true);
        wanna_retry.setScale(0.7f);
        matching_text.resetSize();
        wanna_retry.resetSize();

        //buttons
        cancel.setVisible(false);
        retry_yes.setVisible(true);
        retry_no.setVisible(true);

    }

    void show_looking() {
        String msg = "looking for player";
        show_message(msg, 0.75f);
    }

    /**
     * The scale is set before animateText, because setText copies it onto the replacement actor.
     */
    void show_message(String text, float scale) {
        matching_text.setScale(scale);
        animateText(text, 3);
        matching_text.resetSize();
        wanna_retry.setVisible(false);
        cancel.setVisible(true);
        retry_no.setVisible(false);
        retry_yes.setVisible(false);
    }

    void show_offline() {
        setVisible(true);
        if(mask != null)
            mask.setVisible(true);
        box.setVisible(true);
        // Makes a later exit skip the fee refund.
        offlineQuit = true;
        String msg = "Oh! You are offline";
        show_message(msg, 0.75f);
    }

    /**
     * Rounds up, so 0.2 s left shows 1, and negative time after overshoot is clamped to 0.
     */
    int to_counter() {
        return Math.max(0, (int) Math.ceil(time));
    }
}
