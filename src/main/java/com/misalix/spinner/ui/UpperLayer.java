/*
 * Builds and runs the heads-up layer drawn over the spinner game: the back, pause, shop,
 * quick-end, coin and video buttons, the experience bar with its level label, and the score
 * readout. Buttons are created in the constructor, and clicks reach on_click through their tags.
 * Game events arrive as Hub messages that onEnter subscribes to and receiveMessage dispatches.
 * setup must supply the screen before the layer enters or acts, because onEnter, act and every
 * state check read it. Ending a game moves the screen's state on, slides the pause button back in
 * and, after show_over_delay, opens the level-over UI.
 */
package com.misalix.spinner.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NumberActor;
import com.misalix.common.actor.ProgressBar;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.entry.Assets;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.Bundle;
import com.misalix.platform.Hub;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.spinner.BaseSpinnerScreen;
import com.misalix.spinner.GameLayer;
import com.misalix.spinner.Helper;
import com.misalix.spinner.L2MenuScreen;
import com.misalix.spinner.LevelModeOption;
import com.misalix.spinner.MessageChannels;
import com.misalix.spinner.ShopScreen;
import com.misalix.spinner.VideoButton;

import java.util.Locale;

public class UpperLayer extends UI implements Hub.Listener<Bundle>{

    /**
     * Slide targets for the side buttons. Pause and back share pause_y, and the "out" x of -60
     * parks a button left of the visible area.
     */
    public static final short shop_x_out = -60;
    public static final short shop_x_in = 60;
    public static final short pause_x_out = -60;
    public static final short pause_x_in = 60;
    public static final short shop_y = 110;
    public static final short pause_y = 740;
    /**
     * Click tags passed to makeButton1 and matched in on_click; each value must stay distinct.
     */
    private static final int TAG_PAUSE = 1;
    private static final int TAG_SHOP = 2;
    private static final int TAG_BACK = 3;
    private static final int TAG_ADD_COINS = 4;
    private static final int TAG_QUICK_END = 5;

    TextureAtlas ta;
    FontActor lv_text;
    final float lv_number_scale = 1;

    ProgressBar bar;
    /**
     * Usable fill length of the foreground bar: the background width minus 12 px on each side.
     */
    float barWidth ;


    BaseSpinnerScreen screen;
    GameLayer gameLayer;
    TexStringActor score_actor;

    Settings settings;
    ShopLayer shopLayer = null;


    MyBaseButton back;
    MyBaseButton pause;
    MyBaseButton shop;
    MyBaseButton quick_end;

    VideoButton videoButton;

    XpatchActor barFg;
    ScalableAnchorActor barBg;
    NumberActor coin_number;

    int touch_state;
    final float touch_appear_pause = 1;
    float touch_elapsed;



    /**
     * Capacity 32 holds a grouped long such as "-9,223,372,036,854,775,808" (26 chars) without
     * regrowing.
     */
    final StringBuilder score_buffer = new StringBuilder(32);
    /**
     * Holds a copy of the END_GAME bundle, so show_over_2 can read it after the delay.
     */
    final Bundle bundle = new Bundle();

    public UpperLayer() {
        this(0);
    }

    public UpperLayer(int tag) {
        super(tag);
        init();


        eatAllEvent = false;
    }

