/*
 * Drives the shop flows through the running headless game: each test boots a returning player with
 * preferences written before start, taps buttons found by atlas region name, and checks coins,
 * unlock states and platform calls through the live Settings. Button lookup returns the topmost
 * visible actor for a region, and taps wait until that actor has no running actions and is
 * touchable. Checks that read game state are passed to runOnGdx so they run on the render thread.
 * Recorded platform calls are cleared just before the step whose calls are then checked.
 */
package com.misalix.spinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.GdxTestSupport;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.entry.MainGame;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.Bundle;
import com.misalix.platform.Platform;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.spinner.p2p.HallScreen;
import com.misalix.spinner.ui.LimitSaleLayer;
import com.misalix.spinner.ui.ShopLayer;

import java.util.function.Consumer;

import org.junit.Test;

/** Spending and buying: shop screen, coin shop, limited-time sale, video reward. */
public class ShopJobsTest {
    /** A returning player who has claimed today's bonus, plus {@code saved}. */
    static MainGame bootQuiet(Consumer<Preferences> saved) {
        // The two defaults are written before saved runs, so a test's consumer can override either
        // key.
        return GdxTestSupport.bootToMenu(p -> {
            p.putInteger(Settings.CURRENT_LV, 1);
            GdxTestSupport.playedToday(p);
            saved.accept(p);
        });
    }


    /** The topmost shown actor under {@code root} with the atlas region {@code name}. */
    static ScalableAnchorActor shown(Group root, String name) {
        // A later match overwrites found, so the last visible match in child order wins; scene2d
        // draws children in that order, so it is the one drawn on top.
        ScalableAnchorActor found = null;
        for (Actor a : root.getChildren()) {
            // A hidden actor is skipped together with its whole subtree.
            if (!a.isVisible()) continue;
            if (a instanceof ScalableAnchorActor && ((ScalableAnchorActor) a).getTextureRegion() instanceof TextureAtlas.AtlasRegion
                && name.equals(((TextureAtlas.AtlasRegion) ((ScalableAnchorActor) a).getTextureRegion()).name))
                found = (ScalableAnchorActor) a;
            // A match inside a later group replaces any earlier one; the subtree is searched
            // twice, once to test and once to take the result.
            if (a instanceof Group && shown((Group) a, name) != null)
                found = shown((Group) a, name);
        }
        return found;
    }

    /** Waits until the actor showing {@code name} is settled (no actions) and taps it. */
    static void tapShown(Stage stage, String name) {
        // A one-element array lets the lambda pass out the actor it found, as a lambda can only
        // capture effectively final locals.
        ScalableAnchorActor[] a = new ScalableAnchorActor[1];
        assertTrue(name, GdxTestSupport.waitFor(() -> {
            a[0] = shown(stage.getRoot(), name);
            // A region still scaling or fading in, or not yet touchable, keeps the wait going
            // until the 3 s limit.
            return a[0] != null && !a[0].hasActions() && a[0].isTouchable();
        }, 3000));
        GdxTestSupport.tap(a[0]);
        // The wait's result is ignored; the call serves only as a short pause.
        GdxTestSupport.waitFor(() -> false, 100); // the click runs on the next act
    }

    static Settings settings() {
        return PlatformDC.get().getSettings();
    }

    @Test
    public void shopScreenSpendsCoinsAndBackReturns() {
        // The coins are spent in steps asserted below: 5700 less 200 for the upgrade gives 5500,
        // less 500 for spinner 1 gives 5000, and the backdrop steps leave 0.
        MainGame game = bootQuiet(p -> {
            p.putLong(Settings.COINS, 5700);
            p.putInteger(Settings.GUIDE_UPGRADE_STATE, 10);
        });
        tapShown(((MainMenuScreen) game.getScreen()).getStage(), "modeFree");
        assertTrue(GdxTestSupport.waitFor(() -> game.getScreen() instanceof SpinnerScreen, 5000));
        SpinnerScreen spin = (SpinnerScreen) game.getScreen();
        tapShown(spin.ui_stage, "shop");
        assertTrue(GdxTestSupport.waitFor(() -> game.getScreen() instanceof ShopScreen, 5000));
        ShopScreen shop = (ShopScreen) game.getScreen();
        Stage stage = shop.getStage();

        // Cleared here so the check below sees only calls from the two taps that follow.
        GdxTestSupport.platformCalls.clear();
        tapShown(stage, "equip0"); // spinner 0 is equipped: its button does nothing
        tapShown(stage, "upgrade");
        GdxTestSupport.runOnGdx(() -> {
            assertFalse(GdxTestSupport.called(3)); // equipping shows an ad
            assertEquals(1, settings().getSpinnerLv(0));
            assertEquals(5500, settings().getCoins());
            // slide one spinner to the left; the still touches leave no fling
            GdxTestSupport.touch(stage, 400, 430, 0);
            for (int i = 0; i < 31; i++) GdxTestSupport.touch(stage, 100, 430, 1);
            GdxTestSupport.touch(stage, 100, 430, 2);
        });
        assertTrue(GdxTestSupport.waitFor(() -> shop.show_index == 1 && !shop.slider.hasActions(), 3000));
        tapShown(stage, "unlockBtn");
        GdxTestSupport.runOnGdx(() -> {
            // Buying spinner 1 also equips it, for 500 coins (5500 to 5000).
            assertEquals(1, settings().getEquipIndex());
            assertEquals(5000, settings().getCoins());
        });

        tapShown(stage, "tabR"); // backdrops
        tapShown(stage, "rightArrow");
        tapShown(stage, "unlockBtn"); // buy backdrop 1
        tapShown(stage, "equip1");
        tapShown(stage, "rightArrow");
        tapShown(stage, "unlockBtn"); // too few coins for backdrop 2: the coin shop opens
        ShopLayer[] coinShop = new ShopLayer[1];
        GdxTestSupport.runOnGdx(() -> {
            // The coin shop is looked up as a direct child of the stage root.
            for (Actor a : stage.getRoot().getChildren())
                if (a instanceof ShopLayer) coinShop[0] = (ShopLayer) a;
            assertNotNull(coinShop[0]);
            // Coins already at 0 and backdrop 2 still at -1 show the refused purchase took
            // nothing.
            assertEquals(0, settings().getCoins());
            assertEquals(-1, settings().getBackdropState(2));
        });
        GdxTestSupport.tap(GdxTestSupport.find(coinShop[0], "btnX"));
        // The layer leaves the stage only after its close runs, so the test waits for the parent
        // to become null.
        assertTrue(GdxTestSupport.waitFor(() -> coinShop[0].getParent() == null, 3000));

        tapShown(stage, "backBtn");
        assertTrue(GdxTestSupport.waitFor(() -> game.getScreen() instanceof SpinnerScreen, 5000));
        // Back builds a new SpinnerScreen instead of returning to the old instance.
        assertNotSame(spin, game.getScreen());
        // A fresh read of the preferences file shows the purchases were written out, not only held
        // in memory.
        Preferences saved = new HeadlessPreferences("spinner", GdxTestSupport.PREFS);
        assertEquals(0, saved.getLong(Settings.COINS));
        assertEquals(1, saved.getInteger("spinLv0"));
        assertEquals(1, saved.getInteger("eqSpin"));
        assertEquals(1, saved.getInteger(Settings.BACKDROP_ + 1));
        assertEquals(1, saved.getInteger(Settings.EQ_BACKDROP));
    }

