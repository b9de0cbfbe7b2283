/*
 * Builds Box2D box bodies paired with drawable actors. The Builder collects pose, size, motion and
 * mass in pixel units. build converts these to physics units, creates the body and fixture, sizes
 * the actor, and stores a Stick that links the body and actor on the actor under the key "Stick".
 * Builder settings carry over between builds until clear() resets them.
 */
package com.misalix.spinner.jump;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import misalix.core.base.BaseActor;
import misalix.core.base.ThreePatchDrawable;

public class Stick {
    Body body;
    BaseActor actor;
    int stick_width;
    int stick_height;

    private Stick() {
    }

    void update(float dt){
    }

    public static class Builder {
        private float width, height;
        /**
         * This starts at 0 until clear() or phy2pix() sets it; build divides by it, so one of
         * those must come first.
         */
        private float phy2pix;
        /**
         * Extra pixels added on each side of the actor beyond the body's size.
         */
        private float paddingX = 12, paddingY = 12;
        private BaseActor owner;
        private float posX, posY, rotation;
        private BodyDef.BodyType bodyType = BodyDef.BodyType.StaticBody;
        private float vx, vy, angleSpeed, linearDamping, gravityScale = 1;
        private boolean fixRotation = true;

        private float mass = 1f;

        public Builder clear() {
            width = height = 0;
            phy2pix = 80;
            paddingX = paddingY = 12;
            posX = posY = rotation = 0;
            // owner is reset here; otherwise a later build would reuse the actor from the previous
            // one.
            owner = null;
            bodyType = BodyDef.BodyType.StaticBody;
            vx = vy = angleSpeed = linearDamping = 0;
            gravityScale = 1;
            fixRotation = true;
            mass = 1f;
            return this;
        }

        public Builder size(float w, float h) {
            width = w;
            height = h;
            return this;
        }

        public Builder mass(float m) {
            mass = m;
            return this;
        }

        public Builder fixRotation(boolean fixRotation) {
            this.fixRotation = fixRotation;
            return this;
        }

        public Builder owner(BaseActor owner) {
            this.owner = owner;
            return this;
        }

        public Builder position(float x, float y) {
            posX = x;
            posY = y;
            return this;
        }

        public Builder rotation(float angle) {
            rotation = angle;
            return this;
        }

        public Builder phy2pix(float ratio) {
            phy2pix = ratio;
            return this;
        }

        public Builder bodyType(BodyDef.BodyType bodyType) {
            this.bodyType = bodyType;
            return this;
        }

        public Builder linearVelocity(float vx, float vy) {
            this.vx = vx;
            this.vy = vy;
            return this;
        }

        public Builder angleVelocity(float w) {
            angleSpeed = w;
            return this;
        }

        public Builder linearDamping(float damping) {
            linearDamping = damping;
            return this;
        }

        public Builder gravityScale(float scale) {
            gravityScale = scale;
            return this;
        }

        BaseActor build(ThreePatchDrawable drawable, World world, BodyDef def,
                        PolygonShape shape) {
            // Without an owner a plain BaseActor is made, and it stays set on the builder for
            // later builds.
            if (owner == null) {
                owner = new BaseActor();
            }
            def.type = bodyType;
            // Pixels become physics units by dividing by phy2pix; with 80, a position of (400,
            // 240) becomes (5, 3).
            def.position.set(posX / phy2pix, posY / phy2pix);
            def.angle = rotation * MathUtils.degreesToRadians;
            def.linearDamping = linearDamping;
            def.linearVelocity.set(vx / phy2pix, vy / phy2pix);
            // Angular speed is passed as given and is not scaled by phy2pix.
            def.angularVelocity = angleSpeed;
            def.gravityScale = gravityScale;
            def.fixedRotation = fixRotation;
            Body body = world.createBody(def);

            // setAsBox takes half extents, so 160x40 pixels at ratio 80 give 1 by 0.25.
            shape.setAsBox(width / phy2pix / 2, height / phy2pix / 2);

            FixtureDef fd = new FixtureDef();
            fd.shape = shape;
            fd.density = 1f;
            body.createFixture(fd);
            // After the fixture, whose density would otherwise reset the mass.
            MassData md = body.getMassData();
            md.mass = mass;
            body.setMassData(md);

            owner.setDrawable(drawable);
            owner.setAnchor(0.5f, 0.5f);
            // With the default padding of 12, a 160x40 stick gets a 184x64 actor.
            owner.setSize(width + paddingX * 2, height + paddingY * 2);

            Stick stick = new Stick();
            stick.stick_width = (int) width;
            stick.stick_height = (int) height;
            stick.body = body;
            stick.actor = owner;

            // The Stick is stored in the actor's object map under its simple class name, and build
            // returns the actor, not the Stick.
            owner.putObject(Stick.class.getSimpleName(), stick);
            return owner;
        }
    }
}
