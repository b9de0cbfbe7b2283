/*
 * Holds a Context, an ad unit string that starts null, and a retry counter that starts at zero.
 */
package app.ads;

import android.content.Context;

public class AdState {
    Context context;
    String adUnit;
    int retryCount;

    public AdState(Context context) {
        adUnit = null;
        retryCount = 0;
        this.context = context;
    }
}
