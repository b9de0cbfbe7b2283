/*
 * Runs jump levels from the mode menu. open() stores the coins, sets the first lava level's target
 * on the libGDX thread, collects results and opens the current jump level. Each test then swipes
 * or sends hub messages and polls the screen state, the spinner's physics body, the result bundles
 * and the Settings balance. Together they cover a clear and its reward, a one-frame swipe, pause
 * and resume before the first jump, and a fall whose revive opens the coin shop.
 */
package com.misalix.spinner.jump;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.entry.MainGame;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.spinner.MessageChannels;
import com.misalix.spinner.ui.CommonOverUI;
import com.misalix.spinner.ui.ReviveLayer;
import com.misalix.spinner.ui.ShopLayer;
import org.junit.Test;

import java.util.List;

import static com.misalix.GdxTestSupport.*;
import static com.misalix.spinner.LevelJobsTest.openCurrentLevel;
import static com.misalix.spinner.LevelJobsTest.results;
import static com.misalix.spinner.LevelJobsTest.toModeMenu;
import static org.junit.Assert.*;

/** Jump levels and the revive, from the main menu through the level picker. */
public class JumpLevelTest {
    /**
     * Set by open() and read once the level has ended.
     */
    List<Bundle> results;

    /**
     * The target is written into the level data before the level opens, so the screen reads it;
     * 100000 is out of reach, keeping the other tests from clearing.
     */
    JumpScreen open(int coins, long target) {
        MainGame game = toModeMenu(p -> p.putInteger(Settings.COINS, coins));
        runOnGdx(() -> PlatformDC.get().getLavaLevelDataList().get(0).targetScore = target);
        results = results();
        openCurrentLevel(game, "modeJump");
        return (JumpScreen) game.getScreen();
    }

    /** A quick upward swipe on the game stage: the first jump starts the level. */
    static void swipeUp(Stage stage) throws InterruptedException {
        // Press at y 300 and release at y 600, 100 ms apart in separate tasks, so they reach the
        // stage in different frames.
        runOnGdx(() -> touch(stage, 0, 300, 0));
        Thread.sleep(100);
        runOnGdx(() -> touch(stage, 0, 600, 2));
    }

    @Test
    public void reachingTheTargetClearsTheLevelAndPaysTheReward() throws Exception {
        JumpScreen screen = open(0, 300);
        Settings s = PlatformDC.get().getSettings();
        swipeUp(screen.spinnerStage);
        assertTrue(waitFor(() -> screen.isState((short) 2), 2000));
        assertTrue(waitFor(() -> results.size() == 1, 5000));
        Bundle r = results.get(0);
        assertTrue(r.b);
        assertEquals(0, r.i);
        assertTrue(screen.jumpLayer.getScore() >= 300);
        // Clearing stores jump level 1; the failed run below leaves it at 0.
        assertEquals(1, s.getLvJump());
        // Starting with 0 coins, the balance must end at coinsAtEnd plus this truncated product.
        int reward = (int) (PlatformDC.get().getLavaLevelDataList().get(0).getReward()
            * PlatformDC.get().getSpinnerDataArray().get(0).getCoinOutputFactor());
        assertEquals(Integer.valueOf(reward), r.get("reward", Integer.class));
        long coins = r.get("coinsAtEnd", Long.class);
        assertTrue(waitFor(() -> s.getCoins() == coins + reward, 5000));
    }

    @Test
    public void aSwipeHandledInOneFrameStillJumps() throws Exception {
        JumpScreen screen = open(0, 100000);
        // cpy() keeps the start, since Box2D's getPosition hands back a vector the body keeps
        // updating.
        Vector2 start = screen.jumpLayer.spinner.getBody().getPosition().cpy();
        // press and release reach the layer with no time between them
        runOnGdx(() -> {
            touch(screen.spinnerStage, 0, 300, 0);
            touch(screen.spinnerStage, 0, 600, 2);
        });
        assertTrue(waitFor(() -> screen.isState((short) 2), 2000));
        // A rise of more than 0.5 shows the jump was applied despite no time between press and
        // release; the finite check then rejects NaN or infinite coordinates.
        assertTrue(waitFor(() -> screen.jumpLayer.spinner.getBody().getPosition().y > start.y + 0.5f, 2000));
        Vector2 p = screen.jumpLayer.spinner.getBody().getPosition();
        assertTrue(Float.isFinite(p.x) && Float.isFinite(p.y));
    }

    @Test
    public void pauseAndResumeBeforeTheFirstJumpLeaveTheLevelWaiting() {
        JumpScreen screen = open(0, 100000);
        // the layer listens from its first frame on
        assertTrue(waitFor(() -> screen.jumpLayer.getActions().isEmpty(), 2000));
        runOnGdx(() -> {
            // Pause and resume go out back to back in one libGDX task with a null sender; the
            // level must then still be in state 1, waiting for the first jump.
            PlatformDC.get().getHub().sendMessage(null, MessageChannels.UI_PAUSE);
            PlatformDC.get().getHub().sendMessage(null, MessageChannels.UI_RESUME);
        });
        assertTrue(waitFor(() -> screen.isState((short) 1), 500));
    }

    @Test
    public void fallingOffersAReviveThatOpensTheCoinShopWhenShortThenEndsTheLevel() throws Exception {
        JumpScreen screen = open(0, 100000);
        Settings s = PlatformDC.get().getSettings();
        swipeUp(screen.spinnerStage);
        assertTrue(waitFor(() -> screen.isState((short) 8), 20000));
        long held = s.getCoins();
        ReviveLayer revive = (ReviveLayer) find(screen.ui_stage.getRoot(), "reviveBtn").getParent();
        tap(find(revive, "reviveBtn"));
        ShopLayer[] shop = new ShopLayer[1];
        // Children are scanned on the libGDX thread; the array carries the found layer out of the
        // lambda.
        runOnGdx(() -> {
            for (Actor a : screen.ui_stage.getRoot().getChildren())
                if (a instanceof ShopLayer) shop[0] = (ShopLayer) a;
        });
        assertNotNull("short of coins: the coin shop opens", shop[0]);
        // Time passes with the shop open; no result may appear meanwhile.
        Thread.sleep(4500);
        assertTrue("the countdown waits for the shop", results.isEmpty() && screen.isState((short) 8));
        // Closing the shop lets the countdown run out, ending the level as failed.
        tap(find(shop[0], "btnX"));
        assertTrue(waitFor(() -> results.size() == 1, 8000));
        assertFalse(results.get(0).b);
        assertEquals(0, s.getLvJump());
        assertTrue("the result screen", waitFor(() -> {
            for (Actor a : screen.ui_stage.getRoot().getChildren()) if (a instanceof CommonOverUI) return true;
            return false;
        }, 5000));
        // held was read after the fall and before the revive tap, so an equal balance means
        // nothing was taken or paid.
        assertEquals("no revive bought, no reward", held, s.getCoins());
    }
}
