/*
 * Turns running time into whole score points, carrying the fractional remainder into later frames.
 */
package com.misalix.spinner.flappy;

public class FlappyScoreLogic {
    FlappyLayer layer;
    float acc;
    long score_acc;

    long calculateScore(float delta) {
        if (!layer.screen.isState((short) 2)) {
            return 0;
        }

        // Points per second are 15 × pixel speed × coin factor: 120 px/s with factor 1 and delta
        // 1/60 gives 30.
        float s = acc + delta * 15 * layer.x_speed_pix * layer.spinner.getSpinnerData().getCoinOutputFactor();
        acc = s;
        int app = (int)s;
        if (app > 0) {
            score_acc += app;
            acc = s - app;
        }
        return app;
    }

    long getScore() {
        return score_acc;
    }
}
