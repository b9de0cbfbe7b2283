// Stand-in for the analytics SDK's version store: the highest version code and name seen, kept in
// the app's shared preferences.
package version;

import android.content.Context;
import android.content.SharedPreferences;

public class AppVersionStore {
    private static SharedPreferences prefs;

    public AppVersionStore(Context context) {
        prefs = context.getSharedPreferences("app_version", Context.MODE_PRIVATE);
    }

    public static int getVersionCode() {
        return prefs.getInt("code", -1);
    }

    public static void setVersionCode(int code) {
        prefs.edit().putInt("code", code).apply();
    }

    public static String getVersionName() {
        return prefs.getString("name", null);
    }

    public static void setVersionName(String name) {
        prefs.edit().putString("name", name).apply();
    }
}
