/*
 * Turns parsed RUBE data into Box2D objects. For each BodyData in list order, load builds a
 * BodyDef, creates the body, attaches each fixture whose shape makeShape can build, and then
 * applies the file's mass data. The Hook is called once at the start, around each body and fixture
 * creation, and once at the end. The loader keeps the bodies of its last load in one Array that
 * load clears and refills, so the returned Array is shared and changes on the next load.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

/**
 * Creates the bodies and fixtures of a WorldData in a World, shifted by an offset. The hook sees
 * each definition before it is created and each result after; postLoadBody comes after the
 * fixtures, so a hook's mass data is not reset by them.
 */
public class Box2dLoader {

    /**
     * pre* calls may change a definition before it is used; post* calls get the created object.
     */
    public interface Hook {
        void init(WorldData worldData, World world);

        void preLoadBody(BodyData bodyData, BodyDef bodyDef);

        void postLoadBody(BodyData bodyData, Body body);

        void preLoadFixture(FixtureData fixtureData, FixtureDef fixtureDef);

        void postLoadFixture(FixtureData fixtureData, Fixture fixture);

        void finished(WorldData worldData, World world, Box2dLoader loader);
    }

    /**
     * No-op implementation of every callback, so a subclass overrides only the ones it needs.
     */
    public static class HookAdapter implements Hook {
        @Override
        public void init(WorldData worldData, World world) {
        }

        @Override
        public void preLoadBody(BodyData bodyData, BodyDef bodyDef) {
        }

        @Override
        public void postLoadBody(BodyData bodyData, Body body) {
        }

        @Override
        public void preLoadFixture(FixtureData fixtureData, FixtureDef fixtureDef) {
        }

        @Override
        public void postLoadFixture(FixtureData fixtureData, Fixture fixture) {
        }

        @Override
        public void finished(WorldData worldData, World world, Box2dLoader loader) {
        }
    }

    private static final Hook NO_HOOK = new HookAdapter();
    /**
     * Never null, because setHook swaps null for NO_HOOK, so load calls hook methods without
     * checks.
     */
    private Hook hook = NO_HOOK;
    private final Array<Body> bodies = new Array<Body>();

    public void setHook(Hook hook) {
        this.hook = hook == null ? NO_HOOK : hook;
    }

    /** Bodies created by the last load, in the order of getBodyList. */
    public Array<Body> getBodies() {
        return bodies;
    }

    public Array<Body> load(World world, WorldData wd, Vector2 offset) {
        bodies.clear();
        hook.init(wd, world);
        for (BodyData bd : wd.getBodyList()) {
            BodyDef def = new BodyDef();
            // RUBE type codes: 2 is dynamic, 1 is kinematic, and any other value, including 0, is
            // static.
            def.type = bd.type == 2 ? BodyDef.BodyType.DynamicBody
                    : bd.type == 1 ? BodyDef.BodyType.KinematicBody : BodyDef.BodyType.StaticBody;
            // Only def.position is changed, never bd.position, so the cached WorldData can be
            // loaded again at another offset: position (1,2) with offset (10,0) gives (11,2).
            def.position.set(bd.position).add(offset);
            def.angle = bd.angle;
            // Angle and velocities are copied as they are; the offset moves only the position.
            def.linearVelocity.set(bd.linearVelocity);
            def.angularVelocity = bd.angularVelocity;
            def.linearDamping = bd.linearDamping;
            def.angularDamping = bd.angularDamping;
            def.gravityScale = bd.gravityScale;
            def.bullet = bd.bullet;
            def.fixedRotation = bd.fixedRotation;
            def.awake = bd.awake;
            def.active = bd.active;
            // Runs after every field is copied, so what the hook changes wins over the file's
            // values.
            hook.preLoadBody(bd, def);
            Body body = world.createBody(def);
            for (FixtureData fd : bd.fixtures) {
                Shape shape = makeShape(fd);
                // A fixture with shape -1 (none of circle, polygon, chain or edge in the JSON) is
                // skipped and gets no hook calls.
                if (shape == null) {
                    continue;
                }
                FixtureDef fdef = new FixtureDef();
                fdef.shape = shape;
                fdef.density = fd.density;
                fdef.friction = fd.friction;
                fdef.restitution = fd.restitution;
                fdef.isSensor = fd.sensor;
                fdef.filter.categoryBits = fd.categoryBits;
                fdef.filter.maskBits = fd.maskBits;
                fdef.filter.groupIndex = fd.groupIndex;
                hook.preLoadFixture(fd, fdef);
                Fixture fixture = body.createFixture(fdef);
                // createFixture copies the shape, so the shape can be disposed at once; this
                // happens before postLoadFixture sees the fixture.
                shape.dispose();
                hook.postLoadFixture(fd, fixture);
            }
            if (def.type == BodyDef.BodyType.DynamicBody && bd.mass > 0) {
                MassData md = body.getMassData();
                md.mass = bd.mass;
                md.center.set(bd.massCenter);
                md.I = bd.massI;
                body.setMassData(md);
            }
            // Added before postLoadBody, so the hook can already find this body in getBodies.
            bodies.add(body);
            hook.postLoadBody(bd, body);
        }
        // finished receives the loader, so it can read the complete body list through getBodies.
        hook.finished(wd, world, this);
        return bodies;
    }

    /**
     * Returns a new shape that the caller must dispose, or null for an unknown shape code.
     */
    static Shape makeShape(FixtureData fd) {
        switch (fd.shape) {
        case FixtureData.CIRCLE:
            CircleShape c = new CircleShape();
            c.setPosition(new Vector2(fd.centerX, fd.centerY));
            c.setRadius(fd.radius);
            return c;
        case FixtureData.POLYGON:
            PolygonShape p = new PolygonShape();
            p.set(fd.vertices);
            return p;
        case FixtureData.CHAIN:
            // Four floats are exactly two points, so they become a single EdgeShape segment;
            // longer lists become an open chain.
            if (fd.vertices.length == 4) {
                EdgeShape e = new EdgeShape();
                e.set(fd.vertices[0], fd.vertices[1], fd.vertices[2], fd.vertices[3]);
                return e;
            }
            ChainShape ch = new ChainShape();
            ch.createChain(fd.vertices);
            return ch;
        default:
            return null;
        }
    }
}
