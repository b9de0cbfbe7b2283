// Stand-in for the feature-view ad SDK's full-screen ad provider type.
package ads;

public interface AdProvider {
}
