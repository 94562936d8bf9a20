/*
 * Runs a survey page in a WebView: it stores the answers of a submit request before that request
 * loads, fills hidden form fields once the device ID is known, and closes the survey activity when
 * the submit page finishes. Parameters go into the "LorveraSurvey" shared preferences in
 * shouldOverrideUrlLoading, onReceivedError marks a failed submit, and onPageFinished clears the
 * stored parameters only if no such failure was marked. The first finished page starts a
 * LorveraDeviceIdGetter with this client as its callback, and didDeviceIDReceived writes the bean
 * id, ad code, device ID, a fixed string and appId into the form on the UI thread.
 */
package com.lorvera.android.webview.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;

import com.lorvera.android.LorveraBannerControllerListener;
import com.lorvera.android.LorveraConstant;
import com.lorvera.android.activity.LorveraSurveyActivity;
import com.lorvera.android.bean.LorveraBean;
import com.lorvera.android.tools.LorveraDeviceIdGetter;
import com.lorvera.android.tools.LorveraDeviceIdGetterCallback;
import com.lorvera.android.tools.LorveraLogController;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Custom {@link android.webkit.WebViewClient WebViewClient} for use with {@link com.lorvera.android.webview.LorveraWebView
 * LorveraWebView} in {@link com.lorvera.android.activity.LorveraSurveyActivity LorveraSurveyActivity}
 *
 * @see com.lorvera.android.activity.LorveraSurveyActivity
 * @see com.lorvera.android.webview.LorveraWebView
 */
public class LorveraSurveyWebViewClient extends LorveraWebViewClient implements LorveraDeviceIdGetterCallback{
	/**
	 * Keeps the device ID lookup to one per client, made on the first finished page.
	 */
	private boolean mSurveyloaded = false;
	/**
	 * Written into the form field 'i'; if it is never set, string concatenation inserts the text
	 * "null".
	 */
	private String appId;

	public LorveraSurveyWebViewClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType campaignType,
			LorveraBannerControllerListener lorveraBannerControllerListener, LorveraBean lorveraBean) {
		super(rootActivity, campaignType, lorveraBannerControllerListener, lorveraBean);
	}

	public void setSurveyActivity (Activity activity) {
		this.rootActivity = activity;
	}
	
	public void setAppId(String appId){
		this.appId=appId;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Query parameters of the submit URL are kept in the "LorveraSurvey" preferences before it
		// loads, and are cleared only if it finishes without error. A repeated name keeps the last
		// value, so "a=1&a=2" stores "2". A malformed URL skips saving but still goes through the
		// parent.
		if(isLorveraSurveySubmit(url)){
			LorveraLogController.debug("[LorveraSurveyWebViewClient] Saving parameters");
			try {
				SharedPreferences prefs = rootActivity.getSharedPreferences("LorveraSurvey", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), "UTF-8");
			    for (NameValuePair nameValuePair : params) {
			    	editor.putString(nameValuePair.getName(), nameValuePair.getValue());
			    }
			    // commit writes the preferences synchronously, so the answers are stored before
			    // the load continues.
			    editor.commit();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			LorveraLogController.debug("[LorveraSurveyWebViewClient] Finish saving parameters", this);
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if(!mSurveyloaded){
			// The getter answers through didDeviceIDReceived, with this client as the callback.
			new LorveraDeviceIdGetter(rootActivity, this);
			mSurveyloaded = true;
		}

		// The activity closes after a submit page finishes even when the submit failed; only
		// whether the stored answers are cleared differs. rootActivity must be a
		// LorveraSurveyActivity here.
		if(isLorveraSurveySubmit(url)){
			// mSurveySubmitError is set only by onReceivedError for a submit URL; while it is set,
			// the saved answers are kept.
			if(!mSurveySubmitError){
				LorveraLogController.debug("[LorveraSurveyWebViewClient] Success to submit survey result, remove all parameters!");
				SharedPreferences preferences = rootActivity.getSharedPreferences("LorveraSurvey", Context.MODE_PRIVATE);
	        	SharedPreferences.Editor editor = preferences.edit();
	        	editor.clear();
	        	editor.commit();
			}
        	
			//close Activity
			LorveraSurveyActivity activity = (LorveraSurveyActivity)rootActivity;
			activity.closeActivity();
		}
	}

	
	private boolean mSurveySubmitError = false;
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Only failures of a submit URL mark the error; other failing pages leave the stored
		// answers alone.
		if(isLorveraSurveySubmit(failingUrl)){
			LorveraLogController.debug("[LorveraSurveyWebViewClient] WebView error! ([" + errorCode + "] " + description + ")");
			mSurveySubmitError = true;
		}
	}
	
	private boolean isLorveraSurveySubmit(String url){
		return (url.indexOf("ad.hot-mob.com/hmapi/api/survey_res.do") > 0);
		
	}

	@Override
	public void didDeviceIDReceived(final LorveraDeviceIdGetter deviceIDGetter) {
		// WebView methods must be called on the UI thread, so the form filling is posted there
		// through the activity.
		rootActivity.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				// fill the survey form fields
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
					// Each statement sets the first element with that name, and each value goes
					// between double quotes exactly as it is; e.g. an id of 42 gives value="42".
					webView.evaluateJavascript("document.getElementsByName('survey_id')[0].value=\"" + lorveraBean.id + "\"", null);
					webView.evaluateJavascript("document.getElementsByName('k')[0].value=\"" + adCode + "\"", null);
					webView.evaluateJavascript("document.getElementsByName('s')[0].value=\"" + deviceIDGetter.getDeviceId() + "\"", null);
					webView.evaluateJavascript("document.getElementsByName('v')[0].value=\"3.0.10\";", null);
					webView.evaluateJavascript("document.getElementsByName('i')[0].value=\"" + appId+"\";", null);


				}else{
					webView.loadUrl("javascript:"
							+ "document.getElementsByName('survey_id')[0].value=\"" + lorveraBean.id + "\";"
							+ "document.getElementsByName('k')[0].value=\"" + adCode + "\";"
							+ "document.getElementsByName('s')[0].value=\"" + deviceIDGetter.getDeviceId() + "\";"
							+ "document.getElementsByName('v')[0].value=\"3.0.10\";"
							+ "document.getElementsByName('i')[0].value=\"" + appId + "\";");

				}
			}
		});
		
	}
	
	public static interface LorveraSurveyWebViewClientCallback extends LorveraWebViewClientCallback {
	}
	
	public void didHideSurvey(){
		super.didHide();
	}
	
	
}
