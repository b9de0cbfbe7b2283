/*
 * Plays matches between real Agent2 clients and a P2pServer on loopback. Each Peer starts its
 * agent on its own thread and records what the callbacks report in volatile fields. It queues UI
 * work that play() drains on the test thread every 10 ms through act(). act() ends a match on a
 * received last snap, 2 s past the limit, or once both sides have stopped after it, deciding the
 * win by score; otherwise it sends a snap every frameMs. Tests cover pairing by equal fee, a robot
 * for a lone player, a quitting opponent and a closed port.
 */
package com.misalix.spinner.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.misalix.net.Agent2;
import com.misalix.net.AgentConfig;
import com.misalix.net.Command;
import com.misalix.net.PacketType;
import com.misalix.net.Proto;

import server.P2pServer;

/**
 * Real Agent2 clients against the server stand-in on loopback, driven as P2Layer drives them:
 * callbacks from the agent thread, its UI-thread work queued and run by the test thread.
 */
public class P2pMatchTest {

    P2pServer server;
    /**
     * Each Peer adds itself here; play() drives them all and stop() quits each agent.
     */
    final List<Peer> peers = new ArrayList<Peer>();

    /** the parts of P2Layer that talk to the agent */
    class Peer implements MatchProcessor {
        final Agent2 agent;
        /**
         * Filled by the agent thread and polled by the test thread, hence a concurrent queue.
         */
        final ConcurrentLinkedQueue<Runnable> ui = new ConcurrentLinkedQueue<Runnable>();
        /**
         * ownScore is reported in every snap; spinAfterLimit is the speed reported once the limit
         * has passed, 0 meaning the peer stops.
         */
        final long ownScore;
        final float spinAfterLimit;
        /**
         * Boxed so that null means no callback has come yet, which the closed-port test waits on.
         */
        volatile Boolean connected;
        volatile boolean started, timeout, robot;
        volatile String oppName;
        volatile int oppSpinner;
        volatile long oppScore, limitMs, frameMs;
        volatile float oppSpeed;
        /**
         * Appended on the agent thread, so adds are synchronized on the list itself.
         */
        final List<Long> oppScores = new ArrayList<Long>();
        /**
         * Used only on the test thread, in act() and the queued tasks.
         */
        long startAt, lastSent;
        boolean ended, win;

        Peer(int port, String name, int spinnerID, int fee, long ownScore, float spinAfterLimit) {
            System.setProperty("p2p.host", "127.0.0.1");
            AgentConfig config = new AgentConfig();
            config.server_port = port;
            agent = new Agent2(config);
            agent.setProcessor(this);
            agent.setUsername(name);
            agent.setSpinnerID(spinnerID);
            agent.setReqFee(fee);
            this.ownScore = ownScore;
            this.spinAfterLimit = spinAfterLimit;
            peers.add(this);
            new Thread(agent).start();
        }

        @Override
        public void onConnected(boolean ok) {
            connected = ok;
        }

        @Override
        public void onError(int errorCode) {
            connected = false;
        }

        @Override
        public void processMatchResponse(Agent2 src, PacketType type, Command cmd) {
            switch (type) {
                case SERVER_HELLO:
                    // The request is queued rather than sent from the agent thread, as P2Layer
                    // does it from the UI thread.
                    ui.add(() -> agent.try_do_match_req());
                    break;
                case MATCH_START:
                    oppName = cmd.getString("Username", "^#^");
                    oppSpinner = cmd.getInt("SpinnerID", 0);
                    limitMs = cmd.getLong("MTime", 0);
                    frameMs = cmd.getLong("FTime", 0);
                    long ready = cmd.getLong("RTime", 0);
                    // Robot arrives as a string; anything other than "true" counts as a human
                    // opponent.
                    robot = cmd.getString("Robot", "false").equals("true");
                    // RTime is the ready delay in ms. started is set at once, but startAt stays 0
                    // until the test thread runs this task, and act() checks both.
                    ui.add(() -> startAt = System.currentTimeMillis() + ready);
                    started = true;
                    break;
                case MATCH_SNAP_DATA:
                    long score = cmd.getLong("Score", -1);
                    // A missing Score reads as -1 and is dropped, as is 0.
                    if (score > 0) {
                        oppScore = score;
                        synchronized (oppScores) { oppScores.add(score); }
                    }
                    // Speed travels in thousandths: 5000 reads as 5.0, the inverse of the speed *
                    // 1000 sent below.
                    oppSpeed = cmd.getLong("Speed", 0) / 1000f;
                    if ("true".equals(cmd.getString("Last", null))) timeout = true;
                    break;
            }
        }

