/*
 * Holds one decoded packet, its packet type and its key/value fields as strings, filled by
 * ChannelUnpacker and read by processors through typed getters.
 */
package com.misalix.net;

import java.util.HashMap;
import java.util.Map;

public class Command {
	
	final private Map<String, String> map = new HashMap<String, String>();
	
	short packet_type;
	
	public Command clear() {
		// -1 matches no PacketType id, so a cleared command dispatches to nothing.
		packet_type = -1;
		map.clear();
		return this;
	}
	
	/**
	 * Returns defaultValue when the key is absent or its text does not parse, e.g. "12x" gives the
	 * default.
	 */
	public int getInt(String key, int defaultValue) {
		String val = map.get(key);
		if (val==null) return defaultValue;
		try {
			defaultValue = Integer.valueOf(val);
		}
		catch (Exception e) {
		}
		return defaultValue;
	}
	
	public long getLong(String key, long defaultValue) {
		String val = map.get(key);
		if (val==null) return defaultValue;
		try {
			defaultValue = Long.valueOf(val);
		}
		catch (Exception e) {}
		return defaultValue;
	}
	
	public short getPacketType() {
		return packet_type;
	}
	
	public String getString(String key) {
		return map.get(key);
	}
	
	public String getString(String key, String defaultValue) {
		String val = map.get(key);
		return val!=null ? val : defaultValue;
	}
	
	public Command put(String key, String val) {
		map.put(key, val);
		return this;
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
}
