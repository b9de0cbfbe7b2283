package com.misalix.spinner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.GdxTestSupport;
import com.misalix.common.Utils;
import com.misalix.common.BaseScreen;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.entry.MainGame;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.spinner.ui.EquipLayer;
import com.misalix.spinner.ui.GuideLayer;
import org.junit.Test;

import java.util.List;
import java.util.function.Consumer;

import static com.misalix.GdxTestSupport.find;
import static com.misalix.GdxTestSupport.runOnGdx;
import static com.misalix.GdxTestSupport.tap;
import static com.misalix.GdxTestSupport.waitFor;
import static org.junit.Assert.*;

/**
 * The spin modes as a player runs them from the main menu: free and timed spin, the quick end,
 * the first-play guide, the equip offer for a spinner unlocked in play, and the player level-up.
 */
public class SpinJobsTest {
    MainGame game;
    List<Integer> codes;
    List<Bundle> results;

    /** A player who has played once and took today's daily bonus, plus what {@code saved} writes. */
    void boot(Consumer<Preferences> saved) {
        game = GdxTestSupport.bootToMenu(p -> {
            GdxTestSupport.playedToday(p);
            saved.accept(p);
        });
        GdxTestSupport.Messages hub = GdxTestSupport.listen(MessageChannels.LV_GRADE, MessageChannels.START_GAME, MessageChannels.END_GAME, MessageChannels.QUICK_END_SHOW, MessageChannels.QUICK_END_HIDE);
        codes = hub.codes;
        results = hub.results;
    }

    /** Taps a main-menu button and waits for the play screen it opens. */
    <T extends BaseSpinnerScreen> T play(String button, Class<T> type) {
        tap(find(((MainMenuScreen) game.getScreen()).getStage().getRoot(), button));
        assertTrue(waitFor(() -> type.isInstance(game.getScreen()), 5000));
        return type.cast(game.getScreen());
    }

    /** A touch on the screen at 480x800 stage point (x, y), through the screen's input processor. */
    void touch(float x, float y, int phase) {
        runOnGdx(() -> GdxTestSupport.touch(((BaseScreen) game.getScreen()).getStage(), x, y, phase));
    }

    /** A finger circling the spinner centre (240, 420) once, counter-clockwise. */
    void swirl() throws InterruptedException {
        touch(340, 420, 0);
        for (int deg = 30; deg <= 360; deg += 30) {
            Thread.sleep(20);
            touch(240 + 100 * MathUtils.cosDeg(deg), 420 + 100 * MathUtils.sinDeg(deg), 1);
        }
        touch(340, 420, 2);
    }

    static <T extends Actor> T child(Group root, Class<T> type) {
        for (Actor a : root.getChildren()) {
            if (type.isInstance(a)) return type.cast(a);
            if (a instanceof Group && child((Group) a, type) != null) return child((Group) a, type);
        }
        return null;
    }

    @Test
    public void freeSpinFromTheMenuScoresAndSavesWhenTheSpinnerStops() throws Exception {
        boot(p -> {});
        Settings s = PlatformDC.get().getSettings();
        SpinnerScreen screen = play("modeFree", SpinnerScreen.class);
        swirl();
        assertTrue(waitFor(() -> screen.layer.getScore() > 0 && screen.state == 2, 5000));
        assertTrue(s.exp() > 0);
        long coins = s.getCoins();

        runOnGdx(() -> screen.layer.getSpinner().body.setAngularVelocity(0));
        assertTrue(waitFor(() -> results.size() == 1, 5000));
        long score = screen.layer.getScore();
        assertEquals(Long.valueOf(score), results.get(0).get("score", Long.class));
        int reward = results.get(0).get("reward", Integer.class);
        assertTrue(reward > 0);
        // the result screen credits the reward
        assertTrue(waitFor(() -> s.getCoins() >= coins + reward, 5000));
        Preferences saved = Gdx.app.getPreferences("spinner");
        assertEquals(score, saved.getLong(Settings.FREE_BEST_SCORE));
        assertEquals(2, saved.getInteger(Settings.PLAY_COUNT));

        // a pause and a resume (hub 22, 21) after the end leave the round ended
        short ended = screen.state;
        runOnGdx(() -> {
            PlatformDC.get().getHub().sendMessage(null, MessageChannels.UI_PAUSE);
            PlatformDC.get().getHub().sendMessage(null, MessageChannels.UI_RESUME);
        });
        Thread.sleep(500);
        assertEquals(ended, screen.state);
        assertEquals(1, results.size());
    }

