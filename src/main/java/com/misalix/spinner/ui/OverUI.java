/*
 * Builds and runs the end-of-round results panel, which shows the score, rank and percentile
 * passed in a Bundle, awards coins, and offers back, share and shop buttons. setup(Bundle) must
 * run before the panel is attached, because onEnter reads the copied bundle, the mask and the coin
 * counter that setup creates. onEnter then unlocks spinners by play count, pays the coin bonus,
 * and either schedules a one-time rating layer or adds an ad interrupt. Coin totals stay in
 * Settings, and the on-screen counter is refreshed from there, either after the bonus animation or
 * when a message arrives on the coin channel.
 */
package com.misalix.spinner.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NumberActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.SkeletonActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.AdPolicy;
import com.misalix.entry.Assets;
import com.misalix.platform.Bundle;
import com.misalix.platform.Hub;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.spinner.Helper;
import com.misalix.spinner.MessageChannels;
import com.misalix.spinner.Rank;
import com.misalix.spinner.SpinnerData;
import com.misalix.spinner.TimeSpinScreen;
import com.misalix.spinner.UnlockOptimizer;
import com.misalix.spinner.VideoButton;

import java.util.Locale;

/**
 * The rating layer, when present, also acts as a guard: back() does nothing while the layer field
 * is non-null.
 */
public class OverUI extends UIEffect implements BackKeyObject.BackKeyOp, Hub.Listener<Bundle> {
    final static private int TAG_BACK = 1;
    final static private int TAG_ADD_COINS = 2;
    final static private int TAG_SHARE = 3;

    ScalableAnchorActor mask;
    MyBaseButton share;

    NumberActor coin_number;

    long score;
    long rank;
    float percent;

    /**
     * Private copy of the caller's bundle, filled by setup, so later reads of percent or newRecord
     * do not depend on the caller's object.
     */
    final Bundle bundle;

    Group gp;
    TextureAtlas ta;

    RateLayer layer;

    public OverUI() {
        this(0);
    }

    public OverUI(int glv) {
        super(glv);
        bundle = new Bundle();
    }

    @Override
    protected void onEnter() {
        // The mask is inserted just before this panel in the parent's children, so it draws
        // underneath the panel.
        Group g = getParent();
        g.addActorBefore(this, mask);
        gp = g;

        BaseScreen screen = Utils.getBaseGame().getBaseScreen();

        BackKeyObject.push(screen, this);

        PlatformUtils.showFeatureView();

        checkUnlockByPlayCount();
        tryAddBonus();

        boolean rate = tryAddRateLayer();

        // A rating prompt and an ad interrupt are never both queued on the same game over; a
        // TimeSpinScreen only adds half the usual interrupt weight.
        if (!rate) {
            AdPolicy ad = PlatformDC.get().getAdPolicy();
            ad.addInterrupt(screen instanceof TimeSpinScreen ? 0.5f : 1);
        }
        PlatformDC.get().getSettings().flush();

        // channel 50 carries coin updates
        PlatformDC.get().getHub().subscribe(this, MessageChannels.UPDATE_COINS);
    }

    void checkUnlockByPlayCount() {
        UnlockOptimizer unlockOptimizer = PlatformDC.get().getUnlockOptimizer();
        Array<Integer> array = new Array<>();
        Settings settings = PlatformDC.get().getSettings();

        // The optimizer fills the array with the spinner indexes that the current play count
        // unlocks; an empty array changes nothing.
        unlockOptimizer.try_unlock_by_count(array, settings.getPlayCount());
        for(int i : array) {
            settings.putSpinState(i, 0);
            unlockOptimizer.dirty();
        }
    }

