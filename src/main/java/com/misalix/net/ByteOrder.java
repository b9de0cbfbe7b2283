/*
 * Reads and writes 16- and 32-bit values at an offset in a byte array in either of two byte
 * orders, using Utils helpers to split and join bytes. LITTLE writes int0 (or short0) at pos and
 * the higher-numbered pieces after it, while BIG writes the same pieces in reverse, so a value
 * must be read back with the constant that wrote it.
 */
package com.misalix.net;

public interface ByteOrder {
	
	public static final ByteOrder LITTLE = new ByteOrder() {
		
		@Override
		public int getInt(byte[] buf, int pos) {
			// Bytes go to makeInt in the reverse of BIG's order, so buf[pos] takes the place BIG
			// gives buf[pos+3].
			return Utils.makeInt(buf[pos+3], buf[pos+2], buf[pos+1], buf[pos]);
		}
		
		@Override
		public short getShort(byte[] buf, int pos) {
			return Utils.makeShort(buf[pos+1], buf[pos]);
		}
		
		@Override
		public void putShort(byte[] buf, int pos, short val) {
			buf[pos] = Utils.short0(val);
			buf[pos+1] = Utils.short1(val);
		}
		
		@Override
		public void putInt(byte[] buf, int pos, int val) {
			buf[pos] = Utils.int0(val);
			buf[pos+1] = Utils.int1(val);
			buf[pos+2] = Utils.int2(val);
			buf[pos+3] = Utils.int3(val);
		}
	};
	
	public static final ByteOrder BIG = new ByteOrder() {
		
		@Override
		public int getInt(byte[] buf, int pos) {
			return Utils.makeInt(buf[pos], buf[pos+1], buf[pos+2], buf[pos+3]);
		}
		
		@Override
		public short getShort(byte[] buf, int pos) {
			return Utils.makeShort(buf[pos], buf[pos+1]);
		}
		
		@Override
		public void putShort(byte[] buf, int pos, short val) {
			buf[pos] = Utils.short1(val);
			buf[pos+1] = Utils.short0(val);
		}
		
		@Override
		public void putInt(byte[] buf, int pos, int val) {
			buf[pos] = Utils.int3(val);
			buf[pos+1] = Utils.int2(val);
			buf[pos+2] = Utils.int1(val);
			buf[pos+3] = Utils.int0(val);
		}
	};
	
	int getInt(byte[] buf, int pos);
	
	short getShort(byte[] buf, int pos);
	
	void putInt(byte[] buf, int pos, int val);
	
	void putShort(byte[] buf, int pos, short val);
}
