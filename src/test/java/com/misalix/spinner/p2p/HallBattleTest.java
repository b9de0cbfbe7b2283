package com.misalix.spinner.p2p;

import static com.misalix.GdxTestSupport.bootToMenu;
import static com.misalix.GdxTestSupport.find;
import static com.misalix.GdxTestSupport.runOnGdx;
import static com.misalix.GdxTestSupport.tap;
import static com.misalix.GdxTestSupport.touch;
import static com.misalix.GdxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.GdxTestSupport;
import com.misalix.common.BaseScreen;
import com.misalix.entry.MainGame;
import com.misalix.net.AgentConfig;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.spinner.MessageChannels;
import com.misalix.spinner.ui.LevelOverUI;
import com.misalix.spinner.ui.RateLayer;
import com.misalix.spinner.ui.ShopLayer;

import server.P2pServer;

/** The P2P hall and a battle against the server stand-in's robot on loopback, from the main menu. */
public class HallBattleTest {
    static P2pServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("p2p.host", "127.0.0.1");
        // a robot after 200 ms, matches of 1.5 s
        server = new P2pServer(0, 200, 1500);
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    static MainGame boot(int coins, String name) {
        MainGame game = bootToMenu(p -> {
            GdxTestSupport.playedToday(p);
            p.putLong(Settings.COINS, coins);
            if (name != null) p.putString(Settings.USER_NAME, name);
        });
        // the port is no setting: the shared config the game reads is pointed at the stand-in
        runOnGdx(() -> AgentConfig.getConfig().server_port = server.getPort());
        return game;
    }

    static Group root(MainGame game) {
        return ((BaseScreen) game.getScreen()).getStage().getRoot();
    }

    /** main menu -> hall */
    static HallScreen toHall(MainGame game) {
        tap(find(root(game), "modeP2P"));
        assertTrue(waitFor(() -> game.getScreen() instanceof HallScreen, 3000));
        return (HallScreen) game.getScreen();
    }

    static Actor findType(Group g, Class<?> type) {
        for (Actor a : g.getChildren()) if (type.isInstance(a)) return a;
        return null;
    }

    /** A tap on a button of an overlay once the overlay takes touches (after it scaled in). */
    static void tapIn(Group layer, String region) {
        assertTrue(waitFor(layer::isTouchable, 3000));
        tap(find(layer, region));
    }

    @Test(timeout = 30000)
    public void aHallTakesItsFeeOrOpensTheCoinShop() {
        MainGame game = boot(300, "tester");
        Settings s = PlatformDC.get().getSettings();
        HallScreen hall = toHall(game);

        // 500 is more than 300: the coin shop opens and nothing is taken
        tap(find(root(game), "entrance1"));
        assertTrue(waitFor(() -> findType(root(game), ShopLayer.class) != null, 2000));
        assertEquals(300, s.getCoins());
        tapIn((Group) findType(root(game), ShopLayer.class), "btnX");
        assertTrue(waitFor(() -> findType(root(game), ShopLayer.class) == null, 2000));

        tap(find(root(game), "entrance0"));
        assertTrue(waitFor(() -> s.getCoins() == 100, 2000));
        assertTrue(waitFor(() -> game.getScreen() instanceof P2Screen, 3000));
        P2Screen p2 = (P2Screen) game.getScreen();
        assertEquals(200, p2.getEntranceFee());
        assertEquals(Integer.valueOf(400), p2.getConfig().get("bonus", Integer.class));
        assertTrue(hall != game.getScreen());

        // cancelling while looking for a player refunds the fee and returns to the hall
        assertTrue(waitFor(() -> p2.dialog != null && p2.dialog.cancel.isVisible(), 3000));
        tap(p2.dialog.cancel);
        assertTrue(waitFor(() -> game.getScreen() instanceof HallScreen, 3000));
        assertEquals(300, s.getCoins());
        // the hall left behind takes no more coin updates
        runOnGdx(() -> PlatformDC.get().getHub().sendMessage(null, MessageChannels.UPDATE_COINS));
        assertEquals(100, hall.coinBox.getNumber());
    }

    @Test(timeout = 60000)
    public void aBattleAsksTheNameThenPaysAWinAndCountsALoss() {
        MainGame game = boot(1000, null);
        Settings s = PlatformDC.get().getSettings();
        // the name prompt is answered through its listener
        Input real = Gdx.input;
        runOnGdx(() -> Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(),
                new Class<?>[]{Input.class}, (p, m, a) -> {
                    if (m.getName().equals("getTextInput")) {
                        ((Input.TextInputListener) a[0]).input("tester");
                        return null;
                    }
                    return m.invoke(real, a);
                }));
        try {
            toHall(game);
            tap(find(root(game), "entrance0"));
            assertTrue(waitFor(() -> game.getScreen() instanceof P2Screen, 3000));
        } finally {
            runOnGdx(() -> Gdx.input = real);
        }
        P2Screen p2 = (P2Screen) game.getScreen();
        assertEquals("tester", s.getUsername());

        // connect, a robot after the wait, the ready countdown, then play: a spin that outscores it
        assertTrue(waitFor(() -> p2.isState((short) 2), 10000));
        assertEquals("Robot", p2.pui.o_name.getStr().toString());
        runOnGdx(() -> {
            touch(p2.boxStage, 340, 220, 0);
            touch(p2.boxStage, 340, 300, 1);
            touch(p2.boxStage, 300, 340, 1);
            touch(p2.boxStage, 300, 340, 2);
        });
        assertTrue(p2.layer.touched);
        // the player keeps it spinning fast until the match ends
        assertTrue(waitFor(() -> {
            if (p2.isState((short) 2)) p2.layer.getSpinner().getBody().setAngularVelocity(80);
            return findType(p2.ui_stage.getRoot(), LevelOverUI.class) != null;
        }, 10000));
        assertTrue(p2.isState((short) 4));
        // fee 200 paid, 2 x 200 won
        assertEquals(1200, s.getCoins());
        assertEquals(1, s.getWinCount());
        assertEquals(2, s.getPlayCount());

        // the first result asks for a rating: no
        assertTrue(waitFor(() -> findType(p2.ui_stage.getRoot(), RateLayer.class) != null, 3000));
        tapIn((Group) findType(p2.ui_stage.getRoot(), RateLayer.class), "rateNo");
        assertTrue(waitFor(() -> findType(p2.ui_stage.getRoot(), RateLayer.class) == null, 3000));

        // retry pays the fee again; no spin loses to the robot
        LevelOverUI over = (LevelOverUI) findType(p2.ui_stage.getRoot(), LevelOverUI.class);
        assertNotNull(find(over, "oRetry"));
        tapIn(over, "oRetry");
        assertTrue(waitFor(() -> game.getScreen() instanceof P2Screen && game.getScreen() != p2, 3000));
        P2Screen p3 = (P2Screen) game.getScreen();
        assertEquals(1000, s.getCoins());
        assertTrue(waitFor(() -> p3.isState((short) 6), 15000));
        assertEquals(1000, s.getCoins());
        assertEquals(1, s.getLoseCount());
        assertEquals(1, s.getWinCount());

        // menu goes back to the hall
        assertTrue(waitFor(() -> findType(p3.ui_stage.getRoot(), LevelOverUI.class) != null, 3000));
        tapIn((Group) findType(p3.ui_stage.getRoot(), LevelOverUI.class), "oMenu");
        assertTrue(waitFor(() -> game.getScreen() instanceof HallScreen, 3000));
    }
}
