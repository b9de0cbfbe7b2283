/*
 * Runs a command-line client that resolves the configured server, connects a blocking Socket,
 * sends a hello, then reads packets forever into one shared Command and dispatches each by its
 * packet type. The socket, the byte array and cmd are shared by UnpackRaw.unpack and the handlers,
 * and each incoming packet overwrites cmd. init_network must run before sendHello, mainLoop or
 * tryConnect, because it connects the socket and sets is_address. tryConnect(max_ms, count) works
 * on a separate non-blocking SocketChannel, not on the socket that mainLoop reads.
 */
package com.misalix.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class Agent
{

    public static class AgentConfig
    {
        /**
         * The host comes from the p2p.host system property and falls back to the built-in default
         * when that property is unset.
         */
        String server_host = System.getProperty("p2p.host", "192.168.1.73");
        int port = 8899;
        String name = "demo_user";
    }

    Logger logger = new Logger();
    UnpackRaw.ErrorHandler errorHandler = new UnpackRaw.EmptyErrorHandler();

    InetAddress address;
    InetSocketAddress is_address;
    Socket socket;
    SocketChannel channel;

    AgentConfig config;
    ByteBuffer buffer;
    Packer packer;
    Command cmd;
    byte[] bytes;

    boolean quit;

    public Agent(AgentConfig config) throws IOException
    {
        this.config = config;
        buffer = ByteBuffer.allocate(1024);
        packer = new Packer();
        channel = SocketChannel.open();

        socket = new Socket();
        // Scratch array passed to UnpackRaw.unpack on every loop pass along with socket and cmd.
        bytes = new byte[1024];
        cmd = new Command();
    }

    /**
     * Resolves the host and connects the blocking socket; failure surfaces as an IOException, so
     * true is the only value returned.
     */
    boolean init_network() throws IOException
    {
        address = InetAddress.getByName(config.server_host);
        is_address = new InetSocketAddress(address, config.port);
        socket.connect(is_address);
        return true;
    }

    void main_loop()
    {

    }

    boolean tryConnect() throws IOException
    {
        return socket.isConnected();
    }
    boolean tryOpenChannel() throws IOException
    {
        // A channel that is missing or closed is replaced with a fresh one.
        if ( channel == null || !channel.isOpen() ) {
            channel = SocketChannel.open();
            if ( !channel.isOpen() )
                logger.log("try open channel failed");
        }
        return channel != null && channel.isOpen();
    }
    /**
     * max_ms is a total sleep budget and count a number of retries; polling continues while
     * finishConnect is false and either one is non-zero. With max_ms=0 and count=3 it polls four
     * times without sleeping; with max_ms=500 and count=0 it sleeps once for 500 ms and stops.
     * Negative values are never reduced, so they keep it polling until the connection completes.
     */
    public boolean tryConnect(long max_ms, int count) throws IOException
    {
        boolean ok = false;
        if ( tryOpenChannel() ) {
            channel.configureBlocking(false);
            if ( channel.isConnected() )
                return true;
            if ( !channel.isConnectionPending() ) {
                // connect is skipped while a connect is pending, because calling it again then
                // throws ConnectionPendingException.
                channel.connect(is_address);
            }
            long start = System.currentTimeMillis();
            while ( !channel.finishConnect() && ( max_ms != 0 || count != 0 ) ) {
                try {
                    if ( max_ms > 0 ) {
                        Thread.sleep(max_ms);
                    }
                }
                catch (InterruptedException ie) {
                    // keep waiting; the budget is updated below
                }
                finally {
                    // consume the elapsed time and one attempt
                    if ( max_ms > 0 ) {
                        long now = System.currentTimeMillis();
                        // Clamping at zero lets the max_ms != 0 test end the loop once the budget
                        // is spent.
                        max_ms = Math.max(0, max_ms - (now - start));
                        start = now;
                    }
                    if ( count > 0 ) {
                        --count;
                    }
                }
            }
            ok = channel.isConnected();
        }
        return ok;
    }

    public void mainLoop() throws IOException
    {
        // Each pass blocks in unpack, then handles the packet now held in cmd; it runs until quit
        // is set.
        while ( !quit ) {
            UnpackRaw.unpack(errorHandler, socket, bytes, cmd);
            processMessage();
        }
    }

    void processMessage()
    {
        // Types other than the three listed fall through and are ignored.
        short type = cmd.packet_type;
        if ( type == PacketType.SERVER_HELLO.getID() ) {
            handle_server_hello();
        }
        else if ( type == PacketType.MATCH_PENDING.getID() ) {
            handle_match_pending();
        }
        else if ( type == PacketType.PONG.getID() ) {
            // do nothing here
        }
    }

    void handle_server_hello()
    {
        System.out.printf("server hello: version = %s\n", cmd.getString("Version"));
    }
    void handle_match_pending()
    {

    }

    void sendHello() throws IOException
    {
        Proto.Hello hello = new Proto.Hello();
        hello.version = "1.0";
        hello.name = config.name;
        // packer holds the encoded message afterwards, so len() below reports its size.
        Utils.sendMessage(socket, hello, packer);
        System.out.printf("send hello, ok len=%s\n", packer.len());
    }

    /**
     * init_network, sendHello and mainLoop must run in this order.
     */
    public static void main(String[] args) throws IOException
    {
        AgentConfig config = new AgentConfig();
        Agent agent = new Agent(config);
        agent.init_network();
        agent.sendHello();
        agent.mainLoop();

    }

}
