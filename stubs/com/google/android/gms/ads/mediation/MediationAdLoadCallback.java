// Stand-in for the Google Mobile Ads mediation load callback.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<A, C> {
    void onFailure(AdError error);
}
