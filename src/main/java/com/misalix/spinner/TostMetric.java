/*
 * Difficulty ramp for a toss round, advanced by TostLayer.check_spinning in state 2 only: the
 * bounce and jump impulses grow from 20 toward 40, and the extra fall force drops from 0 toward
 * −30.
 */
package com.misalix.spinner;

public class TostMetric {

    AbstractSpinnerScreen screen;

    TostMetric(AbstractSpinnerScreen screen) {
        this.screen = screen;
        this.bounceImpulse = 20;
        this.jumpImpulse = 20f ;
        this.fallGravity = 0;
        this.elapsed = 0;
    }

    void update(float dt) {
        if (!screen.isState((short) 2)) {
            return;
        }
        this.elapsed += dt;
        // At 0.4 per second, the bounce reaches 40 after 50 seconds.
        if (bounceImpulse < MAX_BOUNCE) {
            bounceImpulse += dt * 0.4f;
        }
        if (jumpImpulse < MAX_JUMP) {
            jumpImpulse += dt * 0.5f;
        }
        if (fallGravity > MIN_FALL_GRAVITY) {
            fallGravity -= dt * 0.5f;
        }

    }

    //--- 弹跳系数
    static final float MAX_BOUNCE = 40f;
    float bounceImpulse;

    static final float MAX_JUMP = 40f;
    float jumpImpulse;

    static final float MIN_FALL_GRAVITY = -30f;
    float fallGravity;

    float elapsed;
}
