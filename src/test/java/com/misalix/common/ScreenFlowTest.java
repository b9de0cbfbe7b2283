/*
 * Checks, against one BaseGame created once for the class, how setScreen and switchScreen hand
 * over screens and how BackKeyObject keeps a per-screen stack of back-key handlers. setScreen only
 * records the next screen. switchScreen makes it current and is expected to dispose the previous
 * one, except when a ShopScreen is switched in, which keeps the screen beneath as its old screen.
 * Both tests share the static game, so each starts by switching to a fresh screen of its own.
 */
package com.misalix.common;

import com.misalix.GdxTestSupport;
import com.misalix.common.utils.BackKeyObject;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Screen switching and the back-key stack, on the headless backend with a GL20 that does nothing. */
public class ScreenFlowTest {
    /**
     * Shared by both tests and created once in setUp, so the screen one test leaves current is
     * still there when the other starts.
     */
    static BaseGame game;

    static class TestScreen extends BaseScreen {
        /**
         * Set only after super.dispose() returns, so it shows the base disposal ran to the end.
         */
        boolean disposed;

        public TestScreen(BaseGame g) {
            super(g);
        }

        @Override
        public void dispose() {
            super.dispose();
            disposed = true;
        }
    }

    @BeforeClass
    public static void setUp() {
        // Must run before BaseGame.create(), which needs the headless Gdx globals and the GL that
        // does nothing.
        GdxTestSupport.init();
        game = new BaseGame();
        game.create();
    }

    @Test
    public void switchDisposesTheOldScreenExceptTheOneUnderAShop() {
        TestScreen a = new TestScreen(game), b = new TestScreen(game);
        game.setScreen(a);
        // Makes a current, so the next switch has an old screen to dispose.
        game.switchScreen();
        game.setScreen(b);
        assertSame("setScreen only records", a, game.getBaseScreen());
        game.switchScreen();
        assertSame(b, game.getBaseScreen());
        assertTrue(a.disposed);

        ShopScreen shop = new ShopScreen(game);
        // pushShop makes the shop the next screen; the switch then keeps b as the shop's old
        // screen instead of disposing it.
        ShopScreen.pushShop(shop);
        game.switchScreen();
        assertSame(shop, game.getBaseScreen());
        assertSame(b, shop.getOldScreen());
        assertFalse(b.disposed);

        // Going from the shop back to b must leave b undisposed, since b becomes current again.
        game.setScreen(b);
        game.switchScreen();
        assertSame(b, game.getBaseScreen());
        assertFalse(b.disposed);
    }

    @Test
    public void backKeyStackPopsByIdentityAndLayersRegisterWhileOnStage() {
        TestScreen s = new TestScreen(game);
        game.setScreen(s);
        game.switchScreen();
        // Every Op equals every other Op, so only an identity match can pop the right one;
        // matching by equals would remove first when asked for second.
        class Op implements BackKeyObject.BackKeyOp {
            @Override public void onBack(BaseScreen screen) {}
            @Override public boolean equals(Object o) { return o instanceof Op; }
            @Override public int hashCode() { return 0; }
        }
        Op first = new Op(), second = new Op(), third = new Op();
        BackKeyObject.push(s, first);
        BackKeyObject.push(s, second);
        BackKeyObject.push(s, third);
        assertSame(third, s.backOp.peek());
        // Popping from the middle removes just that element and keeps the others in order.
        BackKeyObject.pop(s, second);
        assertEquals(2, s.backOp.size);
        assertSame(first, s.backOp.first());
        assertSame(third, s.backOp.peek());
        BackKeyObject.pop(s, third);
        BackKeyObject.pop(s, first);

        // A BackKeyLayer added to the stage is expected on top of the screen's back-key stack once
        // a frame has run.
        BackKeyObject.BackKeyLayer layer = new BackKeyObject.BackKeyLayer();
        s.getStage().addActor(layer);
        s.getStage().act(0);
        assertSame(layer, s.backOp.peek());
        // Its onBack takes the layer off the stage, and its entry off the stack, leaving the stack
        // empty.
        s.backOp.peek().onBack(s);
        assertNull(layer.getStage());
        assertEquals(0, s.backOp.size);
    }
}
