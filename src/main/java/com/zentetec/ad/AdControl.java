/*
 * Shows an ad inside a WebView that the caller supplies. init builds the ad URL from an ad zone id
 * added to a fixed base page, or else from a given resource URL, and scales the page so that the
 * ad width fills the screen. loadAd or loadAdString starts an optional timeout timer and loads the
 * page. When the page finishes, the WebViewClient cancels that timer and starts an optional
 * display timer, and when either timer fires it calls finishAd. Link taps are routed by scheme to
 * the store, the dialer, the browser, video or web-view activities, or a DownloadManager download.
 * showAd, finishAd and the progress-box methods only log here; the init Javadoc lists them as
 * methods to override.
 */
package com.zentetec.ad;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zentetec.on.UI.CVideoForm;
import com.zentetec.on.UI.CWebViewForm;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.utils.general.TimerUtils;
import com.zentetec.on.utils.general.UrlUtils;
import com.zentetec.on.utils.general.cBasicUqil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressWarnings({"deprecation", "unused", "rawtypes"})
public class AdControl {

	// Not final because setTagName appends to it, and every log call in this class uses the
	// current value.
	private String TAG_AD_CONTROL = "adControl";
	
	// Always true, so init registers the JavaScript interface whenever a zone id is given.
	private static final boolean IS_ADD_JS_INTERFACE = true;
	
	// Base page that receives the adZoneId query parameter when a zone id is given.
	private static final String BASE_URL = "http://203.0.113.10/ipad/ads/android/m18/banner_ad.html";
	
	// Set by init, replaced by loadAd(String), and read by loadAd(), LoadRemoteHtml and getAdUrl.
	public String adUrl = "";
	
	private Context paramContext;
	public WebView wv;
	
	private Timer displayTimer;
	private TimerTask displayTimerTask;
	private Timer timeoutTimer;
	private TimerTask timeoutTimerTask;
	
	private String adZoneId = "";
	private String res = "";
	private boolean isAdZoneIdExist = false;
	
	// Width the ad is designed for; setWebViewSize scales the screen width against it.
	private double adWidth = 320;
	private DisplayMetrics displayMetrics;
	
	private boolean isSendToOtherView = false;
	// Both times are in seconds, and 0 or less means that timer is never started.
	private int displayTime = 0;
	private int timeoutTime = 0;
	
	// Added as a stock parameter by loadAd() only when it is longer than three characters.
	public String m_StockCode= "";
	
