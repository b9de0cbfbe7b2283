/*
 * Draws and drives the heads-up layer over the spinner game: the pause, back and shop buttons, an
 * experience bar with a level label, the running score, the coin box, a video-ads button and a
 * quick-end button. init builds every actor once and slides the buttons in. setup must then hand
 * over the screen and its game layer, because act reads both each frame to refresh experience and
 * score. Once entered, the layer subscribes to Hub channels, and receiveMessage routes them to
 * start_game, end_game, coin and level updates, and quick-end show or hide. Button clicks arrive
 * by tag in on_click.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseGame;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.DigitActor;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ProgressBar;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.platform.Bundle;
import com.misalix.platform.Hub;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;

import java.util.Locale;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * 大厅──UI层上面信息板,记录信息,统计积分,状态,操作等等信息,这一层上,没有吃掉触摸事件,知道点击到某按钮后才吃掉事件
 */
public class UpperLayer extends UI implements Hub.Listener<Bundle> {
    private static final int TAG_PAUSE = 1;
    private static final int TAG_SHOP = 2;
    private static final int TAG_BACK = 3;
    private static final int TAG_ADD_COINS = 4;
    private static final int TAG_QUICK_END = 5;
    /**
     * Buttons slide horizontally between an on-screen x of 60 and an off-screen x of -60, left of
     * the 480-wide layout, at a fixed y.
     */
    final static short pause_y = 740, pause_x_in = 60, pause_x_out = -60;
    final static short shop_y = 110, shop_x_in = 60, shop_x_out = -60;

    TextureAtlas atlas;

    /**
     * Gives show_over the percent and rank it reports for the final score.
     */
    Calculator calculator = Calculator.free();

    MyBaseButton back, pause, shop;
    ProgressBar bar;
    FontActor lv_text;
    /**
     * 底板背景
     */
    ScalableAnchorActor barBg;
    /**
     * Foreground of the experience bar, whose width is set to barWidth times the fill fraction.
     */
    XpatchActor barFg;
    /**
     * Usable fill width inside bgBar, leaving 12 px on each side (see the +12 offset where barFg
     * is added).
     */
    float barWidth;
    VideoButton ads;
    MyBaseButton quick_end;

    /**
     * 金币数目显示
     */
    DigitActor coin_number;
    Settings settings;

    final float lv_number_scale = 1f;
    GameLayer boxLayer;
    AbstractSpinnerScreen screen;
    ShopLayer shopLayer = null;

    /**
     * Seconds end_game waits before it opens the game-over UI; set through setShowOverDelay.
     */
    float show_over_delay;

    /**
     * 上一次最高分
     */
    long lastHighest;

    float touch_elapsed;
    /**
     * Holds the last touch channel received, 31 or 32.
     */
    int touch_state;
    final float touch_appear_pause = 1f;

    public UpperLayer(int glv) {
        super(glv);
        init();
        eatAllEvent = false;
    }

    public UpperLayer() {
        this(0);
    }

