/*
 * Parses RUBE JSON into WorldData: parse walks the body array, reading each body and its fixtures,
 * and then the image array. Missing keys fall back to fixed defaults (gravityScale 1, awake and
 * active true, all mask bits set, opacity 1), so a sparse export still loads. load keeps one
 * WorldData per path in a static map behind a synchronized method and returns the same instance to
 * every caller, so callers must not change it. vec and vertices turn RUBE's vector and {x,y} forms
 * into Vector2 and flat float arrays.
 */
package com.misalix.rube;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Reads RUBE's exported JSON (bodies, fixtures, images) from an internal file. The result is
 * cached by path: the data is read-only and the same file is asked for many times.
 */
public class JsonLoader {
    /**
     * Nothing removes entries, so each parsed file stays for the life of the process.
     */
    private static final ObjectMap<String, WorldData> cache = new ObjectMap<String, WorldData>();

    public static synchronized WorldData load(String internalPath) {
        WorldData wd = cache.get(internalPath);
        if (wd == null) {
            // Parsing runs under the class lock, so two threads asking for one path parse it only
            // once.
            wd = parse(new JsonReader().parse(Gdx.files.internal(internalPath)));
            cache.put(internalPath, wd);
        }
        return wd;
    }

    static WorldData parse(JsonValue root) {
        WorldData wd = new WorldData();
        // first gives the array's first child, and next walks its siblings; a missing key yields
        // no entries.
        for (JsonValue b = first(root, "body"); b != null; b = b.next) {
            wd.bodyList.add(readBody(b));
        }
        for (JsonValue i = first(root, "image"); i != null; i = i.next) {
            wd.imageList.add(readImage(i));
        }
        return wd;
    }

    static BodyData readBody(JsonValue v) {
        BodyData bd = new BodyData();
        bd.name = v.getString("name", "");
        // A missing type reads 0, which Box2dLoader turns into a static body.
        bd.type = v.getInt("type", 0);
        vec(v, "position", bd.position);
        bd.angle = v.getFloat("angle", 0);
        vec(v, "linearVelocity", bd.linearVelocity);
        bd.angularVelocity = v.getFloat("angularVelocity", 0);
        bd.linearDamping = v.getFloat("linearDamping", 0);
        bd.angularDamping = v.getFloat("angularDamping", 0);
        bd.gravityScale = v.getFloat("gravityScale", 1);
        bd.bullet = v.getBoolean("bullet", false);
        bd.fixedRotation = v.getBoolean("fixedRotation", false);
        bd.awake = v.getBoolean("awake", true);
        bd.active = v.getBoolean("active", true);
        // A missing massData-mass leaves 0, which Box2dLoader takes as no file mass.
        bd.mass = v.getFloat("massData-mass", 0);
        bd.massI = v.getFloat("massData-I", 0);
        vec(v, "massData-center", bd.massCenter);
        for (JsonValue f = first(v, "fixture"); f != null; f = f.next) {
            bd.fixtures.add(readFixture(f));
        }
        return bd;
    }

    static FixtureData readFixture(JsonValue v) {
        FixtureData fd = new FixtureData();
        fd.name = v.getString("name", "");
        fd.density = v.getFloat("density", 0);
        fd.friction = v.getFloat("friction", 0);
        fd.restitution = v.getFloat("restitution", 0);
        fd.sensor = v.getBoolean("sensor", false);
        // Read as int and narrowed to short, so 0x8000 becomes -32768 with the same bit pattern.
        fd.categoryBits = (short) v.getInt("filter-categoryBits", 1);
        // 0xffff narrows to -1, all 16 bits set, the same as FixtureData's default.
        fd.maskBits = (short) v.getInt("filter-maskBits", 0xffff);
        fd.groupIndex = (short) v.getInt("filter-groupIndex", 0);
        JsonValue s;
        // The first key found wins, checked in the order circle, polygon, chain, edge; if none is
        // present, shape stays -1.
        if ((s = v.get("circle")) != null) {
            fd.shape = FixtureData.CIRCLE;
            Vector2 c = vec(s, "center", new Vector2());
            fd.centerX = c.x;
            fd.centerY = c.y;
            fd.radius = s.getFloat("radius", 0);
        } else if ((s = v.get("polygon")) != null) {
            fd.shape = FixtureData.POLYGON;
            fd.vertices = vertices(s.get("vertices"));
        } else if ((s = v.get("chain")) != null || (s = v.get("edge")) != null) {
            fd.shape = FixtureData.CHAIN;
            fd.vertices = vertices(s.get("vertices"));
        }
        return fd;
    }

