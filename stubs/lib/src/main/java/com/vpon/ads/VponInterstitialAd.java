// Stand-in for the Vpon SDK's VponInterstitialAd: loadAd reports a placeholder interstitial as loaded (or
// INVALID_REQUEST with an empty license key); show puts it over the screen (the context must be an Activity) and
// reports opened and impression, a tap clicked and left application, Close closed. Events run on the main thread.
package com.vpon.ads;

import android.content.Context;

import stubs.ads.AdPlaceholder;

public class VponInterstitialAd {
    private static final int COLOR = 0xFFE65100;

    private final Context context;
    private final String licenseKey;
    private VponAdListener adListener;
    private boolean ready;

    public VponInterstitialAd(Context context, String licenseKey) {
        this.context = context;
        this.licenseKey = licenseKey;
    }

    public VponAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(VponAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(VponAdRequest request) {
        AdPlaceholder.MAIN.post(() -> {
            if (adListener == null) {
                return;
            }
            if (licenseKey == null || licenseKey.isEmpty()) {
                adListener.onAdFailedToLoad(VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode());
                return;
            }
            ready = true;
            adListener.onAdLoaded();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        AdPlaceholder.showFullScreen(context, COLOR, () -> {
            if (adListener != null) {
                adListener.onAdClicked();
                adListener.onAdLeftApplication();
            }
        }, () -> {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        });
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdImpression();
        }
    }
}
