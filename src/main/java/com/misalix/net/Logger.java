/*
 * Writes printf-style formatted messages to standard output.
 */
package com.misalix.net;

public class Logger {
	
	String tag;
	
	public void log(String fmt, Object... args) {
		System.out.printf(fmt, args);
	}

}
