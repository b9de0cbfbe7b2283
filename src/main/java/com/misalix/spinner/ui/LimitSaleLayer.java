/*
 * Shows a timed sale: one entry from the platform's LTS list, offering a spinner plus coins for a
 * price, with a countdown over a 48-hour window. The sale state lives in Settings as a current
 * index and a start time. tryNew checks whether the current entry can be shown. On the way it
 * opens the window, rolls expired or owned entries forward and applies cool-downs, and only then
 * builds the layer. onBuySpinner and onUpgradeLv change that state from elsewhere in the game.
 * While on stage, act rewrites the remaining time into a shared buffer each frame. LTSicon is a
 * small countdown button that opens the layer and removes itself once the window is over.
 */
package com.misalix.spinner.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.spinner.Helper;

import java.util.List;

/**
 * 限时交易
 * 
 */
public class LimitSaleLayer extends UIEffect implements BackKeyObject.BackKeyOp {
    private static final int TAG_CLOSE = 1;
    private static final int TAG_BUY = 2;
    public static final String TAG = "LTS-LAYER";
    final String atlas = "lts.atlas";
    /**
     * Length of each sale window, 172,800,000 ms; both the countdown and the expiry test in tryNew
     * use it.
     */
    private static final long DURATION = 48L * 60 * 60 * 1000; // 2 days
    private static final long DAY = 24L * 3600 * 1000;

    MySimpleButton btn;
    FontActor time_actor;
    /**
     * Text of time_actor, rewritten in place each frame by format_time_buffer so no new string is
     * made per frame; capacity 8 fits "hh:mm:ss".
     */
    final StringBuilder time_buffer = new StringBuilder(8);

    ScalableAnchorActor mask;

    LtsData ltsData;
    int lts_index;
    /**
     * Moment the current window opened, copied from the stored LTS time; the countdown ends at
     * start_time + DURATION.
     */
    long start_time;

    public static boolean hasLTS() {
        int i = ltsIndex();
        return (i >= 0);
    }

    /**
     * Gives the stored index only when it points inside the LTS list, else -1, so an index past
     * the end means no sale is left.
     */
    private static int ltsIndex() {
        Settings setir = PlatformDC.get().getSettings();
        int index = setir.getLTSindex();
        List<LtsData> ltsData = PlatformDC.get().getLTS();
        int size = ltsData.size();
        if (index >= 0 && index < size) {
            return index;
        }
        return -1;
    }

    public static void onBuySpinner(int spinner_logic_id) {
        Settings setir = PlatformDC.get().getSettings();
        int index = setir.getLTSindex();
        List<LtsData> ltsData = PlatformDC.get().getLTS();
        int size = ltsData.size();
        if (index >= 0 && index < size) {
            LtsData data = ltsData.get(index);
            // Advances only when the bought spinner is the one on sale, so buying any other
            // spinner leaves the offer in place.
            if (data.getSpinnerLogicId() == spinner_logic_id) {
                setir.incLTSindex();
            }
        }
    }

    public static void onUpgradeLv() {
        Settings sett = PlatformDC.get().getSettings();
        int lv = sett.lv();
        int index = sett.getLTSindex();
        List<LtsData> ltsData = PlatformDC.get().getLTS();
        int size = ltsData.size();
        if (index >= 0 && index < size) {
            LtsData data = ltsData.get(index);
            // Acts only on reaching exactly lv_min with the spinner unowned: the window start is
            // reset to now, so the countdown begins at the level-up rather than at an earlier
            // stored time.
            if (data.lv_min != lv)
                return;
            int state = sett.getSpinState(data.spinner_id);
            if (state >= 0)
                return;
            // available
            sett.setLTStime(System.currentTimeMillis());
        }
    }

    /**
     * Returns null when no entry is left, the level is below lv_min, or a cool-down is running. It
     * writes Settings as a side effect, so every call may open or roll over a window.
     */
    public static LimitSaleLayer tryNew() {
        int index = ltsIndex();
        if (index < 0) {
            return null;
        }

        Settings sett = PlatformDC.get().getSettings();
        LtsData data = PlatformDC.get().getLTS().get(index);
        int lv = sett.lv();
        if (lv >= data.lv_min) {
            int state = sett.getSpinState(data.spinner_id);
            // A negative spin state is read as not owned; an owned spinner skips its sale.
            if (state < 0) { // not purchased
                long timetag = sett.getLTStime();
                long now = System.currentTimeMillis();
                // A stored time in the future is the start of the next window after a cool-down.
                if (timetag >= 0 && now < timetag) {
                    // cooling down
                    return null;
                }

                // No stored time yet: the window opens now.
                if (timetag < 0) {
                    sett.setLTStime(now);
                    timetag = now;
                } else {
                    long end_time = timetag + DURATION;
                    // For an expired window, the next start is the old end plus this entry's
                    // cool-down, and then the check runs again. Example: start T, cool-down 24 h,
                    // checked at T+50 h. The stored time becomes T+72 h, and the recursive call
                    // sees now < T+72 h and returns null.
                    if (end_time < now) {
                        sett.incLTSindex();
                        long ct = data.getCoolingTime();
                        sett.setLTStime(end_time + ct);
                        // Each recursion follows incLTSindex; it stops when ltsIndex gives -1 or
                        // an entry is shown, cooling down or locked by level.
                        return tryNew();
                    }
                }

                LimitSaleLayer lts = new LimitSaleLayer();
                lts.start_time = timetag;
                lts.init(index);

                return lts;
            } else {
                // purchased
                sett.incLTSindex();
                return tryNew();
            }
        } else {
            // lv < lv_min
            return null;
        }
    }

