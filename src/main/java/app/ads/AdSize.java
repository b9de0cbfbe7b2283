/*
 * Turns a size string into width and height held in static fields, so every instance shares and
 * overwrites one current size.
 */
package app.ads;

import android.content.Context;

public class AdSize {
    private static String adSize;
    private static int width;
    private static int height;
    private static ResourceStore store;

    public AdSize(Context context) {
        // default size
        setAdSize("640x100");

        // setup resource store
        store = new ResourceStore();
    }

    /**
     * Only the three listed strings change width and height; any other string is still stored in
     * adSize while the old dimensions stay, and a null size throws NullPointerException.
     */
    public void setAdSize(String size) {
        adSize = size;
        if (size.equals("320x50")) {
            width = 320;
            height = 50;
        } else if (size.equals("640x100")) {
            width = 640;
            height = 100;
        } else if (size.equals("768x90")) {
            width = 768;
            height = 90;
        }
    }
}
