/*
 * Displays the level-select screen: a full background, a tall panel, a title bar, the scrollable
 * LevelUI list and a back button. setup must be called after construction to build this content on
 * the stage. Both the device back key, polled each frame in render, and the on-screen button
 * return to L2MenuScreen.
 */
package com.misalix.spinner.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.entry.Assets;
import com.misalix.spinner.Helper;
import com.misalix.spinner.L2MenuScreen;
import com.misalix.spinner.LevelModeOption;

public class LevelScreen extends BaseScreen {
    String atlas = "main.atlas";

    public LevelScreen(BaseGame game) {
        super(game);
    }

    /**
     * Replaces this screen with a new L2MenuScreen rather than reusing an earlier one.
     */
    void onBack() {
        L2MenuScreen screen = new L2MenuScreen(game);
        game.setScreen(screen);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // Checked after super.render, so the frame is drawn before the screen is switched.
        if (InputUtils.isBackKeyOK()) {
            onBack();
        }
    }

    public LevelScreen setup(LevelModeOption levelMode) {
        Group parent = stage.getRoot();

        // The list is built from the chosen mode, then positioned to show that mode's current
        // level.
        LevelUI levelUI = new LevelUI();
        levelUI.setup(levelMode)
                .locateLevel(levelMode.getCurrentLevel());

        TextureAtlas atlas = Utils.load_get(this.atlas);

        AnchorActor bg = new ScalableAnchorActor(Helper.getDefaultBackground());
        // Anchor (0, 0) lets the background be placed by its corner at the origin.
        bg.setAnchor(0, 0);

        MyNinePatch ninePatch = new MyNinePatch(atlas.findRegion("uiBgRed"), 12, 12, 12, 12);

        Actor title_bg = new NinePatchActor(ninePatch);
        title_bg.setSize(470, 90);

        Actor title = new ScalableAnchorActor(atlas.findRegion("Stage"));


        MyNinePatch back_ninepatch = new MyNinePatch(atlas.findRegion("l2Title2"), 15, 15, 40, 5);
        // With the anchor at the bottom edge, the 480 by 720 panel extends upward from y 0,
        // centred at x 240.
        back_ninepatch.setAnchorY(0);
        Actor back = new NinePatchActor(back_ninepatch);
        back.setSize(480, 720);

        Helper.add(parent, bg, 0, 0);
        Helper.add(parent, back, 240, 0);

        Helper.add(parent, title_bg, 240, 740);
        Helper.add(parent, title, 240, 740);

        // Added after the backgrounds so the level list draws above them.
        parent.addActor(levelUI);

        MyBaseButton back_button = new MyScaleButton(atlas.findRegion("backBtn")) {

            @Override
            public void onClick() {
                LevelScreen.this.onBack();
            }
        };

        back_button.setSoundID(Assets.S_BUTTON);
        // Added last so it draws on top, and aligned to the title's y so it sits beside the title.
        Helper.add(parent, back_button, 60, title.getY());

        return this;
    }
}
