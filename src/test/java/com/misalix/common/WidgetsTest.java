/*
 * Exercises three small pieces: MyScaleButton driven by touch events through a Stage, ArrayQueue's
 * first-in-first-out order, and Selector's weighted random choice. The button test uses
 * TouchStage, which passes touch coordinates through as stage coordinates. It also uses tap(),
 * which presses, releases and then runs one act so that any pending click fires. The selector test
 * fixes the seed of MathUtils.random so its counts repeat from run to run.
 */
package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.misalix.GdxTestSupport;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.Selector;
import com.misalix.entry.ArrayQueue;

import org.junit.Test;

import java.lang.reflect.Proxy;

import static org.junit.Assert.*;

/** Button clicks through a Stage, the FIFO queue and the weighted selector. */
public class WidgetsTest {

    /** A stage whose screen coordinates are stage coordinates (the headless screen is 0x0). */
    static class TouchStage extends Stage {
        TouchStage() {
            // The Batch is a proxy whose every method returns null, so the stage can be built
            // without a real sprite batch; nothing is drawn in these tests.
            super(new ScreenViewport(), (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(),
                    new Class<?>[]{Batch.class}, (p, m, a) -> null));
        }

        @Override
        public Vector2 screenToStageCoordinates(Vector2 screenCoords) {
            // Returns the argument unchanged, so a touch at (200, 380) lands on the stage at (200,
            // 380).
            return screenCoords;
        }

        @Override
        protected boolean isInsideViewport(int screenX, int screenY) {
            // Every touch counts as inside the viewport; otherwise touches on the 0x0 screen would
            // be dropped.
            return true;
        }
    }

    static void tap(Stage stage, int x, int y, int x2, int y2) {
        stage.touchDown(x, y, 0, 0);
        stage.touchUp(x2, y2, 0, 0);
        // Runs one frame, in which a click left by the release is delivered.
        stage.act(0);
    }

    @Test
    public void scaleButtonClicksOnceWhenReleasedOverItsAnchoredBox() {
        GdxTestSupport.init(); // Gdx.graphics and a GL that does nothing, for the Stage's viewport
        Stage stage = new TouchStage();
        int[] clicks = {0};
        MyScaleButton button = new MyScaleButton(null);
        button.setSize(100, 50);
        button.setPosition(240, 400); // the box is 190..290 x 375..425
        // The clicker gets the tag given here, so each click adds 1 to clicks[0]; the one-slot
        // array lets the lambda change the count.
        button.setClicker((src, tag) -> clicks[0] += tag, 1);
        stage.addActor(button);

        stage.touchDown(200, 380, 0, 0);
        // Pressing scales the button up to 1.05, and releasing restores 1.
        assertEquals(1.05f, button.getScaleX(), 1e-6);
        stage.touchUp(200, 380, 0, 0);
        assertEquals(1f, button.getScaleX(), 1e-6);
        assertEquals("the click waits for the next act", 0, clicks[0]);
        stage.act(0);
        // The count is checked only after two frames, so the test does not depend on which of them
        // delivers the click.
        stage.act(0);
        assertEquals(1, clicks[0]);

        tap(stage, 200, 380, 400, 600); // released elsewhere
        tap(stage, 300, 380, 300, 380); // right of the box
        assertEquals(1, clicks[0]);

        // An inactive button must ignore a tap at its very centre.
        button.setActive(false);
        tap(stage, 240, 400, 240, 400);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void arrayQueueIsFifo() {
        ArrayQueue<Integer> q = new ArrayQueue<>();
        for (int i = 0; i < 5; i++) q.push(i);
        q.pop();
        q.pop();
        q.push(5);
        // After pushing 0 to 4 and popping twice, the queue holds 2, 3, 4, 5: four items, with 2
        // at the front and 5 at the back.
        assertEquals(4, q.size());
        assertEquals(2, (int) q.get(0));
        assertEquals(5, (int) q.get(q.size() - 1));
        q.clear();
        assertEquals(0, q.size());
    }

    @Test
    public void selectorPicksInProportionToWeights() {
        // The fixed seed makes the 20000 draws repeat. The weights 50, 35, 15 and 0 sum to 100, so
        // each share must be within 0.02 of weight / 100, and the zero weight is never picked.
        MathUtils.random.setSeed(42);
        Selector s = new Selector(new float[]{50, 35, 15, 0});
        int[] n = new int[4];
        for (int i = 0; i < 20000; i++) n[s.select()]++;
        assertEquals(0.50, n[0] / 20000.0, 0.02);
        assertEquals(0.35, n[1] / 20000.0, 0.02);
        assertEquals(0.15, n[2] / 20000.0, 0.02);
        assertEquals(0, n[3]);
    }
}