    /**
     * Runs each frame and recomputes the countdown from the wall clock, so skipped frames do not
     * make it drift.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        long left = calcLeftTime();
        updateTime(left);
    }

    long calcLeftTime() {
        // Clamped at 0 so the display stays at 00:00:00 once the window has ended.
        return Math.max(0, start_time + DURATION - System.currentTimeMillis());
    }

    private LimitSaleLayer() {
        setName(TAG);
    }

    /**
     * Builds the dialog from main.atlas and lts.atlas; index must already be valid, as tryNew
     * checks.
     */
    void init(int index) {
        this.lts_index = index;
        ltsData = PlatformDC.get().getLTS().get(index);

        TextureAtlas ui = Utils.load_get("main.atlas");
        mask = Helper.getMaskSprite(ui);
        TextureRegion uiBg9 = ui.findRegion("uiBg9");
        Actor bg = Helper.makeUiBg(uiBg9);
        bg.setSize(460f, 430f);
        MySimpleButton btnClose = this.makeButton1(MySimpleButton.class, ui, "btnX", TAG_CLOSE);

        /** title **/
        TextureAtlas ts = Utils.load_get(atlas);
        ScalableAnchorActor title = UI.makeSprite(ts, "ltsTitle");

        /** materials **/
        XpatchActor priceBg = new XpatchActor(Xpatch.create(ts.findRegion("ltsNpBg"), 30, 30));
        priceBg.setWidth(400f);
        priceBg.setAnchorX(0.5f);
        // The spinner picture is looked up by the region name "spin" followed by spinner_id.
        ScalableAnchorActor spin = new ScalableAnchorActor(ts.findRegion("spin" + ltsData.spinner_id));
        ScalableAnchorActor coinSprite = new ScalableAnchorActor(ts.findRegion("ltsCoins"));
        ScalableAnchorActor plus = new ScalableAnchorActor(ts.findRegion("plus"));
        ScalableAnchorActor np = new ScalableAnchorActor(ts.findRegion("dollarBg"));
        BitmapFont fnt = PlatformDC.get().tryGetBMF("font/price.fnt");
        FontActor priceActor = new FontActor(fnt, ltsData.formatPrice());
        FontActor coinLabel = new FontActor(fnt, Helper.formatNumberThousandSeparator(ltsData.coins));
        Actor adFree;
        // The ad-free badge is shown only to players who are not already ad-free.
        if (!PlatformDC.get().getSettings().isAdFree()) {
            adFree = new ScalableAnchorActor(ts.findRegion("adFree"));
            adFree.setScale(1.2f);
        } else {
            adFree = null;
        }
        Actor time = new ScalableAnchorActor(ts.findRegion("ltsInfo"));

        // time_actor is built on time_buffer itself, which act rewrites every frame.
        time_actor = new FontActor(fnt, time_buffer);

        /** assembles **/
        this.add(bg, 240, 400);
        this.add(btnClose, 445, 590);

        this.add(title, 240, 535);
        this.add(priceBg, 240, 400);
        this.add(spin, 140, 410);
        this.add(plus, 240, 415);
        this.add(coinSprite, 340, 430);
        if (adFree != null) {
            this.add(adFree, 410, 470);
        }
        this.add(np, 240, 320);
        this.add(time, 240, 255);

        priceActor.setColor(0.99607843f, 0.79607844f, 0.33333334f, 1f);
        coinLabel.setColor(1f, 0.9098039f, 0.38431373f, 1f);
        time_actor.setColor(1f, 0.9254902f, 0.5019608f, 1f);

        priceActor.setScale(1.15f);
        time_actor.setScale(0.7f);

        // These labels are placed from the positions of sprites added above, so these lines must
        // stay after those adds.
        this.add(priceActor, np.getX(), np.getY() + 3);
        this.add(coinLabel, coinSprite.getX(), coinSprite.getY() - 50);
        this.add(time_actor, 328, time.getY() + 14);

        // The buy button has no atlas region. Sized 360 by 196 and centred at (240, 396), it
        // covers the offer area, so a tap there gives TAG_BUY.
        btn = makeButton1(MySimpleButton.class, null, TAG_BUY);
        btn.setSize(360, 196);
        btn.getColor().a = 0.5f;
        this.add(btn, 240, 396);
    }

    void onBuy() {
        System.out.printf("buy LTS... index = %d, spinner %d\n", lts_index, ltsData.getSpinnerLogicId());
        // The goods id is the sale index plus 6, so index 0 buys goods 6; the index itself is
        // advanced by onBuySpinner, not here.
        PlatformUtils.buyGoods(lts_index + 6);
    }

