/*
 * Loads a RUBE JSON scene into a Box2D world and checks the result in three stages. JsonLoader
 * parses the file into WorldData. Box2dLoader builds bodies and fixtures from it at an offset,
 * calling a Hook around each step. ImageDrawer then draws the scene's image at its body's pose
 * through a proxy Batch that records vertex arrays. The expected hook order is init, then per body
 * preLoadBody, each fixture's pre and post calls, and postLoadBody, with finished at the end.
 */
package com.misalix.rube;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.misalix.GdxTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The RUBE file becomes bodies, fixtures and bound images, with the hook called in load order. */
public class RubeLoaderTest {
    @BeforeClass
    public static void setUp() {
        // a running game keeps its platform; only the headless app and fake GL are needed here
        if (Gdx.app == null) {
            GdxTestSupport.init();
        }
        // Loads the native Box2D library, which must happen before a World is constructed.
        Box2D.init();
    }

    @Test
    public void loadsBodiesFixturesInHookOrderAtOffset() {
        WorldData wd = JsonLoader.load("rube/loader_test.json");
        assertEquals("spin", wd.getBodyList().get(0).getName());
        // The second body has no name in the file and reads back empty, which is why its hook
        // entries below end in a bare space.
        assertEquals("", wd.getBodyList().get(1).getName());
        assertEquals("spin3", wd.getImageList().get(0).getFilename());

        final List<String> calls = new ArrayList<>();
        Box2dLoader loader = new Box2dLoader();
        loader.setHook(new Box2dLoader.Hook() {
            public void init(WorldData w, World world) { calls.add("init"); }
            public void preLoadBody(BodyData bd, BodyDef def) { calls.add("preBody " + bd.getName()); }
            public void postLoadBody(BodyData bd, Body body) {
                // Records the fixture count, which shows the body's fixtures are created before
                // postLoadBody is called.
                calls.add("postBody " + bd.getName() + " " + body.getFixtureList().size);
                // Sets a dynamic body's inertia to 7 once its fixtures exist; the check below
                // fails if the loader recomputes mass afterwards.
                if (body.getType() == BodyDef.BodyType.DynamicBody) {
                    MassData md = body.getMassData();
                    md.I = 7;
                    body.setMassData(md);
                }
            }
            public void preLoadFixture(FixtureData fd, FixtureDef def) { calls.add("preFix"); }
            public void postLoadFixture(FixtureData fd, Fixture f) { calls.add("postFix"); }
            public void finished(WorldData w, World world, Box2dLoader l) { calls.add("finished"); }
        });
        World world = new World(new Vector2(), false);
        // The offset (3, 4) is added to every body position: the ground ends at (3, 4), and spin
        // at (4, 6).
        loader.load(world, wd, new Vector2(3, 4));

        assertEquals(List.of("init", "preBody spin", "preFix", "postFix", "postBody spin 1",
                "preBody ", "preFix", "postFix", "preFix", "postFix", "postBody  2", "finished"), calls);
        Array<Body> bodies = loader.getBodies();
        Body spin = bodies.get(0), ground = bodies.get(1);
        assertEquals(new Vector2(4, 6), spin.getPosition());
        assertEquals(new Vector2(3, 4), ground.getPosition());
        assertEquals(BodyDef.BodyType.DynamicBody, spin.getType());
        assertEquals(0.5f, spin.getAngularDamping(), 1e-6);
        // the hook's inertia is not reset by the fixtures
        assertEquals(7, spin.getInertia(), 1e-4);
        assertEquals(Shape.Type.Circle, spin.getFixtureList().get(0).getType());
        // The ground's first fixture is a sensor polygon and its second is a chain.
        assertTrue(ground.getFixtureList().get(0).isSensor());
        assertEquals(Shape.Type.Polygon, ground.getFixtureList().get(0).getType());
        assertEquals(Shape.Type.Chain, ground.getFixtureList().get(1).getType());

        // the image follows its body: corners turned by the body angle, moved, scaled to pixels
        spin.setTransform(4, 6, (float) Math.PI / 2);
        TextureAtlas atlas = new TextureAtlas();
        // A 4x4 RGBA texture is registered under the image's file name, spin3, so ImageDrawer
        // finds it in the atlas.
        atlas.addRegion("spin3", new Texture(new Pixmap(4, 4, Pixmap.Format.RGBA8888)), 0, 0, 4, 4);
        final List<float[]> quads = new ArrayList<>();
        Batch batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[]{Batch.class},
            (p, m, a) -> {
                // Records the vertex array of each draw(texture, float[], int, int) call, copied
                // so later writes to that array do not change what was recorded.
                if (m.getName().equals("draw") && a.length == 4 && a[1] instanceof float[]) {
                    quads.add(((float[]) a[1]).clone());
                }
                return null;
            });
        // Ten pixels per physics unit.
        new ImageDrawer().setPhy2Pix(10).setup(wd.getImageList(), bodies, atlas).draw(batch, 1f);
        assertEquals(1, quads.size());
        float[] v = quads.get(0);
        // bottom-left corner (-0.5, -0.25) turned 90 degrees is (0.25, -0.5)
        assertEquals(42.5f, v[0], 1e-3);
        // Body position plus the turned corner, times 10: x is (4 + 0.25) × 10 = 42.5 and y is (6
        // − 0.5) × 10 = 55.
        assertEquals(55f, v[1], 1e-3);
        // Frees the world's native memory.
        world.dispose();
    }
}
