package com.zentetec.ad.gswarrants;

/** The warrants shown beside one underlying stock (gswarrants.js); Gson binds the fields by name. */
public class AdMapping {
    private String id;
    private Result[] result;

    public String getId() {
        return id;
    }

    public Result[] getResult() {
        return result;
    }
}