    private void init() {
        atlas = Utils.load_get("ui.atlas");
        back = makeButton1(MyScaleButton.class, atlas, "backBtn", TAG_BACK).setScaleFactor(1.1f);
        pause = makeButton1(MyScaleButton.class, atlas, "pause", TAG_PAUSE).setScaleFactor(1.1f);
        shop = makeButton1(MyScaleButton.class, atlas, "shop", TAG_SHOP).setScaleFactor(1.1f);

        bar = new ProgressBar(atlas.findRegion("bgBar"), atlas.findRegion("fgBar"));
        bar.setBorder(13f, 13f);

        barBg = UI.makeSprite(atlas, "bgBar");
        barFg = new XpatchActor(Xpatch.create(atlas.findRegion("fgBar"), 25, 25));
        // For example, a 300-px bgBar gives a 276-px fill width.
        barWidth = barBg.getWidth() - 24;
        barFg.setAnchorX(0);
        barFg.setWidth(barBg.getWidth());

        settings = PlatformDC.get().getSettings();
        long exp = settings.exp(), need = settings.currentNeedExpAt();
        // The division is done in double, then narrowed. For example, exp 30 and need 120 give
        // 0.25, so barFg becomes a quarter of barWidth.
        float percent = (float) ((double) exp / need);
        bar.setPercent(percent);
        barFg.setWidth(barWidth * percent);

        quick_end = makeButton1(MyScaleButton.class, atlas, "quickEnd", TAG_QUICK_END);


        // Shared baseline for the bar background, its fill and the level label.
        short y_lv = 710;
        BitmapFont font = PlatformDC.get().tryGetBMF("font/font.fnt");


        lv_text = new FontActor(font, "LV." + settings.lv());

        // Registers glyphs for the digits and for ',', '.' and '%', so the comma-grouped score
        // text from updateScore can be drawn.
        TextureString ts = new TextureString();
        ts.addDigits(atlas, "g");
        ts.add(',', atlas.findRegion("gComma"));
        ts.add('.', atlas.findRegion("gDot"));
        ts.add('%', atlas.findRegion("gPercent"));
        TexStringActor score_actor = new TexStringActor(ts);
        // score_buffer is a field initializer, so it is already built here, since initializers run
        // before the constructor body calls init.
        score_buffer.append("0");
        score_actor.setString(score_buffer);
        // Right anchor at x=460 lets longer scores grow leftward instead of past the edge.
        score_actor.setAnchorX(1);
        score_actor.setScale(0.6f);
        add(score_actor, 460, 660);

        add(pause, pause_x_in, pause_y);
        add(shop, 420, shop_y);

        // 480/2 is integer division, so w2 is 240, the horizontal centre.
        float w2 = 480 / 2;
        add(barBg, w2, y_lv);
        add(barFg, w2 - barBg.getWidth() / 2 + 12, y_lv);
        add(lv_text, w2, y_lv);

        add(back, 0, 0);

        // Only positioned here; quick_end_show attaches it to the layer later.
        quick_end.setPosition(w2, 120);

        coin_number = addCoinBox(this);

        ads = new VideoButton(atlas.findRegion("ads1"), atlas.findRegion("ads0"));
       // Without an available video the button is still built and moved, but never shown.
       if (VideoButton.isAvailable()) {
            add(ads, shop_x_in, shop_y);
        }

        // Buttons start off-screen and animate to their resting places.
        moveIn0();
    }

    // --------------
    // setup...
    // --------------

    public UpperLayer setup(BaseSpinnerScreen screen) {
        // Must run before the first act, because updateScore dereferences screen and boxLayer.
        this.screen = screen;

        boxLayer = screen.getGameLayer();

        back.setSoundID(2);
        shop.setSoundID(2);
        return this;
    }

    // --------------
    // onEnter
    // --------------
    @Override
    protected void onEnter() {
        PlatformDC dc = PlatformDC.get();
        Hub hub = dc.getHub();
        // Registers for the ten channels that receiveMessage switches on.
        hub.subscribe(this, 50, 31, 32, 20, 23, 61, 60, 2, 3, 1);
    }

    // --------------
    // DigitActor
    // --------------
    /**
     * @return DigitActor, 显示金币数目的actor
     */
    DigitActor addCoinBox(Group group) {
        ScalableAnchorActor box = UI.makeSprite(atlas, "coinBox");
        MyBaseButton addCoin = makeButton1(MyScaleButton.class, atlas, "coinBtn", TAG_ADD_COINS);
        addCoin.setScaleFactor(1.1f).setSoundID(2);

        BitmapFont fnt = PlatformDC.get().tryGetBMF("font/price.fnt");
        DigitActor number = new DigitActor(fnt);
        Settings settings = PlatformDC.get().getSettings();
        long coin_number = settings.getCoins();
        number.setNumber(coin_number);

        // iy works out to 740, the row shared by the box, the add button and the number.
        float h2 = 780 - 20;
        final float off = 30, iy = h2 - 20;
        // Right-middle anchor puts the box's right edge at x=460. The add button and the number
        // are placed relative to the box's resulting x.
        box.setAnchor(1, 0.5f);
        Helper.add(group, box, off + 430, iy);
        Helper.add(group, addCoin, box.getX() - 10, iy);

        number.setAnchor(1, 0.5f);
        Helper.add(group, number, box.getX() - 35, iy);

        return number;
    }

    void updateExp() {
        long exp = settings.exp();
        long need = settings.currentNeedExpAt();
        // Recomputed every frame from settings, so outside changes to exp show without any
        // message.
        float percent = (float) ((double) exp / need);
        bar.setPercent(percent);
        barFg.setWidth(barWidth * percent);
    }

