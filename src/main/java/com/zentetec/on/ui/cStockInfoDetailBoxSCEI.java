package com.zentetec.on.UI;

import android.os.Bundle;

import com.zentetec.on.quoteboard.StockActivity;

/** The index box of a China index (opened from the index list): StockActivity with the BoxSCEI sub-activity. */
public class cStockInfoDetailBoxSCEI extends StockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("subActivity", SubActivity.StockInfoDetailBoxSCEI);
		super.onCreate(savedInstanceState);
	}
}
