/*
 * Shows a shop dialog with six goods to buy and a close button over a mask. setup loads the price
 * font and buy.atlas. Each good becomes an Item group holding a pressable background, an amount
 * label, a price label and, for goods after the first, an ad-free badge; the goods are laid out in
 * two rows of three. Clicking a good reports it to analytics and starts a platform purchase for
 * its index. Closing shrinks the dialog, fades the mask and drops the back-key registration, and
 * onExit then unloads the atlas and the font.
 */
package com.misalix.spinner;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformUtils;

public class ShopLayer extends UIEffect implements BackKeyObject.BackKeyOp {

    private static final int TAG_GOODS_0 = 1;
    private static final int TAG_GOODS_N = 7;
    private static final int TAG_CLOSE = 10;
    ScalableAnchorActor mask;
    BitmapFont fnt;
    TextureAtlas ta;
    MyBaseButton closeX;
    String atlas = "buy.atlas";
    @Override
    protected void onEnter() {
        super.onEnter();
        Group g = getParent();
        // Puts the mask just before this dialog in the parent so it draws beneath; setup must have
        // set mask first.
        g.addActorBefore(this, mask);
        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        BackKeyObject.push(bs, this);
    }

    Item create(int i) {
        Item item = new Item();

        // Tags run from 1 for good 0 up to 6 for good 5, so on_click gets the index back by
        // subtracting TAG_GOODS_0.
        item.itemBg = makeButton1(MyScaleButton.class, ta, "itemBg", i+TAG_GOODS_0)
                .setScaleFactor(0.95f);
        item.number = new FontActor(fnt, "" + ShopScreen.getGoodsNumber(i));
        item.dollar = new FontActor(fnt, "$" + ShopScreen.getPriceString(i));
        // Good 0 gets no badge, which is why Item.layout checks adFree for null.
        if (i > 0) {
            item.adFree = makeSprite(ta, "adfree");
        }

        item.itemBg.setSoundID(2);
        item.layout();
        return item;
    }

    public void setup() {
        // load the price font
        AssetManager mgr = Utils.getAssetManager();
        mgr.load("font/price.fnt", BitmapFont.class);
        // finishLoading blocks until the font is ready, so the get on the next line can return it
        // at once.
        mgr.finishLoading();
        fnt = mgr.get("font/price.fnt");

        ta = Utils.load_get(atlas);

        final float xc = 240;
        final float yb = 400;

        TextureAtlas ta = Utils.load_get("buy.atlas");

        mask = Helper.getMaskSprite(ta);

        NinePatchActor buyBg = Helper.makeUiBg(ta.findRegion("uiBg9"));
        buyBg.setSize(470, 420);
        Helper.add(this, buyBg, xc, 400);
        ScalableAnchorActor title = makeSprite(ta, "goldTitle");
        Helper.add(this, title, xc, 525);

        // Six goods with indexes 0 to 5, placed in two rows of three: items 0 to 2 at y 420 and
        // items 3 to 5 at y 290.
        Item[] items = new Item[6];
        for (int i = 0; i < items.length; i++) {
            items[i] = create(i);
        }
        float bxOff = 130;
        float yc = 420;
        Helper.addRowCenter(this, xc, bxOff, yc, items[0], items[1], items[2]);
        yc = 290;
        Helper.addRowCenter(this, xc, bxOff, yc, items[3], items[4], items[5]);
        closeX = makeButton1(MySimpleButton.class, ta, "btnX", TAG_CLOSE);
        float dx = 24;
        float xx = 450;
        // 400 + 420/2 - 24 = 586, which places the close button near the panel's top edge.
        float yy = yb + buyBg.getHeight()/2 - dx;
        Helper.add(this, closeX, xx, yy);
        closeX.setSoundID(2);
    }

    void onClose() {
        scale_out(0.3f);
        Action fade0 = Actions.alpha(0, 0.2f);
        Action act_rm = Actions.sequence(fade0, Actions.removeActor());
        // The mask fades in 0.2 seconds, before the 0.3 second scale-out ends, and then removes
        // itself.
        mask.addAction(act_rm);

        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        BackKeyObject.pop(bs, this);
    }

    @Override
    protected void onExit() {
        super.onExit();

        Utils.unload(atlas);
        // setup loaded the price font once more
        Utils.unload("font/price.fnt");
    }

    @Override
    public void onBack(BaseScreen bs) {
    }

    @Override
    protected void on_click(MyBaseButton button, int tag) {
        switch (tag) {
            case TAG_CLOSE:
                onClose();
                break;
        }
        // Tags 1 to 6 map to goods; for example, tag 4 gives index 3. TAG_CLOSE (10) falls outside
        // this range, so it only closes.
        if (tag >= TAG_GOODS_0 && tag < TAG_GOODS_N) {
            int index = tag - TAG_GOODS_0;
            clickGoods(index);
        }
    }

    void clickGoods(int index) {
        System.out.printf("click goods index = %d\n", index);
        FlurryMessage fly = FlurryMessage.charge("charge_click", "spinner_" + index);
        PlatformUtils.flurry(fly);
        PlatformUtils.buyGoods(index);
    }

    /**
     * Groups one good's actors so they move and scale together; the background button is the only
     * part that takes touches, because the labels and the badge are set untouchable.
     */
    class Item extends Group {
        MyBaseButton itemBg;
        FontActor number, dollar;
        ScalableAnchorActor adFree;
        float scale = 0.85f;

        void layout() {
            addActor(itemBg);
            Helper.add(this, number, 0, -6);
            Helper.add(this, dollar, 0, -47);
            if (adFree != null) {
                // The badge sits 50 right of and 50 above the item's origin.
                Helper.add(this, adFree, 50, 50);
                adFree.setTouchable(Touchable.disabled);
            }
            {
                number.setTouchable(Touchable.disabled);
                number.setColor(0.99607843f, 0.91764706f, 0.4745098f, 1f);
                number.setScale(1.2f);
                dollar.setTouchable(Touchable.disabled);
                dollar.setColor(0.6627451f, 0.99215686f, 1f, 1f);
                dollar.setScale(0.9f);
            }
        }


        @Override
        public void draw(Batch batch, float parentAlpha) {
            // adjust FontActor's scale manually
            float scaleX = getScaleX();
            float scaleY = getScaleY();
            // Only while drawing, the group is scaled to the button's current scale times 0.85, so
            // the labels follow the button's scaling; for example, a button at scale 1 draws the
            // group at 0.85. The saved scale is restored right after, so the change lasts only for
            // this draw.
            setScale(itemBg.getScaleX()*scale, itemBg.getScaleY()*scale);
            super.draw(batch, parentAlpha);
            setScale(scaleX, scaleY);

        }
    }

}