    final StringBuilder score_buffer = new StringBuilder(32);

    void updateScore() {
        // Outside state 2 the buffer keeps its last text, so the final score stays on screen.
        if (screen.isState((short) 2)) {
            long score = boxLayer.getScore();

            score_buffer.setLength(0);
            // Locale.US fixes the grouping mark to ','. For example, 1234567 becomes "1,234,567",
            // which matches the glyphs registered in init.
            score_buffer.append(String.format(Locale.US, "%,d", score));
        }
    }

    void updateShowPause(float delta) {
    }

    @Override
    public void act(float delta) {
        // Actions run first, then the HUD values are refreshed from the current data.
        super.act(delta);

        updateExp();
        updateScore();
    }

    //
    // buttons
    //
    @Override
    protected void on_click(MyBaseButton button, int tag) {
        // Tags without a case are ignored.
        switch (tag) {
            case TAG_PAUSE:
                onPause();
                break;
            case TAG_BACK:
                toMain();
                break;
            case TAG_SHOP:
                onShop();
                break;
            case TAG_ADD_COINS:
                add_coin_layer();
                break;
            case TAG_QUICK_END:
                quick_end_invoke();
                break;
        }
    }

    void add_coin_layer() {
        // Coins can be added only when the screen is not in state 2. The layer is kept so that
        // updateCoins can close it after the balance changes.
        if (!screen.isState((short) 2)) {
            ShopLayer layer = new ShopLayer();
            layer.setup();
            getStage().addActor(layer);
            shopLayer = layer;
        }
    }

    void toMain() {
        Helper.toMain();
    }

    void onPause() {
        // Pausing works only in state 2. Besides adding the pause layer, it posts message 22 on
        // the Hub.
        if (screen.state == 2) {
            PauseLayer layer = new PauseLayer(0);
            layer.setup(this.getStage());
            getStage().addActor(layer);
            PlatformDC.get().getHub().sendMessage(null, 22);

            PlatformUtils.showFeatureView();
        }
    }

    void onShop() {
        System.out.println("click shop");
        BaseGame game = Utils.getBaseGame();
        ShopScreen ss = new ShopScreen(game);
        ss.setup();

        ShopScreen.pushShop(ss);
    }

    /**
     * Back and pause start at x=-60, shop at 540 (past the right edge) and ads at -60. Only back,
     * shop and ads slide in here; pause waits for moveIn or start_game. Back takes the slot at
     * x=60 that pause later uses.
     */
    public void moveIn0() {
        float dt = 0.4f;
        back.setPosition(-60, 740);
        pause.setPosition(-60, 740);
        shop.setPosition(540, shop_y);
        ads.setPosition(-60, shop_y);

        back.addAction(moveTo(pause_x_in, 740, dt));
        shop.addAction(moveTo(420, shop_y, dt));
        if (ads != null) {
            ads.addAction(moveTo(shop_x_in, shop_y, dt));
        }

    }

    public void moveIn() {
        float dt = 0.4f;
        pause.addAction(moveTo(pause_x_in, 740, dt));
    }

    public void moveOut() {
        float dt = 0.4f;
        pause.addAction(moveTo(-60, 740, dt));
        shop.addAction(moveTo(540, shop_y, dt));
        if (ads != null) {
            ads.addAction(moveTo(-60, shop_y, dt));
        }

    }

    /**
     * Swaps back for pause, sends shop off to the right and ads off to the left, then detaches
     * ads. It records the high score so that show_over can detect a new record.
     */
    void start_game() {
        back.addAction(moveTo(-60, 740, 0.4f));
        float dt = 0.4f;
        pause.addAction(moveTo(pause_x_in, 740, dt));
        shop.addAction(moveTo(540, shop_y, dt));
        if (ads != null) {
            ads.addAction(sequence(moveTo(shop_x_out, shop_y, dt), Actions.removeActor()));
        }

        lastHighest = settings.getHighScore();
    }

    void setShowOverDelay(float delay) {
        show_over_delay = delay;
    }

