/*
 * Decides, for each URL the in-app browser's WebView tries to open, whether the WebView loads it
 * or the SDK handles it elsewhere. LorveraClickHandler sorts the URL into an action type, and the
 * switch maps each type to a result. External, market, SMS, dial, email and video links go to
 * LorveraClickHandler and return true. Internal links also return true with no action. YouTube,
 * banner action, normal HTTP, in-app browser, error and unlisted types return false, so the
 * WebView loads them. The controller passed in is used only for video links.
 */
package com.lorvera.sdk.inapp.view;

import android.app.Activity;
import android.webkit.WebView;

import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.view.LorveraWebViewClient;
import com.lorvera.sdk.utilities.LorveraClickHandler;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraLogController;

/**
 * Is webview client - handle method event for Lorvera web view.
 */
public class LorveraBrowserWebViewClient extends LorveraWebViewClient{
	
	public interface LorveraBrowserWebViewClientCallback {
	}
	
	/*
	 * Constructor
	 */
	public LorveraBrowserWebViewClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType campaignType, LorveraController lorveraController) {
		super(rootActivity, campaignType);
		// Kept so video links can have the controller set up its receiver before the player opens.
		this.lorveraController = lorveraController;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the WebView from loading the URL; false lets it load normally.
		LorveraConstant.LorveraWebRequestActionType LorveraBannerActionType = LorveraClickHandler.getLorveraWebRequestActionType(url);
		// evaluate the action(s) needs to be done
		switch (LorveraBannerActionType) {
			case LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK: {
				LorveraLogController.debug("shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK]" + url, this);
				LorveraClickHandler.openExternalBrowser(url, rootActivity);
				return true;
			}
			case LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK: {
				LorveraLogController.debug("shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK]" + url, this);
				LorveraClickHandler.openGooglePlay(url, rootActivity, this.lorveraModal);
				return true;
			}
			case LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK: {
				LorveraLogController.debug("shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK]" + url, this);
				LorveraClickHandler.openSMSRequest(url, rootActivity, this.lorveraModal);
				return true;
			}
			case LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK: {
				LorveraLogController.debug("shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK]" + url, this);
				// The controller's receiver is created before the player is launched.
				this.lorveraController.createVideoPlayerBroadcastReceiver();
				LorveraClickHandler.openVideoPlayer(url, rootActivity);
				return true;
			}
			case LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK: {
				LorveraLogController.debug("shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK]" + url, this);
				return false; // let the webview load the URL
			}
			case LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK: {
				LorveraLogController.debug("shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK]" + url, this);
				LorveraClickHandler.openDialRequest(url, rootActivity, this.lorveraModal);
				return true;
			}
			case LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK: {
				LorveraLogController.debug("shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK]" + url, this);
				LorveraClickHandler.openEmailRequest(url, rootActivity, this.lorveraModal);
				return true;
			}
			case LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK: {
				LorveraLogController.debug("shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK]" + url, this);
				return false;
			}
			// Both types share one branch and log the same label, so in-app browser links load in
			// this same WebView.
			case LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK:
			case LORVERA_WEB_REQUEST_ACTION_TYPE_INAPP_BROWSER_LINK: {
				LorveraLogController.debug("shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK]" + url, this);
				return false; // for loading the URL to webview, for a regular URL.
			}
			// Consumed with no action, so the WebView stays on its current page.
			case LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK: {
				LorveraLogController.debug("shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK]" + url, this);
				return true;
			}
			// A URL that could not be classified is handed back to the WebView rather than
			// blocked.
			case LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR: {
				LorveraLogController.debug("shouldOverrideUrlLoading: LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR]" + url, this);
				return false;
			}
			default: {
				return false;
			}
		}
	}
	
}
