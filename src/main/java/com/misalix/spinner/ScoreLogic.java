/*
 * Turns the spinner body's rotation into whole points. Each calculateScore call compares the
 * body's angle and angular velocity with the values saved at the previous call, and adds the
 * fractional result to a carry. It then moves whole points from the carry into the running total.
 * switchSpinner moves that saved baseline onto a new body.
 */
package com.misalix.spinner;

import com.badlogic.gdx.physics.box2d.Body;

public class ScoreLogic {
    /**
     * Baseline saved by the previous calculateScore or by construction; the first call measures
     * change since construction.
     */
    float lastAngle, lastAngleVelocity;
    long gameScore = 0;
    /**
     * Fractional points not yet added to gameScore, kept between calls so small steps add up
     * instead of being dropped.
     */
    float accRelativeScore = 0;
    private Spinner spinner;
    float spinner_score_factor;

    public ScoreLogic(Spinner _spinner) {
        spinner = _spinner;
        lastAngle = spinner.body.getAngle();
        lastAngleVelocity = spinner.body.getAngularVelocity();
        spinner_score_factor = spinner.getSpinnerData().getScoreFactor();
    }

    /**
     * 计算玩家的得分
     */
    public long calculateScore(float delta) {
        Body body = this.spinner.body;
        float currentAngle = body.getAngle();
        float currentAngleVelocity = body.getAngularVelocity();
        // Points for this step are |average angular velocity × angle change|, scaled by 1.8 and
        // the spinner's factor. Velocities 10 and 12 with an angle change of 0.5 give 11 × 0.5 =
        // 5.5, and 9.9 with factor 1. The carry gains 9.9, 9 points are returned and 0.9 is kept.
        float changed = Math.abs(((lastAngleVelocity + currentAngleVelocity) / 2) * (lastAngle - currentAngle));

        float ds = changed * 1.2f * 1.5f * spinner_score_factor;
        lastAngle = currentAngle;
        lastAngleVelocity = currentAngleVelocity;

        accRelativeScore = accRelativeScore + ds; //积累相对分数
        // The cast truncates toward zero, so points move only once the carry reaches a whole
        // point; otherwise 0 is returned.
        long delta_score = (long) accRelativeScore;
        if (delta_score > 0) {
            gameScore += delta_score;
            accRelativeScore = accRelativeScore - delta_score;
        }
        return delta_score;
    }

    public long getScore() {
        return gameScore;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    /**
     * Changes the body and factor but keeps the old angle baseline and carry; switchSpinner also
     * rebases them on the new body.
     */
    public void setSpinner(Spinner spinner) {
        this.spinner = spinner;
        spinner_score_factor = spinner.getSpinnerData().getScoreFactor();
    }

    /**
     * Rebases angle and velocity on the new body and clears the carry, so the first step after a
     * switch scores only the new spinner's rotation. Returns this for chaining.
     */
    public ScoreLogic switchSpinner(Spinner newSpinner) {
        setSpinner(newSpinner);
        lastAngle = spinner.body.getAngle();
        lastAngleVelocity = spinner.body.getAngularVelocity();

        this.accRelativeScore = 0; // 将螺旋子切换-->重置相对得分
        return this;
    }
}
