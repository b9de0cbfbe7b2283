/*
 * Shows a one-time overlay that guides the player to the shop, driven by a guide counter kept in
 * the platform settings. tryAddShopGuide reads the counter and builds the overlay only when it is
 * exactly zero. It fills the fields in init, then places them in layout, then adds the overlay to
 * the stage. The overlay is a dimmed touch-blocking mask with a shop button and an animated finger
 * on that button, and clicking the button opens the shop screen.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.SkeletonActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;

public class GuideShopAdapter extends BackKeyObject.BackKeyLayer implements BackKeyObject.BackKeyOp {
    private GuideShopAdapter() {
    }

    static void addGuideState() {
        Settings settings = PlatformDC.get().getSettings();
        settings.setGuideUpgradeState(settings.getGuideUpgradeState()+1);
        settings.flush();
    }

    static int getGuideState() {
        return PlatformDC.get().getSettings().getGuideUpgradeState();
    }

    public static GuideShopAdapter tryAddShopGuide(Stage stage) {
        int state = getGuideState();
        //0=显示指引页面，<0 未初始状态，>0完成指引
        if (state < 0) {
            // A negative counter only moves one step toward zero and is saved, so a stored -1
            // becomes 0 and the overlay shows on the next call.
            addGuideState();
            return null;
        } else if (state > 0) {
            return null;//已经处理过
        }

        GuideShopAdapter adapter = new GuideShopAdapter();
        adapter.init();
        adapter.layout();
        stage.addActor(adapter);

        return adapter;
    }

    @Override
    public void onBack(BaseScreen screen) {

    }

    SkeletonActor finger;
    MyBaseButton shopBtn;
    ScalableAnchorActor mask;

    void clickShop() {
        BaseGame game = Utils.getBaseGame();
        ShopScreen shopScreen = new ShopScreen(game);
        shopScreen.setup();
        com.misalix.common.ShopScreen.pushShop(shopScreen);
    }

    void init() {
        TextureAtlas atlas = Utils.load_get("ui.atlas");

        mask = Helper.getMaskSprite(atlas);
        mask.setAlpha(0.6f);
        mask.setBounds( 0, 0, 480, 800);
        mask.setTouchable(Touchable.enabled);

        finger = Helper.getSkeletonActor();
        finger.getSkeleton().setToSetupPose();
        finger.getAnimationState().setAnimation(0, "once", true);

        //shop
        shopBtn = new MyScaleButton(atlas.findRegion("shop")) {
            @Override
            public void onClick() { clickShop(); }
        };

    }

    void layout() {
        Helper.add(this, mask, 0, 0);

        Helper.add(this, shopBtn, 420, 110);

        // The shop button is added before the finger because the finger takes its position from
        // the button's X and Y.
        Helper.add(this, finger, shopBtn.getX(), shopBtn.getY());
    }

    /**
     * Falling back to this layer when no child is hit makes the overlay take every touch.
     */
    public Actor hit(float x, float y, boolean touchable) {
        Actor actor = super.hit(x, y, touchable);
        return actor == null ? this : actor;
    }
}
