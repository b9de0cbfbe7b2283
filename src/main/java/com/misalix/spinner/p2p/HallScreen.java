/*
 * Hall screen where the player picks one of four paid stakes to start a two-player match, with
 * back, shop and coin-purchase controls. setup builds the stage in a fixed order, reads the shared
 * settings and subscribes to coin-update messages that refresh the coin box; dispose unsubscribes.
 * Every button reports through click: a stake tag deducts the fee, floats a '-fee' label and, 0.4
 * s later, opens P2Screen with the fee and a doubled bonus. An unaffordable stake opens the shop
 * layer, while other tags and the back key go to the back, shop or coin-purchase handlers.
 */
package com.misalix.spinner.p2p;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.NumberActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.Bundle;
import com.misalix.platform.Hub;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.spinner.Helper;
import com.misalix.spinner.MessageChannels;
import com.misalix.spinner.ShopScreen;
import com.misalix.spinner.VideoButton;
import com.misalix.spinner.ui.ShopLayer;
import com.misalix.spinner.ui.UI;

public class HallScreen extends BaseScreen implements MyBaseButton.Clicker, Hub.Listener<Bundle> {
    /**
     * Control tags start at 10 so they stay clear of stake tags, which are the fee indices that
     * click handles first.
     */
    private static final int TAG_BACK = 10;
    private static final int TAG_SHOP = 11;
    private static final int TAG_ADD_COINS = 12;

    /**
     * Assigned in setup; addWinLose and receiveMessage read it.
     */
    Settings settings;
    /**
     * Stake i's price; i is also button i's click tag and its atlas region suffix, so regions
     * entrance0 to entrance3 must exist for these four values.
     */
    int[] fees;//down money, win -> fee * 2 -> win
    MyBaseButton[] buttons;

    /**
     * Set by initShop; receiveMessage checks for null before updating it.
     */
    NumberActor coinBox;

    /**
     * Kept so that show can swap in the current default background texture.
     */
    ScalableAnchorActor background;

    public HallScreen(BaseGame game) {
        super(game);
    }

    /**
     * Creates one scale button per fee and stores them in buttons, which addFeeLabels and
     * prepare_to_fight read for y positions, so this must run before both.
     */
    void initHalls() {
        Group group = stage.getRoot();

        final int[] fees = {200, 500, 1000, 2500};
        this.fees = fees;

        final MyBaseButton[] buttons = new MyBaseButton[fees.length];
        this.buttons = buttons;

        TextureAtlas atlas = Utils.load_get("p2p.atlas");
        for (int i = 0; i < fees.length; i++) {
            TextureRegion up = atlas.findRegion("entrance" + i);
            MyScaleButton btn = new MyScaleButton(up);
            btn.setScaleFactor(1.05f).setClicker(this, i)
                    .setSoundID(2);
            btn.setAnchorX(0);
            buttons[i] = btn;
        }

        Helper.addCol(group, 0, 620, -125, buttons);
    }

    void notEnoughCoins() {
        onShopLayer();
    }

    void decCoins(int coins) {
        PlatformDC.get().getSettings().tryUseCoins(coins);
    }

