package app.location;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.Executors;

import version.AppVersionStore;

import org.json.JSONObject;

/**
 * One static instance holds all state. The public entry points are static, and most are
 * synchronized on the class.
 */
public class AnalyticsManager {
    private static final AnalyticsManager instance = new AnalyticsManager();

    /**
     * True means initialize has not yet recorded the version. The first initialize sets it to
     * false for the rest of the process.
     */
    private static boolean enabled = true;
    private static ApplicationInfo applicationInfo = null;
    private SharedPreferences preferences = null;

    private JSONObject pendingEvents = new JSONObject();
    private int timeoutMillis = 120000;
    private boolean started = false;
    private boolean paused = false;
    private boolean initialized = false;
    private long startTime = 0;
    private long lastEventTime = 0;
    private long sessionTime = 0;
    private String deviceId = "null";

    LocationFallback locationFallback = new LocationFallback();

    private String appId = "null";

    private String userId = "null";

    private String sessionId = "null";

    private String appVersion = "null";

    public String platformName = "null";

    private boolean sendingEnabled = false;

    private boolean sendingPaused = false;

    /**
     * App package name
     */
    private String packageName = null;
    private String versionName = null;
    private String sdkVersion;

    public static int mode;

    private AsyncTask task = null;
    private Context context;

    /**
     * Returns the enabled flag, which is cleared once {@link #initialize(Activity)} has recorded the version.
     *
     * @return True until the first initialization, false afterwards.
     */
    public final static synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the busy state. Currently does nothing.
     *
     * @param busy true if busy, false otherwise.
     */
    private synchronized void setBusy(boolean busy) {
    }

    /**
     * Events are not recorded; a warning is logged while the manager has not been initialized.
     *
     * @param category  The event category.
     * @param object    The event object
     * @param action    The action performed by the user for that event.
     * @param value     The event value.
     * @param immediate Whether to send the event immediately or not
     */
    public final static void logEvent(final int category, final String object, final String action, final String value, final boolean immediate) {
        // Only logs a warning, and only while enabled is still true, that is before initialize has
        // run.
        if (enabled) {
            Log.v("mobclix-gInstance", "logEvent failed - You must initialize DoodleMobileAnaylise by "
                    + "calling DoodleMobileAnaylise.onCreate(this).");
            return;
        }
    }

    /**
     * A null activity returns without touching any state. Later calls skip the version record but
     * still replace the context and start a new background task.
     */
    public final static synchronized void initialize(final Activity activity) {
        if (activity == null) {
            return;
        }
        // init dependency
        new AppVersionStore(activity);

        // The application context is kept rather than the activity, so the singleton does not hold
        // the activity.
        instance.context = activity.getApplicationContext();

        if (enabled) {
            // If the package lookup throws, these sentinels stay: code -1 and name "null".
            int currentVersionCode = -1;
            String currentVersionName = "null";
            // Record the newest version code and name.
            try {
                instance.packageName = activity.getPackageName();
                currentVersionCode = activity.getPackageManager().getPackageInfo(instance.packageName, 0).versionCode;
                currentVersionName = activity.getPackageManager().getPackageInfo(instance.packageName, 0).versionName;
                instance.sdkVersion = android.os.Build.VERSION.SDK;
            } catch (Exception e) {
                currentVersionName = "null";
                e.printStackTrace();
                currentVersionCode = -1;
            }

            // The stored code only moves upward, with -1 meaning nothing is stored yet. Example:
            // stored 12 and current 15 saves 15; current 9 keeps 12.
            if (AppVersionStore.getVersionCode() == -1 || currentVersionCode > AppVersionStore.getVersionCode()) {
                AppVersionStore.setVersionCode(currentVersionCode);
            }

            // The name follows the newest code stored above, since names as text misorder versions
            // ("1.10" sorts below "1.9"). For example 1.9 (code 12) is replaced by 1.10 (code 13).
            if (AppVersionStore.getVersionName() == null || currentVersionCode >= AppVersionStore.getVersionCode()) {
                AppVersionStore.setVersionName(currentVersionName);
            }

            enabled = false;
        }

        // Post the feature view messages once the background task has finished
        instance.task = new AsyncTask<String, JSONObject, String>() {
            @Override
            protected String doInBackground(String... data) {

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (FullScreenPlatform.getActivity() != null) {
                    FullScreenPlatform.getHandler(activity).sendEmptyMessage(0);
                    FullScreenPlatform.getHandler(activity).sendEmptyMessage(4);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
        instance.setBusy(true);
    }

    public final static synchronized void onActivityStop(Activity activity) {
        instance.setBusy(false);
    }

    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }

    };
}
