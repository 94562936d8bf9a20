// Stand-in for Smaato's Interstitial: loadAd reports a placeholder interstitial as loaded (or INVALID_REQUEST
// without an ad space id), on the main thread.
package com.smaato.sdk.interstitial;

import stubs.ads.AdPlaceholder;

public final class Interstitial {
    private Interstitial() {
    }

    public static void loadAd(final String adSpaceId, final EventListener listener) {
        AdPlaceholder.MAIN.post(() -> {
            if (adSpaceId == null || adSpaceId.isEmpty()) {
                listener.onAdFailedToLoad(new InterstitialRequestError(InterstitialError.INVALID_REQUEST));
            } else {
                listener.onAdLoaded(new InterstitialAd(listener));
            }
        });
    }
}