    void end_game() {
        // Skipping states 7 and 5 keeps a repeated end message from running the sequence twice.
        // State 6 goes to 7 and state 4 goes to 5. Any other state runs the sequence without
        // changing state.
        if (!screen.isState((short) 7) && !screen.isState((short) 5)) {
            if(screen.isState((short) 6)) {
                screen.setState((short) 7);
            } else if(screen.isState((short) 4)){
                screen.setState((short) 5);
            }
            back.remove();

            // A zero delay still defers moveIn to the layer's next act. Both wrapped actions
            // return true, so each runs once.
            addAction(delay(0, new Action() {
                @Override
                public boolean act(float delta) {
                    moveIn();

                    return true;
                }
            }));
            addAction(delay(show_over_delay, new Action() {
                @Override
                public boolean act(float delta) {
                    show_over();

                    return true;
                }
            }));

        }
    }

    /**
     * Packs score, percent, rank and a record flag into the platform bundle for OverUI.
     */
    void show_over() {
        OverUI overUI = new OverUI(0);
        Bundle bundle = PlatformDC.get().getBundle();

        long score = boxLayer.getScore();

        bundle.put("score", score);
        bundle.put("percent", calculator.calcPercent(score));
        bundle.put("rank", (long) calculator.calcRank(score));
        // Compares against the value saved in start_game. For example, lastHighest 500 and a
        // current high of 620 give true.
        boolean newRecord = (lastHighest < settings.getHighScore());
        bundle.put("newRecord", newRecord);

        overUI.setup(bundle);
        getStage().addActor(overUI);

    }

    // -------------------
    // receive Notifications.
    // -------------------

    void onUpgrade(Bundle bundle) {
        System.out.println("receive upgrade");
        float from_scale = 1.3f, to_scale = 1;
        float dt = 0.3f;
        Interpolation interpolation = Interpolation.bounceOut;
        // s1 grows the label to 1.3 and s2 returns it to 1, each over 0.3 s with a bounce, so the
        // text swap happens at the peak.
        Action s1 = scaleTo(to_scale * from_scale, to_scale * from_scale, dt, interpolation),
                s2 = scaleTo(to_scale, to_scale, dt, interpolation);
        Action change = new Action() {
            @Override
            public boolean act(float delta) {
                lv_text.setStr("LV." + settings.lv());

                return true;
            }
        };
        Action seq = sequence(s1, change, s2);
        lv_text.addAction(seq);
    }

    void updateCoins() {
        long coins = settings.getCoins();
        // The counting animation lasts 0.2 s per unit that Helper.digitWidth returns for the
        // balance.
        float dt = 0.2f * Helper.digitWidth(coins);
        coin_number.setNumber(coins, dt);
        // Any shop layer opened from the coin button closes once coins change.
        if (shopLayer != null) {
            shopLayer.onClose();
            shopLayer = null;
        }
    }

    void quick_end_show() {
        // Acts only when detached. The button starts fully transparent, then fades in and scales
        // to 1 over 0.3 s.
        if (quick_end.getParent() == null) {
            quick_end.remove();
            addActor(quick_end);
            quick_end.setColor(1, 1, 1, 0);

            float dt1 = 0.3f;
            Action scale = Actions.scaleTo(1, 1, dt1, Interpolation.swingIn);
            Action alpha = Actions.alpha(1, dt1);
            Action para = Actions.parallel(scale, alpha);
            quick_end.addAction(para);
        }
    }

    void quick_end_hide() {
        if (quick_end.getParent() != null) {
            quick_end.remove();
            // Clearing actions stops an unfinished fade from carrying over into the next show.
            quick_end.clearActions();
        }
    }

    void quick_end_invoke() {
        // Disabled at once so that repeated taps post message 62 only once.
        quick_end.setTouchable(Touchable.disabled);
        PlatformDC.get().getHub().sendMessage(null, 62);
    }

    @Override
    public boolean receiveMessage(int channel, Bundle message) {
        // only handled while attached to a stage
        if (getParent() == null || getStage() == null) {
            return false;
        }
        // Returns true for handled channels. Channels 1 and 3 are accepted with no effect, and
        // unlisted channels return false.
        switch (channel) {
            case 1:
            case 3:
                break;
            case 31:
            case 32:
                touch_state = channel;
                break;
            case 2:
                onUpgrade(message);
                break;
            case 50:
                updateCoins();
                break;
            case 20:
                start_game();
                break;
            case 23:
                end_game();
                break;
            case 60:
                quick_end_show();
                break;
            case 61:
                quick_end_hide();
                break;
            default:
                return false;
        }
        return true;
    }
}
