package com.misalix.spinner;

import com.badlogic.gdx.physics.box2d.Body;
import com.misalix.entry.MainGame;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.spinner.ui.EquipLayer;
import org.junit.Test;

import java.util.List;

import static com.misalix.GdxTestSupport.*;
import static org.junit.Assert.*;

/** Toss, from the main menu's mode menu; a round with the equip dialog ends too. */
public class TossTest {

    @Test
    public void aKickedSpinnerScoresUntilItTouchesTheTriggerAndTheBestIsSaved() throws Exception {
        MainGame game = LevelJobsTest.toModeMenu(p -> p.putLong(Settings.TOSS_BEST_SCORE, 100));
        List<Bundle> results = LevelJobsTest.results();
        TostScreen screen = kick(game);
        TostLayer layer = screen.tostLayer;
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

        // a pause and a resume (hub 22, 21) after the end leave it ended
        short ended = screen.state;
        runOnGdx(() -> {
            PlatformDC.get().getHub().sendMessage(null, MessageChannels.UI_PAUSE);
            PlatformDC.get().getHub().sendMessage(null, MessageChannels.UI_RESUME);
        });
        assertEquals(ended, screen.state);
    }

    @Test
    public void aWallBouncesTheSpinnerBack() throws Exception {
        TostScreen screen = kick(LevelJobsTest.toModeMenu(p -> {}));
        Body body = screen.tostLayer.getSpinner().body;
        // moving slowly left, 1 m from the left wall: the wall's kick sends it back faster
        runOnGdx(() -> {
            body.setTransform(1.5f, 5, 0);
            body.setLinearVelocity(-4, 0);
        });
        assertTrue(waitFor(() -> body.getLinearVelocity().x > 12, 2000));
    }

    /** From the mode menu: TOSS, then a tap that kicks the hovering spinner up. */
    static TostScreen kick(MainGame game) {
        tap(find(game.getBaseScreen().getStage().getRoot(), "modeToss"));
        assertTrue(waitFor(() -> game.getScreen() instanceof TostScreen, 5000));
        TostScreen screen = (TostScreen) game.getScreen();
        TostLayer layer = screen.tostLayer;
        assertTrue(waitFor(() -> layer.proxy.getStage() != null, 2000));
        float y0 = layer.getSpinner().getPositionInPixel(null).y;
        tap(layer.proxy);
        assertTrue(waitFor(() -> screen.isState((short) 2) && layer.getSpinner().getPositionInPixel(null).y > y0 + 40, 2000));
        return screen;
    }

    @Test
    public void aTossStillEndsWithItsResultAfterTheEquipDialog() throws Exception {
        for (String answer : new String[]{"eqNo", "eqYes"}) {
            MainGame game = LevelJobsTest.toModeMenu(p -> {});
            List<Bundle> results = LevelJobsTest.results();
            TostScreen screen = kick(game);
            // an unlock in play offers the spinner; either answer gives the spinner a push up
            runOnGdx(() -> screen.show_equip_spinner(1));
            EquipLayer dialog = SpinJobsTest.child(screen.ui_stage.getRoot(), EquipLayer.class);
            assertEquals(3, screen.state);
            tap(find(dialog, answer));
            assertTrue(answer, waitFor(() -> results.size() == 1, 20000));
            assertEquals(answer.equals("eqYes") ? 1 : 0, screen.tostLayer.getSpinner().getSpinnerData().getId());
        }
    }
}
