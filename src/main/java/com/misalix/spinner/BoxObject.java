/*
 * Places a parsed RUBE scene, which JsonLoader shares per path, into a world at a given position.
 * It keeps the created bodies in list order and builds an image drawer over them, then lets
 * subclasses cache their own fields through cacheProperty. A body is looked up by name through its
 * index in the scene's body list, so that list and bodies must stay in step. destroy removes the
 * bodies from the world but keeps the drawer.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.ImageDrawer;
import com.misalix.rube.JsonLoader;
import com.misalix.rube.WorldData;

/**
 * The bodies and images of one RUBE file placed in a world. body is the first body unless a
 * subclass picks another in cacheProperty.
 */
public class BoxObject {
    Body body;
    float phy2pix;
    private World world;
    private WorldData worldData;
    private final Array<Body> bodies = new Array<Body>();
    private ImageDrawer drawer;

    public void load(String rubeJson, World world, Vector2 posPhy, float phy2pix,
            Box2dLoader.Hook hook, TextureAtlas atlas) {
        this.world = world;
        this.phy2pix = phy2pix;
        worldData = JsonLoader.load(rubeJson);
        Box2dLoader loader = new Box2dLoader();
        loader.setHook(hook);
        bodies.clear();
        bodies.addAll(loader.load(world, worldData, posPhy));
        // An empty scene leaves body null.
        body = bodies.size > 0 ? bodies.first() : null;
        drawer = new ImageDrawer().setPhy2Pix(phy2pix).setup(worldData.getImageList(), bodies, atlas);
        // Runs last, so subclasses see the bodies and the drawer already set.
        cacheProperty();
    }

    void cacheProperty() {
    }

    public void destroy() {
        for (Body b : bodies) {
            world.destroyBody(b);
        }
        bodies.clear();
        body = null;
    }

    public Body findBodyByName(String name) {
        Array<BodyData> list = worldData.getBodyList();
        for (int i = 0; i < list.size; i++) {
            if (list.get(i).getName().equals(name)) {
                // Relies on bodies being in the same order as the scene's body list.
                return bodies.get(i);
            }
        }
        return null;
    }

    public Body getBody() {
        return body;
    }

    public Vector2 getPositionInPixel(Vector2 out) {
        if (out == null) {
            out = new Vector2();
        }
        // Converts world units to pixels: (7.5, 13.125) at a scale of 32 gives (240, 420).
        return out.set(body.getPosition()).scl(phy2pix);
    }

    public ImageDrawer getDrawer() {
        return drawer;
    }
}
