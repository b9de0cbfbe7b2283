/*
 * Offers a coin reward for time spent away, based on the stored offline mark and the best coin
 * output factor among spinners whose state is non-negative. tryCreateOfflineBonusLayer decides
 * whether a reward exists, stores the new mark and builds the panel through init. The collect
 * button credits the coins, broadcasts UPDATE_COINS and scales the panel out. onEnter places the
 * mask behind the panel and pushes it on the back-key stack, collectBonus pops it, and onExit
 * unloads the panel's own atlas.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;

import java.util.List;

/**
 * collect offline bonus.
 */
public class OfflineBonusLayer extends UIEffect implements BackKeyObject.BackKeyOp {
    private int bonus;
    /**
     * Created in init and inserted in onEnter, so init must run before the layer gets a parent.
     */
    ScalableAnchorActor mask;

    final String atlas = "offline.atlas";

    public OfflineBonusLayer() {
        super();
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        Group g = getParent();
        // Puts the mask just behind this panel in the parent, so it covers everything drawn
        // earlier but not the panel.
        g.addActorBefore(this, mask);

        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        BackKeyObject.push(bs, this);
    }

    void init() {
        TextureAtlas ta = Utils.load_get("main.atlas");
        mask = Helper.getMaskSprite(ta);

        NinePatchActor bg2 = Helper.makeUiBg(ta.findRegion("uiBg9"));
        bg2.setSize(460, 430);

        MyScaleButton button = new MyScaleButton(ta.findRegion("collect")) {
            @Override
            public void onClick() {
                collectBonus();
            }
        };

        ScalableAnchorActor bg = makeSprite(Utils.load_get(atlas), "offlineBg");
        BitmapFont font = PlatformDC.get().tryGetBMF("font/price.fnt");
        // The text is fixed here, so bonus must be assigned before init; both factory methods set
        // it first.
        FontActor coin_number = new FontActor(font, "" + bonus);
        coin_number.setColor(0.99607843f, 0.91764706f, 0.4745098f, 1f);
        coin_number.setScale(2);

        add(bg2, 240, 400);
        add(bg, 240, 460);
        add(coin_number, 290, 460);
        add(button, 240, 290);
    }

    public static OfflineBonusLayer debugLayer() {
        OfflineBonusLayer layer = new OfflineBonusLayer();
        layer.bonus = 4000;
        layer.init();
        return layer;
    }

    public static OfflineBonusLayer tryCreateOfflineBonusLayer() {
        OfflineBonusLayer layer = null;
        Settings settings = PlatformDC.get().getSettings();
        long lastOff = settings.getLastOffline();
        // A negative stored mark skips the whole calculation and returns null.
        if (lastOff >= 0) {
            Bundle bundle = PlatformDC.get().getBundle();
            // The platform call fills bundle.l, which is then compared with the stored mark and
            // saved as the new one.
            PlatformDC.get().platform().callPlatform(50, bundle);
            long dt = bundle.l - lastOff;

            // highest coin output factor among spinners whose state is non-negative
            float k = -1f;
            List<SpinnerData> spinnerDataList = PlatformDC.get().getSpinnerDataArray();
            // Scans a fixed 26 spinners, so the data list must hold at least 26 entries. If no
            // state is non-negative, k stays -1, output is negative and no layer is created.
            for (int i = 0; i < 26; ++i) {
                int state = settings.getSpinState(i);
                if (state >= 0) {
                    k = Math.max(k, spinnerDataList.get(i).getCoinOutputFactor());
                }
            }

            // Example: dt 360000 with k 2 gives 360000 * 2 / 1000 / 36 = 20 coins; results above
            // 1000 are capped to 1000.
            float output = dt * k / 1000 / 36;
            int bonus = Math.min((int) output, 1000);
            if (bonus < 1) {
                return null;        // no bonus
            }
            // The mark advances only when a bonus is offered, so short absences keep adding up
            // until they reach at least one coin.
            settings.putLastOffline(bundle.l);
            layer = new OfflineBonusLayer();
            layer.bonus = bonus;
            layer.init();
        }
        return layer;
    }

    void collectBonus() {
        Settings settings = PlatformDC.get().getSettings();
        // Flushed right away, so the credited coins are persisted before the counter is refreshed.
        settings.addCoins(bonus);
        settings.flush();
        PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS);
        scale_out(0.4f);
        // The mask is a sibling rather than a child, so it is not removed along with the panel and
        // has to be removed separately.
        mask.remove();
        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        BackKeyObject.pop(bs, this);
    }

    @Override
    public void onBack(BaseScreen bs) {
    }

    @Override
    protected void onExit() {
        super.onExit();
        // Only the panel's own atlas is unloaded; main.atlas stays loaded.
        Utils.unload(atlas);
        System.out.printf("unload offline atlas ...\n");
    }
}
