// Stand-in for Smaato's AutoReloadInterval: the stand-in banner never reloads by itself.
package com.smaato.sdk.banner.ad;

public enum AutoReloadInterval {
    DISABLED
}
