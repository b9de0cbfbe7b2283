/*
 * Cycles a stick through four repeating phases: hidden, fading in, fully shown and fading out.
 * Each update, change adds the frame time to elapsed, and once the current phase's duration has
 * passed it moves on to the next phase and resets elapsed to zero. During the two fades the
 * actor's alpha follows percent. The physics body is made active only when fade-in finishes and
 * inactive only when fade-out finishes, so it stays active through the shown and fading-out
 * phases.
 */
package com.misalix.spinner.jump;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;

public class StickAlpha extends StickActor{
    /**
     * Phase values in cycle order A0 → A01 → A1 → A10 → A0; setPhase and randomState rely on A0
     * and A10 being the lowest and highest.
     */
    public static final int A0 = 1;
    public static final int A01 = 2;
    public static final int A1 = 3;
    public static final int A10 = 4;//10=1->0

    /**
     * Durations in seconds for each phase, replaced together by setTimes.
     */
    float a0_time = 3f;
    float a01_time = 0.8f;
    float a1_time = 5f;
    float a10_time = 0.8f;

    int phase = A01;
    float elapsed;

    void change(float delta){
        // elapsed restarts at 0 on each switch, so any overshoot is dropped; e.g. 0.75 plus a 0.1
        // frame gives 0.85 ≥ 0.8, which switches the phase.
        elapsed += delta;
        Color c = getColor();
        Body b = stick.body;
        switch(phase){
        case A0:
            if(elapsed >= a0_time){
                phase = A01;
                elapsed = 0;
            }
            break;
        case A01:
            if(elapsed >= a01_time){
                phase = A1;
                elapsed = 0;
                b.setActive(true);
                setColor(c.r, c.g, c.b, 1);
            }
            else{
                // Alpha rises with time, e.g. 0.4 s into a 0.8 s fade-in gives 0.5.
                float alpha = percent(a01_time);
                setColor(c.r, c.g, c.b, alpha);
            }
            break;
        case A1:
            if(elapsed >= a1_time){
                phase = A10;
                elapsed = 0;
            }
            break;
        case A10:
            if(elapsed >= a10_time){
                phase = A0;
                elapsed = 0;
                b.setActive(false);
                setColor(c.r, c.g, c.b, 0);
            }
            else{
                // Alpha falls with time, e.g. 0.2 s into a 0.8 s fade-out gives 1 − 0.25 = 0.75.
                float alpha = 1-percent(a10_time);
                setColor(c.r, c.g, c.b, alpha);
            }
            break;
        }
    }

    float percent(float duration){
        return MathUtils.clamp(elapsed /duration, 0, 1);
    }

    StickAlpha randomState(){
        // random()*4 lies in [0,4), and the cast gives 0..3, so adding 1 gives a phase from A0 to
        // A10.
        phase = (int) (Math.random() * 4) + 1;//random [1,4]
        elapsed = (float) (Math.random()*3);//random[0,3)
        return this;
    }

    public StickAlpha setPhase(int phase) {
        if(phase<A0||phase>A10){
            throw new IllegalArgumentException("bad phase ="+phase);
        }
        this.phase = phase;
        return this;
    }

    public StickAlpha setTimes(float a0_time, float a01_time, float a1_time, float a10_time) {
        this.a0_time = a0_time;
        this.a01_time = a01_time;
        this.a1_time = a1_time;
        this.a10_time = a10_time;
        return this;
    }

    @Override
    void update(float delta) {
        change(delta);
        super.update(delta);
    }
}
