/*
 * Unchecked exception carrying a message and an optional cause for malformed data.
 */
package com.misalix.net;

public class MalformatException extends RuntimeException {

	public MalformatException() {
		super();
	}

	public MalformatException(String msg) {
		super(msg);
	}

	public MalformatException(String msg, Throwable throwable) {
		super(msg, throwable);
	}

}
