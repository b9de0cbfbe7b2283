// Stand-in for the Google Mobile Ads mediation native request configuration.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

public class MediationNativeAdConfiguration extends MediationAdConfiguration {
    public MediationNativeAdConfiguration(Bundle serverParameters, Bundle mediationExtras) {
        super(serverParameters, mediationExtras);
    }
}
