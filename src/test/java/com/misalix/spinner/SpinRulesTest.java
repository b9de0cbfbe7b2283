/*
 * Plays time levels on a TimeScreen2 built directly instead of through the menus. One game is
 * booted for the whole class, and END_GAME results land in a shared list that open clears as each
 * screen is built. The success test drags until a result arrives, then checks the saved time level
 * moved up by one and the reward was scaled by the equipped spinner's coin factor; the failure
 * test shortens the time limit and starts the round without input. Both tests share one Settings,
 * so each reads the current time level before opening its screen.
 */
package com.misalix.spinner;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.misalix.GdxTestSupport;
import com.misalix.entry.MainGame;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import static com.misalix.GdxTestSupport.runOnGdx;
import static com.misalix.GdxTestSupport.waitFor;
import static org.junit.Assert.*;

/** Time levels (TimeScreen2 + BoxLayerT): the target reached in time, or the time running out. */
public class SpinRulesTest {
    /**
     * Static and set once in boot, so both tests run on the same game and preferences.
     */
    static MainGame game;
    static List<Bundle> results;

    @BeforeClass
    public static void boot() {
        game = GdxTestSupport.bootToMenu();
        results = GdxTestSupport.listen(MessageChannels.END_GAME).results;
    }

    /** Builds the screen on the render thread and switches to it, as a menu button does. */
    static <T extends BaseSpinnerScreen> T open(Function<MainGame, T> make, Bundle config) {
        // A thread-safe list carries the screen built on the render thread back to the test
        // thread.
        List<T> made = new CopyOnWriteArrayList<>();
        runOnGdx(() -> {
            // Cleared on the render thread before the screen starts, so results hold only this
            // screen's ending.
            results.clear();
            T screen = make.apply(game);
            screen.setup(config);
            game.setScreen(screen);
            made.add(screen);
        });
        // The switch is done once game.getScreen returns the very instance built above.
        assertTrue(waitFor(() -> game.getScreen() == made.get(0), 5000));
        return made.get(0);
    }

    static void touch(Actor a, InputEvent.Type type, float x, float y) {
        // The event is fired straight at the actor, skipping the stage's hit test, so the stage
        // coordinates are set on the event by hand.
        InputEvent e = new InputEvent();
        e.setType(type);
        e.setStage(a.getStage());
        e.setStageX(x);
        e.setStageY(y);
        a.fire(e);
    }

    /** A drag around the spinner centre (240, 420): the first long step starts the round. */
    static void drag(Actor layer) throws InterruptedException {
        // Each step runs on the render thread; the 50 ms pauses put time between the moves.
        runOnGdx(() -> touch(layer, InputEvent.Type.touchDown, 340, 420));
        Thread.sleep(50);
        runOnGdx(() -> touch(layer, InputEvent.Type.touchDragged, 340, 480));
        Thread.sleep(50);
        runOnGdx(() -> touch(layer, InputEvent.Type.touchDragged, 300, 520));
        runOnGdx(() -> touch(layer, InputEvent.Type.touchUp, 300, 520));
    }

    @Test
    public void timeLevelSucceedsOnReachingItsTarget() throws Exception {
        Settings s = PlatformDC.get().getSettings();
        int lv = s.getLvTime();
        Bundle config = new Bundle().put("lv", lv);
        TimeScreen2 screen = open(TimeScreen2::new, config);
        BoxLayerT layer = (BoxLayerT) screen.getGameLayer();
        // the player keeps spinning until the target is reached
        for (int i = 0; i < 20 && results.isEmpty(); i++) {
            drag(layer);
            Thread.sleep(500);
        }
        assertTrue(waitFor(() -> results.size() == 1, 2000));
        Bundle r = results.get(0);
        assertTrue(r.b);
        assertEquals(lv, r.i);
        assertEquals("titleFast", r.get("G-title", String.class));
        assertTrue(layer.getScore() >= layer.target);
        // Success advances the saved time level by one.
        assertEquals(lv + 1, s.getLvTime());
        float factor = PlatformDC.get().getSpinnerDataArray().get(s.getEquipIndex()).getCoinOutputFactor();
        // The reward is layer.reward times the factor, truncated: a reward of 100 with a factor of
        // 1.5 gives 150.
        assertEquals((int) (layer.reward * factor), (int) r.get("reward", Integer.class));
    }

    @Test
    public void timeLevelFailsWhenTimeRunsOut() {
        Settings s = PlatformDC.get().getSettings();
        int lv = s.getLvTime();
        TimeScreen2 screen = open(TimeScreen2::new, new Bundle().put("lv", lv));
        BoxLayerT layer = (BoxLayerT) screen.getGameLayer();
        runOnGdx(() -> {
            // With a 0.3 s limit and onStart called directly, the round starts with no drag and
            // the clock runs out.
            layer.time_limit = 0.3f;
            layer.onStart();
        });
        assertTrue(waitFor(() -> results.size() == 1, 3000));
        assertFalse(results.get(0).b);
        // A failed level carries no reward key and leaves the time level unchanged.
        assertNull(results.get(0).get("reward"));
        assertEquals(lv, s.getLvTime());
        assertTrue(waitFor(() -> screen.state == 7, 2000));
    }
}
