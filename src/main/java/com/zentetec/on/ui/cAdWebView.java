/*
 * Shows a page in a WebView: onCreate sets the layout and calls ConfigUi, which wires the close
 * button, enables JavaScript, keeps navigation in the view, reads the "url" extra into m_Url and
 * loads it through LoadContent. Subclasses override these steps to change the setup.
 */
package com.zentetec.on.UI;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.session.OnccSessionAbsActivity;
import com.zentetec.ad.cAdControlHelper;
import com.zentetec.ad.cAdLoadInterface;
import com.zentetec.on.R;

/** Shows an ad's landing page (the "url" extra) in a WebView; subclasses set the page up in ConfigUi. */
public class cAdWebView extends OnccSessionAbsActivity implements cAdLoadInterface {

	protected WebView m_ContentWeb;
	protected String m_Url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adwebview);
		// Must follow setContentView, since ConfigUi looks up views of that layout.
		ConfigUi();
	}

	protected void ConfigUi() {
		ConfigFunctionalButton();
		m_ContentWeb = (WebView) findViewById(R.id.adcontent);
		m_ContentWeb.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes followed links load in this WebView rather than an outside
		// browser.
		m_ContentWeb.setWebViewClient(new WebViewClient());
		// An intent without extras throws here; the address is kept in m_Url for subclasses.
		m_Url = getIntent().getExtras().getString("url");
		LoadContent(m_Url);
	}

	/** The close button ends the screen. */
	protected void ConfigFunctionalButton() {
		findViewById(R.id.adclose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The single point where a page is loaded, so subclasses can override it.
	 */
	protected void LoadContent(String _url) {
		m_ContentWeb.loadUrl(_url);
	}

	// This screen lists no category ads.
	public void iShowAdLoaderIndicator() {
	}

	public void iDismissLoaderIndicator() {
	}

	public void AddCatdToList(cAdControlHelper _adHelper) {
	}

	public void AddCatdToList(cAdControlHelper _adHelper, int _idx) {
	}

	public void AddCatdToList(cAdControlHelper _adHelper, int _idx, int _height) {
	}

	public void closeWebview() {
	}

	public void CatadError() {
	}
}
