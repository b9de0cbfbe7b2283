/*
 * Runs the shop screen, where the player drags a horizontal slider of 75 spinners to unlock, equip
 * or upgrade them, and uses tabs to reach a page for buying and choosing backdrops. setup builds
 * the actors, then initStatus places the slider on the equipped spinner and registers the two tab
 * pages. A stage action that never finishes turns the slider's x into show_index, and each change
 * of show_index refreshes the ShopSpinnerState panel and the textures near it. Button taps arrive
 * through one shared clicker and are dispatched by tag in onclick. Coin totals change through
 * Settings and are redrawn either directly or on UPDATE_COINS hub messages, which the screen
 * subscribes to in setup and drops in dispose.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Utils;
import com.misalix.common.actor.BaseFontStringActor;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.NumberActor;
import com.misalix.common.actor.ProgressBar;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.SkeletonActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.Bundle;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.Hub;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.rube.BodyData;
import com.misalix.spinner.p2p.HallScreen;
import com.misalix.spinner.p2p.P2Screen;
import com.misalix.spinner.ui.LtsData;
import com.misalix.spinner.ui.ShopLayer;
import com.misalix.spinner.ui.UI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Extends the common shop screen and listens on the hub for Bundle messages; receiveMessage acts
 * only on UPDATE_COINS.
 */
public class ShopScreen extends com.misalix.common.ShopScreen implements Hub.Listener<Bundle> {
    /**
     * Button tags passed to the shared clicker; onclick switches on these values, so each must
     * stay distinct.
     */
    private static final int TAG_EQUIP = 1;
    private static final int TAG_UNLOCK = 2;
    private static final int TAG_BACK = 3;
    private static final int TAG_ADD_COINS = 4; // click coin box, pop up charge layer
    private static final int TAG_UPGRADE = 5;
    private static final int TAG_UPDATE_COINS = 6;
    private static final int TAG_TAB_LEFT = 7;
    private static final int TAG_TAB_RIGHT = 8;
    /**
     * Product ids for in-app purchases: the first six start with goods_coin and line up with
     * goods_number and dollar_str, the last three start with goods_sale; onSuccess sends indices 0
     * to 5 to the coin packs and 6 and up to the LTS offers.
     */
    public static final String[] GOODS_ID = {"goods_coin_1_99", "goods_coin_4_99", "goods_coin_9_99",
            "goods_coin_19_99", "goods_coin_49_99", "goods_coin_99_99", "goods_sale_9_99", "goods_sale_19_99",
            "goods_sale_49_99"};
    /**
     * Tab pages in tab order: index 0 holds the slider and spinner panel, index 1 the backdrop
     * page; updateTab shows only the page at tab_index.
     */
    final Array<Group> tabGroup = new Array<>();
    Backdrop backdrop;
    MyBaseButton tabL;
    MyBaseButton tabR;
    /**
     * Position of the centred spinner in spinnerShowList, 0 to 74, recomputed each frame from the
     * slider's x.
     */
    int show_index;
    /**
     * Index the UI was last refreshed for; the per-frame action compares it with show_index so
     * updateIndexAll runs only on a change.
     */
    int show_idx_old;
    int tab_index; // current tab
    /**
     * Title images, one per tab; its length is the tab count that updateTab wraps around.
     */
    TextureRegion[] region_titles;
    NinePatchActor titleBg;
    ScalableAnchorActor title;
    ScalableAnchorActor shopBg; // current background
    ShopSpinnerState shopState; // state for upgrade spinner
    NumberActor coin_number;
    Slider slider; // spinner slider
    Group currentTab;
    Settings settings;
    /**
     * One clicker shared by every tagged button, forwarding to onclick.
     */
    MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {
        @Override
        public void click(MyBaseButton actor, int tag) {
            onclick(actor, tag);
        }
    };
    /**
     * Spinner data ordered by show id, so a list index is a show index; showIndex2ID maps back to
     * the logic id that Settings uses.
     */
    final List<SpinnerData> spinnerShowList; // sort by show_index

    public ShopScreen(BaseGame game) {
        super(game);
        // Capacity 75 matches the number of slider items built in Slider.setup.
        spinnerShowList = new ArrayList<>(75);
        settings = PlatformDC.get().getSettings();
        spinnerShowList.addAll(PlatformDC.get().getSpinnerDataArray());
        // Sorting ascending by getShowId lets the slider's left-to-right order differ from the
        // order of the spinner data array.
        Collections.sort(spinnerShowList, new Comparator<SpinnerData>() {
            @Override
            public int compare(SpinnerData o1, SpinnerData o2) {
                return o1.getShowId() - o2.getShowId();
            }
        });
    }

    /**
     * Returns the logic id of the equipped spinner; id2ShowIndex turns it into a slider position.
     */
    private int getEquippedIndex() {
        return settings.getEquipIndex();// just equipped
    }

    /**
     * Coin count for coin pack i, 0 to 5; an index outside that range throws.
     */
    public static int getGoodsNumber(int i) {
        return goods_number[i];
    }

    public static String getPriceString(int i) {
        return dollar_str[i];
    }

    /**
     * Indices 0 to 5 are coin packs and 6 and up are LTS offers, so onSuccess(7) credits LTS offer
     * 1.
     */
    public static void onSuccess(int index) {
        if (index < 6)
            onSuccessGoods(index);
        else
            onSuccessLTS(index - 6);
    }

