/*
 * Drives a stick's physics body back and forth along x between initX_phy − range_phy and initX_phy
 * + range_phy at speedValue. update runs move every frame before the base update, and direction
 * starts at +1, so the first movement is to the right.
 */
package com.misalix.spinner.jump;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

public class StickMoveX extends StickActor {
    float range_phy;//from initX_phy to range
    float initX_phy;
    float speedValue;
    int direction;
    public StickMoveX(){
        direction = 1;
    }
    void move(float delta){
        Body b = stick.body;

        Vector2 p = b.getPosition();
        float x = p.x;
        // On the frame a bound is reached only direction flips, and the old velocity holds until
        // the next frame sets the reversed one.
        if(direction > 0 && x >= initX_phy + range_phy)
            direction = -1;
        else if(direction <= 0 && x <= initX_phy - range_phy)
            direction = 1;
        else{
            b.setLinearVelocity(direction * speedValue, 0);
        }
    }
    @Override
    void update(float delta) {
        move(delta);
        super.update(delta);
    }


}
