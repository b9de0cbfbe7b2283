/*
 * Builds the level-over panel shown after a round ends, then wires its buttons and coin display.
 * addComponents loads ui.atlas and creates the buttons first, since the later builders read both.
 * It then picks content from the current screen's config: a "lv" entry gives the stage result, and
 * otherwise "oType" selects the score-and-rank view ("oldStyle") or the head-to-head view
 * ("oP2P"). Each button reports its id to on_click, which dispatches to menu, next, retry, shop,
 * share, back or the coin layer. onEnter subscribes to UPDATE_COINS, so the coin box refreshes
 * while the panel is on stage.
 */
package com.misalix.spinner.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.MyNinePatch;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.NumberActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.entry.Assets;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.spinner.BaseSpinnerScreen;
import com.misalix.spinner.Helper;
import com.misalix.spinner.MessageChannels;
import com.misalix.spinner.Rank;
import com.misalix.spinner.ShopScreen;
import com.misalix.spinner.SpinnerScreen;
import com.misalix.spinner.TimeSpinScreen;

import java.util.Locale;

/**
 * A UI used on game over, i.e. success, or fail
 * <p/>
 */
public class LevelOverUI extends CommonOverUI {
    /**
     * Set at the start of addComponents and read by initButtons and the layout builders, so it
     * must be loaded before any of them run.
     */
    TextureAtlas ta;

    /**
     * Button ids handed to makeButton1 and matched in on_click. They must stay distinct from each
     * other and from the other ids that switch handles.
     */
    final static int MENU = 4;
        final static int NEXT = 5;
    final static int RETRY = 6;

    final static int BACK = 1;
    final static int SHOP = 7;

    MyBaseButton back;
    MyBaseButton next_retry;
    MyBaseButton shop;
    MyBaseButton menu;
    /**
     * Bundle key whose value is the name of the atlas region used as the title in the level view.
     */
    public static final String GAME_TITLE = "G-title";

    /**
     * Created by addCoinBox and refreshed by updateCoins whenever an UPDATE_COINS message arrives.
     */
    NumberActor coin_number;

    /**
     * Optional veto for retry(): when set and hook returns false, the retry is cancelled.
     */
    UIHook retry_hook;

    public LevelOverUI() {
    }

    /**
     * Only an explicit false skips the badge, so a bundle without "newRecord" still shows it. The
     * badge starts at 1% scale, waits 0.55 s, then bounces to full size over 0.4 s.
     */
    private void tryAddNewRecord(TextureAtlas atlas, Bundle bundle) {
        Boolean newRecord = bundle.get("newRecord", Boolean.class);
        if (newRecord != null && !newRecord) {
            return;
        }
        Actor record = UI.makeSprite(atlas, "record2");
        record.setScale(0.01f);
        record.addAction(Actions.delay(0.55f, Actions.scaleTo(1, 1, 0.4f, Interpolation.bounceOut)));
        add(record, 380, 605);
    }

    void addCommonBg() {
        // Two frames, T1 and T2, switch every 0.4 s, repeated forever, giving the header at (240,
        // 700) a two-frame flicker.
        Array<TextureRegion> tex = new Array<TextureRegion>(2);
        tex.add(ta.findRegion("T1"));
        tex.add(ta.findRegion("T2"));

        Actor bg = UI.makeSprite(ta, "T1");
        bg.addAction(Actions.repeat(RepeatAction.FOREVER, new AnimateAction(0.4f, tex)));
        add(bg, 240, 700);
    }

