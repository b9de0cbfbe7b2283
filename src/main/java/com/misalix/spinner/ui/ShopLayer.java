/*
 * Shows a modal coin shop with six purchasable packs in two rows of three, a close button and a
 * live coin counter. setup synchronously loads the price font and the shop atlas, builds each pack
 * tile through create, and places the coin box at the stored position. While on stage, the layer
 * listens on the hub's UPDATE_COINS channel and refreshes the counter when a purchase elsewhere
 * changes the balance. Clicking a tile records an analytics event and starts the platform purchase
 * for that pack index; onExit unloads the assets and drops the subscription.
 */
package com.misalix.spinner.ui;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NumberActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.Assets;
import com.misalix.platform.Bundle;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.Hub;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.spinner.Helper;
import com.misalix.spinner.MessageChannels;
import com.misalix.spinner.ShopScreen;

public class ShopLayer extends UIEffect implements BackKeyObject.BackKeyOp, Hub.Listener<Bundle> {

    /**
     * Pack buttons use tags 1 to 6; TAG_GOODS_N is the exclusive upper bound checked in on_click.
     */
    private static final int TAG_GOODS_0 = 1;
    private static final int TAG_GOODS_N = 7;
    private static final int TAG_CLOSE = 10;
    MyBaseButton closeX;
    NumberActor coin_number;
    ScalableAnchorActor mask;
    BitmapFont fnt;
    TextureAtlas ta;
    Group coinGroup;
    String atlas = "buy.atlas";

    /**
     * Read only inside setup, so setCoinBoxPos must be called before setup to move the coin box.
     */
    float coinBoxX = 460, coinBoxY = 760;



    public void setup() {
        AssetManager am = Utils.getAssetManager();
        am.load("font/price.fnt", BitmapFont.class);
        // finishLoading blocks until the font is ready, so get on the next line cannot fail on a
        // pending load.
        am.finishLoading();
        fnt = am.get("font/price.fnt");

        ta = Utils.load_get(atlas);

        TextureAtlas ta_mask = Utils.load_get("buy.atlas");
        mask = Helper.getMaskSprite(ta_mask);


        Actor bg = Helper.makeUiBg(ta_mask.findRegion("uiBg9"));
        bg.setSize(470, 420);
        Helper.add(this, bg, 240, 400);
        Helper.add(this, UI.makeSprite(ta_mask, "goldTitle"), 240, 525);

        // Builds six tiles, indexes 0 to 5, and each tile's button tag is its index plus one.
        Item[] items = new Item[6];
        for (int i = 0; i < items.length; i++) {
            items[i]= create(i);
        }

        Helper.addRowCenter(this, 240, 130, 420, items[0], items[1], items[2]);
        // The second row sits 130 below the first, at y 290, using the same 130 spacing as the
        // columns.
        Helper.addRowCenter(this, 240, 130, 420 - 130, items[3], items[4], items[5]);

        closeX = makeButton1(MySimpleButton.class, ta_mask, "btnX", TAG_CLOSE);
        // Places the close button at y = 400 + 210 - 24 = 586, near the top of the 420-high
        // background.
        Helper.add(this, closeX, 450, 400 + bg.getHeight() / 2 - 24);
        closeX.setSoundID(Assets.S_BUTTON);

        coinGroup = new Group();
        coinGroup.setTransform(false);
        // The coin box lives in its own group so onClose can remove it at once while the rest of
        // the layer animates out.
        coin_number = Helper.addCoinBox(coinGroup, coinBoxX, coinBoxY);
        addActor(coinGroup);
    }

    public ShopLayer setCoinBoxPos(float x, float y) {
        coinBoxX = x;
        coinBoxY = y;
        return this;
    }

    @Override
    public void onBack(BaseScreen previous) {
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        getParent().addActorBefore(this, mask);
        BackKeyObject.push(Utils.getBaseGame().getBaseScreen(), this);
        // Balance updates are received only from the moment the layer enters the stage.
        PlatformDC.get().getHub().subscribe(this, MessageChannels.UPDATE_COINS);
    }

    @Override
    protected void onExit() {
        super.onExit();
        Utils.unload(atlas);
        // Releases the load and the subscription made in setup and onEnter.
        Utils.unload("font/price.fnt");
        PlatformDC.get().getHub().unsubscribe(this);
    }

