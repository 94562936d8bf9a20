package com.zentetec.ad.gswarrants;

/** A warrant of the warrant-ad mapping (gswarrants.js); Gson binds the fields by name. */
public class Result {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