	// The screen metrics are read once here, and setWebViewSize always uses these stored values.
	public AdControl(WebView _wv, Context _paramContext) {
		wv = _wv;
		paramContext = _paramContext;
		
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)_paramContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
	}
	
	public void showAd () {
		Log.i(TAG_AD_CONTROL, "default showAd(), do nothing");
	}
	
	public void finishAd () {
		Log.i(TAG_AD_CONTROL, "default finishAd(), do nothing");
	}
	
	public void timeoutTask () {
		Log.i(TAG_AD_CONTROL, "default timeoutTask(): finishAd()");
		finishAd();
		Log.i(TAG_AD_CONTROL, "default timeoutTask(): end");
	}
	
	public void showProgressBox () {
		Log.i(TAG_AD_CONTROL, "default showProgressBox(), do nothing");
	}
	
	public void killProgressBox () {
		Log.i(TAG_AD_CONTROL, "default killProgressBox(), do nothing");
	}
	
	public void onPageFinishTask () {
		Log.i(TAG_AD_CONTROL, "default onPageFinishTask(), do nothing");
	}
	
	// Also zeroes adWidth, displayTime and timeoutTime, so setAdWidth, setDisplayTime and
	// setTimeoutTime take effect only if called after init. isSendToOtherView, m_StockCode, the
	// tag and the timers are left as they are.
	private void initValue() {
		adUrl = "";
		adZoneId = "";
		res = "";
		isAdZoneIdExist = false;
		adWidth = 320;
		displayTime = 0;
		timeoutTime = 0;
	}
	
	/**
	 * Init.
	 * 
	 * ad zone id & res && add time stamp
	 * 
	 * use public API: <br>
	 * setIsSendToOtherView <br>
	 * setDisplayTime <br>
	 * setAdWidth <br>
	 * setTagName
	 * 
	 * override: <br>
	 * showAd <br>
	 * finishAd <br>
	 * showProgressBox <br>
	 * killProgressBox <br>
	 * onPageFinishTask
	 * 
	 * @param _adZoneId ad zone id
	 * @param _res ad url
	 * @param isAddTimeStamp add time stamp to url
	 */
	public void init(Object _adZoneId, Object _res, boolean isAddTimeStamp) {
		// Any failure, including a missing res, is logged and ends the ad through finishAd.
		try {
			initValue();
			
			if (_adZoneId != null) {
				adZoneId = _adZoneId.toString();
			}
			
			if (_res != null) {
				res = _res.toString();
			}
			
			// Tests the original object, so only null or a String equal to "" counts as no zone
			// id.
			if (_adZoneId == null || _adZoneId.equals("")) {
				initWebViewClient();
			} else {
				isAdZoneIdExist = true;
				initWebViewClient();
				// Lets the ad page call noAd to end the ad.
				if (IS_ADD_JS_INTERFACE) {
					initJavascriptInterface();
				}
			}
			// Uses the adWidth of 320 that initValue just set; a later setAdWidth rescales the
			// page.
			setWebViewSize(adWidth);
			
			if (isAdZoneIdExist) {
				adUrl = UrlUtils.addParams(BASE_URL, "adZoneId", adZoneId);
			} else {
				// Without a zone id the resource URL is required; an empty one throws and is
				// caught below.
				if (res == null || res.equals("")) {
					throw new Exception("no res");
				}
				adUrl = res;
			}
			
			// The timestamp is added last so that it is applied to the final URL.
			if (isAddTimeStamp) {
				adUrl = UrlUtils.addTimestamp(adUrl);
			}
			
			Log.i(TAG_AD_CONTROL, "init(): isAdZoneIdExist: " + isAdZoneIdExist);
		} catch (Exception e) {
			Log.e(TAG_AD_CONTROL, e.toString(), e);
			finishAd();
		}
	}
	
	/**
	 * Set web view size.
	 * 
	 * image width == screen width
	 * 
	 * @param _adWidth
	 */
	@SuppressWarnings({ "static-access" })
	private void setWebViewSize(double _adWidth) {
		// The division is in double. For example, a width of 1080 pixels and an ad width of 320
		// give 337.5, which rounds up to a scale of 338 percent. An ad width of 0 gives infinity,
		// which the int cast turns into Integer.MAX_VALUE.
		int zoom = (int) Math.ceil((displayMetrics.widthPixels / _adWidth) * 100);
        wv.setInitialScale(zoom);
        if (zoom != 100) {
        	Log.i(TAG_AD_CONTROL, "setWebViewSize(): screenWidth: " + displayMetrics.widthPixels);
        	Log.i(TAG_AD_CONTROL, "setWebViewSize(): adWidth: " + _adWidth);
        	Log.i(TAG_AD_CONTROL, "setWebViewSize(): scaleInPercent: " + zoom);
        }
	}
	
	// Replaces any client already set; subclasses can override createWebViewClient to change the
	// routing.
	public void initWebViewClient() {
		wv.setWebViewClient(createWebViewClient());
	}
	
	/** for JS function: noAd() */
	private void initJavascriptInterface() {
		wv.addJavascriptInterface(new AdJavaScriptInterface(this), "Android");
	}

	/**
	 * Wrap ad script element and load into web view.
	 * 
	 * @param _adScript
	 * @param _globalPub
	 */
	public void loadAdString(String _adScript, globalApp _globalPub) {
		try {
			// A script longer than 700 characters is wrapped in a page and shown. A shorter one
			// goes to GetTrackingTask and the ad is finished at once. A null script throws and is
			// caught, which also finishes the ad.
			if (_adScript.length() > 700) {
				initTimeoutTimer();
				showAd();
				showProgressBox();
				wv.loadData(
						"<html>" +
						"<head>" +
						"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
						"<body style='padding:0px;margin:0px;'>" +
						"<script>" +
						_adScript +
						"</script>" +
						"</body>" , 
						"text/html", "UTF-8");
			} else {
				_globalPub.GetTrackingTask(_adScript);
				finishAd();
			}
		} catch (Exception e) {
			Log.e(TAG_AD_CONTROL, e.toString(), e);
			finishAd();
		}
	}
	
	// Loads the given URL as is, without the stock code and without turning JavaScript on.
	public void loadAd(String _url) {
		try {
			
			adUrl = _url;
			if (adUrl == null || adUrl.equals("")) {
				finishAd();
			} else {
				initTimeoutTimer();
				showProgressBox();

				wv.loadUrl(adUrl);				
				showAd();
			}
		} catch (Exception e) {
			Log.e(TAG_AD_CONTROL, e.toString(), e);
			finishAd();
		}
	}
	
	/**
	 * Load loadAd.
	 * 
	 */
	public void loadAd() {
		try {
			if (adUrl == null || adUrl.equals("")) {
				finishAd();
			} else {
				initTimeoutTimer();
				showProgressBox();

				// JavaScript is enabled before the load so that scripts on the ad page can run.
				wv.getSettings().setJavaScriptEnabled(true);
				
				String loadUrl = adUrl;
				// The parameter is joined with "&", so adUrl is expected to already have a query.
				// For example, a stock code of "0005" adds "&stock=0005". A null m_StockCode
				// throws here and ends the ad.
				if(m_StockCode.length() > 3)
				{
					loadUrl = adUrl + "&stock=" + m_StockCode;
				}

				wv.loadUrl(loadUrl);
				Log.i("load ent app", "load ent url " + loadUrl);
				showAd();
			}
		} catch (Exception e) {
			Log.e(TAG_AD_CONTROL, e.toString(), e);
			finishAd();
		}
	}
	
	// Makes a blocking GET request to adUrl. The status and body are read and then dropped, and
	// any network or parse error is thrown to the caller.
	public void LoadRemoteHtml() throws ParseException, IOException
	{
		HttpClient httpclient = new DefaultHttpClient();
	        // Prepare a request object
	        HttpGet httpget = new HttpGet(adUrl); 
	
	        // Execute the request
	        HttpResponse response;
	        response = httpclient.execute(httpget);
	        // Examine the response status
	        StatusLine sl = response.getStatusLine();
	        sl.getStatusCode();
	        
	        // Get hold of the response entity
	        HttpEntity entity = response.getEntity();
	
	        EntityUtils.toString(entity);
	}
	
	// Cancels the timeout first so that it cannot end an ad that has already loaded, then hides
	// the progress box and starts the display countdown.
	public void loadedAdTask() {
		Log.i(TAG_AD_CONTROL, "loadedAdTask()");
		onPageFinishTask();
		Log.i(TAG_AD_CONTROL, "loadedAdTask(): cancel timeoutTimer");
		cancelTimeoutTimer();
		killProgressBox();
		initDisplayTimer();
	}
	
	// Runs on the Timer thread, so finishAd is called off the UI thread.
	private void initDisplayTimer () {
		if (displayTime > 0) {
			try {
				Log.i(TAG_AD_CONTROL, "initDisplayTimer(): displayTime: " + displayTime);
				cancelDisplayTimer();
				displayTimer = new Timer();
				displayTimerTask = new TimerTask() {
					public void run() {
						Log.i(TAG_AD_CONTROL, "displayTimerTask(): cancelAllTimer() && finishAd()");
						cancelAllTimer();
						finishAd();
						Log.i(TAG_AD_CONTROL, "displayTimerTask(): end");
					}
				};
				// The schedule repeats, but run cancels every timer first, so it fires only once.
				// For example, a displayTime of 5 fires after 5000 ms.
				displayTimer.schedule(displayTimerTask, displayTime * 1000, displayTime * 1000);
			} catch (Exception e) {
				Log.e(TAG_AD_CONTROL, e.toString(), e);
			}
		}
	}
	
	// timeoutTask also runs on the Timer thread, and its default form calls finishAd.
	private void initTimeoutTimer () {
		if (timeoutTime > 0) {
			try {
				Log.i(TAG_AD_CONTROL, "initTimeoutTimer(): timeout: " + timeoutTime);
				// Cancels any earlier timeout so that only one countdown is running.
				cancelTimeoutTimer();
				timeoutTimer = new Timer();
				timeoutTimerTask = new TimerTask() {
					public void run() {
						Log.i(TAG_AD_CONTROL, "timeoutTimerTask(): cancel timeoutTimer && timeoutTask()");
						cancelTimeoutTimer();
						timeoutTask();
						Log.i(TAG_AD_CONTROL, "timeoutTimerTask(): end");
					}
				};
				timeoutTimer.schedule(timeoutTimerTask, timeoutTime * 1000, timeoutTime * 1000);
			} catch (Exception e) {
				Log.e(TAG_AD_CONTROL, e.toString(), e);
			}
		}
	}
	
	public void cancelDisplayTimer() {
		Log.i(TAG_AD_CONTROL, "cancelDisplayTimer(): displayTimer: " + displayTimer);
		// The fields take whatever TimerUtils returns, and run inside the timer tasks relies on
		// this same state.
		displayTimer = TimerUtils.cancelTimer(displayTimer);
		displayTimerTask = TimerUtils.cancelTimerTask(displayTimerTask);
	}
	
	public void cancelTimeoutTimer() {
		Log.i(TAG_AD_CONTROL, "cancelTimeoutTimer(): timeoutTimer: " + timeoutTimer);
		timeoutTimer = TimerUtils.cancelTimer(timeoutTimer);
		timeoutTimerTask = TimerUtils.cancelTimerTask(timeoutTimerTask);
	}
	
	public void cancelAllTimer() {
		Log.i(TAG_AD_CONTROL, "cancelAllTimer()");
		cancelDisplayTimer();
		cancelTimeoutTimer();
	}
	
	// shouldOverrideUrlLoading always returns true, so the WebView never navigates on its own;
	// URLs that match no scheme are loaded again with view.loadUrl.
	public android.webkit.WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG_AD_CONTROL, "shouldOverrideUrlLoading(): url: " + url);
				try {
					killProgressBox();
					// A "dest" query parameter, if present, replaces the URL for the .apk, http
					// and safari checks.
					String destUrl = url;
					Uri urlUri = Uri.parse(url);
					if (urlUri.getQueryParameter("dest") != null) {
						destUrl = urlUri.getQueryParameter("dest");
					}
					Log.i(TAG_AD_CONTROL, "destUrl: " + destUrl);
					
					if (url.indexOf("https://market.android.com") >= 0) {
						Log.i(TAG_AD_CONTROL, "https://market.android.com");
						String _url = url.replaceFirst("https://market\\.android\\.com\\/", "market://");
						Log.i(TAG_AD_CONTROL, "after replace: " + _url);
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(_url));
						paramContext.startActivity(i);
					} else if (url.startsWith("market://")) {
						Log.i(TAG_AD_CONTROL, "market://");
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						paramContext.startActivity(i);
					} else if (url.startsWith("telephone://")) {
						Log.i(TAG_AD_CONTROL, "telephone://");
						String _url = url.replace("telephone://", "tel://");
						Log.i(TAG_AD_CONTROL, "after replace: " + _url);
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call.
						Intent i = new Intent(Intent.ACTION_DIAL);
						i.setData(Uri.parse(_url));
						paramContext.startActivity(i);
					} else if (url.startsWith("tel://")) {
						Log.i(TAG_AD_CONTROL, "tel://");
						Intent i = new Intent(Intent.ACTION_DIAL);
						i.setData(Uri.parse(url));
						paramContext.startActivity(i);
					} else if (url.startsWith("webview://")) {
						Log.i(TAG_AD_CONTROL, "webview://");
						String _url = url.replace("webview://", "http://");
						Log.i(TAG_AD_CONTROL, "after replace: " + _url);
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(_url));
						paramContext.startActivity(i);
					} else if (url.startsWith("video://")) {
						Log.i(TAG_AD_CONTROL, "video://");
						Intent i = new Intent();
						Class toClass = CVideoForm.class;
						i.setClass(paramContext, toClass);
						Log.i(TAG_AD_CONTROL, "send to "  +  String.valueOf(toClass));
						Bundle bundle = new Bundle();
						// Gives CVideoForm the URL with its scheme changed to http under the key
						// "videoUrl".
						bundle.putString("videoUrl", url.replaceAll("video://", "http://"));
				        i.putExtras(bundle);
				        paramContext.startActivity(i);
					} else if (destUrl.endsWith(".apk")) {
						// An https .apk is opened with the original tapped URI, not destUrl.
						if (destUrl.indexOf("https://") >= 0) {
							Log.i(TAG_AD_CONTROL, ".apk & https://");
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(urlUri);
							paramContext.startActivity(i);
						} else {
							Log.i(TAG_AD_CONTROL, ".apk & not https://");
							Log.i(TAG_AD_CONTROL, "urlUri: " + urlUri);
							Log.i(TAG_AD_CONTROL, "destUrl: " + destUrl);
							
							Uri uri = Uri.parse(destUrl);
							// The original URL is requested first, and then the dest URL is what
							// gets downloaded.
							globalCommonFunction.requestFromURL(urlUri.toString());
							uri = uri.buildUpon().build();
							
							DownloadManager.Request request = new DownloadManager.Request(uri);
							request.setTitle(uri.getLastPathSegment() + " Downloading");
							// Saved in the app's own external Downloads folder under the last
							// segment of the path.
							request.setDestinationInExternalFilesDir(
									paramContext.getApplicationContext(), 
									Environment.DIRECTORY_DOWNLOADS, 
									uri.getLastPathSegment());
							request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
							request.setMimeType("application/vnd.android.package-archive");
							DownloadManager downLoadManager = (DownloadManager) paramContext.getSystemService(Context.DOWNLOAD_SERVICE);
							request.setShowRunningNotification(true);
							downLoadManager.enqueue(request);
							Toast.makeText(paramContext, uri.getLastPathSegment() + cBasicUqil.TranlateCn("下載中..."), Toast.LENGTH_SHORT).show();
							
							// Only one receiver is kept registered, so the previous one is removed
							// before the new one is added.
							if (receiver != null) {
								paramContext.unregisterReceiver(receiver);
							}
							receiver = new DownloadCompleteReceiver();
							paramContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
							
						}
					} else if (destUrl.equals(url) && url.startsWith("http://")) { 
						Log.i(TAG_AD_CONTROL, "http:// && no destUrl");
						Intent i = new Intent();
						
						Class toClass = CWebViewForm.class;
						i.setClass(paramContext, toClass);
						Log.i(TAG_AD_CONTROL, "send to "  +  String.valueOf(toClass));
					    	
						Bundle bundle = new Bundle();
						bundle.putString("url", url);
				        i.putExtras(bundle);
				        paramContext.startActivity(i);
				    } else if (destUrl.equals(url) && url.startsWith("safari://")) {
				    	Log.i(TAG_AD_CONTROL, "safari://");
						String _url = url.replace("safari://", "http://");
						Log.i(TAG_AD_CONTROL, "after replace: " + _url);
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(_url));
						paramContext.startActivity(i);
				    } else {
				    	view.loadUrl(url);
				    }
				} catch (Exception e) {
					Log.e(TAG_AD_CONTROL, e.toString(), e);
				}
				Log.i(TAG_AD_CONTROL, "shouldOverrideUrlLoading(): end");
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i(TAG_AD_CONTROL, "onPageStarted(): url: " + url);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG_AD_CONTROL, "onPageFinished(): url: " + url);
				Log.i(TAG_AD_CONTROL, "onPageFinished(): isAdZoneIdExist: " + isAdZoneIdExist);
				// Both branches run the same steps, with loadedAdTask being the shared form.
				if(isAdZoneIdExist) {
					loadedAdTask();
				} else {
					onPageFinishTask();
					Log.i(TAG_AD_CONTROL, "onPageFinished(): cancel timeoutTimer");
					cancelTimeoutTimer();
					killProgressBox();
					initDisplayTimer();
				}
				super.onPageFinished(view, url);
				Log.i(TAG_AD_CONTROL, "onPageFinished(): super.onPageFinished");
			}
			
			@Override  
	        public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}  
		};
	}
	
	public void setIsSendToOtherView(boolean _isSendToOtherView) {
		isSendToOtherView = _isSendToOtherView;
	}
	
	public void setDisplayTime(int _displayTime) {
		displayTime = _displayTime;
	}
	
	// A null value leaves the timeout unchanged, and text that is not a number throws
	// NumberFormatException to the caller.
	public void setTimeoutTime(Object _timeoutTime) {
		if (_timeoutTime != null) {
			timeoutTime = Integer.parseInt(_timeoutTime.toString());
		}
	}

	public String getAdUrl() {
		return adUrl;
	}

	/** set ad width. Width of the image creative. */
	public void setAdWidth(double _adWidth) {
		// Rescales the WebView at once, so it can be changed after init.
		adWidth = _adWidth;
		setWebViewSize(adWidth);
	}
	
	/** for TAG_AD_CONTROL: "adControl-<class name>" */
	public void setTagName(String _tagName) {
		// Calls add up: "A" and then "B" give "adControl-A-B".
		TAG_AD_CONTROL += "-" + _tagName;
	}
	
	// Reads the download id but never compares it, so the first completion broadcast it gets shows
	// the toast and unregisters the receiver.
	class DownloadCompleteReceiver extends BroadcastReceiver{
		 
		//Broadcast Listener
		@Override
		public void onReceive(Context context, Intent intent) {
			 
			 if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
				 
				 intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				 
				 Toast.makeText(context, cBasicUqil.TranlateCn("下載完成"), Toast.LENGTH_SHORT).show();
				 
				 paramContext.unregisterReceiver(this);
				 // Clears the field only when it still points to this receiver, so a newer one is
				 // not dropped.
				 if (receiver == this) {
					 receiver = null;
				 }
			 }
		}
		}
		
	// The receiver currently registered, or null when there is none.
	private DownloadCompleteReceiver receiver;
	
}
