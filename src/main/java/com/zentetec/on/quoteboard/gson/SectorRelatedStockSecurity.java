package com.zentetec.on.quoteboard.gson;

/** A stock of a sector (the "security" list of SectorRelatedStock); Gson binds the fields by name. */
public class SectorRelatedStockSecurity {
    private String no;
    private String name;
    private String np;
    private String change;
    private String changePercentage;
    private String turnover;
    private String volume;

    public String getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    public String getNp() {
        return np;
    }

    public String getChange() {
        return change;
    }

    public String getChangePercentage() {
        return changePercentage;
    }

    public String getTurnover() {
        return turnover;
    }

    public String getVolume() {
        return volume;
    }
}