        /** one frame of P2Layer.act in state 2: the end check (check_spinning), then a snap */
        void act(long now) {
            // Queued work runs first, so a start time set by MATCH_START counts in the same frame.
            Runnable r;
            while ((r = ui.poll()) != null) r.run();
            if (!started || startAt == 0 || now < startAt || ended) return;
            // Seconds left: with limitMs 1000, 1500 ms after the start this gives -0.5.
            float left = (limitMs - (now - startAt)) / 1000f;
            // Every peer reports speed 5 until the limit.
            float speed = left > 0 ? 5 : spinAfterLimit;
            // && binds tighter than ||, so the speed test counts only at or past the limit. A peer
            // that keeps spinning after the limit ends only on the other side's last snap or at 2
            // s past it.
            if (timeout || left <= -2 || left <= 0 && oppSpeed < 0.1f && speed < 0.1f) {
                ended = true;
                // A tie counts as a win for this side.
                win = ownScore >= oppScore;
                return;
            }
            // lastSent starts at 0, so the first frame after the start always sends.
            if (now - lastSent >= frameMs) {
                lastSent = now;
                // last is set once the limit has passed and this peer has stopped; on the other
                // side it arrives as Last and sets timeout.
                agent.trySendSnapData(new Proto.MatchSnapData().speed(speed * 1000).score(ownScore)
                        .last(left <= 0 && speed < 0.1f));
            }
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port; 300 and 1000 are the robot wait and match length, in the order
        // HallBattleTest's comment gives them.
        server = new P2pServer(0, 300, 1000);
        server.start();
    }

    @After
    public void stop() throws Exception {
        // Agents quit before the server closes; JUnit builds a new instance per test, so peers
        // holds only this test's peers.
        for (Peer p : peers) p.agent.setQuit();
        server.close();
    }

    /** runs the peers' frames until done holds or maxMs passes */
    void play(long maxMs, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            for (Peer p : peers) p.act(System.currentTimeMillis());
        }
    }

    @Test(timeout = 20000)
    public void twoPlayersOfEqualFeeAreMatchedAndTheHigherScoreWins() throws Exception {
        // alice still spins after the time limit; bob stops and sends his last snap
        Peer a = new Peer(server.getPort(), "alice", 3, 200, 500, 1);
        // Both pay 200 and are paired; 500 against 300 gives the first peer the win.
        Peer b = new Peer(server.getPort(), "bob", 5, 200, 300, 0);
        play(15000, () -> a.ended && b.ended);
        assertTrue(a.connected && b.connected);
        assertEquals("bob", a.oppName);
        assertEquals(5, a.oppSpinner);
        assertEquals("alice", b.oppName);
        assertEquals(3, b.oppSpinner);
        assertFalse(a.robot);
        // alice ended on bob's last snap, relayed by the server
        assertTrue(a.ended && a.timeout && b.ended);
        // Each side's oppScore is the other's ownScore, carried in the snaps.
        assertEquals(300, a.oppScore);
        assertEquals(500, b.oppScore);
        assertTrue(a.win);
        assertFalse(b.win);
    }

    @Test(timeout = 20000)
    public void aLonePlayerGetsARobotAndAPlayerWhoLeavesEndsTheMatch() throws Exception {
        // No other player with fee 500 is waiting, so a robot comes after the server's wait; a
        // score of 1 makes the loss below expected.
        Peer a = new Peer(server.getPort(), "alice", 3, 500, 1, 0);
        play(15000, () -> a.ended);
        assertTrue(a.robot);
        assertTrue(a.ended && a.timeout);
        // The robot must send more than two snaps, with scores that never decrease.
        assertTrue(a.oppScores.size() > 2);
        for (int i = 1; i < a.oppScores.size(); i++) {
            assertTrue(a.oppScores.get(i) >= a.oppScores.get(i - 1));
        }
        assertFalse(a.win);

        // different fees are not paired; when one side of a match quits, the other gets a last snap
        Peer c = new Peer(server.getPort(), "carol", 1, 1000, 10, 0);
        // These two share fee 1000 and are paired; the next pays 2500, finds no partner and gets a
        // robot.
        Peer d = new Peer(server.getPort(), "dave", 2, 1000, 20, 0);
        Peer e = new Peer(server.getPort(), "erin", 4, 2500, 30, 0);
        play(5000, () -> c.started && d.started && e.started);
        assertEquals("dave", c.oppName);
        assertTrue(e.robot);
        d.agent.setQuit();
        // Only the partner's timeout flag is awaited, not the end of its match.
        play(5000, () -> c.timeout);
        assertTrue(c.timeout);
    }

    @Test(timeout = 5000)
    public void aClosedPortReportsConnectingFailedPromptly() throws Exception {
        int port;
        // Binding port 0 and closing the socket leaves a free port with nothing listening, so
        // connecting is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        long t0 = System.currentTimeMillis();
        Peer a = new Peer(port, "alice", 3, 200, 0, 0);
        while (a.connected == null) Thread.sleep(10);
        assertFalse(a.connected);
        assertTrue(System.currentTimeMillis() - t0 < 3000);
        // an agent not yet started has no channel: not connected
        assertFalse(new Agent2(new AgentConfig()).isConnected());
    }
}
