/*
 * Holds one sector's summary figures as Strings together with a list of SectorRelatedStockSecurity
 * entries, using getter and setter pairs that store and return values with no parsing or checks.
 * Its scalar fields match SectorOverview's except that sectorVolume and averageVolume are absent,
 * and its list is named security rather than activeSecurity. The list is the only field
 * initialised, and every other field stays null until set. No toString is defined, so printing
 * uses Object's default form.
 */
package com.zentetec.on.quoteboard.gson;

import java.util.ArrayList;
import java.util.List;

public class SectorRelatedStock {
    private String averagePE;

    private String averageTurnover;

    /**
     * Kept as raw text with no date format applied or checked, so comparing or sorting these
     * values is up to the caller.
     */
    private String dateTime;

    private String diffChange;

    private String downPercentage;

    private String noOfDown;

    private String noOfUnchange;

    private String noOfUp;

    /**
     * previousChange and diffChange are separate Strings, and neither is computed from the other,
     * so the caller must set both.
     */
    private String previousChange;

    private String sectorId;

    private String sectorName;

    private String sectorTurnover;

    private String sectorTurnoverRatio;

    /**
     * Begins as an empty ArrayList, so getSecurity does not return null unless setSecurity(null)
     * has been called.
     */
    private List<SectorRelatedStockSecurity> security = new ArrayList<>();

    private String unchangePercentage;

    private String upPercentage;

    public String getAveragePE ()
    {
        return averagePE;
    }

    public void setAveragePE (String averagePE)
    {
        this.averagePE = averagePE;
    }

    public String getAverageTurnover ()
    {
        return averageTurnover;
    }

    public void setAverageTurnover (String averageTurnover)
    {
        this.averageTurnover = averageTurnover;
    }

    public String getDateTime ()
    {
        return dateTime;
    }

    public void setDateTime (String dateTime)
    {
        this.dateTime = dateTime;
    }

    public String getDiffChange ()
    {
        return diffChange;
    }

    public void setDiffChange (String diffChange)
    {
        this.diffChange = diffChange;
    }

    public String getDownPercentage ()
    {
        return downPercentage;
    }

    public void setDownPercentage (String downPercentage)
    {
        this.downPercentage = downPercentage;
    }

    public String getNoOfDown ()
    {
        return noOfDown;
    }

    public void setNoOfDown (String noOfDown)
    {
        this.noOfDown = noOfDown;
    }

    public String getNoOfUnchange ()
    {
        return noOfUnchange;
    }

    public void setNoOfUnchange (String noOfUnchange)
    {
        this.noOfUnchange = noOfUnchange;
    }

    public String getNoOfUp ()
    {
        return noOfUp;
    }

    public void setNoOfUp (String noOfUp)
    {
        this.noOfUp = noOfUp;
    }

    public String getPreviousChange ()
    {
        return previousChange;
    }

    public void setPreviousChange (String previousChange)
    {
        this.previousChange = previousChange;
    }

    public String getSectorId ()
    {
        return sectorId;
    }

    public void setSectorId (String sectorId)
    {
        this.sectorId = sectorId;
    }

    public String getSectorName ()
    {
        return sectorName;
    }

    public void setSectorName (String sectorName)
    {
        this.sectorName = sectorName;
    }

    public String getSectorTurnover ()
    {
        return sectorTurnover;
    }

    public void setSectorTurnover (String sectorTurnover)
    {
        this.sectorTurnover = sectorTurnover;
    }

    public String getSectorTurnoverRatio ()
    {
        return sectorTurnoverRatio;
    }

    public void setSectorTurnoverRatio (String sectorTurnoverRatio)
    {
        this.sectorTurnoverRatio = sectorTurnoverRatio;
    }

    public List<SectorRelatedStockSecurity> getSecurity() {
        // Hands out the live list rather than a copy, so entries added through the returned
        // reference become part of this object.
        return security;
    }

    public void setSecurity(List<SectorRelatedStockSecurity> security) {
        // Stores the caller's list reference as is, so the caller and this object share one list
        // afterwards.
        this.security = security;
    }

    public String getUnchangePercentage ()
    {
        return unchangePercentage;
    }

    public void setUnchangePercentage (String unchangePercentage)
    {
        this.unchangePercentage = unchangePercentage;
    }

    public String getUpPercentage ()
    {
        return upPercentage;
    }

    public void setUpPercentage (String upPercentage)
    {
        this.upPercentage = upPercentage;
    }
}
