package com.misalix.net;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Byte helpers for ByteOrder and the unpackers, and the frame writers: a 4-byte little-endian
 * payload length, then what the packet packs (its 2-byte type and key/value entries).
 */
public class Utils {

	/** b3 is the most significant byte */
	public static int makeInt(byte b3, byte b2, byte b1, byte b0) {
		return (b3 & 0xff) << 24 | (b2 & 0xff) << 16 | (b1 & 0xff) << 8 | (b0 & 0xff);
	}

	public static short makeShort(byte b1, byte b0) {
		return (short) ((b1 & 0xff) << 8 | (b0 & 0xff));
	}

	/** int0 is the least significant byte, int3 the most */
	public static byte int0(int val) {
		return (byte) val;
	}

	public static byte int1(int val) {
		return (byte) (val >> 8);
	}

	public static byte int2(int val) {
		return (byte) (val >> 16);
	}

	public static byte int3(int val) {
		return (byte) (val >> 24);
	}

	public static byte short0(short val) {
		return (byte) val;
	}

	public static byte short1(short val) {
		return (byte) (val >> 8);
	}

	public static int btoUint(byte b) {
		return b & 0xff;
	}

	public static int stoUint(short s) {
		return s & 0xffff;
	}

	/** leaves the whole frame in the packer's back array; packer.len() is its length */
	static int frame(PackPacket packet, Packer packer) {
		packer.reset();
		packer.buffer().putInt(0); // the payload length, written below
		packet.pack(packer);
		int len = packer.len();
		packer.buffer().putInt(0, len - 4);
		return len;
	}

	public static void sendMessage(SocketChannel channel, PackPacket packet, Packer packer) throws IOException {
		synchronized (packer) { // Agent2 sends from its read thread (ping) and the UI thread
			ByteBuffer out = ByteBuffer.wrap(packer.back_array(), 0, frame(packet, packer));
			while (out.hasRemaining()) {
				channel.write(out);
			}
		}
	}

	public static void sendEmptyMessage(SocketChannel channel, PacketType type, Packer packer) throws IOException {
		Proto.EmptyMessage m = new Proto.EmptyMessage();
		m.type(type);
		sendMessage(channel, m, packer);
	}

	public static void sendMessage(Socket socket, PackPacket packet, Packer packer) throws IOException {
		socket.getOutputStream().write(packer.back_array(), 0, frame(packet, packer));
	}
}
