/*
 * Runs a scene2d action as a one-shot lifecycle: act calls begin on the first frame, update on
 * every frame, and end once isComplete turns true, after which act keeps returning true with no
 * further calls. The nested subclasses finish after a call count, after summed time, or after
 * summed time while passing an eased percent to run.
 */
package com.misalix.common.action;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;

public abstract class OnceAction extends Action {
	private boolean began = false;
	
	@Override
    public boolean act(float delta){
		// When the action is already complete before its first frame (for example NAction built
		// with n of 0), begin, update and end never run and act finishes at once.
		if (isComplete()) return true;
		if (!isBegan()){
			setBegan(true);
			begin();
		}
		update(delta);
		if (isComplete()){
			end();
			return true;
		}
        return false;
    }
	protected boolean isBegan() {
		return began;
	}
	protected abstract boolean isComplete();
	protected void setBegan(boolean began) {
		this.began = began;
	}
	protected void begin(){}
	protected void update(float dt){}
	protected void end(){}
	
	public static class NAction extends OnceAction{
		private int n;
		private Runnable fn;

		public NAction(int n, Runnable fn) {
			this.n = n;
			this.fn = fn;
		}
		@Override
		protected boolean isComplete() {
			return n <= 0;
		}
		@Override
		protected void update(float dt) {
			if (fn != null)
				fn.run();
			n--;
		}
	}
	
	public static class TAction extends OnceAction{

		private float duration;
		private float time = 0;
		private Runnable fn;
		
		public TAction(float duration, Runnable fn) {
			this.duration = duration;
			this.fn = fn;
		}

		public float getTime() {
			return time;
		}

		@Override
		protected boolean isComplete() {
			return time >= duration;
		}
		@Override
		protected void update(float dt) {
			if (fn != null)
				fn.run();
			time += dt;
		}
	}
	public static class PercentAction extends OnceAction{
		public PercentAction(float dt) {
			this.dt = dt;
		}
		public PercentAction(float dt, Interpolation inter) {
			this.dt = dt;
			this.inter = inter;
		}
		float time;
		float dt;
		Interpolation inter;
		@Override
		protected boolean isComplete() {
			return time >= dt;
		}
		@Override
		protected void update(float delta) {
			// Example: dt of 2 and frames of 0.5 give percents 0.25, 0.5, 0.75 and 1.0; percent
			// can pass 1 when the last frame overshoots.
			float percent = (time += delta) / dt;
			run(inter != null ? inter.apply(percent) : percent);
		}
		
		protected void run(float percent){ }
		
	}
}