    /**
     * Credits the pack's coins and tells coin displays to refresh; for example i = 2 adds 30000
     * coins. Every pack except index 0 also closes the current ad and marks the player ad-free.
     */
    private static void onSuccessGoods(int i) {
        int coins = getGoodsNumber(i);
        Settings s = PlatformDC.get().getSettings();
        // add coins
        s.addCoins(coins);
        PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS);
        if (i > 0) {
            // remove Ad
            PlatformUtils.forceCloseAd();
            s.adFree();
        }
        // flurry
        PlatformUtils.flurry(FlurryMessage.charge("charge_success", "goods_" + i));
    }

    /**
     * Credits an LTS offer: adds its coins, starts its cooling period at the current time plus the
     * offer's cooling time, unlocks its spinner in state 0 and persists the settings before
     * notifying the main menu.
     */
    private static void onSuccessLTS(int i) {
        LtsData d = PlatformDC.get().getLTS().get(i);
        int spinId = d.getSpinnerLogicId();
        int coins = d.getCoinNumber();
        Settings sett = PlatformDC.get().getSettings();
        // add coins
        sett.addCoins(coins);
        // Only offers priced above 200 also close the feature view and make the player ad-free.
        if (d.getPrice() > 200) {
            PlatformUtils.closeFeatureView();
            sett.adFree();
        }
        // set lts cooling down
        sett.setLTStime(System.currentTimeMillis() + d.getCoolingTime());
        // unlock spinner
        int state = sett.getSpinState(spinId);
        if (state >= 0)
            System.out.printf("BUG: lts buy an owned spinner id=%d\n", spinId);
        sett.putSpinState(spinId, 0); // state == 0，just unlock，not been equipped
        // Persists coins, ad-free state, cooling time and the unlock at once, instead of waiting
        // for the flush in on_back.
        sett.flush();
        show_lts_success_effect(i);
        PlatformUtils.flurry(FlurryMessage.charge("charge_success", "lts_" + i));
        tryRmLTS();
    }

    /**
     * Forwards to the main menu only when it is the current screen; on any other screen nothing
     * happens.
     */
    static void tryRmLTS() {
        BaseScreen s = Utils.getBaseGame().getBaseScreen();
        if (s instanceof MainMenuScreen) {
            MainMenuScreen ms = (MainMenuScreen) s;
            ms.tryRmLTS();
        }
    }

    static void show_lts_success_effect(int i) {
    }

    /**
     * Builds the coin counter at the top right from a box sprite, a button tagged TAG_ADD_COINS
     * and a NumberActor showing the stored coins, and returns the counter so later coin changes
     * can animate it.
     */
    NumberActor addCoinBox(Group root) {
        TextureAtlas atlas = Utils.load_get("ui.atlas");

        ScalableAnchorActor box = UI.makeSprite(atlas, "coinBox");
        MyBaseButton add = new MyScaleButton(atlas.findRegion("coinBtn"))
                .setScaleFactor(1.1f).setClicker(clicker, TAG_ADD_COINS);
        add.setSoundID(2);

        BitmapFont bmf = PlatformDC.get().tryGetBMF("font/price.fnt");
        NumberActor coin_number = new NumberActor(bmf);
        coin_number.setFormatter(new NumberActor.AutoUnitFormatter());
        long coins = PlatformDC.get().getSettings().getCoins();
        coin_number.setNumber(coins);

        box.setAnchor(1, 0.5f);

        // The box is placed first because the button and the counter are positioned from the box's
        // resulting x: the button 10 units left of it, the counter 35 units left.
        Helper.add(root, box, 460, 760);
        Helper.add(root, add, box.getX() - 10, 760);

        coin_number.setAnchor(1, 0.5f);
        Helper.add(root, coin_number, box.getX() - 35, 763);

        return coin_number;
    }

    /**
     * Each call puts a new ShopLayer on top of the stage; the coin button opens it, and so does
     * every purchase that lacks coins.
     */
    void add_coin_layer() {
        ShopLayer layer = new ShopLayer();
        layer.setup();
        getStage().addActor(layer);
    }

    /**
     * dir is -1 or +1; updateTab wraps the result into range.
     */
    void changeTab(int dir) {
        tab_index += dir;
        updateTab();
    }

    /**
     * Used by the guide layer: removes the overlay first, then runs the same upgrade as the real
     * button.
     */
    void click_guide_upgrade(Group layer) {
        layer.remove();
        onUpgrade();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Unsubscribing stops UPDATE_COINS messages from reaching this screen after it is
        // disposed.
        PlatformDC.get().getHub().unsubscribe(this);
        backdrop.backgroundLoader.disposeBlacks();
    }

    /**
     * Linear search by name that returns the first match; a missing name throws
     * IllegalArgumentException instead of returning null.
     */
    BodyData find(Array<BodyData> bodies, String n) {
        for (BodyData b : bodies) {
            if (b.getName().equals(n)) {
                return b;
            }
        }
        throw new IllegalArgumentException("no body named " + n);
    }

    /**
     * Maps a logic id to its show index through the unsorted spinner data array, the inverse of
     * showIndex2ID.
     */
    int id2ShowIndex(int id) {
        return PlatformDC.get().getSpinnerDataArray().get(id).getShowId();
    }

    /**
     * Called once from setup after slider, shopState and backdrop exist; it starts on the equipped
     * spinner and registers the tab pages.
     */
    void initStatus() {
        int state = getEquippedIndex();
        show_index = (id2ShowIndex(state));
        show_idx_old = show_index;
        System.out.printf("eq index = %d, show index = %d\n", state, show_index);
        // slider move to show_index
        slider.setX(-show_index * slider.lv_dx);
        // Item i sits i × lv_dx to the right, so shifting the slider by -show_index × 296 centres
        // it; show index 3 gives x = -888. The panel and textures are then refreshed for that
        // index.
        updateIndexAll();

        // A non-transformed group holding the slider and the panel forms tab page 0; it is added
        // before the backdrop so tab indices line up with title0 and title1.
        Group root = new Group();
        root.setTransform(false);
        root.addActor(slider);
        root.addActor(shopState);
        tabGroup.add(root);
        tabGroup.add(backdrop);
        // Both pages go on the stage; updateTab then hides all but the current one.
        for (int i = 0; i < tabGroup.size; ++i) {
            stage.addActor(tabGroup.get(i));
        }
        updateTab();
    }

    /**
     * The result of tryUpgradeSpinner decides the outcome: -1 does nothing, 0 opens the coin
     * layer, and a positive value counts as success and is logged as the new level.
     */
    void onUpgrade() {
        int ID = showIndex2ID(show_index);
        int r = settings.tryUpgradeSpinner(ID);
        if (r == -1)
            return;
        if (r == 0) {
            add_coin_layer();
        } else if (r > 0) {
            shopState.updateAllState(show_index); // from to delta... coin delta price
            slider.items.get(show_index).updateLV();
            // A positive guide state makes tryGuideUpgrade skip the upgrade guide on later visits.
            settings.setGuideUpgradeState(10);
            // At the top level the upgrade button switches to the full-level image.
            if (spinnerShowList.get(show_index).canUpgrade() == false)
                shopState.onFullLevel();
            PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS);
            // flurry
            PlatformUtils.flurry(FlurryMessage.charge("upgrade_" + ID, "lv_" + r));
        }
    }

    /**
     * Back is handled in priority order: a showing full-screen ad is closed first, then the top
     * back-key layer handles it, and only when neither applies does the screen leave.
     */
    void on_back() {
        if (PlatformUtils.isShowingFullAd()) {
            PlatformUtils.closeFullAd();
            return;
        }
        // backOp is used as a stack; only its top entry receives the back event.
        Array a = backOp;
        if (a.size > 0) {
            BackKeyObject.BackKeyOp top = (BackKeyObject.BackKeyOp) a.peek();
            top.onBack(this);
        } else {
            // Settings are flushed before leaving so coin, unlock and equip changes persist.
            settings.flush();
            final BaseScreen bs = getOldScreen();
            BaseScreen s = null;
            // The destination depends on the previous screen: with none, a new main menu; after a
            // P2Screen, a new HallScreen; after a BaseSpinnerScreen, whatever Helper.setScreen
            // builds from its config. Any other previous screen is shown again as is.
            if (bs == null) {
                s = new MainMenuScreen(game);
                game.setScreen(s);
            } else if (bs instanceof P2Screen) {
                HallScreen h = new HallScreen(game);
                s = h;
                h.setup(new Bundle());
                game.setScreen(s);
            } else if (bs instanceof BaseSpinnerScreen) {
                BaseSpinnerScreen s2 = (BaseSpinnerScreen) bs;
                s = Helper.setScreen(s2.getConfig());
            }
            // When a new screen replaced a previous one, the previous screen is disposed from an
            // action on the new screen's stage, so the disposal happens some frames after the
            // switch and not during it.
            if (bs != null) {
                if (s != null) {
                    s.getStage().addAction(new Action() {
                        int n = 2; // frames to wait before disposing the old screen

                        @Override
                        public boolean act(float delta) {
                            // With n starting at 2, the action returns false twice and disposes
                            // the old screen on its third act call, also unloading shop.atlas.
                            if (n-- > 0)
                                return false;

                            // finally, old screen dispose oneself
                            bs.dispose();
                            Utils.unload("shop.atlas");
                            return true;
                        }
                    });
                } else {
                    game.setScreen(bs);
                }
            }
        }
    }

    /**
     * Equips the spinner at the centred index, then asks the platform to show a full-screen ad.
     */
    void on_equip() {
        on_equip(show_index);
        PlatformUtils.showFullAd();
    }

    /**
     * Pays the spinner's unlock price when the player has enough coins; a successful unlock also
     * equips it at once and animates the coin counter down to the new balance.
     */
    void on_unlock() {
        SpinnerData d = spinnerShowList.get(show_index);
        int coins = d.unlock_coins;
        if (settings.tryUseCoins(coins)) {
            settings.putEquipIndex(d.getId());
            shopState.updateAllState(show_index);
            slider.unlock(show_index); // remove "lock" sprite
            long ccoins = settings.getCoins();
            // The counting animation's delay grows by 0.2 per unit of Helper.digitWidth of the new
            // balance.
            float delay = Helper.digitWidth(ccoins) * 0.2f;
            coin_number.setNumber(ccoins, delay);
            PlatformUtils.flurry(FlurryMessage.charge("unlock_spinner", "spinner_" + d.getId()));
            // Marks the unlock optimizer dirty because the set of owned spinners has changed.
            PlatformDC.get().getUnlockOptimizer().dirty();
        } else {
            // coins not enough, show buy coin layer
            add_coin_layer();
        }
    }

    /**
     * Dispatches tags from the shared clicker; an unknown tag is ignored.
     */
    void onclick(MyBaseButton actor, int tag) {
        switch (tag) {
            case TAG_BACK:
                on_back();
                break;
            case TAG_EQUIP:
                on_equip();
                break;
            case TAG_UNLOCK:
                on_unlock();
                break;
            case TAG_ADD_COINS:
                add_coin_layer();
                break;
            case TAG_UPGRADE:
                onUpgrade();
                break;
            case TAG_UPDATE_COINS:
                updateCoins();
                break;
            case TAG_TAB_LEFT:
            // Both tab arrows share one case: left moves by -1, right by +1.
            case TAG_TAB_RIGHT:
                changeTab(tag == TAG_TAB_LEFT ? -1 : 1);
                break;
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // Checked each frame after the stage renders, so a back key press takes the same on_back
        // path as the back button.
        if (InputUtils.isBackKeyOK()) {
            on_back();
        }
    }

    /**
     * Builds the screen. The order matters: initStatus needs slider, shopState and backdrop, and
     * the guide check at the end may move the slider and reads shopState's button positions.
     */
    public ShopScreen setup() {
        TextureAtlas atlas = Utils.load_get("shop.atlas");
        TextureAtlas atlas_ui = Utils.load_get("ui.atlas");

        // The background goes on the stage first so every later actor draws over it.
        shopBg = new ScalableAnchorActor(Helper.getBackground());
        shopBg.setAnchor(0, 0);
        stage.addActor(shopBg);

        slider = new Slider().setup(atlas);
        MyBaseButton back = new MyScaleButton(atlas_ui.findRegion("backBtn"))
                .setScaleFactor(1.1f);
        back.setClicker(clicker, TAG_BACK);
        back.setSoundID(2);

        // Tab container actors
        title = new ScalableAnchorActor(null);
        titleBg = Helper.makeShopUiBg(atlas.findRegion("uiBg9b"));
        titleBg.setSize(320, 60);
        tabL = new MySimpleButton(atlas.findRegion("tabL"));
        tabL.setSoundID(2);
        tabL.setClicker(clicker, TAG_TAB_LEFT);
        tabR = new MySimpleButton(atlas.findRegion("tabR"));
        tabR.setSoundID(2);
        tabR.setClicker(clicker, TAG_TAB_RIGHT);

        // The screen always opens on the spinner tab.
        tab_index = 0;
        // Two tabs, titled by the regions title0 and title1.
        region_titles = new TextureRegion[2];
        for (int i = 0; i < region_titles.length; i++) {
            region_titles[i] = atlas.findRegion("title" + i);
        }
        Group root = stage.getRoot();
        Helper.add(root, back, 60, 740);
        Helper.add(root, titleBg, 240, 670);
        Helper.add(root, title, 240, 670);
        Helper.addRowCenter(root, 240, 390, 670, tabL, tabR);

        shopState = new ShopSpinnerState();
        shopState.setup(atlas);
        backdrop = new Backdrop();

        coin_number = addCoinBox(stage.getRoot());
        initStatus();
        // keep show_index in sync with the slider position
        stage.addAction(new Action() {
            @Override
            public boolean act(float v) {
                // Rounds the slider's offset to the nearest item: x = -600 gives 600 / 296 ≈ 2.03,
                // so index 2; the clamp keeps overscroll past either end at 0 or 74.
                show_index = MathUtils.clamp(Math.round(-slider.getX() / slider.lv_dx), 0, 74);
                if (show_idx_old != show_index) {
                    updateIndexAll();
                    show_idx_old = show_index;
                }
                // Returning false keeps the action on the stage for the life of the screen.
                return false;
            }
        });

        // Subscribed here and removed again in dispose.
        PlatformDC.get().getHub().subscribe(this, MessageChannels.UPDATE_COINS);

        // Runs last so the guide can reposition the slider after initStatus.
        tryGuideUpgrade();

        return this;
    }

    @Override
    public void show() {
        super.show();
        PlatformUtils.closeFeatureView();
    }

    /**
     * Animates the counter to the stored coin total, with a delay of 0.2 per unit of
     * Helper.digitWidth.
     */
    void updateCoins() {
        long c = settings.getCoins();
        float delay = Helper.digitWidth(c) * 0.2f;
        coin_number.setNumber(c, delay);
    }

    /**
     * Refreshes both the spinner panel and the textures near the index; called whenever show_index
     * changes.
     */
    void updateIndexAll() {
        shopState.updateAllState(show_index);
        updateTextures(show_index);
    }

    /**
     * Wraps tab_index by one step into 0..length-1, so with two tabs -1 becomes 1 and 2 becomes 0;
     * changeTab only ever moves a single step.
     */
    void updateTab() {
        if (tab_index < 0) {
            tab_index += region_titles.length;
        } else if (tab_index >= region_titles.length) {
            tab_index -= region_titles.length;
        }

        title.setTextureRegion(region_titles[tab_index]);
        // Hides every page, then shows the selected one, so exactly one page is visible.
        for (int i = 0; i < tabGroup.size; ++i) {
            tabGroup.get(i).setVisible(false);
        }
        currentTab = tabGroup.get(tab_index);
        currentTab.setVisible(true);
    }

    /**
     * Asks the spinner loader to prepare atlases within ext = 2 of the index, then refreshes only
     * those items: at show index 0 that is items 0 to 2, at 74 items 72 to 74.
     */
    void updateTextures(int cur_show_index) {
        Array<SliderItem> items = slider.items;
        final int ext = 2;
        PlatformDC.get().getSpinnerLoader().prepareForShow(cur_show_index, ext, spinnerShowList);
        for (int i = Math.max(0, show_index - ext),
             k = Math.min(show_index + ext, items.size - 1); i <= k; ++i)
            items.get(i).updateTexture();// just visible needs update
    }

    /**
     * Only a guide state of 0 or less can start the guide.
     */
    void tryGuideUpgrade() {
        if (settings.getGuideUpgradeState() <= 0) {
            tryAddGuideUpgrade();
        }
    }

    /**
     * With fewer than 1000 coins the guide is skipped and the state set to 1, which stops later
     * checks; otherwise the slider jumps to show index 0 and the guide overlay is added.
     */
    void tryAddGuideUpgrade() {
        if (settings.getCoins() < 1000) {
            settings.setGuideUpgradeState(1);
        } else {
            initStatus(0);
            stage.addActor(new ShopGuideLayer());
        }
    }

    /**
     * Maps a show index to the spinner's logic id.
     */
    int showIndex2ID(int idx) {
        return spinnerShowList.get(idx).getId();
    }

    @Override
    public boolean receiveMessage(int channel, Bundle msg) {
        // Only UPDATE_COINS is acted on, but true is returned for every channel.
        if (channel == MessageChannels.UPDATE_COINS) {
            updateCoins();
        }
        return true;
    }

    /**
     * Equips the spinner at show index idx, drops its new tag and refreshes the panel.
     */
    void on_equip(int idx) {
        int ID = showIndex2ID(idx);
        settings.putEquipIndex(ID);
        slider.use(idx); // remove "new_" tag
        shopState.updateAllState(idx);
    }

    /**
     * Jumps to cur_index without animation and refreshes the panel; unlike initStatus() it does
     * not add the tab pages again.
     */
    void initStatus(int cur_index) {
        show_index = cur_index;
        show_idx_old = show_index;
        slider.setX(-show_index * slider.lv_dx);
        updateIndexAll();
    }

    /**
     * Coins per pack, parallel to dollar_str and to the first six GOODS_ID entries.
     */
    private static final int[] goods_number = {
            5000, 13000, 30000, 65000, 170000, 350000
    };
    private static final String[] dollar_str = {
            "1.99", "4.99", "9.99", "19.99", "49.99", "99.99",
    };

    /**
     * Lower panel for the centred spinner: equip, unlock and upgrade buttons with their prices,
     * plus bars and level values for inertia, damping and coin output. updateAllState is the
     * single entry point that redraws it for a show index.
     */
    private class ShopSpinnerState extends Group {
        MyScaleButton equip;
        MyScaleButton unlock;
        MyScaleButton upgrade;
        TextureRegion region_equip;
        TextureRegion region_equipped;
        TextureRegion region_upgrade;
        TextureRegion region_full_level;
        FontActor unlock_price;
        FontActor upgrade_price;
        FontActor unlock_text;
        ScalableAnchorActor text_bg;
        // -------------------------------
        NinePatchActor bg2;
        ScalableAnchorActor inertia;
        ScalableAnchorActor damping;
        ScalableAnchorActor coin;
        ProgressBar inertia_prog;
        ProgressBar damping_prog;
        ProgressBar coin_prog;
        FontActor inertia_from;
        FontActor damping_from;
        FontActor coin_from;
        FontActor inertia_delta;
        FontActor damping_delta;
        FontActor coin_delta;
        TextureAtlas atlas;
        BitmapFont font;

        Settings settings;
        /**
         * Indexed by logic id, not show index; callers convert first.
         */
        List<SpinnerData> spinnerDataList;

        ShopSpinnerState() {
            setTransform(false);
            settings = PlatformDC.get().getSettings();
            spinnerDataList = PlatformDC.get().getSpinnerDataArray();
        }

        /**
         * Blanks the three next-level deltas, used when no upgrade can be shown.
         */
        private void clearProperties() {
            inertia_delta.setStr("");
            damping_delta.setStr("");
            coin_delta.setStr("");
        }

        /**
         * State 0: the equip button is shown active with the unequipped image, and the upgrade
         * button is visible.
         */
        private void update0(int logic_id) {
            equip.setVisible(true);
            equip.setTextureRegion(region_equip);
            equip.setActive(true);
            upgrade.setVisible(true);
            unlock.setVisible(false);
            unlock_text.setVisible(false);
            text_bg.setVisible(false);
        }

        /**
         * State 1 or more: the equip button shows the equipped image and is disabled when this
         * spinner is the equipped one; otherwise it offers equip.
         */
        private void update1(int logic_id) {

            boolean equipped = settings.getEquipIndex() == logic_id;
            if (equipped)
                equip.setTextureRegion(region_equipped);
            else
                equip.setTextureRegion(region_equip);
            equip.setActive(!equipped);
            equip.setVisible(true);
            upgrade.setVisible(true);
            unlock.setVisible(false);
            unlock_text.setVisible(false);
            text_bg.setVisible(false);
        }

        /**
         * Locked: only the unlock button shows, together with the unlock message; its backing
         * sprite appears only when the message is not empty.
         */
        private void updateLocked(int logic_id) {
            equip.setVisible(false);
            unlock.setActive(true);
            unlock.setVisible(true);
            upgrade.setVisible(false);
            unlock_text.setVisible(true);

            String msg = getData(logic_id).getUnlockMessage();
            unlock_text.setStr(msg);
            boolean visibility = msg.length() > 0;
            text_bg.setVisible(visibility);
        }

        /**
         * Owned spinners show an upgrade price, or the full-level image with no price once no
         * upgrade remains; locked spinners show only the unlock price.
         */
        private void updateNumbers(int logic_id) {
            int state = settings.getSpinState(logic_id);
            final SpinnerData d = spinnerDataList.get(logic_id);
            boolean canUpgrade = d.canUpgrade();
            if (state >= 0) {
                // update upgrade price, unlock price
                if (canUpgrade) {
                    int upgradeCoins = d.getUpgradeCoins();
                    upgrade_price.setStr("" + upgradeCoins);
                    upgrade.setTextureRegion(region_upgrade);
                } else {
                    upgrade_price.setStr("");
                    upgrade.setTextureRegion(region_full_level);
                }
                unlock_price.setStr("");
            } else { // state < 0
                int price = d.getUnlockCoins();
                unlock_price.setStr("" + price);
                upgrade_price.setStr("");
            }
        }

        /**
         * Bars are normalised by fixed maxima: inertia / 12, damping / 1, coin factor / 10. An
         * inertia of 6 fills half the bar.
         */
        private void updateProgressBar(int logic_id) {
            final SpinnerData d = spinnerDataList.get(logic_id);
            float drag = d.getDamping();
            float I = d.getInertia();
            float c = d.getCoinOutputFactor();
            inertia_prog.setPercent(I / 12);
            damping_prog.setPercent(drag / 1f);
            coin_prog.setPercent(c / 10);
        }

        /**
         * Shows the values at the current level and, for an owned spinner that can still upgrade,
         * the change to the next level: if lv2AngularInertia gave 5 now and 7 next, the inertia
         * delta is 2, formatted by Helper.formatWithSign.
         */
        private void updateProperties(int logic_id) {
            SpinnerData d = getData(logic_id);
            int lv0 = d.clv();

            int i_old = d.lv2AngularInertia(lv0);
            int d_old = d.lv2Damping(lv0);
            float c_old = d.getCoinOutputFactor();
            inertia_from.setStr("" + i_old);
            damping_from.setStr("" + d_old);
            // Locale.US keeps a dot as the decimal separator on every device, so 1.5 shows as
            // 1.50x.
            final String fmt = "%.2fx";
            coin_from.setStr(String.format(Locale.US, fmt, c_old));
            boolean canUpgrade = d.canUpgrade();
            int state = settings.getSpinState(logic_id);
            if (canUpgrade && state >= 0) {
                int lv1 = lv0 + 1;
                int ii_new = d.lv2AngularInertia(lv1);
                int dd_new = d.lv2Damping(lv1);
                float cc_new = d.lv2CoinOutputFactor(lv1);
                int ii = ii_new - i_old;
                int dd = dd_new - d_old;
                float cc = cc_new - c_old;
                inertia_delta.setStr(Helper.formatWithSign(ii));
                damping_delta.setStr(Helper.formatWithSign(dd));
                coin_delta.setStr(Helper.formatCoinOutput(cc));
            } else {
                clearProperties();
            }
        }

        SpinnerData getData(int logic_id) {// because shop_index != logic_id
            return spinnerDataList.get(logic_id);
        }

        void layout() {
            // equip and unlock share one spot, as do upgrade and unlock_text. The update methods show
            // only one of each pair at a time.
            Helper.add(this, equip, 240, 70);
            Helper.add(this, unlock, 240, 70);
            Helper.add(this, unlock_price, 260, 56);
            // The price scales around the button's position, because its origin is the offset from
            // the label to the button.
            unlock_price.setScale(0.75f);
            unlock_price.setOrigin(unlock.getX() - unlock_price.getX(),
                    unlock.getY() - unlock_price.getY());
            Helper.add(this, text_bg, 240, 310);
            Helper.add(this, unlock_text, 240, 310); // aqua color
            Helper.add(this, upgrade, 240, 310);
            Helper.add(this, upgrade_price, 253, 301);
            upgrade_price.setScale(0.60f);
            upgrade_price.setOrigin(upgrade.getX() - upgrade_price.getX(),
                    upgrade.getY() - upgrade_price.getY());
            Helper.add(this, bg2, 240, 200);

            // With touch disabled, taps fall through the panel background to the actors beneath
            // it.
            bg2.setTouchable(Touchable.disabled);
            // title row
            inertia.setAnchorX(1);
            damping.setAnchorX(1);
            coin.setAnchorX(1);
            damping_prog.setAnchorX(0);
            inertia_prog.setAnchorX(0);
            coin_prog.setAnchorX(0);
            // values
            inertia_from.setAnchorX(1);
            damping_from.setAnchorX(1);
            coin_from.setAnchorX(1);
            inertia_delta.setAnchorX(0);
            damping_delta.setAnchorX(0);
            coin_delta.setAnchorX(0);
            coin_from.setScale(0.5f);
            coin_delta.setScale(0.5f);
            damping_from.setScale(0.5f);
            damping_delta.setScale(0.5f);
            inertia_from.setScale(0.5f);
            inertia_delta.setScale(0.5f);

            // Rows are laid out from the panel's y, 40 units apart, in columns for icons, bars,
            // current values and deltas.
            float y = bg2.getY();
            float dy = 40;
            Helper.addColCenter(this, 190, y, dy, coin, damping, inertia);
            Helper.addColCenter(this, 195, y, dy, coin_prog, damping_prog, inertia_prog);
            Helper.addColCenter(this, 380, y, dy, coin_from, damping_from, inertia_from);
            Helper.addColCenter(this, 390, y, dy, coin_delta, damping_delta, inertia_delta);
        }

        /**
         * Called after an upgrade reaches the last level; it changes the upgrade price and image
         * without a full refresh.
         */
        void onFullLevel() {
            upgrade_price.setStr("");
            upgrade.setTextureRegion(region_full_level);
        }

        public void onUnlockOK(int logic_id) {
            updateAllState(logic_id);
        }

        /**
         * Loads regions, creates every child, then lays them out; setupProperties must run before
         * layout because layout positions the actors it creates.
         */
        ShopSpinnerState setup(TextureAtlas atlas) {
            this.atlas = atlas;
            region_equipped = atlas.findRegion("equip0");
            region_equip = atlas.findRegion("equip1");
            region_upgrade = atlas.findRegion("upgrade");
            region_full_level = atlas.findRegion("fullLevel");
            // equip starts without an image; updateAllState assigns equip0 or equip1.
            equip = (MyScaleButton) new MyScaleButton(null).setClicker(clicker, TAG_EQUIP);
            unlock = (MyScaleButton) new MyScaleButton(atlas.findRegion("unlockBtn")).setClicker(clicker, TAG_UNLOCK);
            upgrade = new MyScaleButton(region_upgrade);
            equip.setSoundID(2);
            upgrade.setSoundID(2);
            upgrade.setClicker(clicker, TAG_UPGRADE);
            font = PlatformDC.get().tryGetBMF("font/font.fnt");
            unlock_text = new FontActor(font);
            unlock_text.setColor(91 / 255f, 233f / 255f, 254f / 255f, 1f);
            unlock_text.setScale(0.75f);
            text_bg = UI.makeSprite(atlas, "textBg");

            setupProperties(atlas);

            layout();
            // Labels, bars and backgrounds are made untouchable so only the buttons react to taps.
            Touchable tp = Touchable.disabled;
            unlock_text.setTouchable(tp);
            text_bg.setTouchable(tp);
            damping.setTouchable(tp);
            damping_prog.setTouchable(tp);
            damping_from.setTouchable(tp);
            damping_delta.setTouchable(tp);
            inertia.setTouchable(tp);
            inertia_prog.setTouchable(tp);
            inertia_from.setTouchable(tp);
            inertia_delta.setTouchable(tp);
            coin.setTouchable(tp);
            coin_prog.setTouchable(tp);
            coin_from.setTouchable(tp);
            coin_delta.setTouchable(tp);
            upgrade_price.setTouchable(tp);
            unlock_price.setTouchable(tp);
            // The buttons stay hidden until the first updateAllState chooses which ones apply.
            equip.setVisible(false);
            unlock.setVisible(false);
            unlock_text.setVisible(false);
            text_bg.setVisible(false);
            return this;
        }

        void setupProperties(TextureAtlas atlas) {
            BitmapFont price_bmf = PlatformDC.get().tryGetBMF("font/price.fnt");
            // While drawing, the price label multiplies its scale by the button's scale so it
            // grows and shrinks with the pressed button, then restores its own scale.
            upgrade_price = new FontActor(price_bmf) {
                @Override
                public void draw(SpriteBatch batch, float parentAlpha) {
                    float sx = getScaleX(), sy = getScaleY();
                    setScale(upgrade.getScaleX() * sx, upgrade.getScaleY() * sy);
                    super.draw(batch, parentAlpha);
                    setScale(sx, sy);
                }
            };
            unlock_price = new FontActor(price_bmf) {
                @Override
                public void draw(SpriteBatch batch, float parentAlpha) {
                    float sx = getScaleX(), sy = getScaleY();
                    setScale(unlock.getScaleX() * sx, unlock.getScaleY() * sy);
                    super.draw(batch, parentAlpha);
                    setScale(sx, sy);
                }
            };
            bg2 = Helper.makeShopUiBg(atlas.findRegion("uiBg9b"));
            bg2.setSize(480 - 18, 148);
            inertia = UI.makeSprite(atlas, "inertia");
            damping = UI.makeSprite(atlas, "damping");
            coin = UI.makeSprite(atlas, "coin");
            TextureAtlas.AtlasRegion bg = atlas.findRegion("progBg");
            TextureAtlas.AtlasRegion inertia_pg = atlas.findRegion("progFgG");
            TextureAtlas.AtlasRegion damping_pg = atlas.findRegion("progFgR");
            TextureAtlas.AtlasRegion coin_pg = atlas.findRegion("progFgY");

            ProgressBar inertia_bar = new ProgressBar(bg, inertia_pg);
            ProgressBar damping_Bar = new ProgressBar(bg, damping_pg);
            ProgressBar coin_bar = new ProgressBar(bg, coin_pg);
            damping_prog = damping_Bar;
            inertia_prog = inertia_bar;
            coin_prog = coin_bar;

            damping_from = new FontActor(price_bmf);
            damping_delta = new FontActor(price_bmf);
            inertia_from = new FontActor(price_bmf);
            inertia_delta = new FontActor(price_bmf);
            coin_from = new FontActor(price_bmf);
            coin_delta = new FontActor(price_bmf);
            inertia_from.setColor(0x04 / 255f, 0xca / 255f, 0x53 / 255f, 1f);
            damping_from.setColor(0xff / 255f, 0x65 / 255f, 0x63 / 255f, 1f);
            coin_from.setColor(0xfe / 255f, 0xda / 255f, 0x00 / 255f, 1f);
            inertia_delta.setColor(125 / 255f, 234 / 255f, 254 / 255f, 1f);
            damping_delta.setColor(125 / 255f, 234 / 255f, 254 / 255f, 1f);
            coin_delta.setColor(125 / 255f, 234 / 255f, 254 / 255f, 1f);
        }

        /**
         * Resolves the logic id and picks the button layout from its spin state (below 0 locked,
         * exactly 0, or 1 and above), then refreshes bars, values and prices. unlock is
         * deactivated first, and only the locked layout reactivates it.
         */
        public void updateAllState(int showIndex) {
            int logic_id = showIndex2ID(showIndex);
            int state = settings.getSpinState(logic_id);
            unlock.setActive(false);
            if (state < 0)
                updateLocked(logic_id);
            else if (state == 0)
                update0(logic_id);
            else // value >= 1
                update1(logic_id);
            updateProgressBar(logic_id);
            updateProperties(logic_id);
            updateNumbers(logic_id);
        }
    }

    /**
     * Horizontal strip of 75 spinner items, 296 units apart, dragged by touch; a release flings it
     * and then snaps it to the nearest item.
     */
    class Slider extends Group {
        /**
         * Stage x of the touch-down point; drags move the slider by the offset from it.
         */
        float oldx;

        LinkedList<Long> queue; // queue<time, x>
        /**
         * Slider x at touch-down, the base for drag offsets and for the one-item threshold in
         * slideToIndex.
         */
        float initX;
        final float lv_dx = 296f;// slider item width
        Array<SliderItem> items;

        Slider() {
            this.queue = new LinkedList<>();
            this.items = new Array<>();
        }

        /**
         * Touch-down records the start, drags follow the finger with rubber-banding, and touch-up
         * flings and snaps.
         */
        void addHandler() {
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning false when nothing is hit leaves the touch to other actors.
                    if (Slider.this.hit(x, y, Slider.this.getTouchable() == Touchable.enabled) != null) {
                        initX = getX();
                        show_index = toSlide(initX);
                        oldx = event.getStageX();
                        // Stops any fling or snap in progress so the finger takes over.
                        clearActions();
                        queue.clear();
                        try {
                            long t = System.currentTimeMillis();
                            // Fills the history with 30 copies of the starting (time, x), 60
                            // entries in all, so a short drag measures velocity from touch-down.
                            for (int i = 0; i < 30; i++) {
                                queue.add(t);
                                queue.add((long) oldx);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    return false;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    float s = event.getStageX();
                    float x2 = adjustMove(initX + (s - oldx));
                    Slider.this.setX(x2);
                    try {
                        // Drops the oldest pair and appends the newest, keeping 60 entries, a
                        // window of the last 30 samples.
                        queue.poll();
                        queue.poll();
                        queue.add(System.currentTimeMillis());
                        queue.add((long) s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    handleSlideMove();
                }
            });
        }

        void adjustFinal() {
            moveToIndex(slideToIndex());
        }

        /**
         * Rubber-bands past the ends: beyond 0 the excess is scaled by 0.7 and capped at 100, so x
         * = 50 gives 35 and x = 200 gives 100; past the last item at -296 × 74 = -21904 the
         * overshoot is scaled and capped the same way.
         */
        float adjustMove(float x) {
            if (x > 0) {
                x = Math.min(100, x * 0.7f);
            } else if (x < -lv_dx * 74) {
                x = Math.max(-lv_dx * 74 - 100, (x - (-lv_dx * 74)) * 0.7f + (-lv_dx * 74));
            }
            return x;
        }

        /**
         * Estimates release velocity from the history as newest x minus oldest x over newest time
         * minus oldest time.
         */
        void handleSlideMove() {
            try {
                int n = queue.size();
                Long[] a = new Long[n];
                queue.toArray(a);
                // Entries alternate time and x, so a[1] and a[n-1] are the oldest and newest x,
                // and a[0] and a[n-2] the oldest and newest time.
                float dx = (a[n - 1] - a[1]);
                long dt = (a[n - 2] - a[0]);
                // A drag of 8 units or less, or one with no elapsed time, snaps straight to an
                // item.
                if (dt == 0 || Math.abs(dx) <= 8) {
                    adjustFinal();
                } else {
                    // Projects 0.4 s of travel: 300 units over 150 ms is 2000 units per second,
                    // which adds 800 to x. The move takes 0.0025 s per unit, 2.0 s here, clamped
                    // to 0.5, and then snaps to an item.
                    final float s = 0.4f;
                    float x = adjustMove(getX() + s * (dx / (dt / 1000f)));
                    float duration = 0.0025f * Math.abs(x - getX());
                    duration = MathUtils.clamp(duration, 0.2f, 0.5f);
                    addAction(Actions.sequence(
                            Actions.moveTo(x, getY(), duration, Interpolation.exp5Out),
                            new Action() {
                                @Override
                                public boolean act(float delta) {
                                    adjustFinal();
                                    return true;
                                }
                            })
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }// handleSlideMove

        @Override
        public Actor hit(float x, float y, boolean touchable) {
            Actor a = super.hit(x, y, touchable);
            // widen the touch area vertically around the spinners
            final float y0 = -140;
            // Any y from -140 to 180 in slider coordinates counts as the slider even between
            // items, so touches in the gaps still start a drag.
            if (a == null && y >= y0 && y <= y0 + 320)
                return this;
            return a;
        }

        /**
         * Animates to item i with sine easing at 0.0025 s per unit, so one item's 296 units take
         * 0.74 s; an already aligned slider gets a zero-length move.
         */
        void moveToIndex(int i) {
            final float x = -i * lv_dx;
            float duration = 0.0025f * Math.abs(x - getX());
            addAction(Actions.moveTo(x, getY(), duration, Interpolation.sine));
        }

        /**
         * Creates all 75 items, the first centred at x = 240 and each next one 296 further right,
         * then raises the strip to y = 430 and installs the touch handler.
         */
        Slider setup(TextureAtlas atlas) {
            float x = 240f;
            for (int i = 0; i < 75; ++i) {
                SliderItem item = new SliderItem();
                item.setup(atlas, i);
                Helper.add(this, item, x, 30);
                items.add(item);
                x += lv_dx;
            }
            setY(240 + 190);
            addHandler();
            return this;
        }

        /**
         * A move of less than one item width from the touch-down x keeps show_index, which the
         * per-frame action in setup keeps updated from x; a larger move rounds x to the nearest
         * item, clamped to 0..74.
         */
        int slideToIndex() {
            if (Math.abs(getX() - initX) < lv_dx)
                return show_index;
            else
                return MathUtils.clamp(Math.round(-getX() / lv_dx), 0, 74);
        }

        /**
         * Nearest item index for an x, clamped to 0..74.
         */
        int toSlide(float x) {
            return MathUtils.clamp(Math.round(-x / lv_dx), 0, 74);
        }

        void unlock(final int index) {
            slider.items.get(index).unlock();
        }

        /**
         * Removes the item's new tag once and clears the field, so a later call does nothing.
         */
        void use(final int index) {
            SliderItem item = slider.items.get(index);
            if (item != null && item.newTag != null) {
                item.newTag.remove();
                item.newTag = null;
            }
        }
    }

    /**
     * One spinner on the slider at show index index, with a lock sprite when locked, a new tag in
     * state 0, and a level label once owned.
     */
    class SliderItem extends Group {
        int index;
        int logic_index;
        ScalableAnchorActor spinner;
        ScalableAnchorActor newTag;
        ScalableAnchorActor lock;
        FontActor spinnerLv;

        SliderItem setup(TextureAtlas atlas, int index) {
            this.index = index;
            logic_index = showIndex2ID(index);
            // The spinner image starts empty; updateTexture fills it when the item comes near the
            // centre.
            spinner = new ScalableAnchorActor(null);
            SpinnerData data = PlatformDC.get().getSpinnerDataArray().get(logic_index);
            spinner.setScale(0.8f * data.getShowScale());
            addActor(spinner);
            int state = settings.getSpinState(logic_index);
            if (state < 0)
                Helper.add(this, lock = UI.makeSprite(atlas, "lock"), 75, 100);
            else if (state == 0) {
                Helper.add(this, newTag = UI.makeSprite(atlas, "newTag"), 75, 110);
            }

            BitmapFont font = PlatformDC.get().tryGetBMF("font/font.fnt");
            int lv = PlatformDC.get().getSettings().getSpinnerLv(logic_index);
            spinnerLv = new FontActor(font, Helper.formatLv(lv));
            spinnerLv.setPosition(-80, 120);
            spinnerLv.setColor(254 / 255f, 234 / 255f, 121 / 255f, 1f);
            // The level label is created for every item but shown only for owned ones; updateLV
            // adds it later.
            if (state >= 0) {
                addActor(spinnerLv);
            }
            return this;
        }

        /**
         * Drops the lock sprite and shows the current level label.
         */
        void unlock() {
            if (lock != null) {
                lock.remove();
                lock = null;
            }
            this.updateLV();
        }

        void updateLV() {
            int lv = PlatformDC.get().getSettings().getSpinnerLv(logic_index);
            spinnerLv.setStr(Helper.formatLv(lv));
            // Adds the label if it was never attached, as happens for a spinner unlocked during
            // this visit.
            if (spinnerLv.getParent() == null) {
                addActor(spinnerLv);
            }
        }

        /**
         * Loads this spinner's atlas through the spinner loader and takes the region named spin
         * plus the logic id, such as spin12 for id 12.
         */
        void updateTexture() {
            TextureAtlas a = PlatformDC.get().getSpinnerLoader().load_get(logic_index);
            TextureAtlas.AtlasRegion region = a.findRegion("spin" + logic_index);
            spinner.setTextureRegion(region);
        }
    }

    /**
     * Second tab: previews one of 8 backdrops, 0 to 7, with arrows to browse and one button that
     * buys, equips or shows the equipped state.
     */
    class Backdrop extends Group {

        TextureRegion region_equipped;
        TextureRegion region_equip;
        TextureRegion region_buy;

        DynamicAtlasLoader backgroundLoader;
        ScalableAnchorActor bg_demo;
        MyBaseButton equip_backdrop;
        MyBaseButton left;
        MyBaseButton right;
        NinePatchActor frame;
        FontActor buy_price;
        /**
         * Backdrop shown in the preview, starting at the current one.
         */
        int index;

        /**
         * init creates the actors, layout positions them and initState loads the preview, in that
         * order.
         */
        Backdrop() {
            init();
            layout();
            initState();
        }

        /**
         * Every backdrop costs 5000 coins; on success the backdrop is marked owned, the button
         * switches to equip, and coin displays refresh through UPDATE_COINS.
         */
        void buyBackdrop() {
            int price = backdrop_price(index);
            if (settings.tryUseCoins(price)) {
                settings.setBackdropState(index, 1);
                updateState();
                PlatformUtils.flurry(FlurryMessage.buyBackground(index));
                PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS);
            } else {
                add_coin_layer();
            }
        }

        /**
         * The button's current image, set by updateState, encodes what it does, so comparing
         * region identity selects the action.
         */
        void clickBackdrop() {
            System.out.println("WTF ... click ");
            TextureRegion region = equip_backdrop.getTextureRegion();
            if (region == region_equipped) {
                // do nothing
            } else if (region == region_equip) {
                // Switching runs before setCurrentBackdrop because switchBackground returns early
                // when the index already equals the current backdrop.
                switchBackground();
                equip_backdrop.setTextureRegion(region_equipped);
                settings.setCurrentBackdrop(index);
            } else if (region == region_buy) {
                buyBackdrop();
            }
        }

        void init() {
            this.index = settings.getCurrentBackdrop();

            backgroundLoader = PlatformDC.get().getBackgroundLoader();
            backgroundLoader.resetWhiteIndexSafely(index);

            bg_demo = new ScalableAnchorActor(null);
            bg_demo.setSize(270, 450);

            TextureAtlas atlas = Utils.load_get("shop.atlas");
            region_buy = atlas.findRegion("unlockBtn");
            region_equip = atlas.findRegion("equip1");
            region_equipped = atlas.findRegion("equip0");

            // The frame is 8 units larger than the 270 × 450 preview, 4 on each side, with 15-unit
            // nine-patch borders.
            frame = new NinePatchActor(new MyNinePatch(atlas.findRegion("frame"), 15, 15, 15, 15));
            frame.setSize(bg_demo.getWidth() + 8, bg_demo.getHeight() + 8);

            TextureAtlas.AtlasRegion region = atlas.findRegion("leftArrow");
            left = new MySimpleButton(region) {
                @Override
                public void onClick() {
                    leftBackdrop();
                }
            };
            region = atlas.findRegion("rightArrow");
            right = new MySimpleButton(region) {
                @Override
                public void onClick() {
                    rightBackdrop();
                }
            };

            equip_backdrop = new MyScaleButton(null) {
                @Override
                public void onClick() {
                    clickBackdrop();
                }
            }.setScaleFactor(1.1f);

            BitmapFont font = PlatformDC.get().tryGetBMF("font/price.fnt");
            buy_price = new FontActor(font);
        }

        /**
         * Loads the preview from the region named back in the backdrop's atlas, then sets up the
         * button for that backdrop.
         */
        void initState() {
            TextureAtlas.AtlasRegion region = backgroundLoader.load_get(this.index).findRegion("back");
            bg_demo.setTextureRegion(region, false);
            updateState();
        }

        void layout() {
            Helper.add(this, bg_demo, 240, 400);
            Helper.add(this, frame, 240, 400);
            Helper.add(this, left, 50, 400);
            Helper.add(this, right, 430, 400);

            Helper.add(this, equip_backdrop, 240, 70);
            Helper.add(this, buy_price, 260, 56);
            // The price label scales around the button's position, as in ShopSpinnerState.layout.
            buy_price.setScale(0.60f);
            buy_price.setOrigin(equip_backdrop.getX() - buy_price.getX(), equip_backdrop.getY() - buy_price.getY());

            Touchable tp = Touchable.disabled;
            bg_demo.setTouchable(tp);
            frame.setTouchable(tp);
            buy_price.setTouchable(tp);
        }

        /**
         * Steps to the previous backdrop unless already at 0, updating the button and the preview.
         */
        void leftBackdrop() {
            System.out.printf("click left button, index=%d...\n", this.index);
            if (this.index <= 0)
                return;
            --this.index;
            updateState();
            updateBg();
        }

        /**
         * Steps to the next backdrop unless already at 7.
         */
        void rightBackdrop() {
            System.out.printf("click right button, index=%d ...\n", this.index);
            if (1 + this.index >= 8)
                return;
            ++this.index;
            updateState();
            updateBg();
        }

        /**
         * Changes the screen's own background to the previewed backdrop; does nothing when the
         * previewed backdrop is already the current one.
         */
        void switchBackground() {
            if (settings.getCurrentBackdrop() == this.index)
                return;

            backgroundLoader.resetWhiteIndexSafely(index);
            TextureAtlas.AtlasRegion region = backgroundLoader.load_get(this.index).findRegion("back");
            shopBg.setTextureRegion(region, false);
        }

        void updateBg() {
            TextureRegion region = Helper.getBackground(backgroundLoader.load_get(index));
            bg_demo.setTextureRegion(region, false);
        }

        /**
         * Unowned backdrops show the buy image and price; owned ones show equipped or equip
         * depending on whether they are current.
         */
        void updateState() {
            int back_state = settings.getBackdropState(index);
            if (back_state < 0) {
                equip_backdrop.setTextureRegion(region_buy);
                buy_price.setStr("" + backdrop_price(index));
            } else {
                buy_price.setStr("");
                if (settings.getCurrentBackdrop() == index) {
                    equip_backdrop.setTextureRegion(region_equipped);
                } else {
                    equip_backdrop.setTextureRegion(region_equip);
                }
            }
            // hide the arrow at either end
            if (index == 0) {
                // Arrows at an end are hidden by alpha only and still receive clicks; leftBackdrop
                // and rightBackdrop ignore moves past 0 or 7.
                left.getColor().a = 0f;
                right.getColor().a = 1f;
            } else if (index == 7) {
                left.getColor().a = 1f;
                right.getColor().a = 0f;
            } else {
                left.getColor().a = 1f;
                right.getColor().a = 1f;
            }
        }

        /**
         * Every backdrop has the same price, whatever the index.
         */
        int backdrop_price(int backdrop_index) {
            return 5000;
        }
    }

    /**
     * Guide overlay that points at the upgrade button: a mask sprite, a skeleton animation set to
     * loop, and copies of the upgrade button and its price at the real ones' positions and scales.
     */
    class ShopGuideLayer extends BackKeyObject.BackKeyLayer {
        ShopGuideLayer() {
            init();
        }

        void init() {
            TextureAtlas atlas_ui = Utils.load_get("ui.atlas");
            addActor(Helper.getMaskSprite(atlas_ui));
            SkeletonActor sa = Helper.getSkeletonActor();
            // upgrade
            sa.getAnimationState().setAnimation(0, "once", true);
            // The copied button is added after the mask so it draws above it.
            MyScaleButton upgrade = new MyScaleButton(shopState.region_upgrade) {
                @Override
                public void onClick() {
                    BaseScreen s = Utils.getBaseGame().getBaseScreen();
                    // Calls the base layer's back handling directly, because this class's own
                    // onBack ignores back, then removes the layer and performs the upgrade.
                    ShopGuideLayer.super.onBack(s);
                    ShopScreen.this.click_guide_upgrade(ShopGuideLayer.this);
                }
            };
            upgrade.setPosition(shopState.upgrade.getX(), shopState.upgrade.getY());
            upgrade.setScale(shopState.upgrade.getScaleX(), shopState.upgrade.getScaleY());
            addActor(upgrade);

            // The price text is copied from the panel as it currently reads, so shopState must
            // already show the spinner at show index 0.
            FontActor price = shopState.upgrade_price;
            BitmapFont font = price.getFnt();

            BaseFontStringActor fa = new FontActor(font, shopState.upgrade_price.getStr());
            fa.setScale(price.getScaleX(), price.getScaleY());
            Helper.add(this, fa, price.getX(), price.getY());

            Helper.add(this, sa, upgrade.getX(), upgrade.getY());
            // The layer adds itself to the stage while it is being constructed.
            stage.addActor(this);
        }

        @Override
        public void onBack(BaseScreen s) {
            // do nothing, just eat back_key
        }
    }
}
