package com.elrilor.banner;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The banner in the middle of a stock's quote page (StockQuoteFragment): the bottom banner's ad
 * handling, for the quote page's zone, with the stock's code for house ads.
 */
public class MiddleBannerController extends BannerMainController {

	/** The quote page's ad zone (StockActivity's banner zone). */
	private static final String ZONE_QUOTE = "258";

	public MiddleBannerController(Context context, LinearLayout layout, String subActivity, String stockCode) {
		super(context, layout);
		_stockCode = stockCode;
	}

	public void loadbanner() {
		loadbanner(ZONE_QUOTE);
	}
}
