package com.zentetec.on.UI;

import com.zentetec.on.quoteboard.StockActivity;

/** The quote of a stock opened from the older lists; StockActivity shows it (and the index boxes by the "subActivity" extra). */
public class CStockInfoDetailBox extends StockActivity {
}