    /**
     * Runs only after click has already deducted the fee. The '-fee' label rises 40 units over 0.4
     * s and fades only in its last 0.1 s (0.3 s delay, then alpha over 0.1 s), then removes
     * itself.
     */
    void prepare_to_fight(final int choice) {
        BitmapFont bmf = PlatformDC.get().tryGetBMF("font/font.fnt");

        FontActor coins = new FontActor(bmf, "-" + fees[choice]);
        float x = 300, y = buttons[choice].getY() - 15;
        coins.setScale(0.6f);
        coins.setColor(0xfe / 255f, 0xda / 255f, 0x00 / 255f, 1);
        coins.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.moveBy(0, 40, 0.4f),
                        Actions.delay(0.3f, Actions.alpha(0, 0.4f - 0.3f))
                ),
                Actions.removeActor()));

        Group group = stage.getRoot();
        Helper.add(group, coins, x, y);

        // Touch is disabled on the whole root so no further button taps land during the 0.4 s
        // wait; the screen is replaced afterwards instead of being re-enabled.
        group.setTouchable(Touchable.disabled);
        //delay, call action
        group.addAction(Actions.delay(0.4f, new Action() {
            @Override
            public boolean act(float delta) {
                gotoFight(choice);
                // Returning true ends this one-shot action after the switch, which lines up with
                // the label's 0.4 s lifetime.
                return true;
            }
        }));
    }

    /**
     * For choice 2 this passes fee 1000 and bonus 2000 to P2Screen.
     */
    void gotoFight(int choice) {
        int fee = fees[choice];
        P2Screen screen = new P2Screen(game);
        Bundle bundle = new Bundle();
        bundle.put("bonus", fee * 2);
        bundle.put("fee", fee);
        screen.setup(bundle);
        game.setScreen(screen);
    }

    @Override
    public void click(MyBaseButton button, int tag) {
        // Stake tags are indices into fees; any other tag falls through to other_click.
        if (0 <= tag && tag < fees.length) {
            final int choice = tag;
            final int fee = fees[choice];

            // tryUseCoins both checks and deducts; the UPDATE_COINS message sent afterwards is the
            // one this screen's receiveMessage handles to refresh the coin box.
            if (PlatformDC.get().getSettings().tryUseCoins(fee)) {
                prepare_to_fight(choice);
                PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS);
            } else {
                // An unaffordable stake opens the shop layer instead of starting a match.
                notEnoughCoins();
            }

            return;
        }

        other_click(button, tag);
    }

    /**
     * Places a fee icon and the fee amount beside each hall button at buttons[i].getY(), so
     * initHalls must already have filled buttons.
     */
    void addFeeLabels() {
        TextureAtlas atlas = Utils.load_get("p2p.atlas");

        Group group = stage.getRoot();
        for (int i = 0; i < fees.length; i++) {
            ScalableAnchorActor coin = new ScalableAnchorActor(atlas.findRegion("entranceFee"));
            Helper.add(group, coin, 410, buttons[i].getY());
        }

        BitmapFont bmf = PlatformDC.get().tryGetBMF("font/font.fnt");

        for (int i = 0; i < fees.length; i++) {
            FontActor coins = new FontActor(bmf, "" + fees[i]);
            coins.setColor(0xfe / 255f, 0xda / 255f, 0x00 / 255f, 1);
            coins.setScale(0.95f);
            coins.setAnchorX(0);
            Helper.add(group, coins, 400, buttons[i].getY() + 15);
        }
    }

    /**
     * Builds the coin counter with its icon and add-coins button at y 750. It starts at the
     * current balance and returns the number actor, which becomes coinBox.
     */
    NumberActor addCoinBox(Group group) {
        TextureAtlas atlas = Utils.load_get("ui.atlas");
        ScalableAnchorActor coinsUnit = UI.makeSprite(atlas, "coinBox");

        MyBaseButton coinsBtn = new MyScaleButton(atlas.findRegion("coinBtn"))
                .setScaleFactor(1.1f);
        coinsBtn.setClicker(this, TAG_ADD_COINS);
        coinsBtn.setSoundID(2);

        BitmapFont font =
                PlatformDC.get().tryGetBMF("font/price.fnt");
        NumberActor number = new NumberActor(font);
        number.setFormatter(new NumberActor.AutoUnitFormatter());
        number.setNumber(PlatformDC.get().getSettings().getCoins());

        coinsUnit.setAnchor(1, 0.5f);

        Helper.add(group, coinsUnit, 245 + 210, 750);
        Helper.add(group, coinsBtn, coinsUnit.getX() - 10, 750);
        number.setAnchor(1, 0.5f);
        Helper.add(group, number, coinsUnit.getX() - 35, 750 + 3);

        return number;
    }

    void onShopLayer() {
        ShopLayer shopLayer = new ShopLayer();
        // Matches the coin box x of 455 used in addCoinBox, 10 units below its y of 750.
        shopLayer.setCoinBoxPos(245 + 210, 750 - 10);
        shopLayer.setup();
        stage.addActor(shopLayer);
    }

    //外部按钮的回调会路由到这里
    void other_click(MyBaseButton button, int tag) {
        switch (tag) {
            case TAG_BACK:
                onBack();
                break;
            case TAG_SHOP:
                onShop();
                break;
            case TAG_ADD_COINS:
                onShopLayer();
                break;
            default:
                break;
        }
    }

    /**
     * Shows win and loss totals from settings beside a shared icon, win 15 units above and loss 11
     * units below y 115.
     */
    void addWinLose() {
        TextureAtlas atlas = Utils.load_get("p2p.atlas");
        ScalableAnchorActor winLose = new ScalableAnchorActor(atlas.findRegion("winLose"));

        BitmapFont bmf = PlatformDC.get().tryGetBMF("font/font.fnt");

        int winTimes = settings.getWinCount(),
                loseTimes = settings.getLoseCount();
        FontActor fntWin = new FontActor(bmf, "" + winTimes),
                fntLose = new FontActor(bmf, "" + loseTimes);

        fntWin.setScale(0.75f);
        fntLose.setScale(0.75f);

        fntWin.setColor(0xfb / 255f, 0xf0 / 255f, 0xb2 / 255f, 1);
        fntLose.setColor(0xfd / 255f, 0x8d / 255f, 0x8c / 255f, 1);

        Group group = stage.getRoot();
        Helper.add(group, winLose, 240, 115);

        Helper.add(group, fntWin, 240 + 48, 115 + 15);
        Helper.add(group, fntLose, 240 + 48, 115 - 11);
    }

    /**
     * The background is added first so every later actor draws over it.
     */
    void init() {
        background = new ScalableAnchorActor(Helper.getDefaultBackground());
        background.setAnchor(0, 0);
        stage.addActor(background);

        Group root = stage.getRoot();

        TextureAtlas atlas = Utils.load_get("main.atlas");
        TextureAtlas p2pAtlas = Utils.load_get("p2p.atlas");

        NinePatchActor langBar = new NinePatchActor(new MyNinePatch(atlas.findRegion("uiBgRed"), 12, 12, 12, 12));
        langBar.setSize(470, 90);

        ScalableAnchorActor title = new ScalableAnchorActor(p2pAtlas.findRegion("p2pTitle"));

        MyNinePatch up1 = new MyNinePatch(atlas.findRegion("l2Title2"), 15, 15, 40, 5);
        up1.setAnchorY(0);
        NinePatchActor lbTex25 = new NinePatchActor(up1);
        lbTex25.setSize(480, 720);

        MyBaseButton backBtn = new MyScaleButton(atlas.findRegion("backBtn")).setScaleFactor(1.05f);
        backBtn.setClicker(this, TAG_BACK)
                .setSoundID(2);

        Helper.add(root, lbTex25, 240, 0);
        Helper.add(root, langBar, 240, 740);
        Helper.add(root, backBtn, 45 + 15, 740);
        Helper.add(root, title, 160 + 25, 740);
    }

    void onBack() {
        // The top entry of backOp takes priority over leaving; the screen returns to the main menu
        // only when none is pending.
        Array<BackKeyObject.BackKeyOp> backOp = this.backOp;
        if (backOp.size > 0) {
            backOp.peek().onBack(this);
            return;
        }

        BaseScreen screen = new MainMenuScreen(game);
        game.setScreen(screen);
    }

    /**
     * Pushes a full shop screen, unlike onShopLayer, which overlays a layer on this stage.
     */
    void onShop() {
        BaseGame game = Utils.getBaseGame();
        ShopScreen shop = new ShopScreen(game);
        shop.setup();
        com.misalix.common.ShopScreen.pushShop(shop);
    }

    void initShop() {
        Group root = stage.getRoot();

        TextureAtlas atlas = Utils.load_get("ui.atlas");
        MyScaleButton shopBtn = new MyScaleButton(atlas.findRegion("shop")).setScaleFactor(1.1f);
        shopBtn.setClicker(this, TAG_SHOP);
        shopBtn.setSoundID(2);
        Helper.add(root, shopBtn, 540, 115);
        // The shop and video buttons slide to x 420 and 60 over 0.4 s from their starting
        // positions.
        shopBtn.addAction(Actions.moveTo(420, 115, 0.4f));

        Actor vBtn = new VideoButton(atlas.findRegion("ads1"), atlas.findRegion("ads0"));
        Helper.add(root, vBtn, -60, 115);
        vBtn.addAction(Actions.moveTo(60, 115, 0.4f));

        this.coinBox = addCoinBox(root);
    }

    @Override
    public void show() {
        super.show();

        Group root = stage.getRoot();
        // Queued as a one-shot action, so the background swap runs on the next stage update rather
        // than inside show.
        root.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                background.setTextureRegion(Helper.getDefaultBackground());
                return true;
            }
        });

        PlatformUtils.showFeatureView();
        PlatformDC.get().getPlayer().playBGM(0);
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // Polled every frame, so the hardware back key takes the same path as the back button.
        if (InputUtils.isBackKeyOK()) {
            onBack();
        }
    }

    /**
     * Order matters: fee labels need buttons from initHalls, addWinLose needs settings, and
     * coinBox from initShop exists before the subscription starts delivering coin updates.
     */
    public HallScreen setup(Bundle param) {
        settings = PlatformDC.get().getSettings();
        init();

        initHalls();
        addFeeLabels();
        addWinLose();
        initShop();

        PlatformDC.get().getHub().subscribe(this, MessageChannels.UPDATE_COINS);

        return this;
    }

    @Override
    public boolean receiveMessage(int msgId, Bundle bundle) {
        // Other channels are ignored; the coin box animates to the latest balance over 0.15 s.
        if (msgId != MessageChannels.UPDATE_COINS) {
            return false;
        }
        if (coinBox != null) {
            coinBox.setNumber(settings.getCoins(), 0.15f);
        }

        return false;
    }

    @Override
    public void dispose() {
        // Pairs with the subscribe in setup so the hub stops delivering coin updates to a disposed
        // screen.
        super.dispose();
        PlatformDC.get().getHub().unsubscribe(this);
    }
}
