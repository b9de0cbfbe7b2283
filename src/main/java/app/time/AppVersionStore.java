package app.time;

import java.util.TimeZone;

/**
 * The server time as the game keeps it, in seconds shifted by the local zone's raw offset (as
 * PlatformDC's clock is in milliseconds).
 */
public class AppVersionStore {
    /** The last server time received, in local seconds; 0 until one arrives. */
    public static long serverTime;

    /** The default zone's raw offset (daylight saving ignored), in seconds. */
    public static long getLocalTime() {
        return TimeZone.getDefault().getRawOffset() / 1000;
    }
}
