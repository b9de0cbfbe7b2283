package com.misalix.platform;

/**
 * The host (Android activity, desktop launcher) as the game sees it. Queries are answered in b
 * before callPlatform returns.
 */
public interface Platform {
    void callPlatform(int id, Bundle b);
}
