// Stand-in for the ad SDK's configuration. Its TimeCallback is the feature-view SDK's
// ads.AdConfig.TimeCallback under the name the app uses: onTime reaches onServerTime.
package app.config;

public class AdConfig {
    public interface TimeCallback extends ads.AdConfig.TimeCallback {
        void onServerTime(long serverTime);

        default void onTime(long time) {
            onServerTime(time);
        }
    }
}
