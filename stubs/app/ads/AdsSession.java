// Stand-in for the attribution SDK's session start; no attribution service here.
package app.ads;

import android.content.Context;

import java.util.Hashtable;

public class AdsSession {
    public static void start(Context context, String key, String secret, Hashtable<String, String> options) {
    }
}
