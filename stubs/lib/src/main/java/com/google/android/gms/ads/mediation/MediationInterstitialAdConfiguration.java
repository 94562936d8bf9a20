// Stand-in for Google Mobile Ads' MediationInterstitialAdConfiguration.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationInterstitialAdConfiguration extends MediationAdConfiguration {
    public MediationInterstitialAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras,
                                                int taggedForChildDirectedTreatment) {
        super(context, serverParameters, mediationExtras, taggedForChildDirectedTreatment);
    }
}
