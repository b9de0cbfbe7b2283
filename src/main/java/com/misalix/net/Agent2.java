/*
 * Runs a client connection to the game server on its own thread and relays what the server sends
 * to a MatchProcessor. run connects through tryInit with a non-blocking SocketChannel, reports the
 * outcome with onConnected, and sends a hello carrying the username and configured version. It
 * then stays in loop_idle, where each readable event lets ChannelUnpacker decode frames into the
 * shared Command and processMessage dispatch them by packet type. Player settings and the
 * processor are plain fields, set beforehand and read by the send methods; setQuit ends the loop,
 * after which run disposes the selector and channel.
 */
package com.misalix.net;

import com.badlogic.gdx.utils.Pool;
import com.misalix.spinner.p2p.MatchProcessor;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Agent2 extends AbstractAgent<AgentConfig> implements Runnable{
	
	/**
	 * spinnerID, spinnerLV, req_fee and score_factor are copied into each match request by
	 * send_match_req, so they must be set before asking for a match.
	 */
	int spinnerID;

	int spinnerLV;
	
	int score_factor;
	
	int req_fee;
	
	String username;

	/**
	 * Stamped on each outgoing snap data and then incremented, so the first one carries 0.
	 */
	int seq;
	
	Selector selector;
	
	SocketChannel channel;
	
	InetAddress address;
	
	InetSocketAddress is_address;
	
	MatchProcessor processor;
	
	/**
	 * Connect timeout, in milliseconds, for the first tryInit made by run_.
	 */
	long wait_max_ms=8000;
	
	Pool<Proto.MatchSnapData> dataPool = new Pool<Proto.MatchSnapData>() {
		@Override
		protected Proto.MatchSnapData newObject() {
			return new Proto.MatchSnapData();
		}
	};
	
	/**
	 * Codes passed to processor.onError: sending hello failed, the read loop threw, or another
	 * match could not be asked for.
	 */
	public static final int ERR_HELLO=1, ERR_LOOP=2, ERR_MATCH=3;
	
	public static enum State{
		INIT_0,  IDLE, MATCH_PENDING, FIGHTING
	}
	
	/**
	 * Starts at INIT_0, becomes IDLE when SERVER_HELLO arrives and MATCH_PENDING when
	 * MATCH_PENDING arrives; do_hello acts only in INIT_0.
	 */
	State state = State.INIT_0;
	
	public Agent2(AgentConfig config) {
		super(config);
	}
	
	/** on ui thread */
	public void another_match() {
		// Unlike try_do_match_req, a failed send is reported to the processor as ERR_MATCH instead
		// of through a return value.
		try {
			send_match_req();
		} catch (IOException e) {
			if (processor!=null) processor.onError(ERR_MATCH);
		}
	}
	
	void do_match_cancel() {
		
	}
	
	void do_match_req() {
		try {
			do_match_req_();
		} catch (IOException e) {
			// After a failed send this makes one more attempt through try_do_match_req and ignores
			// its result.
			retry();
			try_do_match_req();
		}
	}
	
	void do_match_req_() throws IOException {		
		send_match_req();
	}
	
	/** pings the server once the connection has been idle for too long */
	void do_select_timeout() throws IOException {

		// Called once per empty select, so idle_time grows by 0.1 per timeout and is reset to 0 in
		// loop_idle whenever a read happens; past 30, that is after about 300 empty selects in a
		// row, a PING goes out on every further timeout until data arrives.
		idle_time += 0.1;
		if (idle_time > 30.0f) {
			Utils.sendEmptyMessage(channel, PacketType.PING, packer);
		}
	}
	
	void retry() {		
	}

	/*invoke on ui thread*/
	public MatchProcessor getProcessor() {
		return processor;
	}

	/** on ui thread */
	public int getReqFee() {
		return req_fee;
	}

	/** on ui thread */
	public int getScoreFactor() {
		return score_factor;
	}

	public int getSpinnerID() {
		return spinnerID;
	}
	
	/** on ui thread */
	public State getState() {
		return state;
	}

	public String getUsername() {
		return username;
	}
	
	public boolean isConnected() {
		return channel != null && channel.isConnected();
	}
	
	/** on ui thread */
	public boolean isQuit() {
		return quit;
	}
	
	/** on ui thread */
	public boolean try_do_match_req() {
		try {
			send_match_req();
			return true;
		} catch (IOException e) {
			return false;
		}
	}	
	
	public void reset() {
		quit = false;
		retry = false;
	}

	/**
	 * Reused for every frame: ChannelUnpacker clears and refills it, so a processor must take what
	 * it needs from it before its call returns.
	 */
	final Command cmd = new Command(); // read thread
	
	ChannelUnpacker unpacker = new ChannelUnpacker();
	
	ConcurrentLinkedQueue<? extends PackPacket> command_q = new ConcurrentLinkedQueue<PackPacket>();
	
	/**
	 * One Packer serves every send method.
	 */
	Packer packer = new Packer();
	
	/**
	 * Closes the selector, sends DISCONNECT if still connected, closes the channel and then sleeps
	 * 5 seconds on the calling thread before dropping it, ignoring errors along the way. Since
	 * tryInit and init_non_blocking start with this call, reconnecting an open channel costs that
	 * pause.
	 */
	void dispose() {
		try {
			if (selector != null) selector.close();
		}
		catch (IOException e) {
		}
		finally {
			selector = null;
		}
		
		if (channel!=null) {
			if (channel.isConnected()) {
				try {
					send_empty_message(PacketType.DISCONNECT);
				} catch (IOException e) {
				}
			}
			tryClose(channel);
			trySleep(5*1000);
			channel = null;
		}
	}

	/** non-blocked */
	public boolean init_non_blocking() {
		// Connects without waiting: finishConnect is called once, so true can mean the connection
		// is still pending, while a failure to resolve or open gives false.
		try {
			dispose();
			
			AgentConfig config = getConfig();
			address = InetAddress.getByName(config.server_host);
			is_address = new InetSocketAddress(address, config.server_port);
			
			selector = Selector.open();
			channel=SocketChannel.open();
			channel.configureBlocking(false);
			
			channel.connect(is_address);
			channel.register(selector, SelectionKey.OP_READ, null);
			
			channel.finishConnect();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	
	public void start(long timeoutMs) {
		// The new thread runs run(), which connects, says hello and stays in the read loop until
		// quit.
		thread = new Thread(this);
		thread.start();
	}
	
	/** 
	 * don't check whether the channel is correct 
	 */
	void do_hello() {
		if (state != State.INIT_0) return;
		
		if (!channel.isConnected()) {
			dispose();
			tryInit(3*1000);
		}
	}

	void handle_read() throws IOException {
		// Keeps decoding while the unpacker completes whole frames; a partial frame ends the loop
		// and is finished on a later readable event.
		while (unpacker.read (channel, cmd)) {
			processMessage();
		}
	}
	
	void processMessage() {
		// Types not listed here, such as MATCH_CANCELED, are read and dropped.
		short packet_type = cmd.packet_type;
		if (packet_type == PacketType.SERVER_HELLO.getID()) {
			handle_server_hello();
		}
		else if (packet_type == PacketType.MATCH_PENDING.getID()) {
			handle_match_pending();
		}
		else if (packet_type == PacketType.MATCH_START.getID()) {
			handle_match_start();
		}
		else if (packet_type == PacketType.MATCH_SNAP_DATA.getID()) {
			handle_match_snap_data(cmd);
		}
		else if (packet_type == PacketType.PONG.getID()) {
			// nothing to do on pong
		}
	}
	
	void handle_server_hello() {
		state = State.IDLE;
		if (processor!=null)
			processor.processMatchResponse(this, PacketType.SERVER_HELLO, cmd);
	}
	
	void handle_match_pending() {
		state = State.MATCH_PENDING;
		
		try {
			// Puts a 10 second SO_TIMEOUT on the socket; a failure is only printed.
			channel.socket().setSoTimeout(10*1000); //10s
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
	}
	
	void handle_match_start() {
		if (processor!=null) 
			processor.processMatchResponse(this, PacketType.MATCH_START, cmd);
	}
	
	void handle_match_snap_data(Command cmd) {
		if (processor!=null)
			processor.processMatchResponse(this, PacketType.MATCH_SNAP_DATA, cmd);
	}
	
	Thread thread;
	
	boolean quit = false;
	
	boolean retry = false;
	
	public void setQuit() {
		// loop_idle checks quit before each select, so the loop ends once the select in progress
		// returns.
		quit = true;
		retry = false;
		
		read_ms = 10;
	}

	void loop_idle() throws IOException {
		while (!quit) {
			// Waits at most read_ms milliseconds; 0 ready keys counts as an idle tick.
			int ready = selector.select(read_ms);
			if (ready == 0) {
				do_select_timeout();
				continue;
			}

			// Get the set of keys indicating channels that are ready
			Iterator<SelectionKey> it = selector.selectedKeys().iterator();

			while (it.hasNext()) {
				// Get the selection key
				SelectionKey key = it.next();
				if(key.isReadable()) {
					handle_read();
					idle_time = 0;
				}
				
				// Keys stay in the selected set until removed, so without this the same key would
				// be processed again on the next pass.
				it.remove(); // remove key from selected key set
			}

		}
	}
	
	long read_ms_init = 500L;
	
	long read_ms;
	
	float idle_time;
	
	void run_() {		
		// Order matters: the processor learns the connect result first, then hello is sent, then
		// the loop runs; a failure at either of the last two steps ends run_ with ERR_HELLO or
		// ERR_LOOP.
		boolean connected = tryInit(wait_max_ms);
		
		if (processor!=null) processor.onConnected(connected);
		
		if (!connected) return;
		
		try {
			send_hello_();
		} catch (Exception e) {
			e.printStackTrace();
			if (processor!=null) processor.onError(ERR_HELLO);
			return;
		}
		
		try {
			// Restores the 500 ms select timeout, since setQuit leaves read_ms at 10 and reset
			// does not touch it.
			read_ms = read_ms_init;
			loop_idle();
		} catch (Exception e) {
			e.printStackTrace();
			if (processor!=null) processor.onError(ERR_LOOP);
		}
	}

	public boolean tryInit(long timeoutMs) {	// on read thread
		try {
			dispose();
			
			AgentConfig config = getConfig();
			address = InetAddress.getByName(config.server_host);
			is_address = new InetSocketAddress(address, config.server_port);
			
			channel = SocketChannel.open();
			channel.configureBlocking(false);
			
			channel.connect(is_address);
			selector = Selector.open();
			channel.register(selector, SelectionKey.OP_READ, null);
			
			// Polls finishConnect every 100 ms until it succeeds or timeoutMs passes; with
			// timeoutMs 0 or less no polling happens and only an immediate connect counts.
			long t1 = System.currentTimeMillis()+timeoutMs;
			while (timeoutMs>0 && (System.currentTimeMillis() < t1) && !channel.finishConnect()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			
			// A refused connection or unresolvable host throws IOException and yields false.
			return channel.isConnected();
		} catch (IOException e) {
			
		}
		return false;		
	}	
	
	void tryClose(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}
	
	public void send_hello_() throws IOException {
		Proto.Hello hello = new Proto.Hello();
		hello.name = username;
		hello.version = getConfig().version;
		Utils.sendMessage(channel, hello, packer);
	}
	
	void send_empty_message(PacketType type) throws IOException {
		Proto.EmptyMessage m = new Proto.EmptyMessage();
		m.type(type);
		Utils.sendMessage(channel, m, packer);
	}
	
	void send_match_cancel() throws IOException {
		send_empty_message(PacketType.MATCH_CANCEL);
	}
	
	void send_match_req() throws IOException {
		Proto.MatchRequest req = new Proto.MatchRequest();
		req.spinnerID(spinnerID);
		req.spinnerLV(spinnerLV);
		req.fee(req_fee);
		req.scoreFactor(score_factor);
		Utils.sendMessage(channel, req, packer);
	}
	
	void send_ping() throws IOException {
		send_empty_message(PacketType.PING);
	}
	
	public void run() {
		run_();
		// Runs after run_ returns on any path, so the channel is closed even when connecting or
		// the loop failed.
		dispose();
	}
	
	void trySleep(long ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) {}
	}

	public void setProcessor(MatchProcessor processor) {
		this.processor = processor;
	}

	public void setReqFee(int req_fee) {
		this.req_fee = req_fee;
	}

	public void setScoreFactor(int score_factor) {
		if (score_factor < 0) throw new IllegalArgumentException("score factor <0");
		this.score_factor = score_factor;
	}

	public void setSpinnerID(int spinnerID) {
		this.spinnerID = spinnerID;
	}
	
	public void setSpinnerLV(int spinnerLV) {
		this.spinnerLV = spinnerLV;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}

	public void sendCommand(int cmd) {
		
	}

	public void trySendSnapData(Proto.MatchSnapData data) {
		try {
			// Any failure sets quit, so loop_idle stops at its next check and run disposes the
			// connection.
			data.seq(seq++);
			Utils.sendMessage(channel, data, packer);
		} catch (Exception e) {
			quit = true;
		}
	}

}
