/*
 * Turns elapsed time into an integer score and carries the fractional remainder in acc.
 */
package com.misalix.spinner.jump;

public class JumpScoreLogic {
    JumpLayer layer;
    float acc;
    long score_acc;

    long getScore() {
        return score_acc;
    }

    long calculateScore(float dt) {
        if (!layer.screen.isState((short) 2)) {
            return 0;
        }
        // For example, dt 0.016, speed 80 and factor 1 add 10.24: 10 is scored and 0.24 is
        // carried.
        acc += dt * 8 * layer.scroll_speed * layer.spinner.getSpinnerData().getCoinOutputFactor();
        int v = (int) acc;
        if (v > 0) {
            score_acc += v;
            acc = acc - v;
        }
        return v;
    }
}
