/*
 * Actor that copies its Stick body's position and angle from physics units to pixels on every act;
 * setStick must be called before the first act.
 */
package com.misalix.spinner.jump;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import misalix.core.base.BaseActor;

public class StickActor extends BaseActor {
    Stick stick;

    @Override
    public void act(float delta) {
        super.act(delta);
        update(delta);
    }

    public Stick getStick() {
        return stick;
    }

    public void setStick(Stick stick) {
        this.stick = stick;
    }

    float phy2pix() {
        return JumpLayer.phy2pix;
    }

    void fix_update_(float dt) {

    }

    void fix_update(float dt) {
    }

    void syncPosition() {
        Body body = stick.body;
        float phy2pix = phy2pix();
        Vector2 position = body.getPosition();
        // Converts meters to pixels: a body at (5, 3) with ratio 80 draws at (400, 240).
        setPosition(position.x * phy2pix, position.y * phy2pix);
    }

    void syncRotation() {
        // Box2D angles are in radians, while scene2d rotation is in degrees.
        setRotation((float) (stick.body.getAngle() * 180 / Math.PI));
    }

    void syncAll() {
        syncPosition();
        syncRotation();
    }

    void update(float dt) {
        syncAll();  //sync data to actor
    }
}
