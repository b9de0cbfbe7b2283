/*
 * Drives the main menu's settings dialog and exit dialog through taps and the back key on a booted
 * headless game. bootQuiet stores a player who has played today, so no bonus layer covers the
 * menu. waitTouchable waits for a dialog to accept input before the test taps it. platformCalls is
 * cleared just before the action under check, so called(n) reflects only that action. Touches are
 * posted to the render thread, and results are polled with waitFor.
 */
package com.misalix.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.GdxTestSupport;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.spinner.ui.SettingUI;

import java.lang.reflect.Proxy;

import org.junit.Test;

/** The main menu's own dialogs: settings and the exit dialog on the back key. */
public class MenuJobsTest {
    /** A returning player who has claimed today's bonus: the menu shows with nothing on top. */
    static MainMenuScreen bootQuiet() {
        MainGame game = GdxTestSupport.bootToMenu(p -> {
            p.putInteger(Settings.CURRENT_LV, 1);
            GdxTestSupport.playedToday(p);
        });
        return (MainMenuScreen) game.getScreen();
    }

    /**
     * Polls up to 5 s for a touchable direct child of the stage root with the given type, keeping
     * the last one found. Waiting on touchability rather than presence keeps the test from tapping
     * a dialog before it accepts input.
     */
    static <T extends Actor> T waitTouchable(Stage stage, Class<T> type) {
        Object[] found = new Object[1];
        assertTrue(GdxTestSupport.waitFor(() -> {
            // Reset on each poll, so a child seen earlier and since removed or made untouchable is
            // not returned.
            found[0] = null;
            for (Actor a : stage.getRoot().getChildren())
                if (type.isInstance(a) && a.isTouchable()) found[0] = a;
            return found[0] != null;
        }, 5000));
        return type.cast(found[0]);
    }

    @Test
    public void settingsTogglesTakeEffectAndPersist() {
        MainMenuScreen mm = bootQuiet();
        Stage stage = mm.getStage();
        GdxTestSupport.tap(GdxTestSupport.find(stage.getRoot(), "settingIcon"));
        SettingUI ui = waitTouchable(stage, SettingUI.class);
        // Cleared after the dialog opens, so called(32) below sees only calls made by the toggles.
        GdxTestSupport.platformCalls.clear();
        // the switches of the column at x 365: notification 300, music 355, sound 410
        for (int y : new int[]{300, 355, 410})
            GdxTestSupport.runOnGdx(() -> {
                // touch is called with 0 and then 2 at the same point, inside one render-thread
                // task, so both arrive before the next frame.
                GdxTestSupport.touch(stage, 365, y, 0);
                GdxTestSupport.touch(stage, 365, y, 2);
            });
        Settings s = PlatformDC.get().getSettings();
        // All three settings must be off within 2 s.
        assertTrue(GdxTestSupport.waitFor(() -> !s.isNotificationOn() && !s.isMusicOn() && !s.isSoundOn(), 2000));
        assertTrue(GdxTestSupport.called(32));
        GdxTestSupport.runOnGdx(() -> assertEquals(-1, PlatformDC.get().getPlayer().play(2, false).id)); // sounds are off
        // the back key goes to the dialog on top (it closes and saves), not to the exit dialog
        GdxTestSupport.pressBack();
        assertTrue(GdxTestSupport.waitFor(() -> ui.getParent() == null, 3000));
        GdxTestSupport.runOnGdx(() -> assertNull(mm.exit_layer));
        // A fresh HeadlessPreferences reads the saved file, so these checks pass only if closing
        // the dialog persisted the toggles.
        Preferences saved = new HeadlessPreferences("spinner", GdxTestSupport.PREFS);
        // The default is true, so a key that was never written fails the check.
        assertFalse(saved.getBoolean("musicOn", true));
        assertFalse(saved.getBoolean("soundOn", true));
        assertFalse(saved.getBoolean("NOT", true));
    }

    @Test
    public void backKeyExitDialog() {
        MainMenuScreen mm = bootQuiet();
        Stage stage = mm.getStage();
        GdxTestSupport.pressBack();
        waitTouchable(stage, MainMenuScreen.ExitLayer.class);
        // Cleared only once the dialog is up, so called(8) counts only calls made by exitMore.
        GdxTestSupport.platformCalls.clear();
        GdxTestSupport.tap(GdxTestSupport.find(stage.getRoot(), "exitMore"));
        assertTrue(GdxTestSupport.waitFor(() -> mm.exit_layer.getParent() == null, 3000));
        assertTrue(GdxTestSupport.called(8));

        // Each back press reopens the dialog, so the three buttons are tried on three separate
        // dialogs.
        GdxTestSupport.pressBack();
        waitTouchable(stage, MainMenuScreen.ExitLayer.class);
        GdxTestSupport.tap(GdxTestSupport.find(stage.getRoot(), "exitNo"));
        assertTrue(GdxTestSupport.waitFor(() -> mm.exit_layer.getParent() == null, 3000));

        GdxTestSupport.pressBack();
        waitTouchable(stage, MainMenuScreen.ExitLayer.class);
        // yes exits the application; the running one is kept for the other tests
        Application real = Gdx.app;
        int[] exits = {0};
        // The proxy forwards every method to the real Application except exit, which is counted
        // instead, so tapping yes does not stop the test JVM.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
            new Class<?>[]{Application.class}, (p, m, args) -> {
                if (!m.getName().equals("exit")) return m.invoke(real, args);
                exits[0]++;
                return null;
            });
        try {
            GdxTestSupport.tap(GdxTestSupport.find(stage.getRoot(), "exitYes"));
            assertTrue(GdxTestSupport.waitFor(() -> exits[0] == 1, 3000));
        } finally {
            // Restored in finally, so a failed wait still leaves the real Application in place for
            // later tests.
            Gdx.app = real;
        }
    }
}
