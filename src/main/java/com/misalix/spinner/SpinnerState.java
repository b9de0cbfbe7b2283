/*
 * Plain holder for a level and a state number; the setters return this so calls can be chained.
 */
package com.misalix.spinner;

public class SpinnerState {
	private int lv;
	private int state;

	public int getLv() {
		return lv;
	}

	public int getState() {
		return state;
	}

	public SpinnerState setLv(int lv) {
		this.lv = lv;
		return this;
	}

	public SpinnerState setState(int state) {
		this.state = state;
		return this;
	}

}
