/*
 * Callback that receives a URL together with its parsed JSON response.
 */
package app.ads;

import org.json.JSONObject;

public interface ResponseListener {
    void onResponse(String url, JSONObject res);
}