    boolean tryAddRateLayer() {
        layer = null;
        Settings settings = PlatformDC.get().getSettings();

        boolean result;
        // Rating is marked as handled before the layer is shown, so the flag is already set even
        // if the panel leaves during the one-second delay.
        if (!settings.hasRate()) {
            settings.setRate();
            // Setting layer here blocks back() from this moment, not just once the layer is
            // visible.
            layer = new RateLayer().setup();

            addAction(Actions.delay(1, new Action() {
                @Override
                public boolean act(float delta) {
                    show_rate();
                    return true;
                }
            }));
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    void show_rate() {
        getStage().addActor(layer);

        // keeps layer set for a couple of frames so back() is ignored meanwhile
        addAction(new Action() {
            int count = 1;
            @Override
            public boolean act(float delta) {
                // With count starting at 1, the first two calls fail the test (1, then 0) and the
                // third sees -1, so layer is cleared on the third act call.
                if(count-- < 0) {
                    layer = null;
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public OverUI setup(Bundle bundle) {
        // Expected keys are score and rank as Long and percent as Float; newRecord as Boolean is
        // optional.
        Bundle.copy(bundle, this.bundle);
        TextureAtlas ta = Utils.load_get("ui.atlas");

        mask = Helper.getMaskSprite(ta);
        mask.setTextureRegion(Helper.getBackground());
        mask.setColor(1f, 1f, 1f, 0f);
        // The mask starts fully transparent and fades to opaque over 0.2.
        mask.addAction(Actions.alpha(1, 0.2f));

        final MyScaleButton back = makeButton1(MyScaleButton.class, ta, "back", TAG_BACK)
                .setScaleFactor(1.1f);
        back.setSoundID(Assets.S_BUTTON);

        share = makeButton1(MyScaleButton.class, ta, "shareTo", TAG_SHARE)
                .setScaleFactor(1.05f);


        final Array<TextureRegion> arr = new Array<>(2);
        arr.add(ta.findRegion("T1"));
        arr.add(ta.findRegion("T2"));

        ScalableAnchorActor title = makeSprite(ta, "T1");
        ScalableAnchorActor text = makeSprite(ta, "text");


        // The title swaps between the T1 and T2 regions every 0.4, repeating for as long as the
        // actor lives.
        title.addAction(Actions.repeat(RepeatAction.FOREVER, new AnimateAction(0.4f, arr)));

        score = bundle.get("score", Long.class);
        rank = bundle.get("rank", Long.class);
        percent = bundle.get("percent", Float.class);

        // Glyph set shared by the score, rank and percent actors: digits from the g-prefixed
        // regions plus comma, dot, percent, plus, N and O.
        TextureString ts = new TextureString();
        ts.addDigits(ta, "g");
        ts.add(',', ta.findRegion("gComma"));
        ts.add('.', ta.findRegion("gDot"));
        ts.add('%', ta.findRegion("gPercent"));
        ts.add('+', ta.findRegion("gPlus"));
        ts.add('N', ta.findRegion("N"));
        ts.add('O', ta.findRegion("O"));


        TexStringActor score_actor = new TexStringActor(ts);
        // Locale.US fixes the grouping separator to a comma, which has a glyph, e.g. 1234567
        // becomes "1,234,567".
        score_actor.setString(String.format(Locale.US, "%,d", score));

        final float digi_scale = 0.6f;
        TexStringActor rank_a = new TexStringActor(ts, formatRank(rank));
        rank_a.setScale(digi_scale);

        // Percent is stored as a fraction, so 0.4237 is shown as "42.37%".
        TexStringActor pActor = new TexStringActor(ts, String.format(Locale.US, "%.2f%%", percent* 100));
        pActor.setScale(digi_scale);


        add(score_actor, 240, 540);
        add(rank_a, 240, 380);
        add(pActor, 358, 310);

        add(back, 160, 150);
        add(share, 360, 150);
        add(title, 240, 700);
        add(text, 240, 360);

        addNewRecord(ta, bundle);

        addCoinBox();

        tryAddUads();
        
        scale_in();

        return this;
    }

    void tryAddUads() {
        if (VideoButton.isAvailable()) {
            TextureAtlas ta = Utils.load_get("ui.atlas");
            VideoButton button = new VideoButton(ta.findRegion("ads1"), ta.findRegion("ads0"));
            add(button, 40, 790);
        }
    }

    /**
     * Builds the coin box, the add-coins button and a live coin counter inside g, and returns the
     * counter so its value can be animated later.
     */
    NumberActor addCoinBox(Group g) {
        TextureAtlas ta = Utils.load_get("ui.atlas");

        ScalableAnchorActor box = UI.makeSprite(ta, "coinBox");
        MyBaseButton addCoin = makeButton1(MyScaleButton.class, ta, "coinBtn", TAG_ADD_COINS)
                .setScaleFactor(1.1f);
        addCoin.setSoundID(Assets.S_BUTTON);

        BitmapFont fnt = PlatformDC.get().tryGetBMF("font/price.fnt");
        NumberActor number = new NumberActor(fnt);
        number.setFormatter(new NumberActor.AutoUnitFormatter());

        Settings settings = PlatformDC.get().getSettings();
        long coin_number = settings.getCoins();
        number.setNumber(coin_number);
        // With a right-middle anchor, the box's right edge sits at x 480, and the button and
        // number are placed relative to the box's resulting x.
        box.setAnchor(1, 0.5f);

        Helper.add(g, box, 480, 800);
        Helper.add(g, addCoin, box.getX() - 10, 800);
        number.setAnchor(1, 0.5f);
        Helper.add(g, number, box.getX() - 35, 803);

        return number;
    }

    void addCoinBox() {
        coin_number = addCoinBox(this);
    }

    /**
     * Pays the round's bonus and returns how long its animation runs, or 0 when no coins are
     * earned.
     */
    float tryAddBonus() {
        int n = calculateBonus(bundle);

        return outputCoins(n);
    }

    int calculateBonus(Bundle bundle) {
        Settings settings = PlatformDC.get().getSettings();
        int index = settings.getEquipIndex();

        SpinnerData spinnerData = PlatformDC.get().getSpinnerDataArray().get(index);
        float factor = spinnerData.getCoinOutputFactor();

        Float percent = bundle.get("percent", Float.class);
        // For example, an output factor of 1.5 and a percent of 0.42 give 200 × 1.5 × 0.42 = 126;
        // the int cast truncates any fraction toward zero.
        float output = 200 * factor * percent;
        return (int)output;
    }

    float outputCoins(int n) {
        float dt;
        // Zero or negative bonuses skip the whole animation and leave the coin total untouched.
        if (n <= 0) {
            dt = 0;
        } else {
            SkeletonActor skeletonActor = Helper.getSkeletonActor("jinbi.json");
            skeletonActor.getAnimationState().setAnimation(0, "animation2", false);

            String animation = "animation2";

            SkeletonData skeletonData = skeletonActor.getSkeleton().getData();

            skeletonActor.setPosition(5, -8);
            // The animation length dt drives every timing below: the skeleton's removal, the
            // label's rise and fade, and the counter refresh.
            dt = skeletonData.findAnimation(animation).getDuration();

            Action action = Actions.delay(dt, Actions.removeActor());
            skeletonActor.addAction(action);
            skeletonActor.getAnimationState().setAnimation(0, animation, false);
            
            BitmapFont font = PlatformDC.get().tryGetBMF("font/price.fnt");
            FontActor text = new FontActor(font, "+" + n);
            Action up = Actions.moveBy(0, 90, dt);
            Action alpha = Actions.delay(dt/2, Actions.alpha(0, dt/2));
            Action para = Actions.parallel(up, alpha);
            // The "+n" label waits dt, then rises 90 units over dt while fading out during the
            // second half of that span, and is then removed.
            Action seq = Actions.sequence(Actions.delay(dt), para, Actions.removeActor());
            text.addAction(seq);

            text.setColor(0xfe/255f, 0xea/255f, 0x79/255f, 1);
            text.setPosition(380, 520);

            Group g = getParent();
            g.addActor(skeletonActor);
            g.addActor(text);

            Settings settings = PlatformDC.get().getSettings();
            // Coins are saved right away, while the displayed counter only catches up after dt,
            // once the animation has played.
            settings.addCoins(n);

            PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS);

            addAction(Actions.delay(dt, new Action() {
                @Override
                public boolean act(float delta) {
                    updateCoins();
                    return true;
                }
            }));
        }

        return dt;
    }

    void updateCoins() {
        Settings settings = PlatformDC.get().getSettings();
        long coins = settings.getCoins();


        // The roll duration grows with Helper.digitWidth of the new total, at 0.2 per unit.
        float dt = Helper.digitWidth(coins) * 0.2f;

        coin_number.setNumber(coins, dt);
    }

    String formatRank(long rank) {
        return Rank.formatRank(rank);
    }

    void addNewRecord(TextureAtlas ta, Bundle bundle) {
        Boolean show = bundle.get("newRecord", Boolean.class);
        // A missing newRecord key counts as a new record; only an explicit false hides the badge.
        if (show == null || show) {
            ScalableAnchorActor record = makeSprite(ta, "record2");
            record.setScale(0.01f);

            // After 0.55, the badge bounces from almost zero to full size over 0.4.
            Action scale = Actions.scaleTo(1, 1, 0.4f, Interpolation.bounceOut);
            record.addAction(Actions.delay(0.55f, scale));
            add(record, 380, 605);
        }
    }

    void back() {
        if (layer == null) {
            BaseGame game = Utils.getBaseGame();
            BaseScreen bs = game.getBaseScreen();
            // Reloads a fresh instance of the current screen's class, which starts a new round.
            Helper.setScreen(bs.getClass());
        }
    }

    @Override
    public boolean receiveMessage(int channel, Bundle message) {
        boolean result = false;
        // Messages are ignored once the panel is detached from a stage; only the coin channel is
        // handled, and only it returns true.
        if (getStage() != null) {
            switch (channel) {
                case MessageChannels.UPDATE_COINS:
                    updateCoins();
                    result = true;
                    break;
            }
        }
        return result;
    }

    @Override
    public void onBack(BaseScreen screen) {
        back();
    }

    void share() {
        Bundle bundle = PlatformDC.get().getBundle();

        // The platform's shared bundle carries percent in f and score in l to the share call.
        bundle.f = percent;
        bundle.l = score;

        PlatformUtils.share(bundle);
    }

    @Override
    protected void on_click(MyBaseButton actor, int tag) {
        // Tags come from the constants set on each button in setup and addCoinBox; any other tag
        // is ignored.
        switch (tag) {
            case TAG_BACK:
                back();
                break;
            case TAG_ADD_COINS:
                add_coin_layer();
                break;
            case TAG_SHARE:
                share();
                break;
        }
    }

    void add_coin_layer() {

        // The shop is added directly to the stage, so it sits above this panel rather than inside
        // it.
        ShopLayer layer = new ShopLayer();
        layer.setup();

        getStage().addActor(layer);
    }
}
