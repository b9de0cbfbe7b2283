// Stand-in for the feature-view ad SDK's shared configuration: the fields and callback types that
// app.location.FullScreenPlatform sets and reads.
package ads;

import android.graphics.Bitmap;
import android.view.View;

public class AdConfig {
    public static int featureViewLayout;
    public static int admobLayout;
    public static View adContainer;
    public static TimeCallback timeCallback;
    public static LayoutCallback layoutCallback;
    public static StateCallback stateCallback;
    public static ViewCallback viewCallback;
    public static AdCallback adCallback;
    public static BannerCallback bannerCallback;
    public static ErrorCallback errorCallback;
    public static AdProvider adProvider;
    public static BannerProvider bannerProvider;
    public static Bitmap headerBitmap;
    public static Bitmap footerBitmap;
    public static Object featureInfo;

    /** Receives the server time in seconds, or -1 when it could not be fetched. */
    public interface TimeCallback {
        void onTime(long time);
    }

    public interface LayoutCallback {
    }

    public interface StateCallback {
    }

    public interface ViewCallback {
    }

    public interface AdCallback {
    }

    public interface BannerCallback {
    }

    public interface ErrorCallback {
    }
}
