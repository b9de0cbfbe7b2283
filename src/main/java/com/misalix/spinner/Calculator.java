package com.misalix.spinner;

/**
 * Rank and percent of a final score against the rank lines (see Rank).
 */
public class Calculator {
    private static final Calculator FREE = new Calculator();

    public static Calculator free() {
        return FREE;
    }

    public long calcRank(long score) {
        return Rank.getRank(score);
    }

    public float calcPercent(long score) {
        return Rank.getPercent(score);
    }
}
