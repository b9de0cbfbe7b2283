package app.res;

import android.misalix.fastspinner.R;

/**
 * Resource ids of the app's icons.
 */
public class AppIcons {
    /** Status bar icon of the reminder notifications. */
    public static int smallIcon = R.drawable.ic_notify;
}
