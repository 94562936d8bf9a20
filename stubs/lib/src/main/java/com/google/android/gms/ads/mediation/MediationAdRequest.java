// Stand-in for Google Mobile Ads' MediationAdRequest: targeting of a mediated request (nothing is read).
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