    @Override
    protected void on_click(MyBaseButton button, int tag) {
        switch (tag) {
        case TAG_CLOSE:
            onClose();
            break;
        case TAG_BUY:
            onBuy();
            break;
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, each zero-padded to two digits, with
     * hours taken modulo 48. Example: 3,725,000 ms gives 3725 s, 62 min and 1 h, then 05 s and 02
     * min, so "01:02:05".
     */
    static void format_time_buffer(StringBuilder time_buffer, long t) {
        long ss = t / 1000; // seconds
        long mm = ss / 60; // minutes
        long hh = mm / 60;

        ss = ss % 60;
        mm = mm % 60;
        hh = hh % 48;

        // Clearing and refilling reuses the same buffer on every frame.
        time_buffer.setLength(0);

        if (hh < 10)
            time_buffer.append('0');
        time_buffer.append(hh);
        time_buffer.append(':');
        if (mm < 10)
            time_buffer.append('0');
        time_buffer.append(mm);

        time_buffer.append(':');
        if (ss < 10)
            time_buffer.append('0');
        time_buffer.append(ss);
    }

    void updateTime(long t) {
        format_time_buffer(time_buffer, t);
    }

    public void onClose() {
        // The layer scales out while the mask fades, both over 0.3 s.
        this.scale_out(0.3f);
        mask.addAction(Actions.alpha(0, 0.3f));
    }

    @Override
    protected void onEnter() {
        super.onEnter();

        Group group = this.getParent();
        // The mask goes just behind the layer in the same parent; with no parent it is not added.
        if (group != null)
            group.addActorBefore(this, mask);

        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        // As onBack is empty, pushing this handler makes the back key do nothing while the sale is
        // open.
        BackKeyObject.push(bs, this);
    }

    @Override
    protected void onExit() {
        super.onExit();

        // Undoes onEnter: unloads lts.atlas, pops the back-key handler and removes the mask.
        Utils.unload(atlas);

        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        BackKeyObject.pop(bs, this);

        mask.remove();
    }

    @Override
    public void onBack(BaseScreen screen) {
        // can't back key ...
    }

    // --------------------------------------------------------------------
    public static class LTSicon extends Group {
        /**
         * LTSicon keeps its own start_time and buffer and holds no reference to a layer; its
         * countdown matches the layer's because both use start_time + DURATION.
         */
        final StringBuilder time_buffer = new StringBuilder(8);
        FontActor time;
        long start_time;
        MyScaleButton icon;

        public static LTSicon tryNew(TextureRegion region) {
            // tryNew runs for its checks and start time; the layer it builds is not added to any
            // stage here.
            LimitSaleLayer ltsLayer = LimitSaleLayer.tryNew();
            if (ltsLayer == null)
                return null;
            LimitSaleLayer.LTSicon i = new LTSicon();
            return i.setup(region, ltsLayer.start_time);
        }

        private LTSicon() {
        }

        LTSicon setup(TextureRegion region, long start_time) {
            setTransform(false);

            this.start_time = start_time;
            icon = new MyScaleButton(region) {
                @Override
                public void onClick() {
                    showLts();
                }
            }.setScaleFactor(1.1f);

            BitmapFont fnt = PlatformDC.get().tryGetBMF("font/price.fnt");
            time = new FontActor(fnt, time_buffer);

            // The text is formatted before the origin is set, so the origin uses the width of the
            // real "hh:mm:ss" text.
            long t = calcLeftTime();
            updateTime(t);
            time.setOrigin(time.getWidth() / 2, time.getHeight() / 2);

            this.addActor(icon);
            this.addActor(time);
            time.setPosition(0, -19);
            time.setScale(0.4f);
            time.setAnchor(.5f, .25f);
            // Touch is off on the label so taps reach the icon beneath it.
            time.setTouchable(Touchable.disabled);
            return this;
        }

        void showLts() {
            BaseScreen bs = Utils.getBaseGame().getBaseScreen();
            // A fresh tryNew checks the sale again; if the window has ended or the entry is now
            // cooling down, the icon removes itself instead.
            LimitSaleLayer layer = LimitSaleLayer.tryNew();
            if (layer != null) {
                bs.getStage().addActor(layer);
                PlatformUtils.flurry(FlurryMessage.make(FlurryMessage.E_VIEW, "show_lts", "index_" + layer.lts_index));
            } else {
                onTimeout();
            }
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            long t = calcLeftTime();
            updateTime(t);
        }

        void updateTime(long t) {
            format_time_buffer(time_buffer, t);
        }

        long calcLeftTime() {
            long left = start_time + DURATION - System.currentTimeMillis();
            // Allows 400 ms past zero before the icon removes itself, so 00:00:00 can show briefly
            // first.
            if (left <= -400) { // 400 ms . time out
                onTimeout();
            }
            return Math.max(0, left);
        }

        void onTimeout() {
            remove();
        }
    }
}
