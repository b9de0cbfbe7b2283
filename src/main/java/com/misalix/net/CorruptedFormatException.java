/*
 * IOException thrown when an incoming frame's length or entry layout is invalid.
 */
package com.misalix.net;

import java.io.IOException;

public class CorruptedFormatException extends IOException{

	public CorruptedFormatException() {
		super();
	}

	public CorruptedFormatException(String message) {
		super(message);
	}
}
