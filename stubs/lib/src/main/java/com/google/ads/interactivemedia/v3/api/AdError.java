// Stand-in for IMA's AdError: an ad error and its message.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    public AdError(String message) {
        super(message);
    }
}
