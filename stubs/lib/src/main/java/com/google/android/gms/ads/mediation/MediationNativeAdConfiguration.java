// Stand-in for Google Mobile Ads' MediationNativeAdConfiguration.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationNativeAdConfiguration extends MediationAdConfiguration {
    public MediationNativeAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras,
                                          int taggedForChildDirectedTreatment) {
        super(context, serverParameters, mediationExtras, taggedForChildDirectedTreatment);
    }
}
