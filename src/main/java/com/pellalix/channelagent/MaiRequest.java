/*
 * Public fields filled from the purchase JSON. moneyAmount is an Integer, so it may be null.
 */
package com.pellalix.channelagent;

/**
 * A purchase asked for by the script (Accessor.Mai).
 */
public class MaiRequest {
    public int count;
    public String orderId;
    public String productId;
    public String currencyName;
    public Integer moneyAmount;
}
