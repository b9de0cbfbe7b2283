// Stand-in for the feature-view ad SDK's handler, which shows its views on the main thread; no
// views to show here, so messages are only taken off the queue.
package platform;

import android.app.Activity;
import android.os.Handler;

public class PlatformHandler extends Handler {
    public PlatformHandler(Activity activity) {
        super(activity.getMainLooper());
    }
}