    @Test
    public void coinShopAsksThePlatformAndAddsNothingUnpaid() {
        MainGame game = bootQuiet(p -> {});
        tapShown(((MainMenuScreen) game.getScreen()).getStage(), "modeP2P");
        assertTrue(GdxTestSupport.waitFor(() -> game.getScreen() instanceof HallScreen, 5000));
        Stage stage = ((HallScreen) game.getScreen()).getStage();
        tapShown(stage, "coinBtn");
        // Cleared after the coin shop opens, so only the purchase tap's calls count.
        GdxTestSupport.platformCalls.clear();
        tapShown(stage, "itemBg"); // the last of the six goods
        assertTrue(GdxTestSupport.waitFor(() -> GdxTestSupport.called(9, 5), 2000));
        // Coins stay at 1000: asking the platform to sell credits nothing by itself.
        GdxTestSupport.runOnGdx(() -> assertEquals(1000, settings().getCoins()));
    }

    @Test
    public void limitedTimeSaleCountsDownAndBuysThroughThePlatform() {
        MainGame game = bootQuiet(p -> {});
        Stage stage = ((MainMenuScreen) game.getScreen()).getStage();
        // Taken right after boot; the sale's start time must lie within 10 s of it.
        long now = System.currentTimeMillis();
        GdxTestSupport.runOnGdx(() -> {
            LimitSaleLayer.LTSicon icon = (LimitSaleLayer.LTSicon) shown(stage.getRoot(), "ltsIcon").getParent();
            for (Actor c : icon.getChildren())
                if (c instanceof FontActor) assertEquals("47:59:5", ((FontActor) c).getStr().toString().substring(0, 7));
            assertTrue(Math.abs(settings().getLTStime() - now) < 10000);
        });
        tapShown(stage, "ltsIcon");
        assertTrue(GdxTestSupport.waitFor(() -> stage.getRoot().findActor("LTS-LAYER") != null, 3000));
        GdxTestSupport.platformCalls.clear();
        GdxTestSupport.runOnGdx(() -> {
            // Down and up at the same point, with no move between, make a plain tap.
            GdxTestSupport.touch(stage, 240, 396, 0); // the offer
            GdxTestSupport.touch(stage, 240, 396, 2);
        });
        assertTrue(GdxTestSupport.waitFor(() -> GdxTestSupport.called(9, 6), 2000));
        GdxTestSupport.runOnGdx(() -> {
            assertEquals(1000, settings().getCoins());
            assertTrue(settings().getSpinState(30) < 0);
        });
    }

    @Test
    public void videoButtonAsksForAVideoAndShowsTheReward() {
        MainGame game = bootQuiet(p -> {});
        tapShown(((MainMenuScreen) game.getScreen()).getStage(), "modeP2P");
        assertTrue(GdxTestSupport.waitFor(() -> game.getScreen() instanceof HallScreen, 5000));
        Stage stage = ((HallScreen) game.getScreen()).getStage();
        // A one-element array gives the lambda a counter it can change.
        int[] coinsChanged = {0};
        GdxTestSupport.runOnGdx(() -> {
            PlatformDC.get().getHub().subscribe((code, b) -> {
                coinsChanged[0]++;
                return false;
            }, 50);
            PlatformDC.get().getHub().sendMessage(null, 1000); // a video is ready
        });
        // Cleared after the ready message, so only the button's own request is checked.
        GdxTestSupport.platformCalls.clear();
        tapShown(stage, "ads1");
        assertTrue(GdxTestSupport.waitFor(() -> GdxTestSupport.called(61, 0), 2000));
        GdxTestSupport.runOnGdx(() -> {
            assertNotNull(shown(stage.getRoot(), "ads0")); // off until the next video is ready
            Bundle reward = new Bundle();
            reward.i = 1;
            // The handler clears reward.i from 1 to 0 and sends exactly one message on channel 50,
            // which the counter records.
            PlatformDC.get().getHub().sendMessage(reward, 10001);
            assertEquals(0, reward.i);
            assertEquals(1, coinsChanged[0]);
        });
    }
}
