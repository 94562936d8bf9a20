// Stand-in for Smaato's InterstitialAd: showAd puts a placeholder ad over the screen and reports opened and
// impression; a tap reports clicked, Close reports closed.
package com.smaato.sdk.interstitial;

import android.app.Activity;

import stubs.ads.AdPlaceholder;

public class InterstitialAd {
    private static final int COLOR = 0xFF1B5E20;

    private final EventListener listener;

    InterstitialAd(EventListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        AdPlaceholder.showFullScreen(activity, COLOR, () -> listener.onAdClicked(this), () -> listener.onAdClosed(this));
        listener.onAdOpened(this);
        listener.onAdImpression(this);
    }
}
