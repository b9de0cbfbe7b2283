/*
 * Holds constant arrays of Android permission names and fully qualified class names, grouped into
 * network access, web-view classes, and location and device-state access.
 */
package app.ads;

public abstract class ManifestRequirements {
    public static final String[] internetPermissions = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE"
    };

    /**
     * Class names are plain strings, so renaming one of these classes does not update this list.
     */
    public static final String[] webViewClasses = {
            "com.tapjoy.TJCOffersWebView",
            "com.tapjoy.TapjoyFullScreenAdWebView",
            "com.tapjoy.TapjoyVideoView",
            "com.tapjoy.TJAdUnitView",
            "com.tapjoy.mraid.view.ActionHandler",
            "com.tapjoy.mraid.view.Browser"
    };

    public static final String[] locationPermissions = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_WIFI_STATE"
    };
}
