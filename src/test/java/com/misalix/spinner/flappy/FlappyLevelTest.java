/*
 * Drives flappy levels end to end: each test reaches the mode menu through the LevelJobsTest
 * helpers and opens a flappy screen. It taps the game stage, then polls the screen state, the
 * Settings balance and the result bundles collected by results(). The first test lets the spinner
 * fall and buys a revive, shortening its countdown by reflection, then lowers the target and
 * checks the clear and its reward. The second replays the level stored as cleared and expects half
 * the reward.
 */
package com.misalix.spinner.flappy;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.entry.MainGame;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.spinner.ui.LevelScreen;
import com.misalix.spinner.ui.ReviveLayer;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import static com.misalix.GdxTestSupport.*;
import static com.misalix.spinner.LevelJobsTest.openCurrentLevel;
import static com.misalix.spinner.LevelJobsTest.results;
import static com.misalix.spinner.LevelJobsTest.toModeMenu;
import static org.junit.Assert.*;

/** Flappy levels with a paid revive, from the main menu through the level picker. */
public class FlappyLevelTest {

    /** A player's tap in the middle of the screen. */
    static void tapMiddle(Stage stage) {
        // Both touches run in one posted task, so press and release reach the stage in the same
        // frame, at the camera position, the centre of the visible stage.
        runOnGdx(() -> {
            Vector3 c = stage.getCamera().position;
            touch(stage, c.x, c.y, 0);
            touch(stage, c.x, c.y, 2);
        });
    }

    @Test
    public void aHitOffersAPaidReviveAndReachingTheTargetClearsTheLevel() throws Exception {
        // 1000 coins are stored before boot so the 100-coin revive below is affordable.
        MainGame game = toModeMenu(p -> p.putInteger(Settings.COINS, 1000));
        List<Bundle> results = results();
        openCurrentLevel(game, "modeFlappy");
        FlappyScreen screen = (FlappyScreen) game.getScreen();
        Settings s = PlatformDC.get().getSettings();

        // one tap starts the level; without more taps the spinner hits the floor
        tapMiddle(screen.box_stage);
        assertTrue(waitFor(() -> screen.isState((short) 8), 5000));
        assertTrue(waitFor(() -> find(screen.ui_stage.getRoot(), "reviveBtn") != null, 3000));
        // Balance read just before the revive; the check after it expects exactly 100 less.
        long held = s.getCoins();
        // bought a moment before the countdown runs out
        ReviveLayer revive = (ReviveLayer) find(screen.ui_stage.getRoot(), "reviveBtn").getParent();
        // The countdown lives in a private field, hence reflection; the write runs on the libGDX
        // thread so it does not race the layer's own updates.
        Field elapsed = ReviveLayer.class.getDeclaredField("elapsed");
        elapsed.setAccessible(true);
        runOnGdx(() -> {
            try {
                elapsed.setFloat(revive, 3.9f);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        tap(find(revive, "reviveBtn"));
        // After the paid tap the screen must reach state 9 and no result may exist, so the revive
        // did not end the level.
        assertTrue(waitFor(() -> screen.isState((short) 9), 2000));
        assertEquals(held - 100, s.getCoins());
        assertTrue(results.isEmpty());

        // once the revive dialog has gone, a tap resumes; the target is lowered to what is scored a moment later
        assertTrue(waitFor(() -> find(screen.ui_stage.getRoot(), "reviveBtn") == null, 2000));
        assertTrue("no timeout after the revive", results.isEmpty() && screen.isState((short) 9));
        long[] target = new long[1];
        // The target becomes the current score plus 200, set on the libGDX thread; the one-element
        // array hands that value out of the lambda for the check below.
        runOnGdx(() -> screen.layer.targetScore = target[0] = screen.layer.getScore() + 200);
        tapMiddle(screen.box_stage);
        assertTrue(waitFor(() -> results.size() == 1, 5000));
        Bundle r = results.get(0);
        assertTrue(r.b);
        assertTrue(screen.layer.getScore() >= target[0]);
        assertEquals(1, s.getLvFlappy());
        // Expected reward is the first level's reward times the first spinner's coin factor,
        // truncated by the int cast: 50 x 1.5 gives 75.
        int reward = (int) (PlatformDC.get().getFlappyLevelDataList().get(0).getReward()
            * PlatformDC.get().getSpinnerDataArray().get(0).getCoinOutputFactor());
        assertEquals(Integer.valueOf(reward), r.get("reward", Integer.class));
        // The credit is checked against the balance recorded in the bundle at the end, not against
        // the balance held earlier.
        long coins = r.get("coinsAtEnd", Long.class);
        assertTrue(waitFor(() -> s.getCoins() == coins + reward, 5000));
    }

    @Test
    public void clearingTheLevelClearedLastAgainPaysHalf() {
        MainGame game = toModeMenu(p -> p.putInteger(Settings.LEVEL_FLAPPY, 1));
        List<Bundle> results = results();
        tap(find(game.getBaseScreen().getStage().getRoot(), "modeFlappy"));
        assertTrue(waitFor(() -> game.getScreen() instanceof LevelScreen, 5000));
        // The tile is tapped directly rather than through openCurrentLevel; the reward below uses
        // the first level's data.
        tap(find(game.getBaseScreen().getStage().getRoot(), "bgGreen"));
        assertTrue(waitFor(() -> game.getScreen() instanceof FlappyScreen, 5000));
        FlappyScreen screen = (FlappyScreen) game.getScreen();
        // A target of 1 clears the level on the first point scored.
        runOnGdx(() -> screen.layer.targetScore = 1);
        tapMiddle(screen.box_stage);
        assertTrue(waitFor(() -> results.size() == 1, 5000));
        assertTrue(results.get(0).b);
        int reward = (int) (PlatformDC.get().getFlappyLevelDataList().get(0).getReward()
            * PlatformDC.get().getSpinnerDataArray().get(0).getCoinOutputFactor());
        // Half by integer division: a full reward of 75 pays 37.
        assertEquals(Integer.valueOf(reward / 2), results.get(0).get("reward", Integer.class));
    }
}