    /**
     * Order matters here: the atlas loads first, and barBg must exist before barWidth and barFg's
     * x are derived from its width.
     */
    private void init(){
        ta = Utils.load_get("ui.atlas");
        back = makeButton1(MyScaleButton.class, ta,"backBtn", TAG_BACK).setScaleFactor(1.1f);
        pause = makeButton1(MyScaleButton.class, ta,"pause", TAG_PAUSE ).setScaleFactor(1.1f);
        shop = makeButton1(MyScaleButton.class, ta,"shop", TAG_SHOP).setScaleFactor(1.1f);

        bar = new ProgressBar(ta.findRegion("bgBar"), ta.findRegion("fgBar"));
        bar.setBorder(13,13);

        barBg = makeSprite(ta,"bgBar");
        barFg = new XpatchActor(Xpatch.create(ta.findRegion("fgBar"),25,25));
        // Example: a 300 px background gives a barWidth of 276.
        barWidth = barBg.getWidth() - 24;

        barFg.setAnchorX(0);
        barFg.setWidth(barBg.getWidth());

        settings = PlatformDC.get().getSettings();
        // Divides as doubles, then narrows to float. For example, exp 30 with 120 needed gives
        // 0.25, so the fill is 69 px of a 276 px bar.
        float percent = (float) ((double)settings.exp()/settings.currentNeedExpAt());
        bar.setPercent(percent);
        barFg.setWidth(percent* barWidth);

        quick_end = makeButton1(MyScaleButton.class, ta, "quickEnd", TAG_QUICK_END);

        BitmapFont font = PlatformDC.get().tryGetBMF("font/font.fnt");
        lv_text = new FontActor(font, "LV."+settings.lv());



        TextureString string = new TextureString();
        string.addDigits(ta, "g");
        string.add(',', ta.findRegion("gComma"));
        string.add('.', ta.findRegion("gDot"));
        string.add('%', ta.findRegion("gPercent"));
        score_actor = new TexStringActor(string);
        // score_actor is handed this builder once here; updateScore later refills the same
        // builder.
        score_buffer.append("0");
        score_actor.setString(score_buffer);
        score_actor.setAnchorX(1);
        score_actor.setScale(0.6f);
        add(score_actor,460, 660);
        add(pause,60, pause_y);
        add(shop, 420, shop_y);
        add(barBg,240, 710);
        // With anchorX 0, the fill starts 12 px right of 240 minus half the background width and
        // grows rightwards from there.
        add(barFg, 240 - barBg.getWidth()/2 + 12, 710);
        add(lv_text, 240, 710);
        add(back,0, 0);

        // Positioned only; it is added to the layer by quick_end_show when a QUICK_END_SHOW
        // message arrives.
        quick_end.setPosition(240, 130);

        coin_number = addCoinBox(this);
        videoButton = new VideoButton(ta.findRegion("ads1"), ta.findRegion("ads0"));
        if (VideoButton.isAvailable())
            add(videoButton, 60, 110);

        // Parks the buttons off-screen and starts the slide-in of back, shop and the video button.
        // Pause stays out until start_game or end_game brings it in.
        moveIn0();
    }

    /**
     * Builds the coin box, its add-coins button and the balance label on the given group, and
     * returns the label so updateCoins can refresh it.
     */
    NumberActor addCoinBox(Group stage){
        ScalableAnchorActor coinBox = makeSprite(ta, "coinBox");
        MyBaseButton coinBtn = makeButton1(MyScaleButton.class, ta, "coinBtn", TAG_ADD_COINS).setScaleFactor(1.1f);
        coinBtn.setSoundID(Assets.S_BUTTON);
        BitmapFont bmfCoin = PlatformDC.get().tryGetBMF("font/price.fnt");
        NumberActor coinNumber = new NumberActor(bmfCoin);
        coinNumber.setFormatter(new NumberActor.AutoUnitFormatter());
        long coins = PlatformDC.get().getSettings().getCoins();
        coinNumber.setNumber(coins);

        coinBox.setAnchor(1, 0.5f);
        Helper.add(stage, coinBox, 460, 760);
        // The button and label take their x from coinBox.getX() read after the box is added, so
        // they follow wherever the right-anchored box ends up.
        Helper.add(stage, coinBtn, coinBox.getX() - 10, 760);
        coinNumber.setAnchor(1, 0.5f);
        Helper.add(stage, coinNumber, coinBox.getX() - 35, 763);
        return coinNumber;
    }

