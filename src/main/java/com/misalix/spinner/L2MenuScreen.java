/*
 * Builds the mode-select menu, which has a back button and four mode buttons (time, jump, flappy
 * and toss), each with a readout showing level progress or best score. The constructor calls init
 * and then init2. init2 depends on that order because it adds its buttons to the ui group that
 * init creates. Every button click goes through the anonymous UI subclass into click, which swaps
 * in the chosen screen. The back key is polled in render and goes to the same back() as the
 * button.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySwitchButton;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.spinner.ui.LevelScreen;
import com.misalix.spinner.ui.UI;

public class L2MenuScreen extends BaseScreen {
    /**
     * Button tags 20 to 23 pick the four modes in click. Only the first has a named constant; the
     * other three are literals in both init2 and click, so the two places must change together.
     */
    private static final int TAG_MODE_0 = 20;
    private static final int TAG_BACK = 1;
    UI ui;
    /**
     * Parallel arrays indexed by tab number. select(i) reads element i of tabs and tab_bgs, so
     * both must be filled in the same order and hold at least i+1 entries.
     */
    Array<Group> tabs = new Array<>(2);
    Array<MySwitchButton> tab_buttons = new Array<>(2);
    Array<NinePatchActor> tab_bgs = new Array<>(2);
    /**
     * Atlas path resolved through Utils.load_get in both init and init2; the local variables named
     * atlas there shadow this field.
     */
    String atlas = "main.atlas";

    public L2MenuScreen(BaseGame game) {
        super(game);
        init();
        init2();
    }

    /**
     * Stacks three lines around y: "HIGH" 25 above, "SCORE_l" at y and the formatted score 1.2 ×
     * 25 = 30 below, so y = 100 puts them at 125, 100 and 70. The Color constructors take packed
     * RGBA8888 ints.
     */
    void addBestText(BitmapFont bmf, Group group, float x, float y, long score) {
        FontActor fa0 = new FontActor(bmf, "HIGH"), fa1 = new FontActor(bmf, "SCORE_l"),
            fa2 = new FontActor(bmf, formatScores(score));
        fa0.setScale(0.85f);
        fa1.setScale(0.85f);
        fa2.setScale(0.85f);

        Color scoreC1 = new Color(0xFEDF22FF), scoreC2 = new Color(0x68FFCCFF);
        fa0.setColor(scoreC1);
        fa1.setColor(scoreC2);
        fa2.setColor(fa0.getColor());
        float dy = 25;
        Helper.add(group, fa2, x, y - dy * 1.2f);
        Helper.add(group, fa1, x, y);
        Helper.add(group, fa0, x, y + dy);
    }

    void addLevelProgress(BitmapFont bmf, Group group, float x, float y, int cur, int total) {
        String pc = cur * 100 / total + "%";
        Actor fa0 = new FontActor(bmf, pc), fa1 = new FontActor(bmf, "" + cur),
            fa2 = new FontActor(bmf, "/" + total);
        Color scoreC1 = new Color(0xFEDF22FF), scoreC2 = new Color(0x68FFCCFF);
        fa0.setColor(scoreC1);
        fa1.setScale(0.85f);
        fa2.setScale(0.85f);
        fa1.setColor(fa0.getColor());
        fa2.setColor(scoreC2);
        // w is the combined width of the two parts. Each part is pulled in by half its own width
        // from the edges of a w-wide span centred on x. With widths 20 and 40 (w = 60), the parts
        // sit at x - 20 and x + 10 and read as one centred run.
        float w = fa1.getWidth() + fa2.getWidth();
        float dy = 15;
        Helper.add(group, fa0, x, y + dy);
        float y2 = y - 12;
        Helper.add(group, fa1, x + -w / 2 + fa1.getWidth() / 2, y2);
        Helper.add(group, fa2, x + w / 2 - fa2.getWidth() / 2, y2);
    }

    /**
     * Places the "redHint" region at a fixed offset of 336 right and 40 up from (x, y).
     */
    void addModeNewTag_(TextureAtlas atlas, Group group, float x, float y) {
        AnchorActor redHint = new ScalableAnchorActor(atlas.findRegion("redHint"));
        Helper.add(group, redHint, x + 336, y + 40);
    }

    /**
     * Replaces this screen with a new MainMenuScreen. Both the on-screen back button (TAG_BACK)
     * and the hardware back key, through handleBack, arrive here.
     */
    void back() {
        MainMenuScreen screen = new MainMenuScreen(game);
        game.setScreen(screen);
    }

    /**
     * Tags 20, 21 and 22 open a LevelScreen set up with the time, jump or flappy LevelModeOption.
     * Tag 23 opens TostScreen with an empty Bundle, TAG_BACK returns to the main menu, and any
     * other tag is ignored.
     */
    void click(int tag) {
        switch (tag) {
            case TAG_MODE_0:
                game.setScreen(new LevelScreen(game).setup(new LevelModeOption.TimeModeOption()));
                break;
            case 21:
                game.setScreen(new LevelScreen(game).setup(new LevelModeOption.JumpModeOption()));
                break;
            case 22: {
                game.setScreen(new LevelScreen(game).setup(new LevelModeOption.FlappyModeOption()));
                break;
            }
            case 23: {
                game.setScreen(new TostScreen(game).setup(new Bundle()));
                break;
            }
            case TAG_BACK: {
                back();
                break;
            }
        }
    }

    /**
     * The tag is used directly as the tab index.
     */
    void clickTab(int tag) {
        select(tag);
    }

    /**
     * Passes a null builder to Helper.formatInt4 and returns the builder it gives back as a
     * String.
     */
    String formatScores(long scores) {
        StringBuilder sb = Helper.formatInt4(null, scores);
        return sb.toString();
    }

    void handleBack() {
        back();
    }

    /**
     * Builds the static frame: a background anchored at its corner, a tall title panel, a title
     * strip with its image, and the ui group that receives clicks. The back button's Y is read
     * from titleImage after it has been placed, so the button lines up with the title.
     */
    void init() {
        Group root = stage.getRoot();
        TextureAtlas atlas = Utils.load_get(this.atlas);

        AnchorActor bg = new ScalableAnchorActor(Helper.getDefaultBackground());
        bg.setAnchor(0, 0);
        Actor title1 = new NinePatchActor(new MyNinePatch(atlas.findRegion("uiBgRed"), 12, 12, 12, 12));
        title1.setSize(470, 90);
        Actor titleImage = new ScalableAnchorActor(atlas.findRegion("l2Title"));
        MyNinePatch titlePatch = new MyNinePatch(atlas.findRegion("l2Title2"), 15, 15, 40, 5);
        titlePatch.setAnchorY(0);
        Actor title_bg = new NinePatchActor(titlePatch);
        title_bg.setSize(480, 720);
        Helper.add(root, bg, 0, 0);
        Helper.add(root, title_bg, 240, 0);

        Helper.add(root, title1, 240, 740);
        Helper.add(root, titleImage, 280, 740);

        // Forwards every UI button click to this screen's click, so the tags given to makeButton1
        // are the values click switches on.
        ui = new UI(0) {
            @Override
            protected void on_click(MyBaseButton button, int tag) {
                L2MenuScreen.this.click(tag);
            }
        };

        Helper.add(root, ui, 0, 0);

        MyBaseButton backButton = ui.makeButton1(MyScaleButton.class, atlas, "backBtn", TAG_BACK)
            .setScaleFactor(1.05f);
        backButton.setSoundID(2);
        ui.add(backButton, 60, titleImage.getY());
    }

    /**
     * Adds the four mode buttons, lays them out with Helper.addCol, then places a readout at x =
     * 410 beside each one. Each readout reads its button's Y, so addCol must run before the
     * readouts are added.
     */
    void init2() {
        Group root = stage.getRoot();
        TextureAtlas atlas = Utils.load_get(this.atlas);

        MyScaleButton timeButton = ui.makeButton1(MyScaleButton.class, atlas, "modeTime", TAG_MODE_0)
            .setScaleFactor(1.05f);
        MyScaleButton jumpButton = ui.makeButton1(MyScaleButton.class, atlas, "modeJump", 21)
            .setScaleFactor(1.05f);
        MyScaleButton flappyButton = ui.makeButton1(MyScaleButton.class, atlas, "modeFlappy", 22)
            .setScaleFactor(1.05f);

        MyScaleButton tossButton = ui.makeButton1(MyScaleButton.class, atlas, "modeToss", 23)
            .setScaleFactor(1.05f);

        timeButton.setSoundID(2);
        jumpButton.setSoundID(2);
        flappyButton.setSoundID(2);
        tossButton.setSoundID(2);

        timeButton.setAnchorX(0);
        jumpButton.setAnchorX(0);
        flappyButton.setAnchorX(0);
        tossButton.setAnchorX(0);

        Helper.addCol(root, 0, 180, 145, tossButton, flappyButton, jumpButton, timeButton);

        BitmapFont price_font = PlatformDC.get().tryGetBMF("font/price.fnt");
        Settings ss = PlatformDC.get().getSettings();
        // value is the level reached, stored in Settings. total is the size of that mode's level
        // data list; the jump row counts getLavaLevelDataList.
        int value;
        value = ss.getLvTime();
        int total = PlatformDC.get().getTimeLevelDataList().size();
        addLevelProgress(price_font, root, 410, timeButton.getY(), value, total);
        value = ss.getLvJump();
        total = PlatformDC.get().getLavaLevelDataList().size();
        addLevelProgress(price_font, root, 410, jumpButton.getY(), value, total);
        value = ss.getLvFlappy();
        total = PlatformDC.get().getFlappyLevelDataList().size();
        addLevelProgress(price_font, root, 410, flappyButton.getY(), value, total);
        // Toss has no level count, so its row shows the stored best score instead of progress.
        long bestScores = ss.getTossBestScore();
        addBestText(price_font, root, 410, tossButton.getY(), bestScores);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // Checked every frame after the base render.
        if (InputUtils.isBackKeyOK()) {
            handleBack();
        }
    }

    /**
     * Hides every tab group and tints every tab background at half alpha, then shows the group at
     * tag and sets its background to white. tag must be a valid index into both arrays, or
     * Array.get throws.
     */
    void select(int tag) {
        for (Group ga : tabs) {
            ga.setVisible(false);
        }
        tabs.get(tag).setVisible(true);

        for (Actor bg : tab_bgs) {
            bg.setColor(0.9444444f, 0.4015748f, 0.49756098f, 0.5f);
        }
        tab_bgs.get(tag).setColor(Color.WHITE);
    }

    @Override
    public void show() {
        super.show();
        PlatformUtils.showFeatureView();
        PlatformDC.get().getPlayer().playBGM(0);
    }
}
