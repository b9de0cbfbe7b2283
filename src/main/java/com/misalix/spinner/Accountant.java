/*
 * Declares one callback that advances some state by a time step dt.
 */
package com.misalix.spinner;

public interface Accountant {
	void update(float dt);
}