    @Test
    public void timedSpinEndsByTheQuickEndButtonAndSavesTheTimedBest() throws Exception {
        boot(p -> {});
        TimeSpinScreen screen = play("timed", TimeSpinScreen.class);
        swirl();
        assertTrue(waitFor(() -> screen.layer.getScore() > 0 && screen.state == 2, 5000));
        assertNull(find(screen.ui_stage.getRoot(), "quickEnd"));

        // at rest the round goes on and the quick end button shows (hub 60)
        runOnGdx(() -> screen.layer.getSpinner().body.setAngularVelocity(0));
        assertTrue(waitFor(() -> codes.contains(MessageChannels.QUICK_END_SHOW), 3000));
        assertEquals(2, screen.state);
        tap(find(screen.ui_stage.getRoot(), "quickEnd"));
        assertTrue(waitFor(() -> results.size() == 1, 3000));
        assertTrue(codes.contains(MessageChannels.QUICK_END_HIDE));
        Bundle r = results.get(0);
        long score = screen.layer.getScore();
        assertEquals(Long.valueOf(score), r.get("score", Long.class));
        // coins x2: twice the free-spin reward for the same percent
        float factor = PlatformDC.get().getSpinnerDataArray().get(0).getCoinOutputFactor();
        assertEquals((int) (200 * 2 * factor * r.get("percent", Float.class)), (int) r.get("reward", Integer.class));
        assertEquals(score, Gdx.app.getPreferences("spinner").getLong(Settings.TIMED_BEST_SCORE));
    }

    @Test
    public void theFirstPlayShowsTheFingerGuideUntilPlayStarts() throws Exception {
        boot(p -> {});
        SpinnerScreen screen = play("modeFree", SpinnerScreen.class);
        assertNotNull(child(screen.ui_stage.getRoot(), GuideLayer.class));
        runOnGdx(() -> assertEquals(1, ((InputMultiplexer) Gdx.input.getInputProcessor()).size()));
        // the player follows the finger: the first swirl starts the game and the guide leaves
        swirl();
        assertTrue(waitFor(() -> screen.state == 2 && screen.layer.getScore() > 0, 5000));
        assertNull(child(screen.ui_stage.getRoot(), GuideLayer.class));
    }

    /** The level-unlocked spinner with the lowest level, from the game's own table: {id, level}. */
    static int[] firstLevelUnlock() {
        int[] first = {-1, Integer.MAX_VALUE};
        GdxTestSupport.init();
        for (SpinnerData d : Helper.loadCSV(SpinnerData.class, "csv/spinner.csv")) {
            if (d.init().type() == 'L' && d.value() < first[1]) first = new int[]{d.getId(), d.value()};
        }
        return first;
    }

