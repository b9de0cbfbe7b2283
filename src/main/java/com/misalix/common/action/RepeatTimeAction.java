/*
 * Time is added before the wrapped action acts, and finish only takes effect when the wrapped
 * action next completes; restart clears both the elapsed time and the finish flag.
 */
package com.misalix.common.action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;

/** Repeats an action until the given duration has elapsed or {@link #finish()} was called. */
public class RepeatTimeAction extends DelegateAction {
	private float duration;
	private float elapsed;
	private boolean finished;

	public RepeatTimeAction (Action action, float duration) {
		super();
		this.setAction(action);
		this.duration = duration;
		this.elapsed = 0;
		this.finished = false;
	}

	protected boolean delegate (float delta) {
		// Once time has run out, later calls end at once without acting the wrapped action.
		if (elapsed >= duration) return true;
		elapsed += delta;

		if (action.act(delta)) {
			if (finished) return true;
			if (elapsed >= duration) return true;
			if (action != null) action.restart();
		}
		return false;
	}
	
	public void finish(){
		this.finished = true;
	}
	@Override
	public void restart() {
		super.restart();
		elapsed = 0.f;
		finished = false;
	}
}