    @Override
    void addComponents() {
        ta = Utils.load_get("ui.atlas");
        initButtons();
        addCommonBg();

        // Requires the current screen to be a BaseSpinnerScreen, because its config decides which
        // view is built.
        Bundle config = ((BaseSpinnerScreen) Utils.getBaseGame().getBaseScreen()).getConfig();
        String type = config.get("oType", String.class);
        Integer lv = config.get("lv", Integer.class);
        // "lv" takes precedence over "oType". If neither matches a known case, no result content
        // or buttons are placed, only the background, coin box and ads.
        if (lv != null) {
            addLevelUI();
        } else if (type != null) {
            if (type.equals("oldStyle")) {
                addNormalUI();
            } else if (type.equals("oP2P")) {
                addP2pUI();
            }

        }

        coin_number = addCoinBox(this);

        tryAddUads();

        scale_in();
    }

    /**
     * Builds the stage-result layout in one pass, with its own local menu and next/retry buttons
     * placed at y 150 rather than the fields used by the other builders.
     */
    void addComponents0(){
        ta = Utils.load_get("ui.atlas");
        initButtons();

        boolean b = bundle.b;
        Array<TextureRegion> tex = new Array<TextureRegion>(2);
        tex.add(ta.findRegion("T1"));
        tex.add(ta.findRegion("T2"));

        Actor bg = UI.makeSprite(ta, "T1");
        AnimateAction animate = new AnimateAction(0.4f, tex);
        bg.addAction(Actions.repeat(RepeatAction.FOREVER, animate));

        ScalableAnchorActor title = new ScalableAnchorActor(ta.findRegion("titleFast"));
        MyScaleButton menu = makeButton1(MyScaleButton.class, ta, "oMenu", MENU).setScaleFactor(1.05f);
        MyScaleButton next_retry;
        if (b) {
            next_retry = makeButton1(MyScaleButton.class, ta, "oNext", NEXT).setScaleFactor(1.05f);
        } else {
            next_retry = makeButton1(MyScaleButton.class, ta, "oRetry", RETRY).setScaleFactor(1.05f);
        }

        MyNinePatch patch = new MyNinePatch(ta.findRegion("uiBg2"), 30, 30, 30, 30);

        Actor textPlate = new NinePatchActor(patch);
        textPlate.setSize(280, 74);

        BitmapFont font = PlatformDC.get().tryGetBMF("font/price.fnt");
        // bundle.i counts from zero, so i = 0 displays "STAGE 1".
        FontActor bigLabel = new FontActor(font, "STAGE " + (bundle.i + 1));

        Actor text = new NinePatchActor(patch);
        text.setSize(380, 100);

        ScalableAnchorActor tip;

        if (b) {
            tip = new ScalableAnchorActor(ta.findRegion("completed"));
            // The three colour bytes are divided by 255 to get components in the 0..1 range libGDX
            // colours use.
            bigLabel.setColor(0xfe / 255f, 0xe5 / 255f, 0x54 / 255f, 1);
        } else {

            tip = new ScalableAnchorActor(ta.findRegion("failed"));

            text.setColor(0.3011811f, 0.33406115f, 0.91071427f, 1);
            textPlate.setColor(text.getColor());
            bigLabel.setColor(76.5f, 76.5f, 76.5f, 1);

        }

        add(title, 240, 560);
        add(textPlate, 240, 420);
        // Read after textPlate is added, so the label is centred on the plate's placed position;
        // reversing these two adds would lose that.
        add(bigLabel, 240, textPlate.getY());
        add(text, 240, 300);
        add(tip, 240, text.getY());
        addRowCenter(240, 150, 130, menu, next_retry);
        add(bg, 240, 700);

        coin_number = addCoinBox(this);
    }
    void addLevelUI(){
        Bundle bundle = this.bundle;
        boolean b = bundle.b;
        // The title region comes from the bundle under GAME_TITLE, so the caller picks the
        // artwork.
        String title_key = bundle.get(GAME_TITLE, String.class);
        ScalableAnchorActor title = new ScalableAnchorActor(ta.findRegion(title_key));

        MyNinePatch patch = new MyNinePatch(ta.findRegion("uiBg2"), 30, 30, 30, 30);

        Actor textPlate = new NinePatchActor(patch);
        textPlate.setSize(280, 74);

        BitmapFont font = PlatformDC.get().tryGetBMF("font/price.fnt");
        // Same zero-based stage index as the other builder: i = 4 shows "STAGE 5".
        FontActor bigLabel = new FontActor(font, "STAGE " + (bundle.i + 1));

        Actor text = new NinePatchActor(patch);
        text.setSize(380, 100);

        ScalableAnchorActor tip;

        // bundle.b picks the outcome: true shows "completed" with a coloured label, and false
        // shows "failed" and recolours both plates.
        if (b) {
            tip = new ScalableAnchorActor(ta.findRegion("completed"));
            bigLabel.setColor(0xfe / 255f, 0xe5 / 255f, 0x54 / 255f, 1);
        } else {

            tip = new ScalableAnchorActor(ta.findRegion("failed"));

            text.setColor(0.3011811f, 0.33406115f, 0.91071427f, 1);
            textPlate.setColor(text.getColor());
            bigLabel.setColor(76.5f, 76.5f, 76.5f, 1);
        }

        add(title, 240, 560);
        add(textPlate, 240, 420);
        add(bigLabel, 240, textPlate.getY());
        add(text, 240, 300);
        add(tip, 240, text.getY());
        // Places the menu and next/retry buttons in a centred row at y 180.
        layout3();
    }

