// Stand-in for Google Mobile Ads' UnifiedNativeAdMapper: base of a mediated native ad (no member is called).
package com.google.android.gms.ads.mediation;

public abstract class UnifiedNativeAdMapper {
}
