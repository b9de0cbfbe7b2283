/*
 * Shared game constants: a 480×800 virtual screen, a 60 Hz default rate, a key name, a mutable
 * frame-delta cap of 1/30 second and a translucent dark mask color.
 */
package com.misalix.common;

import com.badlogic.gdx.graphics.Color;

public class Config {
	public static final float width = 480;
	public static final float height = 800;
	public static final int defaultHZ = 60;
	public static final String BACK_CLASS = "backClass";
	public static float max_delta = 1f/30;
	
	public static final Color maskColor = new Color(0.1f, 0.1f, 0.1f, 0.7f);
}
