/*
 * Score for a toss round: 800 per kick plus time-based points added each state-2 step, with
 * fractions carried over.
 */
package com.misalix.spinner;

public class TostScoreLogic {
    int kick;
    Spinner spinner;

    TostScoreLogic(Spinner spinner) {
        this.spinner = spinner;
    }

    float elapsed = 0;
    double accRelativeScore;
    long score;

    long addKickScore() {
        this.kick++;
        score += 800;
        return 800;
    }

    long calculateScore(float dt) {
        elapsed += dt;
        float alpha = 5;
        // The rate is 3000 + 5 × elapsed points per second. Example: dt 0.1 at elapsed 0.1 adds
        // 300.05, returns 300 and keeps 0.05.
        accRelativeScore += 3000 * dt + elapsed * alpha * dt;
        long score_i = (long)accRelativeScore;
        if (score_i > 0) {
            accRelativeScore -= score_i;
            score += score_i;
        }
        return score_i;
    }

    public long getScore() {
        return score;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public void setSpinner(Spinner spinner) {
        this.spinner = spinner;
    }
}
