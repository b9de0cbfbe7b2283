/*
 * Integrates a spin angle without a physics engine: applyImpulse adds impulse divided by inertia
 * to the angular speed, and act advances the angle before damping the speed. setInertia must run
 * before applyImpulse because it caches the inverse.
 */
package com.misalix.spinner;

/**
 * mock the spinner dynamics without the physics engine.
 */
public class MockSpinner {
    private float angle;
    private float angularSpeed;

    private float inertia;
    private float inertia_1;
    private float damping;

    MockSpinner setInertia(float inertia) {
        this.inertia = inertia;
        this.inertia_1 = 1 / inertia;
        return this;
    }

    MockSpinner setDamping(float angularDamping) {
        this.damping = angularDamping;
        return this;
    }

    public float getAngle() {
        return angle;
    }

    public void act(float delta) {
        angle += delta * angularSpeed;

        // Implicit damping: with damping 2 and delta 0.5, f is 0.5, so the speed halves each step
        // but never changes sign.
        float f = 1 / (1 + damping * delta);
        angularSpeed = f * angularSpeed;
    }

    void applyImpulse(float impulse) {
        float dw = impulse * inertia_1;
        angularSpeed += dw;
    }
}
