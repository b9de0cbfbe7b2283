/*
 * Plays free spins and a time level from the main menu, then checks pause, the result overlay and
 * the rate prompt. boot() starts a player who has played today and records UI_RESUME, UI_PAUSE and
 * END_GAME hub messages. open() taps a menu button and waits for a screen type; drag() starts a
 * round with a touch sequence beside the spinner. body() reaches the Box2D body through the game
 * layer, and results are forced by setting its angular velocity: 0 ends a free spin, a high value
 * reaches a level target.
 */
package com.misalix.spinner.ui;

import static com.misalix.GdxTestSupport.bootToMenu;
import static com.misalix.GdxTestSupport.find;
import static com.misalix.GdxTestSupport.platformCalls;
import static com.misalix.GdxTestSupport.runOnGdx;
import static com.misalix.GdxTestSupport.tap;
import static com.misalix.GdxTestSupport.touch;
import static com.misalix.GdxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.GdxTestSupport;
import com.misalix.common.BaseScreen;
import com.misalix.entry.MainGame;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.Bundle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.spinner.BaseSpinnerScreen;
import com.misalix.spinner.MessageChannels;
import com.misalix.spinner.SpinnerListener;
import com.misalix.spinner.SpinnerScreen;
import com.misalix.spinner.TimeScreen2;

/** Pause, the result screen and the rate prompt, from the main menu as a player runs them. */
public class ResultPauseTest {
    /**
     * Set by boot(), which every test calls first.
     */
    MainGame game;
    List<Integer> codes;
    List<Bundle> results;

    /** A player who has played once and took today's daily bonus. */
    void boot() {
        game = bootToMenu(GdxTestSupport::playedToday);
        // Listening starts right after boot, so the free spin's END_GAME bundle is results.get(0)
        // and the later level's is get(1).
        GdxTestSupport.Messages hub = GdxTestSupport.listen(MessageChannels.UI_RESUME, MessageChannels.UI_PAUSE, MessageChannels.END_GAME);
        codes = hub.codes;
        results = hub.results;
    }

    Group root() {
        return ((BaseScreen) game.getScreen()).getStage().getRoot();
    }

    <T extends BaseSpinnerScreen> T open(String button, Class<T> type) {
        // Taps the named region on the current screen and waits up to 5 s for a screen of the
        // given class.
        tap(find(root(), button));
        assertTrue(waitFor(() -> type.isInstance(game.getScreen()), 5000));
        return type.cast(game.getScreen());
    }

