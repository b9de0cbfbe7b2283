/*
 * Static shortcuts that forward sound playback and stopping to the player held by PlatformDC.
 */
package com.misalix.entry;

import com.misalix.platform.PlatformDC;

public class S {
	public static void play(int soundID) {
		PlatformDC.get().getPlayer().play(soundID);
	}
	
	public static void play(int soundID, int soundResID, boolean loop) {
		PlatformDC.get().getPlayer().play(soundID, soundResID, loop);
	}
	
	/**
	 * Returns the handle that stop(int) later takes to end this loop.
	 */
	public static int playLoop(int soundID) {
		return PlatformDC.get().getPlayer().playLoopSound(soundID);	
	}	
	
	public static void stop(int handle) {
		PlatformDC.get().getPlayer().stopSound(handle);
	}
	
	public static void stopByTag(int tag) {
		PlatformDC.get().getPlayer().stopByTag(tag);
	}
}
