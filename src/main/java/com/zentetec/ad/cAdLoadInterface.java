package com.zentetec.ad;

/** A screen that takes the category ads (cAdControlHelper) into its list. */
public interface cAdLoadInterface {
	void iShowAdLoaderIndicator();

	void iDismissLoaderIndicator();

	void AddCatdToList(cAdControlHelper _adHelper);

	void AddCatdToList(cAdControlHelper _adHelper, int _idx);

	void AddCatdToList(cAdControlHelper _adHelper, int _idx, int _height);

	void closeWebview();

	void CatadError();
}
