/*
 * Turns a drag around the spinner into angular impulses on its spin body. touchDown claims one
 * pointer while the screen is in state 1 or 2 and records the touch relative to the spinner's
 * center. Each drag of that pointer measures the movement since the last accepted point and
 * applies an impulse, and touchUp frees the pointer.
 */
package com.misalix.spinner;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.entry.ArrayQueue;

public class SpinnerListener extends InputListener {
	public interface Proxy {
		BaseSpinnerScreen getScreen();

		Spinner getSpinner();

		void onStart();
	}

	final Vector2 lastPointer = new Vector2();
	final Vector2 offset = new Vector2();

	long lastTimestamp;
	int pointer = -1;
	long startTime;
	ArrayQueue<Long> timestamps = new ArrayQueue<>();
	Proxy proxy;

	public SpinnerListener(Proxy proxy) {
		super();
		this.proxy = proxy;
	}

	/**
	 * Compares 4 * len2 with 480 squared and caps the result at 10. A move of 120 px gives 2.5,
	 * and 240 px or more gives 10.
	 */
	static float calcSpeedScore(Vector2 offset) {
		float speed = offset.len2() * 4;
		return 10 * Math.min(speed / (480f * 480f), 1);
	}

	public void cancelPoint() {
		pointer = -1;
	}

	Spinner getSpinner() {
		return proxy.getSpinner();
	}

	boolean isState(short state) {
		return proxy.getScreen().isState(state);
	}

	void setPointer(InputEvent event) {
		Spinner spinner = getSpinner();
		Vector2 position = spinner.getPositionInPixel(null);
		lastPointer.set(event.getStageX() - position.x, event.getStageY()
				- position.y);
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer,
			int button) {
		if (this.pointer == -1) {
			if (isState((short) 2) || isState((short) 1)) {
				this.pointer = pointer;

				Spinner spinner = getSpinner();
				Vector2 position = spinner.getPositionInPixel(null);
				lastPointer.set(event.getStageX() - position.x, event
						.getStageY() - position.y);
				lastTimestamp = System.currentTimeMillis();
				return true;
			}
		}
		return false;
	}

	@Override
	public void touchDragged(InputEvent event, float x, float y, int pointer) {
		if (this.pointer != pointer) {
			return;
		}
		if (!isState((short) 2) && !isState((short) 1)) {
			return;
		}

		if (startTime < 0) {
			startTime = System.currentTimeMillis();
		}

		// check dist with last point, if too short ignore
		Spinner spinner = getSpinner();
		Vector2 position = spinner.getPositionInPixel(null);
		offset.set(event.getStageX() - position.x,
				event.getStageY() - position.y).sub(lastPointer);
		// A move under about 24 px is dropped without updating lastPointer, so small moves add up
		// until they pass the threshold.
		if (offset.len2() < 580f) {
			return;
		}

		if (isState((short) 1)) {
			// In state 1, the first drag that passes the threshold starts the round.
			proxy.onStart();
		}

		// This is the cross product of the radius and the move. It is positive for
		// counterclockwise motion and grows with distance from the center and with how much the
		// move crosses the radius.
		float torque = lastPointer.crs(offset);
		// apply
		float impulse = torque / spinner.I * calcSpeedScore(offset);
		// now dt
		long now = System.currentTimeMillis();
		// Time since touchDown or the last accepted drag, so a longer gap between events gives a
		// bigger impulse.
		float dt = (now - this.lastTimestamp) / 1000f;
		this.lastTimestamp = now;

		lastPointer.set(event.getStageX() - position.x, event.getStageY()
				- position.y);
		tryApply(spinner.body, impulse * dt);

		updateTPS();
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer,
			int button) {
		this.pointer = -1;
	}

	void tryApply(Body spinBody, float impulse) {
		spinBody.applyAngularImpulse(impulse, true);
	}

	void updateTPS() {
	}

}