    void addNormalUI(){
        Bundle bundle = this.bundle;
        ScalableAnchorActor up = UI.makeSprite(ta, "text");

        // "score", "rank" and "percent" are all required. Unboxing a missing rank or percent
        // throws NullPointerException, and so does the longValue() call on a missing score.
        Long score = bundle.get("score", Long.class);
        score.longValue();
        long rank = bundle.get("rank", Long.class);
        float percent = bundle.get("percent", Float.class);

        TextureString string = new TextureString();
        // The glyph set covers digits from the "g" regions, plus comma, dot, percent, plus and the
        // letters N and O. The formatted strings below are expected to use only these characters.
        string.addDigits(ta, "g");
        string.add(',', ta.findRegion("gComma"));
        string.add('.', ta.findRegion("gDot"));
        string.add('%', ta.findRegion("gPercent"));
        string.add('+', ta.findRegion("gPlus"));
        string.add('N', ta.findRegion("N"));
        string.add('O', ta.findRegion("O"));

        TexStringActor scoreA = new TexStringActor(string);
        // Locale.US fixes comma grouping on every device: 1234567 renders as "1,234,567".
        scoreA.setString(String.format(Locale.US, "%,d", score));

        String rank_string = Rank.formatRank(rank);
        TexStringActor rank_actor = new TexStringActor(string, rank_string);
        rank_actor.setScale(0.6f);

        // percent is a fraction: 0.1234 becomes 12.34 and is shown as "12.34%".
        String percent_string = String.format(Locale.US, "%.2f%%", percent * 100);
        TexStringActor percent_actor = new TexStringActor(string, percent_string);
        percent_actor.setScale(0.6f);

        add(scoreA, 240, 540);
        add(rank_actor, 240, 380);
        add(percent_actor, 358, 310);

        add(up, 240, 360);

        // The button row depends on the screen type, so this is decided separately from the score
        // content.
        layoutOptionMenus();

        tryAddNewRecord(ta, bundle);
    }

