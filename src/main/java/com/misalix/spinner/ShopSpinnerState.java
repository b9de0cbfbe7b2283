/*
 * Shows the state panel for one spinner in the shop. The panel holds either an equip button or an
 * unlock button with the unlock message, plus bars for the spinner's inertia and damping. setup
 * builds every actor once from the given atlas, with the state widgets hidden. updateAllState must
 * then be called with a spinner index to choose which widgets show; it reads the spin state and
 * equipped index from the shared Settings and the stats from the platform's spinner data list.
 * Button clicks are routed through clicker into on_click.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.ProgressBar;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.spinner.ui.UI;

import java.util.List;

public class ShopSpinnerState extends Group {

    private static final int TAG_EQUIP = 1;
    private static final int TAG_UNLOCK = 2;
    private static final int TAG_BACK = 3;

    MyScaleButton equip;
    MyScaleButton unlock;
    TextureRegion region_equip;
    TextureRegion region_equipped;

    BitmapFont font;
    FontActor unlock_text;
    ScalableAnchorActor text_bg;

    ProgressBar inertia_prog, damping_prog;

    Settings settings;
    TextureAtlas atlas;

    List<SpinnerData> spinnerDataList;

    MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {
        @Override
        public void click(MyBaseButton button, int tag) {
            on_click(button, tag);
        }
    };

    ShopSpinnerState() {
        // With transform off, the children are drawn without this group's own scale or rotation,
        // so the group is only ever moved.
        setTransform(false);
        settings = PlatformDC.get().getSettings();
        spinnerDataList = PlatformDC.get().getSpinnerDataArray();
    }

    ShopSpinnerState setup(TextureAtlas ta) {
        atlas = ta;
        region_equipped = ta.findRegion("equip0");
        region_equip = ta.findRegion("equip1");
        // The button is created with no image; update0 and update1 set either the equip or the
        // equipped region.
        equip = new MyScaleButton(null);
        equip.setClicker(clicker, TAG_EQUIP);
        unlock = new MyScaleButton(ta.findRegion("unlockBtn"));
        unlock.setClicker(clicker, TAG_UNLOCK);

        font = PlatformDC.get().tryGetBMF("font/font.fnt");
        unlock_text = new FontActor(font);
        unlock_text.setColor(91/255f, 233/255f, 254/255f, 1);
        unlock_text.setScale(0.75f);
        text_bg = UI.makeSprite(ta, "textBg");

        float wx = 240;
        float wy = 210;
        Helper.add(this, equip, wx, 70);
        // Equip and unlock share the spot at (240, 70); each update method shows at most one of
        // the two.
        Helper.add(this, unlock, wx, 70);
        Helper.add(this, text_bg, wx, wy);
        Helper.add(this, unlock_text, wx, wy);
        equip.setVisible(false);
        unlock.setVisible(false);
        unlock_text.setVisible(false);
        text_bg.setVisible(false);

        NinePatchActor bg;
        bg = Helper.makeShopUiBg(ta.findRegion("uiBg9b"));
        bg.setSize(432, 102);
        ScalableAnchorActor inertia = UI.makeSprite(ta, "inertia");
        ScalableAnchorActor damping = UI.makeSprite(ta, "damping");
        TextureRegion bg_b = ta.findRegion("progBg");
        TextureRegion fg_b = ta.findRegion("progFgG");
        TextureRegion fg_r = ta.findRegion("progFgR");
        ProgressBar g = new ProgressBar(bg_b, fg_b);
        ProgressBar r = new ProgressBar(bg_b, fg_r);
        g.setBorder(8, 10);
        r.setBorder(8, 10);
        damping_prog = r;
        inertia_prog = g;

        Helper.add(this, bg, wx, 185);

        float x0 = 203;
        float y0 = 165;
        float dy = 40;
        float x2 = 280-77;
        inertia.setAnchorX(1);
        damping.setAnchorX(1);
        // Bars are anchored at their left edge and labels at their right, both at x 203, so each
        // label ends where its bar begins; the rows start at y 165 and are 40 apart, damping
        // first.
        r.setAnchorX(0);
        g.setAnchorX(0);
        Helper.addCol(this, x0, y0, dy, damping, inertia);
        Helper.addCol(this, x2, y0, dy, r, g);
        return this;
    }

    public void onUnlockOK(int index) {
        updateAllState(index);
    }

    public void updateAllState(int index) {
        // A negative state takes the updateLocked branch, zero takes update0, and any positive
        // value takes update1.
        int state = settings.getSpinState(index);
        // Unlock is deactivated first, so only the updateLocked branch turns it back on.
        unlock.setActive(false);
        if (state < 0) {
            updateLocked(index);
        } else if (state == 0) {
            update0(index);
        } else {
            update1(index);
        }
        updateProgressBar(index);
    }

    private void updateLocked(int index) {
        equip.setVisible(false);
        unlock.setActive(true);
        unlock.setVisible(true);
        unlock_text.setVisible(true);
        SpinnerData spinnerData = spinnerDataList.get(index);
        unlock_text.setStr(spinnerData.getUnlockMessage());
        text_bg.setVisible(true);
    }

    private void update0(int index) {
        equip.setVisible(true);
        equip.setTextureRegion(region_equip);
        equip.setActive(true);
        unlock.setVisible(false);
        unlock_text.setVisible(false);
        text_bg.setVisible(false);
    }

    private void update1(int index) {
        int equipIndex = settings.getEquipIndex();
        // The spinner is compared with the saved equip index; for example, with equip index 2,
        // spinner 2 shows the equipped image and an inactive button, and every other spinner shows
        // the equip image.
        boolean isEquipped = (equipIndex==index);
        if (isEquipped) {
            equip.setTextureRegion(region_equipped);
        } else {
            equip.setTextureRegion(region_equip);
        }
        // a spinner that is already equipped can not be equipped again
        equip.setActive(!isEquipped);
        equip.setVisible(true);
        unlock.setVisible(false);
        unlock_text.setVisible(false);
        text_bg.setVisible(false);
    }

    private void updateProgressBar(int index) {
        SpinnerData spinnerData = spinnerDataList.get(index);
        float drag = spinnerData.getDamping();
        float I = spinnerData.getInertia();
        // Inertia is divided by 10 and damping by 1 before being passed to the bars; for example,
        // an inertia of 5 gives 0.5.
        inertia_prog.setPercent(I/10f);
        damping_prog.setPercent(drag/1f);
    }

    void on_click(MyBaseButton button, int tag) {
        switch (tag) {
            case TAG_EQUIP:
                onEquip();
                break;
            case TAG_UNLOCK:
                onUnlock();
                break;
            default:
                break;
        }
    }

    void onEquip() {
    }

    void onUnlock() {
    }

    int cIndex() {
        // Returns the equipped index from Settings, not the index last passed to updateAllState,
        // so getData always gives the equipped spinner's data.
        return settings.getEquipIndex();
    }

    SpinnerData getData() {
        return spinnerDataList.get(cIndex());
    }
}