    /**
     * Needs setup to have run first, because screen supplies the game layer that updateScore
     * reads.
     */
    @Override
    protected void onEnter() {
        gameLayer = screen.getGameLayer();
        PlatformDC.get().getHub().subscribe(this, MessageChannels.UPDATE_COINS, MessageChannels.COLLECT_COINS_ANIMATION_ff,
                MessageChannels.MISC_TOUCH_BEGIN, MessageChannels.MISC_TOUCH_END, MessageChannels.START_GAME,
                MessageChannels.END_GAME, MessageChannels.QUICK_END_HIDE, MessageChannels.QUICK_END_SHOW,
                MessageChannels.LV_GRADE, MessageChannels.NEW_RECORD, MessageChannels.PLAY_COUNT);
    }

    public UpperLayer setup(BaseSpinnerScreen screen){
        this.screen = screen;
        back.setSoundID(Assets.S_BUTTON);
        shop.setSoundID(Assets.S_BUTTON);
        return this;
    }

    /**
     * Pops the level label: it scales to 1.3 with bounceOut, swaps the text to the new level at
     * the peak, then scales back to 1 over another 0.3 s.
     */
    void onUpgrade(Bundle bundle0) {
        System.out.println("receive upgrade");
        Interpolation interpolation = Interpolation.bounceOut;

        ScaleToAction sa0 = Actions.scaleTo(1.3f, 1.3f, 0.3f, interpolation);
        // Returns true so the sequence treats the text swap as finished in the same frame and
        // moves on to the shrink.
        Action set_text = new Action() {
            @Override
            public boolean act(float delta) {
                lv_text.setStr("LV." + settings.lv());
                return true;
            }
        };
        ScaleToAction sa1 = Actions.scaleTo(1.0f, 1.0f, 0.3f, interpolation);
        SequenceAction seqa = Actions.sequence(sa0, set_text, sa1);

        lv_text.addAction(seqa);
    }

    /**
     * Runs queued actions first, then refreshes the exp bar and score every frame, so they follow
     * the settings and game layer without any message.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        updateExp();
        updateScore();
    }


    @Override
    protected void on_click(MyBaseButton button, int tag) {
        switch (tag){
            case TAG_PAUSE:
                onPause();
                break;
            case TAG_SHOP:
                onShop();
                break;
            case TAG_BACK:
                onBack();
                break;
            case TAG_ADD_COINS:
                add_coin_layer();
                break;
            case TAG_QUICK_END:
                quick_end_invoke();
                break;
            default:
                break;
        }


    }

    /**
     * Picks the screen to return to from the current screen's config. A backClass of
     * MainMenuScreen wins first. Otherwise a non-negative "lv" (e.g. 3) opens a LevelScreen set up
     * with "lvOption". Anything else, including a missing lv, opens L2MenuScreen. If the current
     * screen is not a spinner screen, nothing happens.
     */
    void onBack() {
        // 返回到上一级
        BaseGame game = Utils.getBaseGame();
        BaseScreen screen = game.getBaseScreen();
        if (!(screen instanceof BaseSpinnerScreen))
            return;
        BaseSpinnerScreen spinnerScreen = (BaseSpinnerScreen) screen;
        Bundle config = spinnerScreen.getConfig();
        Integer lv = config.get("lv", Integer.class);
        Class lvBackClass = config.get("backClass", Class.class);
        if (lvBackClass == MainMenuScreen.class){
            game.setScreen(new MainMenuScreen(game));
        } else if (lv != null && lv >= 0) {
            LevelScreen levelScreen = new LevelScreen(game);
            levelScreen.setup(config.get("lvOption", LevelModeOption.class));
            game.setScreen(levelScreen);
        } else {
            game.setScreen(new L2MenuScreen(game));
        }
    }

    void onShop() {
        System.out.println("click shop");
        BaseGame game = Utils.getBaseGame();
        ShopScreen shopScreen = new ShopScreen(game);
        shopScreen.setup();
        com.misalix.common.ShopScreen.pushShop(shopScreen);
    }

