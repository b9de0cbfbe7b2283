/*
 * Declares a public class in the utils package that has no members.
 */
package com.misalix.common.utils;

public class BitMapFontCenter {
}
