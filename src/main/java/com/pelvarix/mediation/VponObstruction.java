package com.pelvarix.mediation;

import com.vpon.pojo.VponObstructView;

import java.util.HashMap;
import java.util.List;

/**
 * The friendly obstruction views of the mediated Vpon ads, kept by license key.
 */
public class VponObstruction {

    private final HashMap<String, List<VponObstructView>> viewsByLicenseKey = new HashMap<>();

    public List<VponObstructView> getViewsByLicenseKey(String licenseKey) {
        return viewsByLicenseKey.get(licenseKey);
    }
}
