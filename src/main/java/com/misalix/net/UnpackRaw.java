package com.misalix.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Blocking read of one frame from a Socket, in ChannelUnpacker's layout.
 */
public class UnpackRaw {

	/** told about a frame whose entries could not be read; cmd then holds those read before */
	public interface ErrorHandler {
		void onError(Command cmd, CorruptedFormatException e);
	}

	public static class EmptyErrorHandler implements ErrorHandler {
		@Override
		public void onError(Command cmd, CorruptedFormatException e) {
		}
	}

	/**
	 * Waits for a whole frame and decodes it into cmd; returns false when its entries were bad.
	 * End of stream throws EOFException, and a length that does not fit bytes throws, as the
	 * stream can't be followed after it.
	 */
	public static boolean unpack(ErrorHandler handler, Socket socket, byte[] bytes, Command cmd) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		in.readFully(bytes, 0, 4);
		int payloadLen = ByteOrder.LITTLE.getInt(bytes, 0);
		if (payloadLen < 1 || payloadLen + 4 > bytes.length) {
			throw new CorruptedFormatException("bad payload len=" + payloadLen);
		}
		in.readFully(bytes, 4, payloadLen);
		ChannelUnpacker unpacker = new ChannelUnpacker();
		unpacker.buffer = ByteBuffer.wrap(bytes, 0, payloadLen + 4).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		try {
			return unpacker.buildCommand(cmd);
		} catch (CorruptedFormatException e) {
			handler.onError(cmd, e);
			return false;
		}
	}
}
