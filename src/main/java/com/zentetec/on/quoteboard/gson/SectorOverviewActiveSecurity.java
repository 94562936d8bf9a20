package com.zentetec.on.quoteboard.gson;

/** The most active stock of a sector ("activeSecurity" of SectorOverview); Gson binds the fields by name. */
public class SectorOverviewActiveSecurity {
    private String name;
    private String turnover;

    public String getName() {
        return name;
    }

    public String getTurnover() {
        return turnover;
    }
}