    /**
     * Only acts in screen state 2. It stacks a new PauseLayer on the stage and broadcasts UI_PAUSE
     * for other listeners.
     */
    public void onPause() {
        if (!screen.isState((short) 2)){
            return;
        }
        PauseLayer pauseLayer = new PauseLayer(0);
        pauseLayer.setup(getStage());
        getStage().addActor(pauseLayer);


        Hub hub = PlatformDC.get().getHub();
        hub.sendMessage(null, MessageChannels.UI_PAUSE);
        PlatformUtils.showFeatureView();
    }


    public void setShowOverDelay(float showOverDelay) {
        show_over_delay = showOverDelay;
    }

    float show_over_delay;
    /**
     * Ignored once the screen has reached state 7 or 5, so a repeated END_GAME does nothing. State
     * 6 advances to 7 and state 4 to 5; any other state is left as is, but the over UI is still
     * scheduled.
     */
    void end_game(Bundle bundle) {

        if (screen.isState((short) 7) ||
           screen.isState((short) 5)){
            return ;
        }

        this.bundle.clear();
        if (bundle != null)
            Bundle.copy(bundle, this.bundle);

        if (screen.isState((short) 6)) {
            screen.setState((short) 7);
        }
        else if (screen.isState((short) 4)) {
            screen.setState((short) 5);
        }
        back.remove();
        // A zero delay still defers moveIn to this layer's next act, rather than running it inside
        // message handling.
        addAction(Actions.delay(0, new Action() {
            @Override
            public boolean act(float delta) {
                moveIn();
                return true;
            }
        }));
        // show_over_delay defaults to 0 unless setShowOverDelay was called before the game ended.
        addAction(Actions.delay(show_over_delay, new Action() {
            @Override
            public boolean act(float delta) {
                show_over_2();
                return true;
            }
        }));
    }

    void show_over_2(){
        CommonOverUI commonOver = new LevelOverUI();
        commonOver.setup(bundle);
        getStage().addActor(commonOver);
    }


    /**
     * Reads the spawn point from f and f2 and the coin count from i, then places the reward actor
     * made by onCollect at that point on this layer.
     */
    void collectCoins(Bundle bundle) {
        float x = bundle.f;
        float y = bundle.f2;
        int count = bundle.i;
        Actor reward = BaseSpinnerScreen.onCollect(count);


        reward.setPosition(x, y);
        addActor(reward);
    }


    /**
     * Swaps the pre-game buttons for the in-game ones: back leaves left, pause enters, shop leaves
     * right, and the video button slides out and then removes itself.
     */
    void start_game() {
        back.addAction(Actions.moveTo(-60, pause_y, 0.4f));
        pause.addAction(Actions.moveTo(pause_x_in, pause_y, 0.4f));
        shop.addAction(Actions.moveTo(540, shop_y, 0.4f));

        if (videoButton != null)
            videoButton.addAction(Actions.sequence(Actions.moveTo(-60, 110, 0.4f), Actions.removeActor()));

    }

    /**
     * The opposite of the onPause guard: the coin shop is refused while the screen is in state 2.
     * The layer is remembered in shopLayer until the next UPDATE_COINS.
     */
    void add_coin_layer(){
        if (screen.isState((short) 2)){
            return ;
        }

        ShopLayer shopLayer1 = new ShopLayer();
        shopLayer1.setup();
        getStage().addActor(shopLayer1);
        shopLayer = shopLayer1;

    }


    public void moveIn(){
        pause.addAction(Actions.moveTo(pause_x_in, pause_y, 0.4f));
    }

    public void moveIn0() {
        back.setPosition(-60, pause_y);
        pause.setPosition(pause_x_out, pause_y);
        shop.setPosition(540, shop_y);
        videoButton.setPosition(pause_x_out, 110);

        back.addAction(Actions.moveTo(60, pause_y, 0.4f));
        shop.addAction(Actions.moveTo(420, shop_y, 0.4f));
        if (videoButton != null)
            videoButton.addAction(Actions.moveTo(60, 110, 0.4f));
    }

