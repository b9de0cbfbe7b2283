/*
 * A single callback that takes any payload and returns a boolean result.
 */
package com.misalix.spinner.ui;

public interface UIHook {
	boolean hook(Object payload);
}
