// Stand-in for the Google Mobile Ads version value.
package com.google.android.gms.ads.mediation;

public class VersionInfo {
    public VersionInfo(int major, int minor, int micro) {
    }
}
