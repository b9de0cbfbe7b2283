/*
 * Adds a count of spin uses against a limit on top of ScoreLogic's scoring; initLimit sets the
 * limit and clears the count.
 */
package com.misalix.spinner;

public class ScoreLogic2 extends ScoreLogic {
    /**
     * Both start at 0, so until initLimit is called tryAddSpinning returns false.
     */
    private int count;
    private int limit;

    public ScoreLogic2(Spinner _spinner) {
        super(_spinner);
    }

    public int getLeftCount() {
        return limit - count;
    }

    public int getLimit() {
        return limit;
    }

    public int getUseCount() {
        return count;
    }

    public void initLimit(int value) {
        limit = value;
        count = 0;
    }

    boolean isReachLimit() {
        return count >= limit;
    }

    /**
     * Counts one use only while below the limit and reports whether it was counted, so this method
     * never pushes count past the limit.
     */
    boolean tryAddSpinning() {
        if (count >= limit)
            return false;
        count++;
        return true;
    }
}
