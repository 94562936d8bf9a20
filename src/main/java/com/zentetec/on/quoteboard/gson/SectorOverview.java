/*
 * Holds one sector's summary figures as Strings, plus a list of SectorOverviewActiveSecurity
 * entries, all reached through getter and setter pairs that store and return values unchanged. No
 * conversion or validation happens: counts, percentages and ratios stay as whatever text was set,
 * so callers must parse them. The list is the only field with a starting value, and every other
 * field is null until set. Unlike Auction, no toString is defined, so printing an instance gives
 * Object's class-name-and-hash form.
 */
package com.zentetec.on.quoteboard.gson;

import java.util.ArrayList;
import java.util.List;

public class SectorOverview {
    private String averagePE;
    private String averageTurnover;
    private String sectorVolume;
    private String dateTime;
    private String diffChange;
    /**
     * The three percentage fields and the three counts are independent Strings, and nothing checks
     * that they agree or add up; e.g. noOfUp "3" with upPercentage "90" is stored as is.
     */
    private String downPercentage;
    private String noOfDown;
    private String noOfUnchange;
    private String noOfUp;
    private String previousChange;
    private String sectorId;
    private String sectorName;
    private String sectorTurnover;
    private String sectorTurnoverRatio;
    private String unchangePercentage;
    private String upPercentage;
    /**
     * Starts as an empty ArrayList, so getActiveSecurity returns a usable list even if the setter
     * is never called; setActiveSecurity(null) removes that guarantee.
     */
    private List<SectorOverviewActiveSecurity> activeSecurity = new ArrayList<>();
    private String averageVolume;

    public List<SectorOverviewActiveSecurity> getActiveSecurity() {
        // Returns the live list, not a copy, so adding or removing entries through it changes this
        // object's contents directly.
        return activeSecurity;
    }

    public void setActiveSecurity(List<SectorOverviewActiveSecurity> activeSecurity) {
        // Replaces the list reference outright, so the caller's list is then shared with this
        // object and later changes by either side are seen by both.
        this.activeSecurity = activeSecurity;
    }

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

    /**
     * Declared between averageTurnover and dateTime; it and averageVolume are the two scalar
     * fields that SectorRelatedStock lacks.
     */
    public String getSectorVolume() {
        return sectorVolume;
    }

    public void setSectorVolume(String sectorVolume) {
        this.sectorVolume = sectorVolume;
    }

    public String getAverageVolume() {
        return averageVolume;
    }

    public void setAverageVolume(String averageVolume) {
        this.averageVolume = averageVolume;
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
