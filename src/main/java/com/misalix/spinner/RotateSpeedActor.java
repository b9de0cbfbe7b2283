/*
 * Shows a rotation speed as whole revolutions per minute, rewriting a reused text buffer on every
 * act from getSpeed.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.misalix.common.actor.BufferFontActor;

/**
 * 显示转速，转/分
 * */
public class RotateSpeedActor extends BufferFontActor {
    public RotateSpeedActor(BitmapFont bmf) {
        super(bmf);
        setScale(0.8f);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        update(delta);
    }

    /**
     * The speed is treated as radians per second: |v| × 30 / π equals |v| × 60 / 2π, so 2π rad/s
     * prints "60 /min". The fraction is truncated, and resetSize refits the actor to the new text.
     */
    void update(float delta) {
        float velocity = getSpeed();
        velocity = velocity < 0 ? -velocity : velocity; //abs
        float r_min = (float) (velocity * 30 / Math.PI);

        StringBuilder sb = getStringBuilder();
        sb.setLength(0);
        sb.append((int) r_min).append(" /min");
        resetSize();
    }

    /**
     * Returns 0 here, so the label reads "0 /min" unless getSpeed is overridden.
     */
    public float getSpeed() {
        return 0f;
    }
}
