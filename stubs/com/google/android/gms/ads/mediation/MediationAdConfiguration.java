// Stand-in for the Google Mobile Ads mediation request configuration.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

/**
 * Just two bundles; Google Mobile Ads also holds context.
 */
public class MediationAdConfiguration {
    private final Bundle serverParameters;
    private final Bundle mediationExtras;

    public MediationAdConfiguration(Bundle serverParameters, Bundle mediationExtras) {
        this.serverParameters = serverParameters;
        this.mediationExtras = mediationExtras;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }

    public Bundle getMediationExtras() {
        return mediationExtras;
    }
}
