package com.misalix.spinner;

import com.misalix.entry.MainGame;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import org.junit.Test;

import java.util.List;

import static com.misalix.GdxTestSupport.*;
import static org.junit.Assert.*;

/** G9 toss, from the main menu's mode menu. */
public class TossTest {

    @Test
    public void aKickedSpinnerScoresUntilItTouchesTheTriggerAndTheBestIsSaved() throws Exception {
        MainGame game = LevelJobsTest.toModeMenu(p -> p.putLong(Settings.TOSS_BEST_SCORE, 100));
        List<Bundle> results = LevelJobsTest.results();
        tap(find(game.getBaseScreen().getStage().getRoot(), "modeToss"));
        assertTrue(waitFor(() -> game.getScreen() instanceof TostScreen, 5000));
        TostScreen screen = (TostScreen) game.getScreen();
        TostLayer layer = screen.tostLayer;
        assertTrue(waitFor(() -> layer.proxy.getStage() != null, 2000));

        // the spinner hovers until tapped; the kick sends it up, then it falls onto the trigger
        float y0 = layer.getSpinner().getPositionInPixel(null).y;
        tap(layer.proxy);
        assertTrue(waitFor(() -> screen.isState((short) 2) && layer.getSpinner().getPositionInPixel(null).y > y0 + 40, 2000));
        assertTrue(waitFor(() -> results.size() == 1, 10000));
        Bundle r = results.get(0);
        long score = layer.getScore();
        // 800 for the kick on top of 3000 a second in the air
        assertTrue(score >= 800 + 3000 * layer.running_time_elapsed - 5);
        assertEquals(Long.valueOf(score), r.get("score", Long.class));
        assertEquals(Long.valueOf(Calculator.free().calcRank(score)), r.get("rank", Long.class));
        assertEquals(Calculator.free().calcPercent(score), r.get("percent", Float.class), 1e-6f);
        assertEquals(Boolean.TRUE, r.get("newRecord", Boolean.class));
        Settings s = PlatformDC.get().getSettings();
        assertEquals(score, s.getTossBestScore());
        assertEquals(score, s.getPreferences().getLong(Settings.TOSS_BEST_SCORE));
        long coins = r.get("coinsAtEnd", Long.class);
        int reward = r.get("reward", Integer.class);
        assertTrue("the result screen credits the reward", waitFor(() -> s.getCoins() == coins + reward, 5000));
    }
}
