/*
 * Reads the default display's metrics and the resource configuration once, at construction, and
 * answers density and screen-size questions from those snapshots, so later display or
 * configuration changes are not seen.
 */
package app.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayInfo {
    private DisplayMetrics metrics;
    private Configuration configuration;
    private Context context;

    public DisplayInfo(Context context) {
        this.context = context;
        metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        configuration = this.context.getResources().getConfiguration();
    }

    public int getDensityDpi() {
        return metrics.densityDpi;
    }

    public float getDensity() {
        return metrics.density;
    }

    /**
     * Masks screenLayout down to its size bits, leaving one of the Configuration SCREENLAYOUT_SIZE
     * constants.
     */
    public int getScreenLayoutSize() {
        return (configuration.screenLayout) & (Configuration.SCREENLAYOUT_SIZE_MASK);
    }
}
