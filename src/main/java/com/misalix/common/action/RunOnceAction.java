/*
 * Runs fn on its first act, skipping null, and finishes immediately.
 */
package com.misalix.common.action;

import com.badlogic.gdx.scenes.scene2d.Action;

public class RunOnceAction extends Action {
	
	Runnable fn;

	public RunOnceAction(Runnable fn) {
		this.fn = fn;
	}

	@Override
	public boolean act(float delta) {
		if (fn != null) fn.run();
		return true;
	}
}
