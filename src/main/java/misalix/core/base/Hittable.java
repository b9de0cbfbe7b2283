package misalix.core.base;


import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Hit test that CActor.hit hands to; NONE never hits.
 */
public interface Hittable {
    Hittable NONE = (a, x, y, touchable) -> null;

    Actor hit(CActor a, float x, float y, boolean touchable);
}
