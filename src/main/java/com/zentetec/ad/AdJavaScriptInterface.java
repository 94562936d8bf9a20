package com.zentetec.ad;

import android.util.Log;

public class AdJavaScriptInterface {
	
	private static final String TAG_ADJSINTERFACE= "AdJSInterface";

	AdControl adControl;
	
	public AdJavaScriptInterface(AdControl _adControl) {
		adControl = _adControl;
	}

	public void loadedAd() {
		Log.i(TAG_ADJSINTERFACE, "loadedAd() from JS");
	}
	
	public void noAd() {
		Log.i(TAG_ADJSINTERFACE, "noAd() from JS");
		adControl.finishAd();
	}

}
