// Stand-in for the Google Mobile Ads mediation configuration entry.
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
}
