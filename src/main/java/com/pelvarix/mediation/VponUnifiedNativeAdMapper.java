/*
 * Wraps a loaded Vpon native ad for Google Mobile Ads. The constructor stores the context, the ad,
 * its data and the map of downloaded drawables in final fields, keeping the caller's map itself
 * rather than a copy. No mapper method is overridden here.
 */
package com.pelvarix.mediation;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.vpon.ads.VponNativeAd;

import java.util.HashMap;

/**
 * Hands a loaded Vpon native ad, its data and its downloaded images to Google Mobile Ads.
 */
public class VponUnifiedNativeAdMapper extends UnifiedNativeAdMapper {

    private final Context context;
    private final VponNativeAd nativeAd;
    private final VponNativeAd.NativeAdData nativeAdData;
    private final HashMap<String, Drawable> images;

    public VponUnifiedNativeAdMapper(Context context, VponNativeAd nativeAd, VponNativeAd.NativeAdData nativeAdData, HashMap<String, Drawable> images) {
        this.context = context;
        this.nativeAd = nativeAd;
        this.nativeAdData = nativeAdData;
        this.images = images;
    }
}
