package com.zentetec.on.data.gson.OpenXAD;

/**
 * The ad server's answer (XML converted to JSON): one ad.
 */
public class OpenXAD {
    private Ad ad;

    public Ad getAd() {
        return ad;
    }
}
