// Stand-in for the game's online match server, which is not part of this project and is not rebuilt:
// a small TCP server on localhost that speaks the client's framing (com.misalix.net: a 4-byte
// little-endian payload length, a 2-byte packet type, then key/value entries). It answers hello and
// ping, pairs two clients of equal fee (or gives one a robot after a short wait), relays snapshots
// and ends a match when a player leaves. Settings: -Dp2p.port (8899), -Dp2p.robotWait (ms, 5000),
// -Dp2p.matchTime (ms, 30000).
package server;

import com.misalix.net.PacketType;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class P2pServer {

    static final long FRAME_MS = 200, READY_MS = 3000;

    final ServerSocket serverSocket;
    final long robotWaitMs, matchMs;
    /** fee -> the client waiting for a partner at that fee */
    final Map<Integer, Client> waiting = new HashMap<Integer, Client>();

    public P2pServer(int port, long robotWaitMs, long matchMs) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.robotWaitMs = robotWaitMs;
        this.matchMs = matchMs;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void start() {
        daemon(this::serve);
    }

    /** accepts clients, each read on its own thread, until the server socket is closed */
    void serve() {
        try {
            while (true) {
                Client c = new Client(serverSocket.accept());
                daemon(c::run);
            }
        } catch (IOException e) {
            // closed
        }
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) {}
    }

    /** pairs c with a waiting client of the same fee, else waits, then gives it a robot */
    synchronized void matchRequest(final Client c) {
        Client other = waiting.get(c.fee);
        if (other != null && other != c) {
            waiting.remove(c.fee);
            other.peer = c;
            c.peer = other;
            System.out.printf("match %s vs %s, fee %d\n", other.name, c.name, c.fee);
            other.sendStart(c.name, c.spinnerID, false);
            c.sendStart(other.name, other.spinnerID, false);
            return;
        }
        waiting.put(c.fee, c);
        daemon(() -> {
            sleep(robotWaitMs);
            synchronized (P2pServer.this) {
                if (waiting.get(c.fee) != c) return;
                waiting.remove(c.fee);
            }
            robot(c);
        });
    }

    synchronized void leave(Client c) {
        if (waiting.get(c.fee) == c) waiting.remove(c.fee);
        Client peer = c.peer;
        c.peer = null;
        c.robot = false;
        if (peer != null && peer.peer == c) {
            peer.peer = null;
            peer.send(PacketType.MATCH_SNAP_DATA, "Last", "true");
        }
    }

    /** snapshots with a rising score and a decaying speed until the match time is up */
    void robot(Client c) {
        System.out.printf("robot match for %s, fee %d\n", c.name, c.fee);
        c.robot = true;
        c.sendStart("Robot", c.spinnerID, true);
        sleep(READY_MS);
        long score = 0, speed = 20000 + (long) (Math.random() * 20000);
        for (long t = 0; c.robot && t < matchMs; t += FRAME_MS) {
            sleep(FRAME_MS);
            score += speed * FRAME_MS / 10000;
            speed = speed * 95 / 100;
            c.send(PacketType.MATCH_SNAP_DATA, "Score", "" + score, "Speed", "" + speed, "Last", "false");
        }
        if (c.robot) c.send(PacketType.MATCH_SNAP_DATA, "Score", "" + score, "Speed", "0", "Last", "true");
        c.robot = false;
    }

    class Client {
        final Socket socket;
        final OutputStream out;
        final byte[] in = new byte[1024];
        String name = "^#^";
        int spinnerID, fee;
        volatile Client peer;
        volatile boolean robot;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void run() {
            DataInputStream din;
            try {
                din = new DataInputStream(socket.getInputStream());
                while (true) {
                    din.readFully(in, 0, 4);
                    int len = ByteBuffer.wrap(in).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
                    if (len < 2 || len + 4 > in.length) break;
                    din.readFully(in, 4, len);
                    if (!handle(len + 4)) break;
                }
            } catch (IOException e) {
                // closed
            }
            leave(this);
            try { socket.close(); } catch (IOException e) {}
        }

        /** returns false on DISCONNECT */
        boolean handle(int frameLen) {
            ByteBuffer b = ByteBuffer.wrap(in, 0, frameLen).order(ByteOrder.LITTLE_ENDIAN);
            b.position(4);
            PacketType type = PacketType.find(b.getShort());
            Map<String, String> kv = new HashMap<String, String>();
            while (b.remaining() >= 3) {
                int kvLen = b.getShort() & 0xffff, keyLen = b.get() & 0xff, pos = b.position();
                if (kvLen - 1 > b.remaining() || keyLen > kvLen - 1) break;
                kv.put(new String(in, pos, keyLen), new String(in, pos + keyLen, kvLen - 1 - keyLen));
                b.position(pos + kvLen - 1);
            }
            if (type == null) return true;
            switch (type) {
                case CLIENT_HELLO:
                    name = kv.getOrDefault("Username", name);
                    System.out.printf("hello from %s\n", name);
                    send(PacketType.SERVER_HELLO, "Version", "1.0");
                    break;
                case PING:
                    send(PacketType.PONG);
                    break;
                case MATCH_REQ:
                    spinnerID = toInt(kv.get("SpinnerID"));
                    fee = toInt(kv.get("Fee"));
                    matchRequest(this);
                    break;
                case MATCH_SNAP_DATA:
                    Client p = peer;
                    if (p != null) p.sendRaw(in, frameLen);
                    break;
                case DISCONNECT:
                    return false;
                default:
                    break;
            }
            return true;
        }

        void sendStart(String oppName, int oppSpinner, boolean robot) {
            send(PacketType.MATCH_START, "Username", oppName, "SpinnerID", "" + oppSpinner,
                    "MTime", "" + matchMs, "FTime", "" + FRAME_MS, "RTime", "" + READY_MS, "Robot", "" + robot);
        }

        void send(PacketType type, String... kv) {
            ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(0).putShort(type.getID());
            for (int i = 0; i < kv.length; i += 2) {
                byte[] k = kv[i].getBytes(), v = kv[i + 1].getBytes();
                b.putShort((short) (1 + k.length + v.length)).put((byte) k.length).put(k).put(v);
            }
            b.putInt(0, b.position() - 4);
            sendRaw(b.array(), b.position());
        }

        synchronized void sendRaw(byte[] frame, int len) {
            try {
                out.write(frame, 0, len);
            } catch (IOException e) {
                // the reader sees the close
            }
        }
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void main(String[] args) throws IOException {
        P2pServer server = new P2pServer(Integer.getInteger("p2p.port", 8899),
                Long.getLong("p2p.robotWait", 5000), Long.getLong("p2p.matchTime", 30000));
        System.out.printf("p2p server stand-in on %s:%d\n", server.serverSocket.getInetAddress().getHostAddress(), server.getPort());
        server.serve();
    }
}