    static ImageData readImage(JsonValue v) {
        ImageData id = new ImageData();
        id.name = v.getString("name", "");
        String file = v.getString("file", "");
        // Strips folders with either separator; with no separator lastIndexOf is -1, so +1 keeps
        // the whole string.
        file = file.substring(Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) + 1);
        int dot = file.lastIndexOf('.');
        // Cuts at the last dot only, so "img\\tile.v2.png" gives "tile.v2"; dot > 0 keeps a name
        // such as ".png" whole instead of emptying it.
        id.filename = dot > 0 ? file.substring(0, dot) : file;
        id.body = v.getInt("body", -1);
        id.flip = v.getBoolean("flip", false);
        id.opacity = v.getFloat("opacity", 1);
        JsonValue corners = v.get("corners");
        if (corners != null) {
            // Corners are taken in file order as BL, BR, TR, TL; at least four x/y pairs are
            // expected.
            float[] xy = vertices(corners);
            for (int k = 0; k < 4; k++) {
                id.cornerX[k] = xy[2 * k];
                id.cornerY[k] = xy[2 * k + 1];
            }
        } else {
            // c = center + R(angle) * scale * (±aspect/2, ±1/2), corners BL, BR, TR, TL
            Vector2 c = vec(v, "center", new Vector2());
            float scale = v.getFloat("scale", 1), aspect = v.getFloat("aspectScale", 1);
            float cos = MathUtils.cos(v.getFloat("angle", 0)), sin = MathUtils.sin(v.getFloat("angle", 0));
            float[] sx = {-0.5f, 0.5f, 0.5f, -0.5f}, sy = {-0.5f, -0.5f, 0.5f, 0.5f};
            for (int k = 0; k < 4; k++) {
                // With center (1,1), scale 2, aspectScale 1.5 and angle 0, BL is x = -0.5*1.5*2 =
                // -1.5 and y = -1, giving corner (-0.5, 0).
                float x = sx[k] * aspect * scale, y = sy[k] * scale;
                id.cornerX[k] = c.x + x * cos - y * sin;
                id.cornerY[k] = c.y + x * sin + y * cos;
            }
        }
        return id;
    }

    /** RUBE writes a zero vector as the number 0. */
    static Vector2 vec(JsonValue v, String name, Vector2 out) {
        JsonValue c = v.get(name);
        // An absent key or any non-object value gives (0,0); out is set and returned for chaining.
        if (c == null || !c.isObject()) {
            return out.set(0, 0);
        }
        return out.set(c.getFloat("x", 0), c.getFloat("y", 0));
    }

    /** {x:[..], y:[..]} as x0, y0, x1, y1 ... */
    static float[] vertices(JsonValue v) {
        // The pair count follows the x array, so y must have at least as many entries.
        float[] xs = v.get("x").asFloatArray(), ys = v.get("y").asFloatArray();
        float[] res = new float[xs.length * 2];
        for (int k = 0; k < xs.length; k++) {
            res[2 * k] = xs[k];
            res[2 * k + 1] = ys[k];
        }
        return res;
    }

    private static JsonValue first(JsonValue v, String name) {
        JsonValue a = v.get(name);
        // child is the array's first element, or null when the array is empty.
        return a == null ? null : a.child;
    }
}
