// Stand-in for Google Mobile Ads' ResponseInfo: the placeholder ads come from no mediation adapter.
package com.google.android.gms.ads;

public class ResponseInfo {
    /** Always null: no adapter loaded the placeholder ad. */
    public Object getLoadedAdapterResponseInfo() {
        return null;
    }

    @Override
    public String toString() {
        return "{ Adapter: none (stand-in placeholder ad) }";
    }
}
