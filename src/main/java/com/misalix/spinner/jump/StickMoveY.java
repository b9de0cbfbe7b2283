/*
 * Drives a stick's physics body up and down along y between initY_phy − range_phy and initY_phy +
 * range_phy at speedValue. update runs move every frame before the base update, and direction
 * starts at +1, so the first movement is upward.
 */
package com.misalix.spinner.jump;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

public class StickMoveY extends StickActor {
    float range_phy;//from y_phy to range
    float initY_phy;
    float speedValue;
    int direction;
    public StickMoveY(){
        direction = 1;
    }
    void move(float delta){
        Body b = stick.body;

        Vector2 p = b.getPosition();
        // x stays 0, so any horizontal velocity is cleared on every frame that sets a new
        // velocity.
        float x=0,y = p.y;
        Vector2 v = b.getLinearVelocity();
        if(direction > 0 && y >= initY_phy + range_phy)
            direction = -1;
        else if(direction <= 0 && y <= initY_phy - range_phy)
            direction = 1;
        else{
            b.setLinearVelocity(x, direction * speedValue);
        }
    }
    @Override
    void update(float delta) {
        move(delta);
        super.update(delta);
    }


}
