package com.zentetec.on.sectornews.gson;

/** A sector that an article is tagged with; Gson binds the fields by name. */
public class Sector {
    private String name;

    public String getName() {
        return name;
    }
}
