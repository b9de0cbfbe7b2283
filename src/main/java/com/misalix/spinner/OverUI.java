/*
 * Game-over panel. setup copies the result bundle and builds the score, rank, percent, title, coin
 * box and buttons. onEnter then inserts the mask, registers for the back key, awards coins based
 * on the equipped spinner and the percent, and shows a one-time rate prompt or, if no prompt is
 * shown, records an ad interruption. It also subscribes to hub channel 50, which refreshes the
 * coin counter. The back button and the back key reload the current screen class unless the rate
 * prompt is still pending. setup must run before the panel is added, because onEnter reads mask
 * and bundle.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.DigitActor;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.SkeletonActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.AdPolicy;
import com.misalix.platform.Bundle;
import com.misalix.platform.Hub;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;

import java.util.Locale;

public class OverUI extends UIEffect implements BackKeyObject.BackKeyOp, Hub.Listener<Bundle> {
    /**
     * Button tags dispatched by on_click.
     */
    private static final int TAG_BTN = 1;
    private static final int TAG_ADD_COINS = 2;

    ScalableAnchorActor mask;
    TextureAtlas ta;
    /**
     * Parent group, stored in onEnter.
     */
    Group gp;

    /**
     * Assigned by addCoinBox during setup; updateCoins relies on it.
     */
    DigitActor coin_number;

    public OverUI(int glv) {
        super(glv);
    }

    public OverUI() {
        this(0);
    }

    @Override
    protected void onEnter() {
        Group g = getParent();
        // Places the dimming mask directly behind the panel inside the same parent.
        g.addActorBefore(this, mask);
        gp = g;

        BaseGame game = Utils.getBaseGame();
        BaseScreen bs = game.getBaseScreen();
        BackKeyObject.push(bs, this);


        PlatformUtils.showFeatureView();

        // The returned animation duration is not used here; outputCoins schedules its own counter
        // refresh.
        tryAddBonus();
        // When the rate prompt is queued, no ad interruption is counted for this game over.
        boolean rate = tryAddRateLayer();
        if (!rate) {
            AdPolicy ad = PlatformDC.get().getAdPolicy();
            // Interruption weight is 0.5 on TimeSpinScreen and 1 on any other screen.
            ad.addInterrupt(bs instanceof TimeSpinScreen ? 0.5f : 1);
        }
        // Persists the coins added by tryAddBonus and the rate flag set by tryAddRateLayer.
        PlatformDC.get().getSettings().flush();
        // Channel 50 is the same channel outputCoins broadcasts on; receiveMessage answers it by
        // refreshing the counter.
        PlatformDC.get().getHub().subscribe(this, 50);
    }

    /**
     * Non-null from prompt creation until shortly after it is shown; back() does nothing while it
     * is set.
     */
    RateLayer layer;

    boolean tryAddRateLayer() {
        Settings settings = PlatformDC.get().getSettings();
        boolean has = settings.hasRate();
        boolean added = false;
        layer = null;
        if (!has) {
            // The flag is set as soon as the prompt is queued, before it is visible.
            settings.setRate();
            added = true;
            layer = new RateLayer().setup();
            // The prompt appears one second after the panel enters.
            addAction(Actions.delay(1, new Action() {
                @Override
                public boolean act(float v) {
                    show_rate();
                    return true;
                }
            }));
        }
        return added;
    }

    void show_rate() {
        getStage().addActor(layer);
        addAction(new Action() {
            // The action returns false for count 1 and count 0, and true at -1, so layer is
            // cleared on the third act after the prompt is added.
            int count = 1;

            @Override
            public boolean act(float v) {
                if (count-- < 0) {
                    layer = null;
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Private copy of the result data; calculateBonus reads percent from it in onEnter.
     */
    final Bundle bundle = new Bundle();

    public OverUI setup(Bundle bundle) {
        // Copied so the caller's bundle can be reused after setup.
        Bundle.copy(bundle, this.bundle);

        TextureAtlas ta = Utils.load_get("ui.atlas");
        this.mask = Helper.getMaskSprite(ta);
        mask.setTextureRegion(Helper.getBackground());
        mask.setColor(1, 1, 1, 0);
        mask.addAction(Actions.alpha(1, 0.2f));

        MyScaleButton back = makeButton1(MyScaleButton.class, ta, "back", TAG_BTN).setScaleFactor(1.1f);
        back.setSoundID(2);

        Array<TextureRegion> arr = new Array<TextureRegion>(2);
        arr.add(ta.findRegion("T1"));
        arr.add(ta.findRegion("T2"));

        ScalableAnchorActor title = makeSprite(ta, "T1");
        ScalableAnchorActor text = makeSprite(ta, "text");
        // Alternates the T1 and T2 regions without end.
        title.addAction(Actions.repeat(-1, new AnimateAction(0.4f, arr)));


        // The bundle must hold score, rank and percent with these types, because they are unboxed
        // into primitives.
        long score = bundle.get("score", Long.class);
        long rank = bundle.get("rank", Long.class);
        float percent = bundle.get("percent", Float.class);


        // Glyph map for the texture strings below; for example, score 1234567 formats as 1,234,567
        // and uses the gComma glyph.
        TextureString ts = new TextureString();
        ts.addDigits(ta, "g");
        ts.add(',', ta.findRegion("gComma"));
        ts.add('.', ta.findRegion("gDot"));
        ts.add('%', ta.findRegion("gPercent"));
        ts.add('+', ta.findRegion("gPlus"));
        ts.add('N', ta.findRegion("N"));
        ts.add('O', ta.findRegion("O"));


        TexStringActor score_actor = new TexStringActor(ts);
        score_actor.setString(String.format(Locale.US, "%,d", score));

        float digi_scale = 0.6f;
        TexStringActor rank_a = new TexStringActor(ts, formatRank(rank));
        rank_a.setScale(digi_scale);

        // Example: percent 0.1234 becomes 12.34, printed as "12.34%".
        TexStringActor pActor = new TexStringActor(ts, String.format(Locale.US, "%.2f%%", percent * 100));
        pActor.setScale(digi_scale);

        add(score_actor, 240, 540);
        add(rank_a, 240, 380);
        add(pActor, 358, 310);

        add(back, 240, 150);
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
            final TextureAtlas ta = Utils.load_get("ui.atlas");
            VideoButton button = new VideoButton(ta.findRegion("ads1"), ta.findRegion("ads0"));
            add(button, 40, 790);
        }
    }


    /**
     * Builds the coin display in the given group. The button and the number are placed relative to
     * box.getX() after the box is added, so the box has to be positioned first.
     */
    DigitActor addCoinBox(Group g) {
        TextureAtlas ta = Utils.load_get("ui.atlas");
        ScalableAnchorActor box = UI.makeSprite(ta, "coinBox");
        MyBaseButton addCoin = makeButton1(MyScaleButton.class, ta, "coinBtn", TAG_ADD_COINS)
                .setScaleFactor(1.1f);
        addCoin.setSoundID(2);

        BitmapFont fnt = PlatformDC.get().tryGetBMF("font/price.fnt");
        DigitActor number = new DigitActor(fnt);
        Settings settings = PlatformDC.get().getSettings();
        long coin_number = settings.getCoins();
        number.setNumber(coin_number);

        box.setAnchor(1, 0.5f);
        Helper.add(g, box, 480, 800);
        Helper.add(g, addCoin, box.getX() - 10, 800);
        number.setAnchor(1, 0.5f);
        Helper.add(g, number, box.getX() - 35, 800);

        return number;
    }

    void addCoinBox() {
        coin_number = addCoinBox(this);
    }

    /**
     * Returns the length of the coin animation, or 0 when nothing is awarded.
     */
    float tryAddBonus() {
        int n = calculateBonus(bundle);
        return outputCoins(n);
    }

    int calculateBonus(Bundle bundle) {
        Settings settings = PlatformDC.get().getSettings();
        int index = settings.getEquipIndex();
        SpinnerData spinnerData = PlatformDC.get().getSpinnerDataArray().get(index);
        float k = spinnerData.getCoinOutputFactor();

        Float percent = bundle.get("percent", Float.class);

        // Example: factor 1.5 and percent 0.4 give 200 * 1.5 * 0.4 = 120 coins; fractions are
        // truncated toward zero.
        float rw = 200f * k * percent;
        return (int) rw;
    }

    float outputCoins(int n) {
        float dt = 0;
        // A bonus of zero or less skips the animation, the credit and the message, and returns 0.
        if (n > 0) {
            String json = "jinbi.json";
            SkeletonActor skeletonActor = Helper.getSkeletonActor(json);
            AnimationState state = skeletonActor.getAnimationState();
            String animation = "animation2";
            state.setAnimation(0, animation, false);

            SkeletonData skeletonData = skeletonActor.getSkeleton().getData();
            skeletonActor.setPosition(5, -8);
            // The animation length dt sets when the skeleton is removed, when the floating text
            // starts and when the counter refreshes.
            dt = skeletonData.findAnimation(animation).getDuration();
            Action action = Actions.delay(dt, Actions.removeActor());
            skeletonActor.addAction(action);
            skeletonActor.getAnimationState().setAnimation(0, animation, false);

            String fnt = "font/price.fnt";
            BitmapFont font = PlatformDC.get().tryGetBMF(fnt);
            FontActor text = new FontActor(font, "+" + n);
            Action up = Actions.moveBy(0, 90, dt);
            Action alpha = Actions.delay(dt / 2, Actions.alpha(0, dt / 2));
            Action para = Actions.parallel(up, alpha);

            // The text waits dt, then rises 90 units over dt while fading out during the second
            // half, then removes itself, for a total of 2 * dt.
            Action seq = Actions.sequence(Actions.delay(dt), para, Actions.removeActor());
            text.addAction(seq);
            text.setColor(0.99607843f, 0.91764706f, 0.4745098f, 1f);
            text.setPosition(380, 520);

            // Added to the parent rather than to this panel, so it needs a parent; onEnter is the
            // caller.
            Group g = getParent();
            g.addActor(skeletonActor);
            g.addActor(text);

            Settings settings = PlatformDC.get().getSettings();
            // Coins are credited immediately, but the displayed counter only changes after dt.
            settings.addCoins(n);


            PlatformDC.get().getHub().sendMessage(null, 50);

            Action delay = Actions.delay(dt, new Action() {
                @Override
                public boolean act(float v) {
                    updateCoins();
                    return true;
                }
            });
            addAction(delay);
        }
        return dt;
    }

    void updateCoins() {
        Settings settings = PlatformDC.get().getSettings();
        long coins = settings.getCoins();
        // The counting animation lasts 0.2 seconds per unit of Helper.digitWidth(coins), so larger
        // totals count up for longer.
        float dt = 0.2f * Helper.digitWidth(coins);
        coin_number.setNumber(coins, dt);
    }


    String formatRank(long rank) {
        return Rank.formatRank(rank);
    }

    void addNewRecord(TextureAtlas ta, Bundle bundle) {
        // A missing newRecord entry also shows the badge; only an explicit false hides it.
        Boolean show = bundle.get("newRecord", Boolean.class);
        if (show == null || show) {
            ScalableAnchorActor a = makeSprite(ta, "record2");
            a.setScale(0.01f);
            float duration = 0.4f;
            Action scale = Actions.scaleTo(1, 1, duration, Interpolation.bounceOut);
            // The badge starts at scale 0.01, waits 0.55 seconds, then bounces to full size over
            // 0.4 seconds.
            a.addAction(Actions.delay(duration + 0.15f, scale));
            add(a, 380, 605);
        }
    }

    void back() {
        // Ignored while the rate prompt is pending, so leaving cannot replace the screen under the
        // prompt.
        if (layer == null) {
            BaseGame game = (BaseGame) Utils.getBaseGame();
            BaseScreen bs = game.getBaseScreen();
            Class<? extends BaseScreen> klass = bs.getClass();
            // Reloads the same screen class, which starts a new round of the current mode.
            Helper.setScreen(klass);
        }
    }

    @Override
    public void onBack(BaseScreen bs) {
        back();
    }

    @Override
    public boolean receiveMessage(int channel, Bundle message) {
        boolean rt = false;
        // Messages that arrive when the panel is off stage are not handled and return false.
        if (getStage() != null) {
            switch (channel) {
                case 50:
                    rt = true;
                    updateCoins();
                    break;
                default:
                    break;
            }
        }
        return rt;
    }

    @Override
    protected void on_click(MyBaseButton button, int tag) {
        switch (tag) {
            case OverUI.TAG_BTN:
                back();
                break;
            case TAG_ADD_COINS:
                add_coin_layer();
                break;
            default:
                break;
        }
    }

    void add_coin_layer() {
        ShopLayer layer = new ShopLayer();
        layer.setup();
        // The shop is added to the stage on top of this panel.
        getStage().addActor(layer);
    }
}
