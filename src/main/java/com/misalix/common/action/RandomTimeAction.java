/*
 * Waits a duration drawn between t0 and t1 at the start of each run, or exactly t0 when t0 is not
 * below t1.
 */
package com.misalix.common.action;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;

public class RandomTimeAction extends Action {
	float t0, t1, duration;
	float elapsed = -1;
	
	
	public RandomTimeAction(float t0, float t1) {
		super();
		this.t0 = t0;
		this.t1 = t1;
	}


	@Override
	public boolean act(float delta) {
		// The first act only draws the duration, so its delta is not counted.
		if (elapsed < 0){ // init
			elapsed = 0;
			duration = t0 >= t1 ? t0 : MathUtils.random(t0, t1);
			return false;
		}
		elapsed += delta;
		return elapsed >= duration;
	}
	public float getDuration() {
		return duration;
	}
	@Override
	public void reset() {
		super.reset();
		elapsed = -1;
	}
	@Override
	public void restart() {
		super.restart();
		elapsed = -1;
	}

	
}