    public void moveOut(){
        pause.addAction(Actions.moveTo(pause_x_out, pause_y, 0.4f));
        shop.addAction(Actions.moveTo(540, shop_y, 0.4f));
        if (videoButton != null)
            videoButton.addAction(Actions.moveTo(pause_x_out, 110, 0.4f));
    }

    public TexStringActor getScoreActor() {
        return score_actor;
    }

    void updateExp() {
        float percent = (float) ((double)settings.exp()/settings.currentNeedExpAt());
        bar.setPercent(percent);
        barFg.setWidth(percent* barWidth);
    }

    void updateCoins() {
        long coins = settings.getCoins();
        // The scale comes from Helper.digitWidth of the balance times 0.2, and it is passed along
        // with the new number.
        float scale = Helper.digitWidth(coins) * 0.2f;
        coin_number.setNumber(coins, scale);
        if (shopLayer != null){
            shopLayer = null;
        }
    }


    /**
     * Only refreshes in states 2 and 4; outside them the last score stays on screen. Example:
     * 1234567 is written as "1,234,567", and the comma has a glyph in the texture string.
     */
    void updateScore() {
        if (!screen.isStateAny((short) 2, (short) 4)){
            return ;
        }

        long score = gameLayer.getScore();
        score_buffer.setLength(0);
        score_buffer.append(String.format(Locale.US, "%,d", score));
    }

    void updateShowPause(float delta) {
    }

    /**
     * Returns false and does nothing while the layer is detached from a parent or stage.
     * PLAY_COUNT and NEW_RECORD are accepted with no action, and unknown messages return false.
     */
    @Override
    public boolean receiveMessage(int msg, Bundle bundle) {
        if (getParent() == null || getStage() == null)
            return false;

        switch (msg){
            case MessageChannels.MISC_TOUCH_BEGIN:
            case MessageChannels.MISC_TOUCH_END:
                // Stores the message id itself, so touch_state equals whichever of
                // MISC_TOUCH_BEGIN or MISC_TOUCH_END came last.
                touch_state = msg;
                break;
            case MessageChannels.START_GAME:
                start_game();
                break;
            case MessageChannels.END_GAME:
                end_game(bundle);
                break;
            case MessageChannels.LV_GRADE:
                onUpgrade(bundle);
                break;
            case MessageChannels.UPDATE_COINS:
                updateCoins();break;
            case MessageChannels.COLLECT_COINS_ANIMATION_ff:
                collectCoins(bundle);
                break;

            case MessageChannels.QUICK_END_SHOW:
                quick_end_show();
                break;
            case MessageChannels.QUICK_END_HIDE:
                quick_end_hide();
                break;
            case MessageChannels.PLAY_COUNT:
            case MessageChannels.NEW_RECORD:
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * The parent check makes repeated SHOW messages harmless. The button starts fully transparent
     * and fades in over 0.3 s while scaling to 1.
     */
    void quick_end_show(){
        if (quick_end.getParent() != null)
            return ;

        quick_end.remove();
        addActor(quick_end);
        quick_end.setColor(1,1,1, 0);
        ParallelAction pa = Actions.parallel(Actions.scaleTo(1,1, 0.3f, Interpolation.swingIn),
                Actions.alpha(1, 0.3f));
        quick_end.addAction(pa);
    }

    void quick_end_hide(){
        if (quick_end.getParent() == null)
            return ;
        quick_end.remove();
        // Clearing actions stops a half-run fade-in from carrying over when the button is shown
        // again.
        quick_end.clearActions();
    }

    void quick_end_invoke(){
        // Disables further taps so QUICK_END_INVOKE is sent once; nothing in this class enables
        // the button again.
        quick_end.setTouchable(Touchable.disabled);
        PlatformDC.get().getHub().sendMessage(null, MessageChannels.QUICK_END_INVOKE);
    }

}
