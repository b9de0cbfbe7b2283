/*
 * Turns a StimulantSpinner's rotation into integer points. Each calculateScore call multiplies the
 * angle turned since the last call by the average of the previous and current angular speeds,
 * accumulates the fractional result, and moves whole points into gameScore. switchSpinner resets
 * the reference angle and speed so the change of spinner itself earns nothing.
 */
package com.misalix.spinner;

public class TestScoreLogic {
    float spinner_score_factor;
    private StimulantSpinner spinner;
    // 上一帧的参考角度及角速度(可能为负)
    float lastAngle;
    float lastAngleVelocity;

    // 累积的当前分数
    long gameScore;
    // 尚未计入分数的累积部分
    float accRelativeScore;

    public TestScoreLogic(StimulantSpinner spinner) {
        this.spinner = spinner;
        lastAngle = spinner.getAngle();
        lastAngleVelocity = spinner.getAngularVelocity();
        spinner_score_factor = 1;
        gameScore = 0;
        accRelativeScore = 0;
    }

    /** Switch spin and recalculate from now */
    public TestScoreLogic switchSpinner(StimulantSpinner spinner) {
        setSpinner(spinner);
        lastAngle = spinner.getAngle();
        lastAngleVelocity = spinner.getAngularVelocity();
        accRelativeScore = 0;
        return this;
    }

    public void setSpinner(StimulantSpinner spinner) {
        this.spinner = spinner;
        spinner_score_factor = 1;
    }

    public StimulantSpinner getSpinner() {
        return spinner;
    }

    public long getScore() {
        return gameScore;
    }

    long calculateScore(float dt) {
        float angle = spinner.getAngle();
        float angleVelocity = spinner.getAngularVelocity();
        // Trapezoid average of the speeds at the start and end of the interval.
        float v = (lastAngleVelocity + angleVelocity)/2;  // traps

        // For example, 0.5 rad turned at an average speed of 4, with factor 1: |0.5·4|·1.8 = 3.6,
        // so 3 points are added and 0.6 carries over to the next call.
        float d_rad = Math.abs((lastAngle - angle) *  v) * 1.2f * 1.5f * spinner_score_factor;
        lastAngle = angle;
        lastAngleVelocity = angleVelocity;

        accRelativeScore += d_rad;
        long l = (long) (accRelativeScore);
        if (l > 0) {
            gameScore += l;
            accRelativeScore -= l;
        }
        return l;
    }
}
