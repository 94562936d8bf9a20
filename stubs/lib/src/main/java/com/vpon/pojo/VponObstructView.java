// Stand-in for the Vpon SDK's VponObstructView: a view over the ad that viewability measurement should ignore.
package com.vpon.pojo;

import android.view.View;

import com.vpon.ads.VponAdRequest;

public class VponObstructView {
    private final View obstructView;
    private final VponAdRequest.FriendlyObstructionPurpose purpose;
    private final String description;

    public VponObstructView(View obstructView, VponAdRequest.FriendlyObstructionPurpose purpose, String description) {
        this.obstructView = obstructView;
        this.purpose = purpose;
        this.description = description;
    }

    public View getObstructView() {
        return obstructView;
    }

    public VponAdRequest.FriendlyObstructionPurpose getPurpose() {
        return purpose;
    }

    public String getDescription() {
        return description;
    }
}
