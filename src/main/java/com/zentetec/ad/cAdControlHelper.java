package com.zentetec.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A category ad of a zone, shown in a WebView that the screen puts into its list. Ads make no
 * network call here: the ad is a plain placeholder page with the word "Ad"; a link tapped in an
 * ad page opens in m_ActivityClass.
 */
public class cAdControlHelper {

	public Class<?> m_ActivityClass;
	public WebView m_ContentView;

	private final int m_ZoneId;
	private final Context m_Context;
	private final Activity m_Activity;
	private final int m_Height;
	private final cAdLoadInterface m_Listener;

	public cAdControlHelper(String _adScript, int _zoneId, Context _context, Activity _activity, int _height, cAdLoadInterface _listener) {
		m_ZoneId = _zoneId;
		m_Context = _context;
		m_Activity = _activity;
		m_Height = _height;
		m_Listener = _listener;
	}

	/** Shows the placeholder ad for _adId and hands it to the screen's list, first row, banner height (50). */
	public void LoadCatadContent(String _adId) {
		m_Listener.iShowAdLoaderIndicator();
		m_ContentView = new WebView(m_Context);
		m_ContentView.setWebViewClient(GetWebClient());
		m_ContentView.loadData("<html><body style='margin:0;background:#FFE08A;text-align:center'>Ad</body></html>", "text/html", "UTF-8");
		m_Listener.iDismissLoaderIndicator();
		m_Listener.AddCatdToList(this, 0, 50);
	}

	/** Opens a tapped link of the ad page in m_ActivityClass, with the link as "url". */
	public WebViewClient GetWebClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(m_Activity, m_ActivityClass);
				intent.putExtra("url", url);
				m_Activity.startActivity(intent);
				return true;
			}
		};
	}
}