    /** the stage of the HUD and the overlays */
    static Group ui(BaseSpinnerScreen screen) {
        try {
            // getDeclaredField finds only fields declared on the runtime class itself, so an
            // inherited ui_stage would not be found.
            java.lang.reflect.Field f = screen.getClass().getDeclaredField("ui_stage");
            f.setAccessible(true);
            return ((Stage) f.get(screen)).getRoot();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Actor> T child(Group root, Class<T> type) {
        // Returns the first direct child of the type, or null; nested actors are not searched.
        for (Actor a : root.getChildren()) if (type.isInstance(a)) return type.cast(a);
        return null;
    }

    /** A tap on a button of an overlay once the overlay takes touches (after it scaled in). */
    static void tapIn(Group layer, String region) {
        // An overlay ignores touches until its entry animation ends, so an earlier tap would be
        // lost.
        assertTrue(waitFor(layer::isTouchable, 3000));
        tap(find(layer, region));
    }

    /** A drag around the spinner centre (240, 420) that starts the round. */
    static void drag(BaseSpinnerScreen screen) throws InterruptedException {
        // The game layer is an Actor, so touches go to the stage it sits on.
        Stage box = ((Actor) screen.getGameLayer()).getStage();
        // Press 100 to the right of the centre, then two moves and a release at the last point;
        // the 50 ms sleeps spread the steps over frames.
        runOnGdx(() -> touch(box, 340, 420, 0));
        Thread.sleep(50);
        runOnGdx(() -> touch(box, 340, 480, 1));
        Thread.sleep(50);
        runOnGdx(() -> touch(box, 300, 520, 1));
        runOnGdx(() -> touch(box, 300, 520, 2));
        // The round counts as started once the state is 2 and the score is above 0.
        assertTrue(waitFor(() -> screen.isState((short) 2) && screen.getGameLayer().getScore() > 0, 5000));
    }

    static com.badlogic.gdx.physics.box2d.Body body(BaseSpinnerScreen screen) {
        // Every screen used here must have a game layer that is a SpinnerListener.Proxy, or the
        // cast fails.
        return ((SpinnerListener.Proxy) screen.getGameLayer()).getSpinner().getBody();
    }

    float angle(BaseSpinnerScreen screen) {
        float[] a = {0};
        // Read on the libGDX thread so the angle is not taken between physics steps.
        runOnGdx(() -> a[0] = body(screen).getAngle());
        return a[0];
    }

    /** A free spin from the menu that ends when the spinner is stopped; returns its result overlay. */
    LevelOverUI freeSpinResult() throws Exception {
        SpinnerScreen screen = open("modeFree", SpinnerScreen.class);
        drag(screen);
        // Stopping the spinner ends the free spin and brings up the result overlay.
        runOnGdx(() -> body(screen).setAngularVelocity(0));
        Group ui = ui(screen);
        assertTrue(waitFor(() -> child(ui, LevelOverUI.class) != null, 5000));
        return child(ui, LevelOverUI.class);
    }

    @Test
    public void pauseStopsPlayResumeGoesOnAndMenuLeaves() throws Exception {
        boot();
        SpinnerScreen screen = open("modeFree", SpinnerScreen.class);
        drag(screen);
        // 30 keeps it turning, so a frozen angle during the pause is meaningful.
        runOnGdx(() -> body(screen).setAngularVelocity(30));
        Group ui = ui(screen);
        // the pause button slides in when play starts
        Thread.sleep(500);
        tap(find(ui, "pause"));
        assertTrue(waitFor(() -> child(ui, PauseLayer.class) != null, 2000));
        assertTrue(codes.contains(MessageChannels.UI_PAUSE));
        assertTrue(screen.isState((short) 3));
        float a0 = angle(screen);
        Thread.sleep(200);
        // Delta 0: no drift at all is allowed over 200 ms while paused.
        assertEquals(a0, angle(screen), 0);

        tapIn(child(ui, PauseLayer.class), "resume");
        assertTrue(waitFor(() -> child(ui, PauseLayer.class) == null, 2000));
        assertTrue(codes.contains(MessageChannels.UI_RESUME));
        assertTrue(screen.isState((short) 2));
        // The angle must move again within 1 s, so physics has resumed.
        assertTrue(waitFor(() -> body(screen).getAngle() != a0, 1000));

        tap(find(ui, "pause"));
        assertTrue(waitFor(() -> child(ui, PauseLayer.class) != null, 2000));
        tapIn(child(ui, PauseLayer.class), "menu");
        assertTrue(waitFor(() -> game.getScreen() instanceof MainMenuScreen, 3000));
    }

    @Test
    public void resultScreensCreditTheRewardAndTheirButtonsLead() throws Exception {
        boot();
        Settings s = PlatformDC.get().getSettings();
        // Balance before the spin; the credit check adds the result's reward to it.
        long coins = s.getCoins();
        // normal layout: score, rank and percent; the reward is credited; back plays again
        LevelOverUI over = freeSpinResult();
        int reward = results.get(0).get("reward", Integer.class);
        assertTrue(reward > 0);
        assertTrue(waitFor(() -> s.getCoins() == coins + reward, 3000));
        assertNotNull(results.get(0).get("percent", Float.class));
        Group ui = over.getParent();
        assertTrue(waitFor(() -> child(ui, RateLayer.class) != null, 3000));
        // The first result shows the rate prompt; it is refused so the result's buttons can be
        // used.
        tapIn(child(ui, RateLayer.class), "rateNo");
        assertTrue(waitFor(() -> child(ui, RateLayer.class) == null, 2000));
        // The new SpinnerScreen must be a different instance from this one.
        BaseScreen first = (BaseScreen) game.getScreen();
        tapIn(over, "back");
        assertTrue(waitFor(() -> game.getScreen() instanceof SpinnerScreen && game.getScreen() != first, 3000));

        // level layout: a time level cleared from the level picker; next opens the following level
        Actor back = find(ui((BaseSpinnerScreen) game.getScreen()), "backBtn");
        // the back button slides in
        assertTrue(waitFor(() -> back.getX() == 60, 2000));
        tap(back);
        assertTrue(waitFor(() -> game.getScreen() instanceof MainMenuScreen, 3000));
        tap(find(root(), "games"));
        assertTrue(waitFor(() -> !(game.getScreen() instanceof MainMenuScreen), 3000));
        tap(find(root(), "modeTime"));
        assertTrue(waitFor(() -> game.getScreen() instanceof LevelScreen, 3000));
        TimeScreen2 level = open("bgBlue", TimeScreen2.class);
        // lv 0 shows the blue tile opened the first time level.
        assertEquals(Integer.valueOf(0), level.getConfig().get("lv", Integer.class));
        // Read after opening, so only this level's reward is counted.
        long before = s.getCoins();
        drag(level);
        Group lui = ui(level);
        // the player keeps it spinning fast until the target is reached
        assertTrue(waitFor(() -> {
            // The velocity is set only in state 2, so the body is left alone once the round ends.
            if (level.isState((short) 2)) body(level).setAngularVelocity(90);
            return child(lui, LevelOverUI.class) != null;
        }, 15000));
        LevelOverUI done = child(lui, LevelOverUI.class);
        int levelReward = results.get(1).get("reward", Integer.class);
        assertTrue(waitFor(() -> s.getCoins() == before + levelReward, 3000));
        // completed is present only in the level layout; oNext must open a new TimeScreen2 with lv
        // 1.
        assertNotNull(find(done, "completed"));
        tapIn(done, "oNext");
        assertTrue(waitFor(() -> game.getScreen() instanceof TimeScreen2 && game.getScreen() != level, 3000));
        assertEquals(Integer.valueOf(1), ((TimeScreen2) game.getScreen()).getConfig().get("lv", Integer.class));
    }

    @Test
    public void theFirstResultAsksForARatingOnce() throws Exception {
        boot();
        Settings s = PlatformDC.get().getSettings();
        LevelOverUI over = freeSpinResult();
        Group ui = over.getParent();
        assertTrue(waitFor(() -> child(ui, RateLayer.class) != null, 3000));
        // Cleared before rateYes, so called(7) can only match a platform call this tap makes.
        platformCalls.clear();
        tapIn(child(ui, RateLayer.class), "rateYes");
        assertTrue(waitFor(() -> child(ui, RateLayer.class) == null, 2000));
        assertTrue(GdxTestSupport.called(7));
        // hasRate stays true, which keeps the prompt off the second result below.
        assertTrue(s.hasRate());

        // the next result shows no prompt
        tapIn(over, "back");
        // A different ui root proves a new screen, since the old one is also a SpinnerScreen.
        assertTrue(waitFor(() -> game.getScreen() instanceof SpinnerScreen && ui(((SpinnerScreen) game.getScreen())) != ui, 3000));
        SpinnerScreen again = (SpinnerScreen) game.getScreen();
        drag(again);
        runOnGdx(() -> body(again).setAngularVelocity(0));
        Group ui2 = ui(again);
        assertTrue(waitFor(() -> child(ui2, LevelOverUI.class) != null, 5000));
        // 1.5 s gives a prompt time to appear; a short wait must then find none.
        Thread.sleep(1500);
        assertFalse(waitFor(() -> child(ui2, RateLayer.class) != null, 100));
    }
}
