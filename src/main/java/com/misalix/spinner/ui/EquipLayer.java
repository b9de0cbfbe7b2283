/*
 * Asks whether to equip a newly obtained spinner and resumes spinning afterwards. setup stores the
 * screen and spinner id and lays out the mask, background, title, No and Yes buttons, and the
 * spinner sprite with a "new" badge. A button tap goes to on_click, which runs the chosen handler
 * and then reloads the equipped spinner, notifies a TostLayer if one is showing, and removes the
 * dialog. onEnter silences the spinning sound, which both choices restart looping.
 */
package com.misalix.spinner.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.spinner.AbstractSpinnerScreen;
import com.misalix.spinner.Helper;
import com.misalix.spinner.TostLayer;
import com.misalix.spinner.TostScreen;

public class EquipLayer extends UIEffect implements BackKeyObject.BackKeyOp {
    final String atlas = "equipUI.atlas";

    int id;
    AbstractSpinnerScreen screen;

    void onYes() {
        // Yes switches to the offered spinner before setting screen state 2. No only sets the
        // state.
        screen.switch_spinner(id);
        screen.setState((short) 2);
        PlatformDC.get().getPlayer().play(Assets.S_SPINNING, true);
    }
    void onNo() {
        screen.setState((short) 2);
        PlatformDC.get().getPlayer().play(Assets.S_SPINNING, true);
    }

    void updateCurrentSpinner() {
        PlatformDC dc = PlatformDC.get();
        // Reads the equip index from settings after the choice handler has run and loads that
        // spinner's resources through the loader.
        int curr = dc.getSettings().getEquipIndex();
        dc.getSpinnerLoader().load_get(curr);
    }

    void pop_() {
        // Drops the back-key registration before detaching the layer.
        BackKeyObject.pop(Utils.getBaseGame().getBaseScreen(), this);
        remove();
    }

    void tryUp() {
        BaseScreen base = Utils.getBaseGame().getBaseScreen();
        // Only a TostScreen has a TostLayer to notify. On any other screen this does nothing.
        if (!(base instanceof TostScreen)) {
            return;
        }
        TostScreen tostScreen = (TostScreen)base;
        TostLayer layer = (TostLayer) tostScreen.getGameLayer();
        if (layer != null) {
            layer.tryUp();
        }
    }

    @Override
    public void onBack(BaseScreen screen) {
        // the back key is ignored while this dialog is shown
    }

    final private static int TAG_YES = 1;
    final private static int TAG_NO = 2;

    @Override
    protected void on_click(MyBaseButton btn, int tag) {
        switch (tag) {
            case TAG_YES:
                onYes();
                break;
            case TAG_NO:
                onNo();
                break;
            // Unknown tags return early, so the dialog stays open and nothing is reloaded.
            default:
                return;
        }
        updateCurrentSpinner();
        tryUp();
        pop_();
    }

    void addSpinner(TextureAtlas ta, int spinner) {
        // The spinner image comes from the loader's atlas for that spinner. The badge comes from
        // the atlas passed in, which setup supplies as the UI atlas.
        Actor equip = UI.makeSprite(PlatformDC.get().getSpinnerLoader().load_get(spinner), "spin" + spinner);
        equip.setTouchable(Touchable.enabled);
        Actor new_ = UI.makeSprite(ta, "new1");
        new_.setTouchable(Touchable.disabled);
        add(equip, 240, 580);
        equip.setScale(0.6f);
        // The badge is placed relative to the spinner's y position after the spinner is added.
        add(new_, 214, equip.getY() + 45);
    }

    public void setup(AbstractSpinnerScreen screen, int spinner) {
        this.screen = screen;
        this.id = spinner;
        TextureAtlas ui_ta = Utils.load_get("ui.atlas");
        ScalableAnchorActor mask = Helper.getMaskSprite(ui_ta);
        Actor bg = Helper.makeUiBg(ui_ta.findRegion("uiBg9"));
        bg.setSize(480,308);

        TextureAtlas ta = Utils.load_get(atlas);
        ScalableAnchorActor title = UI.makeSprite(ta, "eqTitle");
        MyScaleButton yes = makeButton1(MyScaleButton.class, ta, "eqYes", TAG_YES);
        MyScaleButton no = makeButton1(MyScaleButton.class, ta, "eqNo", TAG_NO);

        addActor(mask);
        add(bg, 240, 370);
        add(title, 240, 437);
        // No and Yes form one centered row, with No on the left.
        addRowCenter(240, 180, 330, no, yes);

        addSpinner(ui_ta, spinner);
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        PlatformDC.get().getPlayer().stopSound(Assets.S_SPINNING);
    }

    @Override
    protected void onExit() {
        super.onExit();
        Utils.unload(atlas);
    }
}
