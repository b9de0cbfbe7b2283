package com.misalix.common.actor;

/**
 * Base of the actors that show a string; FontActor draws it with a BitmapFont.
 */
public class BaseFontStringActor extends AnchorActor {
}