    @Override
    protected void on_click(MyBaseButton button, int btn_tag) {
        if (btn_tag == TAG_CLOSE)
            onClose();
        if (btn_tag >= TAG_GOODS_0 && btn_tag < TAG_GOODS_N) {
            // Turns the tag back into a pack index; for example, tag 4 buys pack 3.
            clickGoods(btn_tag - TAG_GOODS_0);
        }
    }

    void clickGoods(int i) {
        // Logs a click event labelled "spinner_" plus the pack index before the purchase flow
        // starts.
        PlatformUtils.flurry(FlurryMessage.charge(FlurryMessage.k_charge_click, "spinner_" + i));
        PlatformUtils.buyGoods(i);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        eatAllEvent = false;
        Actor a = super.hit(x, y, touchable);
        // Any touch that misses a tile or button is taken by the mask, keeping the shop modal.
        return a == null ? mask : a;
    }

    void onClose() {
        coinGroup.remove();
        scale_out(0.3f);
        // The mask fades in 0.1 seconds and removes itself, faster than the 0.3-second scale-out.
        mask.addAction(Actions.sequence(Actions.alpha(0, 0.1f), Actions.removeActor()));
        BackKeyObject.pop(Utils.getBaseGame().getBaseScreen(), this);
    }

    Item create(int i) {
        Item a = new Item();
        // Each tile's background is a scale button whose tag encodes the pack index for on_click.
        a.itemBg = makeButton1(MyScaleButton.class, ta, "itemBg", i + TAG_GOODS_0);
        a.itemBg.setScaleFactor(0.95f);
        a.number = new FontActor(fnt, "" + ShopScreen.getGoodsNumber(i));
        a.dollar = new FontActor(fnt, "$" + ShopScreen.getPriceString(i));
        if (i > 0) {
            // Only packs 1 to 5 get the ad-free badge; for pack 0 the field stays null, which
            // layout checks.
            a.adFree = UI.makeSprite(ta, "adfree");
        }
        a.itemBg.setSoundID(Assets.S_BUTTON);
        a.layout();
        return a;
    }

    void updateCoins() {
        PlatformDC dc = PlatformDC.get();
        long c = dc.getSettings().getCoins();
        // The counter's width depends on the balance's digit count, so the box resizes as the
        // balance grows.
        float w = Helper.digitWidth(c) * 0.2f;
        coin_number.setNumber(c, w);
    }

    @Override
    public boolean receiveMessage(int topic, Bundle arguments) {
        // Ignores messages once the layer is detached, returning false as it does for other
        // topics.
        if (getParent() == null)
            return false;
        switch (topic) {
            case MessageChannels.UPDATE_COINS:
                updateCoins();
                return true;
            default:
                return false;
        }
    }


    class Item extends Group {
        MyBaseButton itemBg;
        FontActor number, dollar;
        ScalableAnchorActor adFree;
        float scale = 0.85f;

        @Override
        public void draw(Batch batch, float parentAlpha) {
            float x = this.getScaleX(), y = this.getScaleY();
            // Temporarily scales the whole tile by the button's press scale times 0.85, so labels
            // and badge shrink along with the pressed button; with a press scale of 0.95 the tile
            // draws at 0.8075.
            setScale(itemBg.getScaleX() * scale, itemBg.getScaleY() * scale);
            super.draw(batch, parentAlpha);
            // Restores the stored scale so the temporary value affects drawing only.
            setScale(x, y);
        }

        void layout() {
            // Added first so the button draws beneath the labels and badge.
            addActor(itemBg);
            Helper.add(this, number, 0, -8);
            Helper.add(this, dollar, 0, -50);
            if (adFree != null) {
                Helper.add(this, adFree, 50, 50);
                adFree.setTouchable(Touchable.disabled);
            }

            // Labels ignore touches, so a tap on the text still reaches itemBg.
            number.setTouchable(Touchable.disabled);
            number.setColor(0xfe / 255f, 0xea / 255f, 0x79 / 255f, 1);
            number.setScale(1);
            dollar.setTouchable(Touchable.disabled);
            dollar.setColor(0xa9 / 255f, 0xfd / 255f, 1, 1);
            dollar.setScale(0.9f);
        }
    }

}
