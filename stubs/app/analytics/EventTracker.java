// Stand-in for the analytics SDK's event logger: events go to the Android log.
package app.analytics;

import android.util.Log;

public class EventTracker {
    public static void logEvent(String key, String val, String event) {
        Log.i("EventTracker", key + "/" + val + "/" + event);
    }
}
