/*
 * Checks the two bonuses a returning player can get on the booted main menu. The daily bonus pays
 * once per local day and advances the day count. The offline bonus pays for the time elapsed since
 * the last offline stamp. Each test seeds preferences through bootToMenu and taps dialogs. It then
 * reads both the live Settings on the render thread and a fresh HeadlessPreferences from the saved
 * file, so a check passes only if the value was also persisted.
 */
package com.misalix.spinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.GdxTestSupport;
import com.misalix.entry.MainGame;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.spinner.ui.DailyBonusLayer;
import com.misalix.spinner.ui.OfflineBonusLayer;

import java.util.TimeZone;

import org.junit.Test;

/** The bonuses a returning player gets on the main menu: daily and offline. */
public class BonusJobsTest {
    /**
     * Milliseconds in a day; dividing a local millisecond count by it gives a day number.
     */
    static final long DAY = 86400000L;

    /**
     * Waits up to 3 s for a direct child of the root with that type and returns the last one
     * found. Unlike BootTest's layer, it fails the test if none appears.
     */
    static <T> T layer(Stage stage, Class<T> type) {
        Object[] found = new Object[1];
        assertTrue(GdxTestSupport.waitFor(() -> {
            for (Actor a : stage.getRoot().getChildren())
                if (type.isInstance(a)) found[0] = a;
            return found[0] != null;
        }, 3000));
        return type.cast(found[0]);
    }

    static void tapAt(Stage stage, float x, float y) {
        GdxTestSupport.runOnGdx(() -> {
            GdxTestSupport.touch(stage, x, y, 0);
            GdxTestSupport.touch(stage, x, y, 2);
        });
        // A condition that is never true makes waitFor just wait 100 ms; its false result is
        // ignored.
        GdxTestSupport.waitFor(() -> false, 100); // the click runs on the next act
    }

    static Settings settings() {
        return PlatformDC.get().getSettings();
    }

    @Test
    public void dailyBonusPaysTheDaysRewardOnceADay() {
        // Local time in ms, UTC plus the zone's raw offset, so today / DAY is the local day
        // number; daylight saving is not included.
        long today = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
        MainGame game = GdxTestSupport.bootToMenu(p -> {
            p.putInteger(Settings.CURRENT_LV, 1);
            p.putInteger(Settings.PLAY_COUNT, 1);
            p.putInteger(Settings.DAILY_BONUS_DAY, 1);
            // Day 1 was claimed exactly one day ago, so day 2 is due now.
            p.putLong(Settings.DAILY_BONUS_TIME, today - DAY);
        });
        Stage stage = ((MainMenuScreen) game.getScreen()).getStage();
        DailyBonusLayer daily = layer(stage, DailyBonusLayer.class);
        tapAt(stage, 240, 500); // day 2: 3000 coins and spinner 11
        GdxTestSupport.runOnGdx(() -> {
            // The 1000 coins held before plus day 2's 3000 give 4000.
            assertEquals(4000, settings().getCoins());
            assertEquals(0, settings().getSpinState(11));
        });
        Preferences saved = new HeadlessPreferences("spinner", GdxTestSupport.PREFS);
        assertEquals(2, saved.getInteger(Settings.DAILY_BONUS_DAY));
        // Compared as day numbers, since the stored time is the moment of the claim, not the
        // test's start.
        assertEquals(today / DAY, saved.getLong(Settings.DAILY_BONUS_TIME) / DAY);
        assertEquals(4000, saved.getLong(Settings.COINS));

        // After closing, reopening through the daily icon shows the dialog again, but taps at
        // (240, 500) and (380, 500) must pay nothing more today.
        GdxTestSupport.tap(GdxTestSupport.find(daily, "btnX"));
        assertTrue(GdxTestSupport.waitFor(() -> daily.getParent() == null, 3000));
        GdxTestSupport.tap(GdxTestSupport.find(stage.getRoot(), "dailyIcon"));
        DailyBonusLayer again = layer(stage, DailyBonusLayer.class);
        assertNotNull(again);
        tapAt(stage, 240, 500);
        tapAt(stage, 380, 500);
        GdxTestSupport.runOnGdx(() -> assertEquals(4000, settings().getCoins()));
    }

    @Test
    public void offlineBonusPaysForTimeAway() throws InterruptedException {
        GdxTestSupport.init();
        // best factor 2.2 (spinner 0 at lv 4): 17 s away already earn a coin
        while (PlatformUtils.queryElapsedTime() < 20000) Thread.sleep(200);
        // away0 and away1 bracket the moment the bonus is computed, since the exact elapsed time
        // at boot is not known.
        long away0 = PlatformUtils.queryElapsedTime();
        MainGame game = GdxTestSupport.bootToMenu(p -> {
            p.putInteger(Settings.CURRENT_LV, 1);
            GdxTestSupport.playedToday(p);
            // Spinner 0 at level 4 gives the factor used in the bound below; LAST_OFFLINE 0 makes
            // all elapsed time count as time away.
            p.putInteger("spinLv0", 4);
            p.putLong(Settings.LAST_OFFLINE, 0);
        });
        long away1 = PlatformUtils.queryElapsedTime();
        Stage stage = ((MainMenuScreen) game.getScreen()).getStage();
        OfflineBonusLayer offline = layer(stage, OfflineBonusLayer.class);
        GdxTestSupport.tap(GdxTestSupport.find(offline, "collect"));
        assertTrue(GdxTestSupport.waitFor(() -> settings().getCoins() > 1000, 3000));
        Preferences saved = new HeadlessPreferences("spinner", GdxTestSupport.PREFS);
        long bonus = saved.getLong(Settings.COINS) - 1000;
        // The bonus must lie between the formula at the two bracketing times: factor × seconds
        // away / 36, truncated. At 20 s, 2.2 × 20 / 36 ≈ 1.22, so 1 coin.
        assertTrue(bonus >= (int) (2.2f * away0 / 1000f / 36) && bonus <= (int) (2.2f * away1 / 1000f / 36));
        long last = saved.getLong(Settings.LAST_OFFLINE);
        // The stored offline stamp is the elapsed time at the moment of the bonus, within the same
        // bracket.
        assertTrue(last >= away0 && last <= away1);
    }
}
