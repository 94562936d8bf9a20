// Stand-in for Smaato's InterstitialRequestError: why an interstitial request failed.
package com.smaato.sdk.interstitial;

public final class InterstitialRequestError {
    private final InterstitialError interstitialError;

    public InterstitialRequestError(InterstitialError interstitialError) {
        this.interstitialError = interstitialError;
    }

    public InterstitialError getInterstitialError() {
        return interstitialError;
    }

    @Override
    public String toString() {
        return "InterstitialRequestError{" + interstitialError + "}";
    }
}
