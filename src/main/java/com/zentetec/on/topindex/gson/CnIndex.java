package com.zentetec.on.topindex.gson;

/** A China index row (cn_index_mobile_r.js): the fields of a Hong Kong index row and its market ("location"). */
public class CnIndex extends HkIndex {
    private String location;

    public String getBig5Name() {
        return getBig5_name();
    }

    public String getLocation() {
        return location;
    }
}
