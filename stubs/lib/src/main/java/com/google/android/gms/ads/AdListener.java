// Stand-in for Google Mobile Ads' AdListener: the banner events; every method does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** The older form of onAdFailedToLoad, called with the error code alongside the one above. */
    @Deprecated
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdImpression() {
    }

    /** The older event for a click that leaves the app. */
    @Deprecated
    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
