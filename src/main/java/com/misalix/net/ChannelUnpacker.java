/*
 * Reassembles length-prefixed frames from a non-blocking socket channel into Command objects, one
 * frame at a time in a single 1024-byte buffer. read first fills a 4-byte little-endian length
 * header, then sets the limit to that length plus 4 and keeps reading the body across calls until
 * the buffer is full. buildCommand then parses the packet type and key/value entries, and the
 * buffer is cleared for the next frame; partial reads just return false and resume on the next
 * call.
 */
package com.misalix.net;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

// 没有考虑主动断开
public class ChannelUnpacker {
	
	public ChannelUnpacker() {
		this.buffer = ByteBuffer.wrap(back_buffer = new byte[1024]);
		this.buffer.order(java.nio.ByteOrder.LITTLE_ENDIAN);
	}
	
	ByteBuffer buffer;
	
	byte[] back_buffer;
	
	boolean buildCommand(Command cmd) throws CorruptedFormatException{
		cmd.clear();
		int bufferLimit = buffer.limit();
		// The 4-byte length plus the 2-byte packet type make 6 the smallest frame; a header with
		// length 1 passes readHeader but fails here.
		if (bufferLimit < 6) throw new CorruptedFormatException("invalid packet, len="+bufferLimit);
		// now buffer's position is 0;
		((Buffer) buffer).position(4); // skip payload len field
		
		cmd.packet_type = buffer.getShort();
		
		byte[] backArray = buffer.array();
		while (buffer.hasRemaining()) {
			if (buffer.remaining() < 2) {
				throw new CorruptedFormatException("kvLen ="+buffer.remaining());
			}
			
			// Each entry is a 2-byte unsigned kvLen, a 1-byte key length, the key and the value;
			// e.g. key "id" with value "42" gives kvLen 5, keyLen 2, valLen 2.
			int kvLen = Utils.stoUint(buffer.getShort());
			int rm = buffer.remaining();
			
			// kvLen counts the key-length byte, so 0 cannot be an entry
			if (kvLen < 1) {
				throw new CorruptedFormatException("kvLen ="+kvLen);
			}
			if (kvLen > rm) {
				throw new CorruptedFormatException("kvLen is larger than the packet");
			}
			
			int keyLen = Utils.btoUint(buffer.get());
			
			int pos = buffer.position();
			int valLen = kvLen-1-keyLen;
			// Entries with an empty key or value, including a keyLen larger than kvLen-1, are
			// skipped rather than stored; strings use the platform default charset.
			if (keyLen>0 && valLen>0) {
				String key = new String(backArray, pos, keyLen);
				String val = new String(backArray, pos+keyLen, valLen);
				cmd.put(key, val);
			}
			
			// Advances kvLen-1 bytes past the key-length byte, landing on the next entry or the
			// limit.
			pos = Math.min(buffer.limit(), pos+kvLen-1);
			((Buffer) buffer).position(pos);
		}
		return true;
	}
	
	void onEOF() throws EOFException {
		throw new EOFException("EOF");
	}
	
	boolean read(SocketChannel channel, Command cmd) throws IOException {
		buffer.order(java.nio.ByteOrder.LITTLE_ENDIAN);
		if (buffer.position() < 4) {
			readHeader(channel);
		}
		
		if (buffer.position() >= 4) {
			return readBody(channel, cmd);
		}
		
		return false;
	}
	
	boolean readBody(SocketChannel channel, Command cmd) throws IOException {
		// The limit set by readHeader stops the read at the end of this frame, so bytes of the
		// next frame stay in the socket.
		int read = channel.read(buffer);
		boolean cmdReady = false;
		if (!buffer.hasRemaining()) {
			((Buffer) buffer).flip();
			// The flip just above sets position 0 and the limit to the frame end, so the parse
			// sees length, type and entries; the clear after it returns position to 0 so the next
			// read starts a new header.
			buildCommand(cmd);
			((Buffer) buffer).clear();
			
			cmdReady = true;
		}
		
		if (read < 0) {
			onEOF();
		}
		return cmdReady;
	}
	
	void readHeader(SocketChannel channel) throws IOException {
		int BUF_LIMIT = 4; // at least 4 bytes after this line
		((Buffer) buffer).limit(BUF_LIMIT);
		int read = channel.read(buffer);
		// Eof
		if (read < 0) {
			onEOF();
		}
		
		int pos = buffer.position();
		if (pos == 4) { // reach the limit
			int payloadLen = buffer.getInt(0);
			// The whole frame must fit the 1024-byte array, so payloads range from 1 to 1020
			// bytes; anything else is treated as corrupt.
			if (payloadLen < 1 || payloadLen+4 > back_buffer.length) {
				throw new CorruptedFormatException("bad payload len="+payloadLen);
			}
			((Buffer) buffer).limit(payloadLen+4);
			return;
		}
	}
	
	public void reset() {
		((Buffer) buffer).clear();
	}

}
