package com.zentetec.on.UI;

import com.zentetec.on.quoteboard.StockActivity;

/** The quote of a Shanghai or Shenzhen stock: StockActivity shows it by the "subActivity" extra (SH or SZ). */
public class cStockInfoDetailsSH extends StockActivity {
}
