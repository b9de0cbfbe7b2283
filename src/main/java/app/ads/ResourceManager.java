/*
 * Stores a Context and replaces the shared static registry with a fresh ResourceStore on every
 * construction.
 */
package app.ads;

import android.content.Context;

public class ResourceManager {
    private Context context;
    private static ResourceStore registry;

    public ResourceManager(Context context) {
        this.context = context;
        // setup resource store
        registry = new ResourceStore();
    }
}
