/*
 * Holds one auction snapshot in twelve fields: nine plain String values and three nested objects
 * (VcmTrigger, ReferencePrice, OrderImbalance). Each field has a getter and setter pair that
 * stores and returns values with no parsing, validation or defaults. Every field is null until its
 * setter runs. toString prints the whole set and hands nested objects to their own toString.
 */
package com.zentetec.on.quoteboard.gson;

public class Auction {
    /**
     * Like every scalar here, this is kept as a String, and whatever text is set, even an empty
     * one, comes back unchanged, so any numeric parsing and its failures belong to the caller.
     */
    private String dyh;

    private VcmTrigger vcmTrigger;

    private ReferencePrice referencePrice;

    private String vol;

    private String iev;

    private String dyl;

    private String np;

    private String tvr;

    private String ltp;

    private String iep;

    private OrderImbalance orderImbalance;

    private String ltt;

    public String getDyh ()
    {
        return dyh;
    }

    public void setDyh (String dyh)
    {
        this.dyh = dyh;
    }

    /**
     * Returns the stored VcmTrigger reference itself, so changes made through it show up in this
     * Auction and in its toString.
     */
    public VcmTrigger getVcmTrigger ()
    {
        return vcmTrigger;
    }

    public void setVcmTrigger (VcmTrigger vcmTrigger)
    {
        this.vcmTrigger = vcmTrigger;
    }

    public ReferencePrice getReferencePrice ()
    {
        return referencePrice;
    }

    public void setReferencePrice (ReferencePrice referencePrice)
    {
        this.referencePrice = referencePrice;
    }

    public String getVol ()
    {
        return vol;
    }

    public void setVol (String vol)
    {
        this.vol = vol;
    }

    public String getIev ()
    {
        return iev;
    }

    public void setIev (String iev)
    {
        this.iev = iev;
    }

    public String getDyl ()
    {
        return dyl;
    }

    public void setDyl (String dyl)
    {
        this.dyl = dyl;
    }

    public String getNp ()
    {
        return np;
    }

    public void setNp (String np)
    {
        this.np = np;
    }

    public String getTvr ()
    {
        return tvr;
    }

    public void setTvr (String tvr)
    {
        this.tvr = tvr;
    }

    public String getLtp ()
    {
        return ltp;
    }

    public void setLtp (String ltp)
    {
        this.ltp = ltp;
    }

    public String getIep ()
    {
        return iep;
    }

    public void setIep (String iep)
    {
        this.iep = iep;
    }

    public OrderImbalance getOrderImbalance ()
    {
        return orderImbalance;
    }

    public void setOrderImbalance (OrderImbalance orderImbalance)
    {
        this.orderImbalance = orderImbalance;
    }

    public String getLtt ()
    {
        return ltt;
    }

    public void setLtt (String ltt)
    {
        this.ltt = ltt;
    }

    @Override
    public String toString()
    {
        // The prefix is the literal ClassPojo rather than the class name, and unset fields print
        // as null; e.g. with only ltp set to "5.1" the output begins ClassPojo [dyh = null,
        // vcmTrigger = null, referencePrice = null.
        return "ClassPojo [dyh = "+dyh+", vcmTrigger = "+vcmTrigger+", referencePrice = "+referencePrice+", vol = "+vol+", iev = "+iev+", dyl = "+dyl+", np = "+np+", tvr = "+tvr+", ltp = "+ltp+", iep = "+iep+", orderImbalance = "+orderImbalance+", ltt = "+ltt+"]";
    }
}
