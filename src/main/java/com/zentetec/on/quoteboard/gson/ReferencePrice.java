/*
 * Holds three price values as Strings, with plain accessors and a toString, and nothing enforces
 * that the lower, reference and upper values are in order.
 */
package com.zentetec.on.quoteboard.gson;

public class ReferencePrice {
    private String referencePrice;

    private String UpperPrice;

    private String LowerPrice;

    public String getReferencePrice ()
    {
        return referencePrice;
    }

    public void setReferencePrice (String referencePrice)
    {
        this.referencePrice = referencePrice;
    }

    public String getUpperPrice() {
        return UpperPrice;
    }

    public void setUpperPrice(String upperPrice) {
        // No this. is needed because the field name starts with a capital and so differs from the
        // parameter; toString prints the capitalized name.
        UpperPrice = upperPrice;
    }

    public String getLowerPrice() {
        return LowerPrice;
    }

    public void setLowerPrice(String lowerPrice) {
        LowerPrice = lowerPrice;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [referencePrice = "+referencePrice+", UpperPrice = "+ UpperPrice +", LowerPrice = "+ LowerPrice +"]";
    }
}