    @Test
    public void equipLayerYesEquipsASpinnerUnlockedInFreeSpin() throws Exception {
        int[] unlock = firstLevelUnlock();
        boot(p -> p.putInteger(Settings.CURRENT_LV, unlock[1]));
        Settings s = PlatformDC.get().getSettings();
        SpinnerScreen screen = play("modeFree", SpinnerScreen.class);
        swirl();
        // the spinner of this level unlocks in play: the game pauses under the equip offer
        assertTrue(waitFor(() -> child(screen.ui_stage.getRoot(), EquipLayer.class) != null, 5000));
        assertEquals(3, screen.state);
        assertEquals(0, s.getSpinState(unlock[0]));
        tap(find(child(screen.ui_stage.getRoot(), EquipLayer.class), "eqYes"));
        assertTrue(waitFor(() -> child(screen.ui_stage.getRoot(), EquipLayer.class) == null, 2000));
        assertEquals(2, screen.state);
        assertEquals(unlock[0], screen.layer.getSpinner().getSpinnerData().getId());
        assertEquals(unlock[0], Gdx.app.getPreferences("spinner").getInteger("eqSpin"));
        // the speed readout scales by the new spinner's top speed
        runOnGdx(() -> assertEquals(screen.layer.getSpinner().body.getAngularVelocity()
            * screen.layer.getSpinner().getSpinnerData().getMaxAngularVelocity() / 900f,
            child(screen.ui_stage.getRoot(), RotateSpeedActor.class).getSpeed(), 1e-3f));
    }

    @Test
    public void unlockHintTapEquipsASpinnerUnlockedInTimedSpin() throws Exception {
        int[] unlock = firstLevelUnlock();
        boot(p -> p.putInteger(Settings.CURRENT_LV, unlock[1]));
        TimeSpinScreen screen = play("timed", TimeSpinScreen.class);
        swirl();
        assertTrue(waitFor(() -> child(screen.ui_stage.getRoot(), UnlockHint.class) != null, 5000));
        UnlockHint hint = child(screen.ui_stage.getRoot(), UnlockHint.class);
        assertEquals(unlock[0], hint.spinner_id);
        assertEquals(2, screen.state);
        // more hints load more spinners' atlases; the one on screen stays loaded
        runOnGdx(() -> {
            for (int id = 40; id < 46; id++) PlatformDC.get().getSpinnerLoader().load_get(id);
            int on = PlatformDC.get().getSettings().getEquipIndex();
            assertTrue(Utils.getAssetManager().isLoaded("s" + on + "t.atlas"));
        });
        assertTrue(waitFor(() -> hint.getScaleX() == 1, 2000));
        tap(hint.icon);
        assertTrue(waitFor(() -> hint.getParent() == null, 2000));
        assertEquals(unlock[0], screen.layer.getSpinner().getSpinnerData().getId());
        assertEquals(unlock[0], Gdx.app.getPreferences("spinner").getInteger("eqSpin"));
    }

    @Test
    public void scoringPastTheLevelNeedLevelsUpShowsItAndUnlocksByLevel() throws Exception {
        int[] unlock = firstLevelUnlock();
        boot(p -> p.putInteger(Settings.CURRENT_LV, unlock[1] - 1));
        Settings s = PlatformDC.get().getSettings();
        SpinnerScreen screen = play("modeFree", SpinnerScreen.class);
        for (int i = 0; i < 8 && !codes.contains(MessageChannels.LV_GRADE); i++) {
            swirl();
        }
        assertTrue(waitFor(() -> codes.contains(MessageChannels.LV_GRADE), 5000));
        int lv = s.lv();
        assertTrue(lv >= unlock[1]);
        assertEquals(lv, Gdx.app.getPreferences("spinner").getInteger(Settings.CURRENT_LV));
        FontActor lvText = child(screen.upperLayer, FontActor.class);
        assertTrue(waitFor(() -> ("LV." + lv).contentEquals(lvText.getStr()), 2000));
        // the EXP bar fills the track (the background less 12 px a side) by exp / need
        runOnGdx(() -> assertEquals((float) s.exp() / s.currentNeedExpAt() * (find(screen.upperLayer, "bgBar").getWidth() - 24),
            child(screen.upperLayer, XpatchActor.class).getWidth(), 0.5f));
        // the level's spinner unlocks and is offered at once
        assertTrue(waitFor(() -> child(screen.ui_stage.getRoot(), EquipLayer.class) != null, 2000));
        assertEquals(0, s.getSpinState(unlock[0]));
    }
}
