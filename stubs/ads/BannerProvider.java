// Stand-in for the feature-view ad SDK's banner provider type.
package ads;

public interface BannerProvider {
}
