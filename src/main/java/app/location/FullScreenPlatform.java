/*
 * Holds the static state of a full-screen ad and feature-view platform bound to one activity, and
 * drives its lifecycle. init stores the activity, loads resources, reads orientation and screen
 * metrics, creates the message handler, starts a background server-time request, starts analytics,
 * resolves layout ids and schedules a delayed handler message. destroy2 undoes this by removing
 * queued messages, releasing resources, tearing down the ad container and clearing shared AdConfig
 * fields, while pause2 and resume2 forward to the banner AdView inside that container. Server time
 * reaches the app only through AdConfig.timeCallback, as the parsed date or, in some failure
 * cases, -1.
 */
package app.location;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import platform.PlatformHandler;
import platform.PlatformResources;
import state.PlatformState;
import ads.AdConfig;
import ads.AdProvider;
import ads.BannerProvider;
import net.HttpUtils;
import net.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FullScreenPlatform {
    private static Activity activity;
    private static Handler handler;
    public static boolean initialized;
    public static int platformFlag;
    public static String platformPath;
    public static String platformName;
    private static int orientation;
    private static DisplayMetrics displayMetrics;
    private static boolean useFeatureView;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        FullScreenPlatform.activity = activity;
    }

    /**
     * Creates the handler lazily on the first call, bound to the given activity; later calls
     * ignore the argument and return the same handler until init replaces it or destroy2 clears
     * it, so a caller passing another activity still gets the first one's handler.
     */
    public static Handler getHandler(Activity act) {
        if (handler == null) {
            handler = new PlatformHandler(act);
        }

        return handler;
    }

    /**
     * Drops pending messages with these seven ids from the shared handler; because it goes through
     * getHandler, it creates a handler if none exists yet.
     */
    private static void removeAllMessages() {
        // Message ids posted to the platform handler
        int[] arrMsg = {0, 1, 4, 5, 6, 3, 2};

        // The bound of 7 matches the length of arrMsg, so each listed id is removed once.
        for (int i = 0; i < 7; i++) {
            if (getHandler(getActivity()) != null) {
                getHandler(getActivity()).removeMessages(arrMsg[i]);
            }
        }
    }

    /**
     * Must run before the other calls that use the stored activity or handler; a null activity
     * throws rather than leaving the platform half set up, and freeVersion only chooses which
     * server-time endpoint is queried.
     */
    public static void init(Activity act_, boolean featureView, boolean freeVersion) {
        if (act_ == null) {
            throw new RuntimeException("Platform init failed: activity can't be null");
        } else {
            activity = act_;
            useFeatureView = featureView;
            PlatformResources._instance().load(activity);
            orientation = activity.getResources().getConfiguration().orientation;
            displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Always replaces any earlier handler, so a second init binds messages to the new
            // activity instead of reusing the lazily created one.
            handler = new PlatformHandler(activity);
            Log.w("FullScreen", "Platform init wp1: " + displayMetrics.widthPixels + ", Platform hp: " + displayMetrics.heightPixels);
            // The request starts now, so a time callback set only after init can miss the result.
            if (freeVersion) {
                fetchServerTimeFromFeed();
            } else {
                fetchServerTimeFromServer();
            }
            Log.w("FullScreen", "Platform init wp2: " + displayMetrics.widthPixels + ", Platform hp: " + displayMetrics.heightPixels);

            PlatformState.state = 0;
            platformFlag = 0;
            // AnalyticsManager.initialize starts a background task whose completion posts two
            // messages through getHandler, which reuses the handler created above.
            AnalyticsManager.initialize(act_);

            String pn = activity.getPackageName();
            // getIdentifier returns 0 when the app has no such layout resource; a missing dm_admob
            // layout falls back to the feature view layout id, which may itself be 0.
            AdConfig.featureViewLayout = activity.getResources().getIdentifier("dm_featureview", "layout", pn);
            AdConfig.admobLayout = activity.getResources().getIdentifier("dm_admob", "layout", pn);
            if (AdConfig.admobLayout == 0) {
                AdConfig.admobLayout = AdConfig.featureViewLayout;
            }

            // Schedules message 18 after 1500 ms; fetchServerTimeFromServer also sends it once its
            // request finishes.
            getHandler(activity).sendEmptyMessageDelayed(18, 1500);
        }
    }

    /**
     * Order matters here: messages are removed while handler and activity are still set, since
     * removeAllMessages looks them up through getHandler(getActivity()). Any exception stops the
     * rest of the cleanup and is only printed, so fields after the failing step keep their values.
     */
    public static void destroy2() {
        try {
            initialized = false;
            removeAllMessages();
            PlatformResources._instance().release(activity);
            handler = null;
            activity = null;
            final View adContainer = AdConfig.adContainer;
            if (adContainer != null) {
                // The banner is expected as the first child of the first child of the container,
                // both cast to RelativeLayout; any other structure throws ClassCastException,
                // which the outer catch absorbs.
                View adView = ((RelativeLayout) ((RelativeLayout) adContainer).getChildAt(0))
                        .getChildAt(0);
                if (adView instanceof AdView) {
                    ((AdView) adView).destroy();
                }
                ((ViewManager) AdConfig.adContainer.getParent())
                        .removeView(AdConfig.adContainer);
                AdConfig.adContainer = null;
            }

            AdConfig.featureViewLayout = 0;
            AdConfig.admobLayout = 0;

            AdConfig.timeCallback = null;
            AdConfig.layoutCallback = null;

            AdConfig.adProvider = null;
            AdConfig.bannerProvider = null;

            // isRecycled is checked so a bitmap is never recycled twice; both references are
            // nulled afterwards either way.
            Bitmap headerBitmap = AdConfig.headerBitmap;
            if (headerBitmap != null && !headerBitmap.isRecycled()) {
                AdConfig.headerBitmap.recycle();
            }

            Bitmap footerBitmap = AdConfig.footerBitmap;
            if (footerBitmap != null && !footerBitmap.isRecycled()) {
                AdConfig.footerBitmap.recycle();
            }

            AdConfig.headerBitmap = null;
            AdConfig.footerBitmap = null;

            AdConfig.featureInfo = null;
            HttpUtils.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Walks the same two-level child path as destroy2, but without a catch, so an unexpected
     * container layout throws to the caller.
     */
    public static void pause2() {
        final View adContainer = AdConfig.adContainer;
        if (adContainer != null) {
            View adView = ((RelativeLayout) ((RelativeLayout) adContainer).getChildAt(0))
                    .getChildAt(0);
            if (adView instanceof AdView) {
                ((AdView) adView).pause();
            }
        }
    }

    public static void resume2() {
        final View adContainer = AdConfig.adContainer;
        if (adContainer != null) {
            View adView = ((RelativeLayout) ((RelativeLayout) adContainer).getChildAt(0))
                    .getChildAt(0);
            if (adView instanceof AdView) {
                ((AdView) adView).resume();
            }
        }
    }

    public static void onRestart() {

    }

    public static void onStop() {
        AnalyticsManager.onActivityStop(activity);
    }

    public static void setStateCallback(AdConfig.StateCallback callback) {
        AdConfig.stateCallback = callback;
    }

    public static void setTimeCallback(AdConfig.TimeCallback callback) {
        AdConfig.timeCallback = callback;
    }

    public static void setViewCallback(AdConfig.ViewCallback callback) {
        AdConfig.viewCallback = callback;
    }

    public static void setAdCallback(AdConfig.AdCallback callback) {
        AdConfig.adCallback = callback;
    }

    public static void setBannerCallback(AdConfig.BannerCallback callback) {
        AdConfig.bannerCallback = callback;
    }

    public static void setErrorCallback(AdConfig.ErrorCallback callback) {
        AdConfig.errorCallback = callback;
    }

    public static void setLayoutCallback(AdConfig.LayoutCallback callback) {
        AdConfig.layoutCallback = callback;
    }

    public static boolean isAdEnabled() {
        AdProvider provider = AdConfig.adProvider;
        return false;
    }

    public static boolean isBannerEnabled() {
        BannerProvider provider = AdConfig.bannerProvider;
        return false;
    }

    public static void setPlatformPath(String path) {
        platformPath = path;
    }

    /**
     * Runs the request on a new thread when an activity is set and the network is available. A
     * null response calls nothing, while a parse failure or a missing date key passes -1; with no
     * network or activity, -1 is delivered at once on the calling thread.
     */
    private static void fetchServerTimeFromFeed() {
        if (activity != null && NetworkUtils.isNetworkAvailable(activity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.w("FullScreen", "Platform init wp3: ");
                    String response = HttpUtils.get("http://newfeatureview.vendor.example/featureview/gettime/");
                    Log.w("FullScreen", "Platform init wp4: " + response);
                    if (response != null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            AdConfig.TimeCallback callback = AdConfig.timeCallback;
                            if (callback != null) {
                                // The callback runs on the worker thread, not the UI thread, so it
                                // must hand any view work back itself.
                                callback.onTime(object.getLong("date"));
                            }
                        } catch (Exception e) {
                            AdConfig.TimeCallback callback = AdConfig.timeCallback;
                            if (callback != null) {
                                callback.onTime(-1);
                            }
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

        } else if (AdConfig.timeCallback != null) {
            AdConfig.timeCallback.onTime(-1);
        }
    }

    /**
     * Same flow against the other endpoint, except that only JSONException is caught and a failed
     * parse leaves the callback uncalled.
     */
    private static void fetchServerTimeFromServer() {
        if (activity != null && NetworkUtils.isNetworkAvailable(activity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String response = HttpUtils.get("http://203.0.113.10/featureview/gettime/");
                    if (response != null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            AdConfig.TimeCallback callback = AdConfig.timeCallback;
                            if (callback != null) {
                                callback.onTime(object.getLong("date"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // After any response, null or parsed, message 18 is sent; the handler is
                    // looked up again because destroy2 or a later init may have replaced it while
                    // the request ran.
                    getHandler(getActivity()).sendEmptyMessage(18);
                }
            }).start();
        } else if (AdConfig.timeCallback != null) {
            AdConfig.timeCallback.onTime(-1);
        }
    }

    /**
     * Public repeat of the feed-time request made during init, with the same callback rules, for
     * refreshing the time later.
     */
    public static void syncTimeFromFeedUrl() {
        if (activity != null && NetworkUtils.isNetworkAvailable(activity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String response = HttpUtils.get("http://newfeatureview.vendor.example/featureview/gettime/");
                    if (response != null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            AdConfig.TimeCallback callback = AdConfig.timeCallback;
                            if (callback != null) {
                                callback.onTime(object.getLong("date"));
                            }
                        } catch (Exception e) {
                            AdConfig.TimeCallback callback = AdConfig.timeCallback;
                            if (callback != null) {
                                callback.onTime(-1);
                            }
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

        } else if (AdConfig.timeCallback != null) {
            AdConfig.timeCallback.onTime(-1);
        }
    }
}
