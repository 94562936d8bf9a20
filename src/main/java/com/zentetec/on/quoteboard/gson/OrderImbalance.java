/*
 * Pairs two String values for an order imbalance and prints them in toString. Both are stored as
 * given, with no parsing of the quantity and no check on the direction text.
 */
package com.zentetec.on.quoteboard.gson;

public class OrderImbalance {
    private String orderImbalanceQuantity;

    private String orderImbalanceDirection;

    public String getOrderImbalanceQuantity ()
    {
        return orderImbalanceQuantity;
    }

    public void setOrderImbalanceQuantity (String orderImbalanceQuantity)
    {
        this.orderImbalanceQuantity = orderImbalanceQuantity;
    }

    public String getOrderImbalanceDirection ()
    {
        return orderImbalanceDirection;
    }

    public void setOrderImbalanceDirection (String orderImbalanceDirection)
    {
        this.orderImbalanceDirection = orderImbalanceDirection;
    }

    @Override
    public String toString()
    {
        // When an Auction holds this object, Auction.toString embeds this ClassPojo block inside
        // its own output.
        return "ClassPojo [orderImbalanceQuantity = "+orderImbalanceQuantity+", orderImbalanceDirection = "+orderImbalanceDirection+"]";
    }
}
