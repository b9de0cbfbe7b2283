/*
 * StickActor subclass adding a horizontal speed and fields for the previous position and rotation.
 */
package com.misalix.spinner.jump;

public class StickActorStatic extends StickActor {
    float speed_x;

    float prev_x, prev_y, prev_rotation;

}
