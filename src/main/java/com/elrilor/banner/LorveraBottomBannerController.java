/*
 * Declares a bottom-banner controller that holds a context and an OpenX listener, with
 * loadBottomBanner for a layout and code, plus release.
 */
package com.elrilor.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.LinearLayout;

import com.elrilor.OpenX;

@SuppressLint("NewApi")
public class LorveraBottomBannerController {

	private Context _context;
	private OpenX.OnOpenXOperationListener _opxListener;
	
	
	public void loadBottomBanner(LinearLayout _bannerLayout, String _lorveraCode){

	}

	public void release() {
		
	}
}
