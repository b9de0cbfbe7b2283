package com.misalix.spinner;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.misalix.GdxTestSupport;
import com.misalix.entry.MainGame;
import com.misalix.entry.MainMenuScreen;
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

/** The spin modes' rules: score while turning, the end of a round, the result and what is saved. */
public class SpinRulesTest {
    static MainGame game;
    static final List<Integer> codes = new CopyOnWriteArrayList<>();
    static final List<Bundle> results = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void boot() {
        game = new MainGame();
        GdxTestSupport.start(game);
        assertTrue(waitFor(() -> game.getScreen() instanceof MainMenuScreen, 10000));
        runOnGdx(() -> PlatformDC.get().getHub().subscribe((code, b) -> {
            Bundle copy = new Bundle();
            if (b != null) Bundle.copy(b, copy);
            codes.add(code);
            if (code == 23) results.add(copy);
            return false;
        }, 23, 60));
    }

    /** Builds the screen on the render thread and switches to it, as a menu button does. */
    static <T extends BaseSpinnerScreen> T open(Function<MainGame, T> make, Bundle config) {
        List<T> made = new CopyOnWriteArrayList<>();
        runOnGdx(() -> {
            codes.clear();
            results.clear();
            T screen = make.apply(game);
            screen.setup(config);
            game.setScreen(screen);
            made.add(screen);
        });
        assertTrue(waitFor(() -> game.getScreen() == made.get(0), 5000));
        return made.get(0);
    }

    static void touch(Actor a, InputEvent.Type type, float x, float y) {
        InputEvent e = new InputEvent();
        e.setType(type);
        e.setStage(a.getStage());
        e.setStageX(x);
        e.setStageY(y);
        a.fire(e);
    }

    /** A drag around the spinner centre (240, 420): the first long step starts the round. */
    static void drag(Actor layer) throws InterruptedException {
        runOnGdx(() -> touch(layer, InputEvent.Type.touchDown, 340, 420));
        Thread.sleep(50);
        runOnGdx(() -> touch(layer, InputEvent.Type.touchDragged, 340, 480));
        Thread.sleep(50);
        runOnGdx(() -> touch(layer, InputEvent.Type.touchDragged, 300, 520));
        runOnGdx(() -> touch(layer, InputEvent.Type.touchUp, 300, 520));
    }

    @Test
    public void freeSpinScoresAndEndsWhenTheSpinnerStops() throws Exception {
        Settings s = PlatformDC.get().getSettings();
        int plays = s.getPlayCount();
        SpinnerScreen screen = open(SpinnerScreen::new, new Bundle());
        BoxLayer layer = (BoxLayer) screen.getGameLayer();
        long exp0 = s.exp();
        drag(layer);
        assertTrue(waitFor(() -> layer.getScore() > 0 && screen.state == 2, 5000));
        assertTrue(s.exp() != exp0 || s.lv() > 0);

        // at rest for check_interval: the round ends with the result
        runOnGdx(() -> layer.getSpinner().body.setAngularVelocity(0));
        assertTrue(waitFor(() -> results.size() == 1, 5000));
        Bundle r = results.get(0);
        long score = layer.getScore();
        assertEquals(Long.valueOf(score), r.get("score", Long.class));
        assertEquals(Long.valueOf(Calculator.free().calcRank(score)), r.get("rank", Long.class));
        assertEquals(Helper.calculateBonus(r), (int) r.get("reward", Integer.class));
        assertEquals(score, s.getFreeBestScore());
        assertEquals(plays + 1, s.getPlayCount());
        assertTrue(waitFor(() -> screen.state == 5, 2000));
    }

    @Test
    public void timedSpinOffersQuickEndAtRestAndSavesTheTimedBest() throws Exception {
        Settings s = PlatformDC.get().getSettings();
        TimeSpinScreen screen = open(TimeSpinScreen::new, new Bundle());
        BoxLayerTime layer = (BoxLayerTime) screen.getGameLayer();
        drag(layer);
        assertTrue(waitFor(() -> layer.getScore() > 0, 5000));
        runOnGdx(() -> layer.getSpinner().body.setAngularVelocity(0));
        // a spinner at rest does not end a timed round; it offers the quick end
        assertTrue(waitFor(() -> codes.contains(60), 3000));
        assertEquals(2, screen.state);
        runOnGdx(() -> PlatformDC.get().getHub().sendMessage(null, 62));
        assertTrue(waitFor(() -> results.size() == 1, 3000));
        assertNotNull(results.get(0).get("percent", Float.class));
        assertEquals(layer.getScore(), s.getTimedBestScore());
    }

    @Test
    public void timeLevelSucceedsOnReachingItsTarget() throws Exception {
        Settings s = PlatformDC.get().getSettings();
        int lv = s.getLvTime();
        Bundle config = new Bundle().put("lv", lv);
        TimeScreen2 screen = open(TimeScreen2::new, config);
        BoxLayerT layer = (BoxLayerT) screen.getGameLayer();
        drag(layer);
        assertTrue(waitFor(() -> results.size() == 1, 10000));
        Bundle r = results.get(0);
        assertTrue(r.b);
        assertEquals(lv, r.i);
        assertEquals("titleFast", r.get("G-title", String.class));
        assertTrue(layer.getScore() >= layer.target);
        assertEquals(lv + 1, s.getLvTime());
        float factor = PlatformDC.get().getSpinnerDataArray().get(s.getEquipIndex()).getCoinOutputFactor();
        assertEquals((int) (layer.reward * factor), (int) r.get("reward", Integer.class));
    }

    @Test
    public void timeLevelFailsWhenTimeRunsOut() {
        Settings s = PlatformDC.get().getSettings();
        int lv = s.getLvTime();
        TimeScreen2 screen = open(TimeScreen2::new, new Bundle().put("lv", lv));
        BoxLayerT layer = (BoxLayerT) screen.getGameLayer();
        runOnGdx(() -> {
            layer.time_limit = 0.3f;
            layer.onStart();
        });
        assertTrue(waitFor(() -> results.size() == 1, 3000));
        assertFalse(results.get(0).b);
        assertNull(results.get(0).get("reward"));
        assertEquals(lv, s.getLvTime());
        assertTrue(waitFor(() -> screen.state == 7, 2000));
    }
}
