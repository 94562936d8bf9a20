// Stand-in for IMA's AdPodInfo: where an ad sits in its pod (nothing is read).
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {
}
