package misalix.core.base;

/**
 * Marker interface with no methods; BaseActor keeps one in its hittable field.
 */
public interface Hittable {
}
