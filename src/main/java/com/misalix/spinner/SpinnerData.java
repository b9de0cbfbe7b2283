/*
 * Holds one spinner's configuration, filled from single-letter config fields, with per-level
 * tables indexed by the upgrade level stored in settings. init validates the tables and parses the
 * unlock condition; it must run before value() or getUnlockMessage yield numbers. Getters read the
 * current level on each call and scale the stored integers into floats.
 */
package com.misalix.spinner;

import com.misalix.platform.PlatformDC;

import java.util.Locale;

import v1.ConfigField;

public class SpinnerData {
	@ConfigField(name = "C")
	String atlas;
	@ConfigField(name = "B")
	String name;
	@ConfigField(name = "E")
	int unlock_coins;
	@ConfigField(name = "D")
	String unlock_cond;
	@ConfigField(name = "N")
	int mission;
	@ConfigField(name = "A")
	int id;
	@ConfigField(name = "F")
	int[] damping;
	@ConfigField(name = "G")
	int[] inertia;
	@ConfigField(name = "H")
	int[] upgrade_coins;
	@ConfigField(name = "I")
	int[] coins_output;
	@ConfigField(name = "J")
	int[] max_angular_velocity;
	@ConfigField(name = "K")
	int[] score_factor;
	@ConfigField(name = "L")
	int show_index;
	@ConfigField(name = "M")
	int show_scale = 1000;

	/**
	 * The length n of damping sets the level count. inertia and coins_output need n entries, and
	 * upgrade_coins needs n - 1 because the top level has no upgrade price. Any failed check
	 * throws IllegalArgumentException.
	 */
	private void checkConsistency() {
		okStr(name);
		okStr(atlas);
		okStr(unlock_cond);
		ok(id >= 0);
		ok(unlock_coins >= 0);

		ok(damping != null && damping.length > 0);
		int n = damping.length;

		fuckA(damping, n);
		fuckA(inertia, n);
		fuckA(upgrade_coins, n - 1);
		fuckA(coins_output, n);
	}

	private void fuckA(int[] arr, int n) {
		ok(arr != null && arr.length == n);
		for (int x : arr) {
			ok(x >= 0);
		}
	}

	private void ok(boolean expr) {
		if (!expr) {
			throw new IllegalArgumentException("wtf");
		}
	}

	private void okStr(String x) {
		ok(x != null && x.length() > 0);
	}

	/**
	 * With 3 levels, upgrade_coins has 2 entries, so levels 0 and 1 can upgrade and level 2
	 * cannot.
	 */
	public boolean canUpgrade() {

		return clv() < upgrade_coins.length;
	}

	public int clv() {
		return PlatformDC.get().getSettings().getSpinnerLv(id);
	}

	public float getCoinOutputFactor() {
		int lv = clv();
		// Stored as a percentage: 150 gives 1.5.
		return coins_output[lv] / 100f;
	}

	public float getDamping() {
		// Stored in thousandths: 250 gives a damping of 0.25.
		return lv2Damping(clv()) / 1000f;
	}

	public int getId() {
		return id;
	}

	public float getInertia() {
		return getRawInertia() / 1000f;
	}

	public float getMaxAngularVelocity() {
		return lv2MaxAngularVelocity(clv());
	}

	public int getMissionValue() {
		return mission;
	}

	public int getRawInertia() {
		return lv2AngularInertia(PlatformDC.get().getSettings().getSpinnerLv(id));
	}

	public int getRawScoreFactor() {
		return lv2ScoreFactor(clv());
	}

	public String getRubeName() {
		return "rube/" + name;
	}

	public float getScoreFactor() {
		return lv2ScoreFactor(clv()) / 1000f;
	}

	public int getShowId() {
		return show_index;
	}

	public float getShowScale() {
		return show_scale / 1000f;
	}

	public int getUnlockCoins() {
		return unlock_coins;
	}

	/**
	 * The first char of unlock_cond picks the message. For C, T, S and L the number is value_: a C
	 * condition whose text from index 2 on is 50 gives "SPIN 50 TIMES". An unknown char throws.
	 */
	public String getUnlockMessage() {
		if (unlock_cond.length() == 0) {
			return "";
		}
		switch (type()) {
		case 'C':
			return String.format(Locale.US, "SPIN %d TIMES", value());
		case 'F':
			return "FREE";
		case 'T':
			return String.format(Locale.US, "SPIN %dS ONE TIME", value());
		case 'S':
			return String.format(Locale.US, "SPIN OVER %d ONE TIME", value());
		case 'G':
			return "";
		case 'L':
			return String.format(Locale.US, "REACH LEVEL TO %d", value());
		default:
			throw new IllegalArgumentException("unknwon type = " + type());
		}
	}

	public int getUpgradeCoins() {
		int lv = clv();
		// At the top level there is no price, so the result is -1.
		return lv >= upgrade_coins.length ? -1 : upgrade_coins[lv];
	}

	public SpinnerData init() {
		checkConsistency();
		parseValue();
		return this;
	}

	public boolean isFree() {
		return type() == 'F';
	}

	public int lv2AngularInertia(int lv) {
		return inertia[lv];
	}

	public float lv2CoinOutputFactor(int lv) {
		return coins_output[lv] / 100f;
	}

	public int lv2Damping(int lv) {
		return damping[lv];
	}

	int lv2MaxAngularVelocity(int lv) {
		return max_angular_velocity[lv];
	}

	int lv2ScoreFactor(int lv) {
		return score_factor[lv];
	}

	public int lvN() {
		return damping.length;
	}

	/**
	 * Skips the first two chars of the condition; Integer.valueOf throws NumberFormatException if
	 * the rest is not an integer. Other types leave value_ at 0.
	 */
	void parseValue() {
		if ("LCTS".indexOf(type()) >= 0) {
			value_ = Integer.valueOf(unlock_cond.substring(2));
		}
	}

	char type() {
		return unlock_cond.charAt(0);
	}

	int value() {
		return value_;
	}

	private int value_;
}
