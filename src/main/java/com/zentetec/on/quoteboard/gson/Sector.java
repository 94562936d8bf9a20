package com.zentetec.on.quoteboard.gson;

/** A sector that a stock belongs to; Gson binds the fields by name. */
public class Sector {
    private String uuid;
    private String name;

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
