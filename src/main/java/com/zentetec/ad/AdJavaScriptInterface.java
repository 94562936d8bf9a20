/*
 * Exposes two methods to the ad page's JavaScript under the name "Android"; only noAd acts, ending
 * the ad through AdControl.finishAd.
 */
package com.zentetec.ad;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class AdJavaScriptInterface {
	
	private static final String TAG_ADJSINTERFACE= "AdJSInterface";

	AdControl adControl;
	
	public AdJavaScriptInterface(AdControl _adControl) {
		adControl = _adControl;
	}

	@JavascriptInterface
	public void loadedAd() {
		Log.i(TAG_ADJSINTERFACE, "loadedAd() from JS");
	}
	
	@JavascriptInterface
	public void noAd() {
		Log.i(TAG_ADJSINTERFACE, "noAd() from JS");
		adControl.finishAd();
	}

}
