/*
 * Implemented by messages that write their fields into a given Packer.
 */
package com.misalix.net;

public interface PackPacket {
	
	void pack(Packer packer);

}
