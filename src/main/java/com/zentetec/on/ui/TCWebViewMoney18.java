/*
 * Shows a web page in a screen whose address comes from the "url" extra of the launching intent.
 * ConfigUi sets up the functional buttons, builds a cAdControlHelper whose web client handles the
 * page, and enables JavaScript and DOM storage before loading.
 */
package com.zentetec.on.UI;

import android.content.Intent;
import android.webkit.WebView;

import com.zentetec.ad.cAdControlHelper;
import com.zentetec.on.R;

public class TCWebViewMoney18 extends cAdWebView {

	@Override
	protected void ConfigUi() {
		try {
			// Errors here are swallowed so the page still loads.
			this.ConfigFunctionalButton();
		} catch (Exception e) {
		}

		cAdControlHelper adcontrolhelper = new cAdControlHelper("", 7005, this, this, 0, this);
		adcontrolhelper.m_ActivityClass = TCWebViewMoney18.class;

		this.m_ContentWeb = (WebView) findViewById(R.id.adcontent);
		this.m_ContentWeb.getSettings().setJavaScriptEnabled(true);
		this.m_ContentWeb.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		this.m_ContentWeb.setWebViewClient(adcontrolhelper.GetWebClient());
		this.m_ContentWeb.getSettings().setDomStorageEnabled(true);

		Intent intent = getIntent();
		// The launching intent must carry extras.
		this.m_Url = intent.getExtras().getString("url");
		this.LoadContent(m_Url);
	}

}
