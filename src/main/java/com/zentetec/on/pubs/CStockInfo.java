package com.zentetec.on.pubs;

/**
 * Plain holder whose public fields are set directly by callers.
 */
public class CStockInfo {
	
	// Basic identity of a stock entry.
    public String stockCode;
    public String stockChName;
    public int dataType;

}
