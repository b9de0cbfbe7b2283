/*
 * Round-trips network frames over loopback. Messages are written with Utils.sendMessage or
 * sendEmptyMessage through one Packer and read back into a Command, whose fields are then looked
 * up by name. The first test uses SocketChannels read with ChannelUnpacker, and read() polls it
 * until a whole frame has arrived. The second uses plain sockets read with UnpackRaw into a
 * 1024-byte buffer and ends with the end-of-stream case. One Command is reused for every frame, so
 * each read must replace what the previous frame left.
 */
package com.misalix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.junit.Test;

/** Frames written by Utils.sendMessage, read back by the client's ChannelUnpacker over loopback. */
public class FrameTest {

    @Test(timeout = 10000)
    public void sentFramesReadBack() throws Exception {
        try (ServerSocketChannel server = ServerSocketChannel.open()) {
            // Port 0 lets the system pick a free port, which getLocalAddress then reports.
            server.bind(new InetSocketAddress("127.0.0.1", 0));
            // Both ends are open before any write, so the frames wait in the socket buffer until
            // read.
            try (SocketChannel out = SocketChannel.open(server.getLocalAddress());
                 SocketChannel in = server.accept()) {
                Packer packer = new Packer();
                Proto.Hello hello = new Proto.Hello();
                hello.name = "alice";
                hello.version = "1.0";
                Utils.sendMessage(out, hello, packer);
                // The float speed 1234.9 is expected back as the long 1234, so the fraction is
                // dropped on the way.
                Utils.sendMessage(out, new Proto.MatchSnapData().speed(1234.9f).score(-56).last(true).seq(7), packer);
                Utils.sendEmptyMessage(out, PacketType.PING, packer);

                ChannelUnpacker unpacker = new ChannelUnpacker();
                Command cmd = new Command();
                read(unpacker, in, cmd);
                assertEquals(PacketType.CLIENT_HELLO.getID(), cmd.getPacketType());
                assertEquals("alice", cmd.getString("Username"));
                assertEquals("1.0", cmd.getString("Version"));

                read(unpacker, in, cmd);
                assertEquals(PacketType.MATCH_SNAP_DATA.getID(), cmd.getPacketType());
                assertEquals(-56, cmd.getLong("Score", 0));
                assertEquals(1234, cmd.getLong("Speed", 0));
                // The boolean comes back as the string "true".
                assertEquals("true", cmd.getString("Last"));

                read(unpacker, in, cmd);
                assertEquals(PacketType.PING.getID(), cmd.getPacketType());
                // A PING carries no fields, and the Score from the previous frame must not survive
                // in the reused Command.
                assertNull(cmd.getString("Score"));
            }
        }
    }

    /** the old Agent's blocking path (the net.Agent command): Socket writer and UnpackRaw */
    @Test(timeout = 10000)
    public void socketFramesReadBackByUnpackRaw() throws Exception {
        // A backlog of 1 on the loopback address is enough for the single client connecting here.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket out = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket in = server.accept()) {
            Packer packer = new Packer();
            Utils.sendMessage(out, new Proto.MatchRequest().spinnerID(12).spinnerLV(2).fee(500).scoreFactor(1500), packer);
            Utils.sendMessage(out, new Proto.EmptyMessage().type(PacketType.DISCONNECT), packer);
            byte[] bytes = new byte[1024];
            Command cmd = new Command();
            // unpack returns true once a whole frame has been read into cmd.
            assertTrue(UnpackRaw.unpack(new UnpackRaw.EmptyErrorHandler(), in, bytes, cmd));
            assertEquals(PacketType.MATCH_REQ.getID(), cmd.getPacketType());
            assertEquals(12, cmd.getInt("SpinnerID", 0));
            assertEquals(500, cmd.getInt("Fee", 0));
            assertTrue(UnpackRaw.unpack(new UnpackRaw.EmptyErrorHandler(), in, bytes, cmd));
            assertEquals(PacketType.DISCONNECT.getID(), cmd.getPacketType());
            // Closing the writer ends the stream, so the next unpack has no frame to read and must
            // throw EOFException rather than return.
            out.close();
            try {
                UnpackRaw.unpack(new UnpackRaw.EmptyErrorHandler(), in, bytes, cmd);
                fail("end of stream must throw");
            } catch (EOFException e) {
                // the Agent's loop ends here
            }
        }
    }

    /**
     * Loops until ChannelUnpacker reports a complete frame, sleeping 5 ms between tries; the
     * test's 10 s timeout ends it if a frame never completes.
     */
    static void read(ChannelUnpacker unpacker, SocketChannel in, Command cmd) throws Exception {
        while (!unpacker.read(in, cmd)) {
            Thread.sleep(5);
        }
    }
}
