/*
 * Builds outgoing packet bodies in a reused 1024-byte little-endian buffer: a packet type short
 * followed by key/value entries, each a 2-byte total length, a 1-byte key length, the key bytes
 * and the value bytes. Numbers are written as ASCII decimal digits through a 64-byte scratch
 * array. reset rewinds to position 0, and len() is how many bytes of back_array() hold the current
 * packet.
 */
package com.misalix.net;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Packer {

	private ByteBuffer buffer;

	private byte[] back;

	private byte[] tmp;

	Packer() {
		back = new byte[1024];
		tmp = new byte[64];
		buffer = ByteBuffer.wrap(back);
		buffer.order(java.nio.ByteOrder.LITTLE_ENDIAN);
	}

	public static void main0(String[] args) {
		for (int i=126;i<130; i++) {
			System.out.printf("i=%d, b=%d\n", i, (byte)i);
		}
	}
	
	public static void main(String[] args) {
	}
	
	void check_kv(int keyLen, int valueLen) {
		// Limits: key 1 to 254 bytes, value at least 1 byte, key plus value under 32767 so the
		// 2-byte length stays positive.
		if (keyLen >= 255 || keyLen < 1 
				|| valueLen < 1 || (valueLen+keyLen >= (Short.MAX_VALUE))) {
			throw new IllegalArgumentException("invalid key or value length("+keyLen+", "+valueLen+")");
		}
	}
	
	/** writes the decimal digits of num to the end of tmp, returns their count */
	int toBytes(long num) {
		// Digits fill tmp from the end backwards, e.g. 305 puts '3','0','5' in tmp[61..63] and
		// returns 3; 0 still yields the single digit '0'.
		long val = num;
		int pos = tmp.length-1;
		int len = 0;
		while (true) {
			tmp[pos--] = (byte)(0x30 + val%10);
			++len;
			val = val/10;
			if (val<=0) break;
		}
		return len;
	}

    public Packer appendBytes(byte[] key, byte[] value) {
		int keyLen = key.length;
		int valueLen = value.length;
		int kvLen = keyLen+1+valueLen;
		// kvLen counts the key-length byte plus key and value, the layout ChannelUnpacker parses;
		// lengths are not checked here.
		buffer.putShort((short)(kvLen));
		buffer.put((byte)keyLen);
		buffer.put(key);
		buffer.put(value);
		return this;
	}
	
	public Packer appendLong(byte[] key, long value) {
		// A negative value is written as '-' then the digits of its magnitude, adding one to
		// kvLen; key "ab" with -42 gives kvLen 6, then bytes 2, 'a', 'b', '-', '4', '2'.
		boolean neg = value < 0; long val = neg ? - value : value;
		int valueLen = toBytes(val);
		int keyLen = key.length;
		int kvLen = keyLen+1+valueLen;
		if (neg) ++kvLen;
		buffer.putShort((short)(kvLen));
		buffer.put((byte)keyLen);
		buffer.put(key);
		if (neg) buffer.put((byte)'-');
		buffer.put(tmp, tmp.length-valueLen, valueLen);
		
		return this;
	}
	
	/** caller knows exactly the type */
	public Packer appendPacketType(short packetType) {
		buffer.putShort(packetType);
		return this;
	}
	
	/** caller knows exactly the type */
	public Packer appendPacketType(PacketType packetType) {
		buffer.putShort(packetType.getID());
		return this;
	}
	
	public Packer appendRaw(byte[] raw) {
		buffer.put(raw);
		return this;
	}
	
	public Packer appendString(byte[] key, String value) {
		return appendBytes(key, value.getBytes());
	}
	
	public Packer appendUint(byte[] key, long value) {
		if (value < 0) throw new IllegalArgumentException("int/long must be non-negative");
		boolean neg = value < 0; long val = neg ? - value : value;
		int valueLen = toBytes(val);
		
		int keyLen = key.length;
		int kvLen = keyLen+1+valueLen;
		buffer.putShort((short)(kvLen));
		buffer.put((byte)keyLen);
		buffer.put(key);
		buffer.put(tmp, tmp.length-valueLen, valueLen);
		
		return this;
	}
	
	public byte[] back_array() {
		return back;
	}
	
	public ByteBuffer buffer() {
		return buffer;
	}
	
	public int len() {
		return buffer.position();
	}
	
	public Packer reset() {
		((Buffer) buffer).clear();
		return this;
	}
}
