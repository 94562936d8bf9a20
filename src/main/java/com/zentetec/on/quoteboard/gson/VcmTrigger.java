/*
 * Holds a VCM trigger's upper, lower and reference prices and its cooling-off start and end times,
 * all as Strings, with plain accessors and a toString that prints the five values.
 */
package com.zentetec.on.quoteboard.gson;

public class VcmTrigger {
    private String vcmLowerPrice;

    private String vcmReferencePrice;

    /**
     * Times are raw text, and nothing checks that the start comes before the end or that
     * vcmLowerPrice is below vcmUpperPrice.
     */
    private String coolingOffEndTime;

    private String coolingOffStartTime;

    private String vcmUpperPrice;

    public String getVcmLowerPrice ()
    {
        return vcmLowerPrice;
    }

    public void setVcmLowerPrice (String vcmLowerPrice)
    {
        this.vcmLowerPrice = vcmLowerPrice;
    }

    public String getVcmReferencePrice ()
    {
        return vcmReferencePrice;
    }

    public void setVcmReferencePrice (String vcmReferencePrice)
    {
        this.vcmReferencePrice = vcmReferencePrice;
    }

    public String getCoolingOffEndTime ()
    {
        return coolingOffEndTime;
    }

    public void setCoolingOffEndTime (String coolingOffEndTime)
    {
        this.coolingOffEndTime = coolingOffEndTime;
    }

    public String getCoolingOffStartTime ()
    {
        return coolingOffStartTime;
    }

    public void setCoolingOffStartTime (String coolingOffStartTime)
    {
        this.coolingOffStartTime = coolingOffStartTime;
    }

    public String getVcmUpperPrice ()
    {
        return vcmUpperPrice;
    }

    public void setVcmUpperPrice (String vcmUpperPrice)
    {
        this.vcmUpperPrice = vcmUpperPrice;
    }

    @Override
    public String toString()
    {
        // Fields print in declaration order, so the end time appears before the start time, and an
        // unset value prints as null.
        return "ClassPojo [vcmLowerPrice = "+ vcmLowerPrice +", vcmReferencePrice = "+ vcmReferencePrice +", coolingOffEndTime = "+coolingOffEndTime+", coolingOffStartTime = "+coolingOffStartTime+", vcmUpperPrice = "+ vcmUpperPrice +"]";
    }
}
