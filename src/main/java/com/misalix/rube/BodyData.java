package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * A RUBE body. An omitted value reads as 0/false/"", so the name is never null.
 */
public class BodyData {
    String name = "";
    int type;
    final Vector2 position = new Vector2();
    float angle;
    final Vector2 linearVelocity = new Vector2();
    float angularVelocity;
    float linearDamping, angularDamping;
    float gravityScale = 1;
    boolean bullet, fixedRotation, awake = true, active = true;
    /** mass data from the file; used only when massI or mass is given (mass > 0) */
    float mass, massI;
    final Vector2 massCenter = new Vector2();
    final Array<FixtureData> fixtures = new Array<FixtureData>();

    public String getName() {
        return name;
    }
}
