/*
 * Shows a rate-the-game dialog with yes and no buttons over a dimming mask, and swaps the main
 * atlas out for its own atlas while it is open. setup builds and lays out the actors and starts
 * the scale-in. onEnter runs once the layer has a parent; it registers the layer for the back key
 * and puts the mask just below it. A click on either button drops the back-key registration,
 * removes the mask and the layer, unloads the rate atlas and reports the answer to analytics.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformUtils;

public class RateLayer extends UIEffect implements BackKeyObject.BackKeyOp {

    private static final int TAG_YES = 1;
    private static final int TAG_NO = 2;
    ScalableAnchorActor mask;
    MyBaseButton yes, no;

    @Override
    protected void onEnter() {
        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        BackKeyObject.push(bs, this);

        Group g = getParent();
        // The mask goes directly before this layer among the parent's children, so it draws under
        // the dialog; setup must have set mask before the layer is added to a parent.
        g.addActorBefore(this, mask);
    }

    public RateLayer setup() {
        Utils.unload("main.atlas");
        TextureAtlas ta = Utils.load_get("rate.atlas");

        mask = Helper.getMaskSprite(ta);

        NinePatchActor bg = Helper.makeUiBg(ta.findRegion("uiBg9"));
        bg.setSize(465, 360);

        ScalableAnchorActor title;
        title = makeSprite(ta, "rateTitle");

        // buttons
        yes = makeButton1(MyScaleButton.class, ta, "rateYes", TAG_YES).
                setScaleFactor(1.1f);

        no = makeButton1(MyScaleButton.class, ta, "rateNo", TAG_NO).
                setScaleFactor(1.1f);

        float xc = 240;
        float yb = 400;
        float yt = 470;

        add(bg, xc, yb);
        add(title, xc, yt);
        float bxOff = 200;
        float yc = 320;
        // Both buttons sit in one row centred on x 240 at y 320, no first and then yes, with a
        // horizontal offset of 200.
        addRowCenter(xc, bxOff, yc, no, yes);
        scale_in();
        return this;
    }

    void onYes() {
        PlatformUtils.call0(7);
    }

    void flurryRate(boolean yes) {
        FlurryMessage fm = FlurryMessage.make("EXTRA", "rate", yes ? "yes" : "no");
        PlatformUtils.flurry(fm);
    }

    @Override
    protected void on_click(MyBaseButton button, int tag) {

        // TAG_YES has no break, so after onYes it runs the same pop and cleanup steps as TAG_NO.
        switch (tag) {
            case TAG_YES:
                onYes();
            case TAG_NO:
                _pop();
                cleanup();
        }
        // This runs for every tag and reports yes only for TAG_YES, no for any other tag.
        flurryRate((TAG_YES == tag) ? true : false);
    }

    void cleanup() {
        if (mask != null) mask.remove();
        mask = null;
        remove();
        Utils.unload("rate.atlas");
    }

    private void _pop() {
        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        BackKeyObject.pop(bs, this);
    }

    @Override
    public void onBack(BaseScreen bs) {
    }
}
