// Stand-in for Google Mobile Ads' AdView: a banner of one size (see BaseAdView).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }
}