    void addP2pUI(){
        // score_p is the player's score and score_o the opponent's. Both are required, since they
        // are unboxed into primitives.
        long score_o = bundle.get("score_o", Long.class);
        long score_p = bundle.get("score_p", Long.class);

        TextureAtlas ta = Utils.load_get("ui.atlas");

        MyNinePatch box_patch = new MyNinePatch(ta.findRegion("box"), 30, 30, 25, 25);

        Actor box = new NinePatchActor(box_patch);
        box.setSize(360, 100);

        TextureString string = new TextureString();
        string.addDigits(ta, "g");
        string.add(',', ta.findRegion("gComma"));

        Actor score_my = new TexStringActor(string, Helper.formatNumberThousandSeparator(score_p));
        score_my.setScale(0.8f);

        System.out.printf("p2p ui\n");

        TextureAtlas p2pAtlas = Utils.load_get("p2p.atlas");
        ScalableAnchorActor box_o = new ScalableAnchorActor(p2pAtlas.findRegion("oppBox"));
        // A tie counts as a win because the test is >=.
        boolean win = score_p >= score_o;
        ScalableAnchorActor status_o = new ScalableAnchorActor(p2pAtlas.findRegion(win ? "youWin" : "youLose"));

        BitmapFont bmf = PlatformDC.get().tryGetBMF("font/price.fnt");
        FontActor score_o_Actor = new FontActor(bmf, Helper.formatNumberThousandSeparator(score_o));
        score_o_Actor.setColor(24.0f / 255, 245.0f / 255, 194.0f / 255, 1);

        Helper.add(this, box, 240, 540);
        // Reads box.getY() after box is added, so the score sits on the box's placed position.
        Helper.add(this, score_my, 240, box.getY());

        Helper.add(this, box_o, 240, 410);
        Helper.add(this, status_o, 240, 300);
        Helper.add(this, score_o_Actor, 240, box_o.getY() - 10);

        // Must run before the guide below, because the guide is positioned from shop's
        // coordinates, which are set here.
        layout3(155,menu,next_retry,shop);

        // On a loss, a looping tap guide is placed over the shop button. The guide removes itself
        // when START_GAME or FIRST_SPINNING arrives.
        if(!win){
            GuideLayer layer = new GuideLayer();
            layer.doTap(shop.getX(),shop.getY());
            addActor(layer);
        }
        if (win) {
            // On a win, the status badge pops from 1% scale to full size with a bounce over 0.5 s.
            ScaleToAction action = Actions.scaleTo(1, 1, 0.5f, Interpolation.bounceOut);
            status_o.setScale(0.01f);

            status_o.addAction(action);
        }
    }

    @Override
    Actor createMask() {
        // Keeps the superclass mask but swaps its texture for the game background when the mask is
        // a ScalableAnchorActor.
        Actor mask = super.createMask();
        if (mask instanceof ScalableAnchorActor) {
            ((ScalableAnchorActor) mask).setTextureRegion(Helper.getBackground());
        }

        return mask;
    }

    public UIHook getRetryHook() {
        return retry_hook;
    }

    void initButtons() {
        // bundle.b chooses the second button: true gives Next and false gives Retry. Every button
        // gets a 1.05 press scale and the common button sound.
        boolean b = bundle.b;
        menu = makeButton1(MyScaleButton.class, ta, "oMenu", MENU).setScaleFactor(1.05f);
        if (b) {
            next_retry = makeButton1(MyScaleButton.class, ta, "oNext", NEXT).setScaleFactor(1.05f);
        } else {
            next_retry = makeButton1(MyScaleButton.class, ta, "oRetry", RETRY).setScaleFactor(1.05f);
        }

        back = makeButton1(MyScaleButton.class, ta, "back", BACK).setScaleFactor(1.05f);

        shop = makeButton1(MyScaleButton.class, ta, "oShop", SHOP).setScaleFactor(1.05f);

        next_retry.setSoundID(Assets.S_BUTTON);
        menu.setSoundID(Assets.S_BUTTON);
        back.setSoundID(Assets.S_BUTTON);
        shop.setSoundID(Assets.S_BUTTON);

    }

    void layout2() {
        // The single-button layout, with only back at (240, 150).
        add(back, 240, 150);
    }

    void layout3() {
        layout3(180,menu, next_retry);
    }

    void layoutOptionMenus() {
        // TimeSpinScreen and SpinnerScreen show only the back button; every other screen gets the
        // menu plus next/retry row.
        final BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        if (screen instanceof TimeSpinScreen || screen instanceof SpinnerScreen) {
            layout2();
        } else {
            layout3();
        }
    }

