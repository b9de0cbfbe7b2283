/*
 * Plain mutable holder for an ad request's type, pixel size, URL and raw parameter map.
 */
package app.ads;

import java.util.Map;

public class AdRequest {
    public String type;
    public int width;
    public int height;
    public String url;
    public Map params;
}
