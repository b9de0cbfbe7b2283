// Stand-in for the feature-view ad SDK's resource loader; it has no resources to load.
package platform;

import android.app.Activity;

public class PlatformResources {
    private static final PlatformResources instance = new PlatformResources();

    public static PlatformResources _instance() {
        return instance;
    }

    public void load(Activity activity) {
    }

    public void release(Activity activity) {
    }
}
