/*
 * Enumerates the packet types of the client-server protocol, each with a short wire id and a
 * readable name; Agent2 compares Command.packet_type against getID() to dispatch.
 */
package com.misalix.net;

public enum PacketType {
	
	CLIENT_HELLO(1, "client_hello"),
	
	SERVER_HELLO(2, "server_hello"),
	
	PING(3, "ping"),
	
	PONG(4, "pong"),
	
	REDIRECT(5, "redirect"),
	
	MATCH_REQ(6, "match_req"),
	
	MATCH_PENDING(7, "match_pending"),
	
	MATCH_START(8, "match_start"),
	
	MATCH_RESULT(9, "match_result"),
	
	MATCH_CANCEL(10, "match_cancel"),
	
	MATCH_CANCELED(11, "match_canceled"),
	
	MATCH_SNAP_DATA(12, "match_snap_data"),
	
	DISCONNECT(13, "disconnect"),
	
	ERROR_CODE(Short.MAX_VALUE, "error_code"),
	
	;
	
	private short id;
	private String name;
	
	private PacketType(int id, String name) {
		this.id = (short)id;
		this.name = name;
	}
	
	/**
	 * Linear scan over values(); returns null for an id with no constant, while string returns a
	 * placeholder name instead.
	 */
	public static PacketType find(short packetType) {
		for (PacketType p : values()) {
			if (p.id == packetType) {
				return p;
			}
		}
		return null;
	}
	
	public static String string(short packetType) {
		for (PacketType p : values()) {
			if (p.id == packetType) {
				return p.name;
			}
		}
		return "<unknown packet type>";
	}
	
	public short getID() {
		return id;
	}
	
	public String getName() {
		return name;
	}
}
