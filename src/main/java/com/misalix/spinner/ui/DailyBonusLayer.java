/*
 * Shows a seven-day daily bonus dialog and pays out the reward for the current day. setup runs
 * prepare, calcBonus and initLayer in that order: prepare loads the atlas and nine-patches,
 * calcBonus fills the per-day coin and spinner tables, and initLayer builds one DayItem per day
 * from those tables. Only the day that can still be claimed gets a touch proxy; tapping it runs
 * doClaim, which checks the network and then calls claimBonusDay to credit coins or a spinner and
 * save the settings. The claimed flag is shared by the layer and its items and stops a second
 * payout. onEnter and onExit register the back key, place the dimming mask, unload the atlas and
 * run the close hook.
 */
package com.misalix.spinner.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.misalix.common.BaseScreen;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.spinner.Helper;

public class DailyBonusLayer extends UIEffect implements BackKeyObject.BackKeyOp {
    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000). Times are divided by it to get whole-day
     * buckets.
     */
    static final long DAY_MS = 86400000;

    TextureAtlas ta;

    Runnable hook_close;

    private final short ITEM_WIDTH = 144, ITEM_HEIGHT = 144;
    private final String atlas = "daily.atlas";
    final private int DAYS = 7;
    /**
     * Coins shown for and paid on each of the seven slots. calcBonus replaces this array, so it
     * must run before any DayItem.setup reads it.
     */
    private int[] bonus_coin = new int[DAYS];
    private int[] bonus_spinner_index = new int[DAYS]; // spin{index}
    /**
     * Bonus day counter read from settings. It is taken modulo DAYS to pick a slot, and compared
     * with DAYS to tell the first week from later ones.
     */
    private int day_index;

    MyNinePatch np_active;
    MyNinePatch np_inactive;

    MyNinePatch np_mask;

    private DayItem[] dayItems = new DayItem[DAYS];
    private MyBaseButton touch_proxy;

    Settings settings = PlatformDC.get().getSettings();
    private ScalableAnchorActor mask;

    /**
     * Compares whole-day buckets of the stored claim time and the server time. A negative stored
     * time counts as never claimed. For example, 90,000,000 / DAY_MS = 1 and 100,000,000 / DAY_MS
     * = 1, so a claim at the first time still counts on the second.
     */
    public static boolean isClaimedToday() {
        Settings s = PlatformDC.get().getSettings();
        long daily_time = s.getDailyBonusTime();
        if (daily_time < 0) {
            return false;
        }
        PlatformDC dc = PlatformDC.get();
        long now = dc.getCurrentServerTime();
        return (daily_time / DAY_MS == now / DAY_MS);
    }

    /**
     * Sets claimed before the tables are chosen. Once today is claimed, the counter has already
     * moved on, so day_index - 1 is the day to display.
     */
    void calcBonus() {
        day_index = settings.getBonusDay();
        claimed = isClaimedToday();
        for (int i = 0; i < DAYS; ++i) {
            bonus_coin[i] = 0;
            bonus_spinner_index[i] = -1;
        }
        // First-week check. With day_index 7 and today claimed, 6 < 7 keeps the first-week table
        // so the finished week still shows. With day_index 7 and nothing claimed yet, the
        // repeating table is used.
        if ((claimed ? day_index - 1 : day_index) < DAYS) {
            bonus_coin = new int[]{1000, 5000, 2000, 3000, 4000, 5000, 20000};
            // triples of {day, spinner index, coins}
            int[] bonus_spinner = new int[]{1,11,3000,6,24,10000};
            // Walks the triples three ints at a time. A spinner is offered only while its spin
            // state is negative, and in that case it also replaces the coin amount for that day.
            for (int i = 0; i < bonus_spinner.length; i += 3) {
                int day = bonus_spinner[i];
                if (settings.getSpinState(bonus_spinner[i + 1]) < 0) {
                    bonus_spinner_index[day] = bonus_spinner[i+1];
                    bonus_coin[day] = bonus_spinner[i+2];
                }
            }
        } else {
            bonus_coin = new int[]{2000,2000,2000,2000,2000,2000,10000};
        }
    }

    void offlineAlert() {
        BitmapFont font = PlatformDC.get().tryGetBMF("font/font.fnt");
        FontActor actor = new FontActor(font);
        actor.setStr("Can't connect to internet!");
        actor.getColor().a = 0;
        actor.setScale(0.6f);
        // Fades in over 0.4 s while rising 60 units over 0.6 s, then stays 2 s and removes itself,
        // so the text never lingers.
        actor.addAction(Actions.sequence(
            Actions.parallel(Actions.alpha(1, 0.4f), Actions.moveBy(0, 60, 0.6f)),
            Actions.delay(2, Actions.removeActor())));
        add(actor, 240, 510);
    }

    void claimBonusDay() {
        // Wraps the counter into a slot, so day_index 9 pays slot 2.
        int day = day_index % DAYS;
        int coin = bonus_coin[day];
        int equip = bonus_spinner_index[day];
        if (coin > 0) {
            settings.addCoins(coin);
            showBonusCoinEffect(coin);
        }
        // Index -1 marks a day with no spinner. Writing spin state 0 makes the spinner no longer
        // negative, so calcBonus will not offer it again.
        if (equip > 0) {
            settings.putSpinState(equip, 0);
            showBonusSpinnerEffect(equip);
        }
        // The claim is recorded and flushed after the rewards are added, so a save holds both the
        // coins and the new claim time.
        settings.claimDailyBonus();
        settings.flush();
        // Analytics are sent only while day_index is at most DAYS, and the event is named after
        // the one-based day.
        if (day_index < DAYS+1) {
            PlatformUtils.flurry(FlurryMessage.make(FlurryMessage.E_VIEW, "daily_bonus", "day_" + (day_index + 1)));
        }
    }

    // overwrite to show effect
    void showBonusSpinnerEffect(int spinner_index) {
    }

    void showBonusCoinEffect(int coin) {

    }

    /**
     * One cell of the grid. Its index selects the table entries and its layout, and slot 6 is
     * drawn double width.
     */
    class DayItem extends Group {
        final int index;
        NinePatchActor greenBox;

        DayItem(int index) {
            this.index = index;
        }

        void addBox(NinePatchActor npa) {
            if (index != 6) {
                npa.setSize(ITEM_WIDTH, ITEM_HEIGHT);
            } else {
                npa.setSize(ITEM_WIDTH * 2, ITEM_HEIGHT);
            }
            Helper.add(this, npa, 0, 0);
        }

        void addHandler(final NinePatchActor npa) {
            npa.setTouchable(Touchable.enabled);
            npa.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                }
            });
        }

        /**
         * Pulses the alpha between 1 and 0.3 until doClaim clears the actions.
         */
        void animationBorder(Actor actor) {
            // repeat(FOREVER) pulses forever, 0.3 s up and 0.3 s down; doClaim clears these actions to
            // stop it.
            actor.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                Actions.alpha(1, 0.3f),
                Actions.alpha(0.3f, 0.3f)
            )));
        }

        void doClaim() {
            // Guards against a double payout when the proxy is tapped twice before it is disabled.
            if (claimed) {
                return;
            }
            PlatformDC dc = PlatformDC.get();

            boolean open = dc.isNetOpen();
            if (!open) {
                offlineAlert();
                return;
            }
            // claimed is set and the proxy disabled after the network check, so an offline tap
            // leaves the box to be claimed once the device is online.
            claimed = true;
            touch_proxy.setTouchable(Touchable.disabled);

            {
                // Fades a mask over the cell to 0.8 alpha in 0.2 s so the cell looks used.
                NinePatchActor maskActor = new NinePatchActor(np_mask);
                addBox(maskActor);
                maskActor.getColor().a = 0;
                maskActor.addAction(Actions.alpha(0.8f, 0.2f));
            }
            // Brings the pulsing green box above the new mask and stops its pulse, leaving it
            // fully opaque.
            if (greenBox != null) {
                greenBox.toFront();
                greenBox.setTouchable(Touchable.disabled);
                greenBox.clearActions();
                greenBox.clearListeners();
                greenBox.getColor().a = 1;
            }

            ScalableAnchorActor check = new ScalableAnchorActor(ta.findRegion("check"));
            addActor(check);
            {
                // The check mark grows from 0.05 to full size with a swing while fading in over
                // 0.1 s.
                ParallelAction pa = Actions.parallel(Actions.scaleTo(1, 1, 0.2f, Interpolation.swingIn), Actions.alpha(1, 0.1f));
                check.getColor().a = 0;
                check.setScale(0.05f);
                check.addAction(pa);
            }

            // Rewards are paid only after the visuals are queued and the claim has passed the
            // network check.
            claimBonusDay();
        }

        DayItem setup() {
            NinePatchActor box = new NinePatchActor(np_inactive);
            BitmapFont font = PlatformDC.get().tryGetBMF("font/font.fnt");

            FontActor str_day = new FontActor(font, (index + 1) + "DAY");

            BitmapFont price_font = PlatformDC.get().tryGetBMF("font/price.fnt");
            FontActor str_coin = new FontActor(price_font, Helper.formatNumberThousandSeparator(bonus_coin[index]));
            ScalableAnchorActor coin = new ScalableAnchorActor(ta.findRegion("coin"));

            ScalableAnchorActor plus = null;
            ScalableAnchorActor equip = null;
            // A spinner index of -1 means coins only, so no plus sign or spinner icon is made.
            if (bonus_spinner_index[index] > 0) {
                plus = new ScalableAnchorActor(ta.findRegion("plus"));
                int spin = bonus_spinner_index[index];
                equip = new ScalableAnchorActor(ta.findRegion("spin" + spin));
            }

            addBox(box);

            boolean gold6 = index == 6; /* gold box 6 */
            // The wide day-seven cell spreads the spinner, plus sign and coin further apart.
            // Narrow cells move the coin to x 32 and shrink the spinner to 0.8.
            if (gold6) {
                Helper.add(this, str_day, 0, 41);
                Helper.add(this, str_coin, 0, -35);
                Helper.add(this, coin, 0, 0);
                if (equip != null) {
                    coin.setPosition(70, 10);
                    str_coin.setPosition(70, -25);
                    Helper.add(this, plus, 10, 10);
                    Helper.add(this, equip, -70, 0);
                }
            } else {
                str_coin.setScale(0.85f);
                Helper.add(this, str_day, 0, 41);
                Helper.add(this, str_coin, 0, -35);
                Helper.add(this, coin, 0, 0);
                if (equip != null) {
                    coin.setX(32);
                    Helper.add(this, plus, 0, 0);
                    Helper.add(this, equip, -32, 0);
                    equip.setScale(0.8f);
                }
            }
            // Works out the slot that marks the boundary. For example, with day_index 3 and today
            // claimed, claimed_day is 2: slots 0 and 1 get a check, slot 2 gets a check as today's
            // claim, and slots 3 to 6 are masked. If today is not yet claimed, slot 3 becomes the
            // green claimable cell.
            int cmp_day = day_index;
            int claimed_day;
            if (claimed) {
                claimed_day = --cmp_day % DAYS;
            } else {
                claimed_day = cmp_day % DAYS;
            }
            if (index < claimed_day) {
                // claimed 100%
                NinePatchActor maskActor = new NinePatchActor(np_mask);
                NinePatchActor bgActor = new NinePatchActor(np_active);
                ScalableAnchorActor check = new ScalableAnchorActor(ta.findRegion("check"));
                addBox(maskActor);
                addBox(bgActor);
                Helper.add(this, check, 0, 0);
                setTouchable(Touchable.disabled);
            } else if (index == claimed_day) {
                if (claimed) {
                    NinePatchActor maskActor = new NinePatchActor(np_mask);
                    NinePatchActor bgActor = new NinePatchActor(np_active);
                    ScalableAnchorActor check = new ScalableAnchorActor(ta.findRegion("check"));
                    addBox(maskActor);
                    addBox(bgActor);
                    Helper.add(this, check, 0, 0);
                    setTouchable(Touchable.disabled);
                } else {
                    // claim now
                    NinePatchActor npa = new NinePatchActor(np_active);
                    addBox(npa);

                    greenBox = npa;
                    animationBorder(npa);
                    // A button without a region, sized to the green box, that catches the tap for
                    // this cell. initLayer later places it over the cell.
                    touch_proxy = new MySimpleButton(null) {
                        @Override
                        public void onClick() {
                            doClaim();
                        }
                    };
                    touch_proxy.setSize(npa.getWidth(), npa.getHeight());
                }
            } else {
                // disabled
                NinePatchActor maskActor = new NinePatchActor(np_mask);
                addBox(maskActor);
                maskActor.getColor().a *= 0.8f;
                setTouchable(Touchable.disabled);
            }
            // The colors and scale are set after layout and apply in every state.
            str_day.setColor(0.65882355f, 0.99215686f, 0.8784314f, 1f);
            str_day.setScale(0.85f);
            str_coin.setColor(0.99607843f, 0.91764706f, 0.4745098f, 1f);
            box.setTouchable(Touchable.disabled);
            str_day.setTouchable(Touchable.disabled);
            str_coin.setTouchable(Touchable.disabled);
            coin.setTouchable(Touchable.disabled);
            setTouchable(Touchable.enabled);
            return this;
        }
    }

    /**
     * Builds every item first so that touch_proxy exists, if any day is claimable, before the
     * proxy is placed.
     */
    void initLayer(boolean served_expired, boolean online) {
        for (int i = 0; i < DAYS; ++i) {
            DayItem day = new DayItem(i);
            day.setup();
            dayItems[i] = day;
        }

        // Days 1 to 6 sit in two rows of three, with the wide day-seven cell centered below them.
        Helper.addRowCenter(this, 240, 140, 500, dayItems[0], dayItems[1], dayItems[2]);
        Helper.addRowCenter(this, 240, 140, 360, dayItems[3], dayItems[4], dayItems[5]);
        Helper.add(this, dayItems[6], 240, 220);

        {
            // The proxy is added last so it sits above the items and receives the tap. It is
            // positioned at the current slot's cell.
            MyBaseButton proxy = touch_proxy;
            if (proxy != null) {
                Actor actor = dayItems[(day_index % DAYS)];
                Helper.add(this, proxy, actor.getX(), actor.getY());
            }
        }
    }

    private boolean claimed;

    /**
     * Loads the shared UI atlas for the mask and background, and this layer's atlas for the close
     * button, title, check, coin and nine-patches. The result is kept in ta for DayItem.setup.
     */
    void prepare() {
        TextureAtlas ui_ta = Utils.load_get("ui.atlas");
        mask = Helper.getMaskSprite(ui_ta);
        Actor bg = Helper.makeUiBg(ui_ta.findRegion("uiBg9"));
        bg.setSize(476,560);

        TextureAtlas dc_ta = Utils.load_get(atlas);
        MySimpleButton btn_x = new MySimpleButton(dc_ta.findRegion("btnX")) {
            @Override
            public void onClick() {
                onClose();
            }
        };
        ScalableAnchorActor title = UI.makeSprite(dc_ta, "dailyTitle");
        Helper.add(this, bg, 240, 400);
        Helper.add(this, btn_x, 455, 655);
        Helper.add(this, title, 240, 600);

        np_active = new MyNinePatch(dc_ta.findRegion("npGreen"), 40,40,40,40);
        np_inactive = new MyNinePatch(dc_ta.findRegion("npBlue"), 40,40,40,40);
        np_mask = new MyNinePatch(dc_ta.findRegion("npMask"), 38,38,38,38);
        this.ta = dc_ta;
    }

    /**
     * The order matters: DayItem.setup needs ta and the nine-patches from prepare, and the tables
     * and claimed flag from calcBonus.
     */
    public void setup() {
        prepare();
        calcBonus();
        initLayer(isClaimedToday(), PlatformDC.get().isNetOpen());
        setTouchable(Touchable.enabled);
    }

    /**
     * The layer scales out while the separate mask fades over the same 0.3 s and then removes
     * itself.
     */
    void onClose() {
        System.out.printf("close layer");
        scale_out(0.3f);
        mask.addAction(Actions.sequence(Actions.alpha(0, 0.3f), Actions.removeActor()));
    }

    @Override
    public void onBack(BaseScreen screen) {
        onClose();
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // The mask goes directly behind this layer in the same parent so that it dims whatever is
        // underneath.
        Group prnt = getParent();
        if (prnt != null) {
            prnt.addActorBefore(this, mask);
        }
        BackKeyObject.push(Utils.getBaseGame().getBaseScreen(), this);
    }

    @Override
    protected void onExit() {
        super.onExit();
        BackKeyObject.pop(Utils.getBaseGame().getBaseScreen(), this);
        // The atlas is unloaded after the layer leaves the stage. If hook_close is set, it runs
        // last.
        Utils.unload(atlas);
        if (hook_close != null) {
            hook_close.run();
        }
    }

    public void setHookClose(Runnable hook) {
        this.hook_close = hook;
    }
}
