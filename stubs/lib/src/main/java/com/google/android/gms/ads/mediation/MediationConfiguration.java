// Stand-in for Google Mobile Ads' MediationConfiguration: one configured mediation ad format (nothing is read).
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
}
