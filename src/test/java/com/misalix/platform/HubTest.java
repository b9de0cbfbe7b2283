/*
 * Checks that Hub delivers a message to every subscriber of its code in subscription order,
 * whatever each handler returns. It also checks that a message sent from the test thread is
 * delivered on the render thread, the thread that runOnGdx ran on.
 */
package com.misalix.platform;

import com.misalix.GdxTestSupport;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

public class HubTest {
    @Test
    public void everySubscriberGetsTheMessageWhateverTheFirstReturns() {
        Hub<Bundle> hub = new Hub<Bundle>();
        final List<String> got = new ArrayList<String>();
        // The first subscriber takes only 50, and the second takes 50 and 23, so 23 reaches just
        // the second. add returns true, yet the second still gets 50.
        hub.subscribe((code, data) -> got.add("first " + code), 50);
        hub.subscribe((code, data) -> got.add("second " + code), 50, 23);
        hub.sendMessage(null, 50);
        hub.sendMessage(null, 23);
        assertEquals(List.of("first 50", "second 50", "second 23"), got);
    }

    @Test
    public void sendFromAnotherThreadIsDeliveredOnTheRenderThread() throws Exception {
        final Hub<Bundle> hub = new Hub<Bundle>();
        final Thread[] threads = new Thread[2];
        // The latch lets the test thread wait up to 5 s for delivery on the other thread.
        final CountDownLatch delivered = new CountDownLatch(1);
        GdxTestSupport.init();
        GdxTestSupport.runOnGdx(() -> {
            threads[0] = Thread.currentThread();
            hub.subscribe((code, data) -> {
                threads[1] = Thread.currentThread();
                delivered.countDown();
                return true;
            }, 10001);
        });
        // Sent from the test thread, not from the render thread.
        hub.sendMessage(new Bundle(), 10001);
        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        assertSame(threads[0], threads[1]);
    }
}
