// Stand-in for the Vpon SDK's VponBanner: loadAd shows a placeholder ad of the banner size and reports loaded,
// then impression; a tap reports clicked and left application. An empty license key fails with INVALID_REQUEST.
// Events run on the main thread.
package com.vpon.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import stubs.ads.AdPlaceholder;

public class VponBanner extends FrameLayout {
    private static final int COLOR = 0xFFEF6C00;

    private final String licenseKey;
    private final VponAdSize adSize;
    private VponAdListener adListener;
    private boolean destroyed;

    public VponBanner(Context context, String licenseKey, VponAdSize adSize) {
        super(context);
        this.licenseKey = licenseKey;
        this.adSize = adSize;
    }

    public VponAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(VponAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(VponAdRequest request) {
        AdPlaceholder.MAIN.post(() -> {
            if (destroyed || adListener == null) {
                return;
            }
            if (licenseKey == null || licenseKey.isEmpty()) {
                adListener.onAdFailedToLoad(VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode());
                return;
            }
            removeAllViews();
            float density = getResources().getDisplayMetrics().density;
            addView(AdPlaceholder.view(getContext(), COLOR, () -> {
                if (adListener != null) {
                    adListener.onAdClicked();
                    adListener.onAdLeftApplication();
                }
            }), new LayoutParams(Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density),
                    Gravity.CENTER));
            adListener.onAdLoaded();
            AdPlaceholder.MAIN.post(() -> {
                if (!destroyed && adListener != null) {
                    adListener.onAdImpression();
                }
            });
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
