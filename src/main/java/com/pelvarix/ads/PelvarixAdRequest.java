package com.pelvarix.ads;

import com.vpon.ads.VponAdRequest;

/**
 * The ad request of the Pelvarix wrapper around the Vpon SDK: here only the wrapped SDK's version,
 * written with a leading "v" as the mediation adapter's version check expects.
 */
public class PelvarixAdRequest {

    public static final String VERSION = "v" + VponAdRequest.VERSION;
}
