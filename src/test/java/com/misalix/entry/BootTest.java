package com.misalix.entry;

import static org.junit.Assert.assertTrue;

import com.misalix.GdxTestSupport;

import org.junit.Test;

public class BootTest {
    /** Boots the game through the loading screen: every asset, CSV and RUBE file must load. */
    @Test
    public void bootsToMainMenu() {
        MainGame game = new MainGame();
        GdxTestSupport.start(game);
        assertTrue("main menu not reached",
            GdxTestSupport.waitFor(() -> game.getScreen() instanceof MainMenuScreen, 10000));
    }
}
