/*
 * Boots the full game to the main menu on the headless backend and follows the first thing each
 * kind of player sees. A new player gets the guide, and a tap on "timed" must reach
 * TimeSpinScreen. A returning player with stored progress gets the daily bonus first, and the
 * offline bonus only after that is closed. Stage children are read inside runOnGdx, on the render
 * thread, while waitFor polls up to a deadline for changes that land a frame or more later.
 */
package com.misalix.entry;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.GdxTestSupport;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.spinner.TimeSpinScreen;
import com.misalix.spinner.ui.DailyBonusLayer;
import com.misalix.spinner.ui.GuideLayer;
import com.misalix.spinner.ui.OfflineBonusLayer;

import org.junit.Test;

public class BootTest {
    /**
     * Returns the first direct child of the stage root with the given type, or null. Nested actors
     * are not searched, so only layers added straight to the stage are found.
     */
    static <T> T layer(Stage stage, Class<T> type) {
        for (Actor a : stage.getRoot().getChildren())
            if (type.isInstance(a)) return type.cast(a);
        return null;
    }

    /** A new player boots to the menu, where the first-run guide leads only to timed mode. */
    @Test
    public void newPlayerIsGuidedToTimedMode() {
        MainGame game = GdxTestSupport.bootToMenu();
        Stage stage = ((MainMenuScreen) game.getScreen()).getStage();
        GdxTestSupport.runOnGdx(() -> {
            assertNotNull(layer(stage, GuideLayer.class));
            assertNull(layer(stage, DailyBonusLayer.class));
        });
        // find locates the actor named "timed" under the root, and the screen change after the tap
        // is polled for up to 5 s.
        GdxTestSupport.tap(GdxTestSupport.find(stage.getRoot(), "timed"));
        assertTrue(GdxTestSupport.waitFor(() -> game.getScreen() instanceof TimeSpinScreen, 5000));
    }

    /** A returning player gets the daily bonus, and the offline bonus once it is closed. */
    @Test
    public void returningPlayerGetsDailyThenOfflineBonus() throws InterruptedException {
        GdxTestSupport.init();
        // best factor 2.2 (spinner 0 at lv 4): 17 s away already earn a coin
        while (PlatformUtils.queryElapsedTime() < 20000) Thread.sleep(200);
        MainGame game = GdxTestSupport.bootToMenu(p -> {
            // Stored state of a returning player: a level and a play count above zero, spinner 0
            // at level 4, and a last-offline stamp of 0, so all elapsed time counts as time away.
            p.putInteger(Settings.CURRENT_LV, 1);
            p.putInteger(Settings.PLAY_COUNT, 1);
            p.putInteger("spinLv0", 4);
            p.putLong(Settings.LAST_OFFLINE, 0);
        });
        Stage stage = ((MainMenuScreen) game.getScreen()).getStage();
        // A one-slot array lets the lambda that runs on the render thread hand the layer back.
        DailyBonusLayer[] daily = new DailyBonusLayer[1];
        GdxTestSupport.runOnGdx(() -> {
            daily[0] = layer(stage, DailyBonusLayer.class);
            assertNotNull(daily[0]);
            assertNull(layer(stage, OfflineBonusLayer.class));
        });
        GdxTestSupport.tap(GdxTestSupport.find(daily[0], "btnX"));
        // The offline layer must show only once the daily layer has left its parent.
        assertTrue(GdxTestSupport.waitFor(() -> daily[0].getParent() == null
            && layer(stage, OfflineBonusLayer.class) != null, 5000));
    }
}
