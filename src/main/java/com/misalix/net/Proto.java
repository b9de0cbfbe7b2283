/*
 * Defines the client's outgoing messages as PackPacket classes whose pack writes the packet type
 * first and then key/value entries under the shared key arrays. Setters return this, so a message
 * is filled in one chain before Utils.frame calls pack after writing its length placeholder. Hello
 * leaves out empty fields, and EmptyMessage sends only its type. MatchRequest and MatchSnapData
 * send every field on each pack, including unset defaults.
 */
package com.misalix.net;

/**
 * The client's messages. Each packs its packet type, then its fields as key/value entries; numbers
 * as decimal text, booleans as "true"/"false". Key bytes as GenHelper prints them.
 */
public class Proto {

	/**
	 * Keys are kept as byte arrays built once, so each message appends the same key bytes without
	 * encoding a String on every pack.
	 */
	static final byte []k_version = {'V', 'e', 'r', 's', 'i', 'o', 'n', };
	static final byte []k_username = {'U', 's', 'e', 'r', 'n', 'a', 'm', 'e', };
	static final byte []k_spinnerid = {'S', 'p', 'i', 'n', 'n', 'e', 'r', 'I', 'D', };
	static final byte []k_score = {'S', 'c', 'o', 'r', 'e', };
	static final byte []k_speed = {'S', 'p', 'e', 'e', 'd', };
	static final byte []k_last = {'L', 'a', 's', 't', };
	static final byte []k_spinnerlv = {'S', 'p', 'i', 'n', 'n', 'e', 'r', 'L', 'V', };
	static final byte []k_fee = {'F', 'e', 'e', };
	static final byte []k_scorefactor = {'S', 'c', 'o', 'r', 'e', 'F', 'a', 'c', 't', 'o', 'r', };
	static final byte []k_seq = {'S', 'e', 'q', };

	public static class Hello implements PackPacket {
		public String name;
		public String version;

		@Override
		public void pack(Packer packer) {
			packer.appendPacketType(PacketType.CLIENT_HELLO);
			// an empty or missing value is not sent
			if (name != null && name.length() > 0) packer.appendString(k_username, name);
			if (version != null && version.length() > 0) packer.appendString(k_version, version);
		}
	}

	/**
	 * type must be set with type() before pack, as Utils.sendEmptyMessage does; otherwise pack
	 * hands a null type to appendPacketType.
	 */
	public static class EmptyMessage implements PackPacket {
		PacketType type;

		public EmptyMessage type(PacketType type) {
			this.type = type;
			return this;
		}

		@Override
		public void pack(Packer packer) {
			packer.appendPacketType(type);
		}
	}

	/**
	 * A field whose setter is never called stays 0, and that 0 is still sent, because pack has no
	 * empty check.
	 */
	public static class MatchRequest implements PackPacket {
		int spinnerID, spinnerLV, fee, scoreFactor;

		public MatchRequest spinnerID(int spinnerID) {
			this.spinnerID = spinnerID;
			return this;
		}

		public MatchRequest spinnerLV(int spinnerLV) {
			this.spinnerLV = spinnerLV;
			return this;
		}

		public MatchRequest fee(int fee) {
			this.fee = fee;
			return this;
		}

		public MatchRequest scoreFactor(int scoreFactor) {
			this.scoreFactor = scoreFactor;
			return this;
		}

		@Override
		public void pack(Packer packer) {
			packer.appendPacketType(PacketType.MATCH_REQ);
			packer.appendLong(k_spinnerid, spinnerID);
			packer.appendLong(k_spinnerlv, spinnerLV);
			packer.appendLong(k_fee, fee);
			packer.appendLong(k_scorefactor, scoreFactor);
		}
	}

	/**
	 * All four fields go out on every pack, so an unset score, seq or last is sent as 0 or false.
	 */
	public static class MatchSnapData implements PackPacket {
		float speed;
		long score;
		boolean last;
		int seq;

		public MatchSnapData speed(float speed) {
			this.speed = speed;
			return this;
		}

		public MatchSnapData score(long score) {
			this.score = score;
			return this;
		}

		public MatchSnapData last(boolean last) {
			this.last = last;
			return this;
		}

		public MatchSnapData seq(int seq) {
			this.seq = seq;
			return this;
		}

		@Override
		public void pack(Packer packer) {
			packer.appendPacketType(PacketType.MATCH_SNAP_DATA);
			packer.appendLong(k_score, score);
			// the reader parses Speed with getLong, so it goes as a whole number
			packer.appendLong(k_speed, (long) speed);
			// last goes through appendString with a literal, so the reader gets the word rather
			// than a number.
			packer.appendString(k_last, last ? "true" : "false");
			packer.appendLong(k_seq, seq);
		}
	}
}
