/*
 * Keeps a Context reference privately; nothing in this class reads it back.
 */
package app.ads;

import android.content.Context;

public class ContextHolder {
    private Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