    void menu() {
        Helper.onBack();
    }

    void next() {
        // Advances the level in the shared config and rebuilds the screen from it: lv 3 becomes 4.
        // Without "lv" it does nothing, and on screens that are not BaseSpinnerScreen it also does
        // nothing.
        final BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        if (screen instanceof BaseSpinnerScreen) {
            BaseSpinnerScreen spinnerScreen = (BaseSpinnerScreen) screen;

            Bundle config = spinnerScreen.getConfig();
            Integer lv = config.get("lv", Integer.class);
            if (lv == null) {
                return;
            }
            // The config is changed in place, so the current screen's config object also holds the
            // new level.
            config.put("lv", lv+1);
            Helper.setScreen(config);
        }
    }

    @Override
    public void onBack(BaseScreen current) {
        super.onBack(current);
        back();
    }

    @Override
    protected void onEnter() {
        // Order matters here: the unlock check, then the bonus, then the rate prompt. The ad
        // interrupt is queued only when no rate layer was added, so the two are not stacked.
        // Settings are flushed before the coin subscription starts.
        super.onEnter();
        CommonOverUI.checkUnlockByPlayCount();

        tryAddBonus();

        BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        if(!tryAddRateLayer()) {
            PlatformDC.get().getAdPolicy().addInterrupt(screen.getAdValue());
        }
        PlatformDC.get().getSettings().flush();
        PlatformDC.get().getHub().subscribe(this, MessageChannels.UPDATE_COINS);
    }

    void onShop() {
        BaseGame game = Utils.getBaseGame();

        ShopScreen shopScreen = new ShopScreen(game);
        shopScreen.setup();
        com.misalix.common.ShopScreen.pushShop(shopScreen);
    }

    @Override
    protected void on_click(MyBaseButton button, int id) {
        // Ids without a case are ignored.
        switch (id) {
            case BACK:
                back();
                break;
            case MENU:
                menu();
                break;
            case NEXT:
                next();
                break;
            case RETRY:
                retry();
                break;
            case TAG_SHARE:
                share();
                break;
            case TAG_ADD_COINS:
                add_coin_layer();
                break;
            case SHOP:
                onShop();
                break;
        }
    }

    void retry() {
        // A hook returning false vetoes the retry; no hook means always retry.
        if (retry_hook != null && (!retry_hook.hook(this) )) {
            return;
        }

        final BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        if (screen instanceof BaseSpinnerScreen) {
            BaseSpinnerScreen s = (BaseSpinnerScreen) screen;
            Bundle config = s.getConfig();
            Integer reward = config.get("reward", Integer.class);
            Integer fee = config.get("fee", Integer.class);
            // Missing reward or fee values print as -1.
            System.out.printf("reward = %d, fee=%d\n",
                    reward != null ? reward : -1,
                    fee != null ? fee : -1
            );
            // Rebuilds the screen from its unchanged config, which replays the same level or mode.
            Helper.setScreen(s.getConfig());
        }
    }

    public void setRetryHook(UIHook retry_hook) {
        this.retry_hook = retry_hook;
    }

    void share() {
        Bundle bundle = PlatformDC.get().getBundle();
        PlatformUtils.share(bundle);
    }

    @Override
    void updateCoins() {
        long coins = PlatformDC.get().getSettings().getCoins();
        float width = Helper.digitWidth(coins) * 0.2f;
        coin_number.setNumber(coins, width);
    }

    void layout3(float y,MyBaseButton... buttons){
        // Centres the given buttons in a row at x 240, 130 apart, at the requested y.
        addRowCenter(240, y, 130, buttons);
    }

    @Override
    public boolean receiveMessage(int code, Bundle message) {
        // Ignores messages once the panel has left the stage, so a detached panel does not update
        // its coin box.
        if (getStage() == null) {
            return false;
        }
        if (code == MessageChannels.UPDATE_COINS) {
            updateCoins();
            return true;
        }
        return false;
    }
}
