/*
 * Sorts a clicked URL string into one action type and opens the matching Android target: the
 * browser, the video player, the dialer, SMS, a Play Store link or the mail composer.
 * getLorveraWebRequestActionType tests the string against fixed schemes and against the prefix and
 * suffix lists from LorveraConstant, in a set order where the first match wins. Callers then pass
 * the URL to an open method. The dial, SMS, Play Store and email request methods work the same
 * way: if the optional modal gives non-blank content, confirm and cancel text, an AlertDialog asks
 * first and its positive button fires the intent; otherwise the intent fires at once.
 */
package com.lorvera.sdk.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lorvera.sdk.core.activity.LorveraPopupActivity;
import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.modal.ad.LorveraModalMessage;
import com.lorvera.sdk.video.activity.LorveraVideoPlayerActivity;

public class LorveraClickHandler {
	/**
	 * These static fields hold references to the arrays in LorveraConstant, not copies, so both
	 * names see the same elements.
	 */
	private static String[] directLoadList = LorveraConstant.DIRECT_LOAD_LIST;
	private static String[] newIntentLoadList = LorveraConstant.NEW_INTENT_LOAD_LIST;
	private static String[] externalUrlPrefixList = LorveraConstant.EXTERNAL_URL_PREFIX_LIST;
	private static String[] internalUrlPrefixList = LorveraConstant.INTERNAL_URL_PREFIX_LIST;
	private static String[] externalUrlSuffixList = LorveraConstant.EXTERNAL_URL_SUFFIX_LIST;
	private static String[] inappBrowserPrefixList = LorveraConstant.INAPP_BROWSER_PREFIX_LIST; 

	/**
	 * The order of the checks decides ties. For example, a string matching both an in-app browser
	 * prefix and an external prefix is classed as in-app browser, and one matching an external
	 * prefix is never tested as video. A string that matches nothing stays ERROR. A null input
	 * throws NullPointerException from the first startsWith call that is reached.
	 */
	public static LorveraConstant.LorveraWebRequestActionType getLorveraWebRequestActionType(String input) {
		LorveraConstant.LorveraWebRequestActionType result = LorveraConstant.LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR;
		
		if(isInappBrowserLink(input)) {
			result = LorveraConstant.LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_INAPP_BROWSER_LINK;
		}
		else if (isMraidLink(input)) {
			result = LorveraConstant.LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION;
		}
		else if (isLorveraLink(input)) {
			result = LorveraConstant.LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION;
		}
		else if(isLorveraApi(input)) {
			// This runs after the lorvera: scheme check, so a lorvera: string that also contains
			// the tracking path is classed as a Lorvera action.
			result = LorveraConstant.LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK;
		}
		else if(isInternalLink(input)) {
			result = LorveraConstant.LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK;
		}
		else if(isExternalLink(input)) {
			result = LorveraConstant.LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK;
		}
		else if(isVideoLink(input)) {
			result = LorveraConstant.LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK;
		}
		else if(isTelLink(input)) {
			result = LorveraConstant.LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK;
		}
		else if(isSmsLink(input)) {
			result = LorveraConstant.LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK;
		}
		else if(isMarketLink(input)) {
			result = LorveraConstant.LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK;
		}
		else if(isDirectLoadLink(input)) {
			// The direct-load prefixes are tested near the end, so every more specific scheme and
			// list above takes priority over them.
			result = LorveraConstant.LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK;
		}
		else if(isEmailLink(input)) {
			result = LorveraConstant.LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK;
		}
		return result;
	}
	
	private static String stripScheme(String input) {
		String result = input;
		if(result.startsWith("http://")) {
			result = result.substring(7);
		}
		else if(result.startsWith("https://")) {
			result = result.substring(8);
		}
		return result;
	}
	
	public static boolean isLorveraApi(String url) {
		// Because the test is indexOf > 0, the fixed tracking path must come after the first
		// character, as it does inside a full URL; a string that starts with the path returns
		// false.
		return url.indexOf("trk.adtracker.example/api/v1/rd") > 0;
	}
	
	private static boolean isInternalLink(String input) {
		boolean result = false;
		
		for(int i = 0; i < internalUrlPrefixList.length; i++) {
			String internalUrlPrefix = internalUrlPrefixList[i];
			if (input.startsWith(internalUrlPrefix)) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	private static boolean isExternalLink(String input) {
		boolean result = false;
		
		for(int i = 0; i < externalUrlPrefixList.length; i++) {
			String externalUrlPrefix = externalUrlPrefixList[i];
			if (input.startsWith(externalUrlPrefix)) {
				result = true;
				break;
			}
		}

		// Suffixes are tested only when no prefix matched, so either kind of match on its own
		// makes the link external.
		if(!result) {
			for(int i = 0; i < externalUrlSuffixList.length; i++) {
				String externalUrlSuffix = externalUrlSuffixList[i];
				if(input.endsWith(externalUrlSuffix)) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	private static boolean isVideoLink(String input) {
		boolean result = false;
		// The query and then the fragment are cut off first, so a suffix in the list still matches
		// when "?..." or "#..." follows it in the URL.
		input = input.split("\\?")[0];
		input = input.split("#")[0];
		for(int i = 0; i < newIntentLoadList.length; i++) {
			String fileSuffix = newIntentLoadList[i];
			if(input.endsWith(fileSuffix)) {
				result = true;
				break;
			}
		}

		return result;
	}
	
	private static boolean isTelLink(String input) {
		boolean result = false;
		
		if(input.startsWith("tel:")) {
			result = true;
		}

		return result;
	}
	
	private static boolean isSmsLink(String input) {
		boolean result = false;
		
		if(input.startsWith("sms:")) {
			result = true;
		}
		
		return result;
	}
	
	private static boolean isMarketLink(String input) {
		boolean result = false;
		
		if(input.startsWith("market:")) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * The expected scheme is "email:", not "mailto:"; openEmailRequest rewrites it before
	 * launching.
	 */
	private static boolean isEmailLink(String input) {
		boolean result = false;
		
		if(input.startsWith("email:")) {
			result = true;
		}
		
		return result;
	}
	
	private static boolean isInappBrowserLink(String input) {
		boolean result = false;
		
		for(int i = 0; i < inappBrowserPrefixList.length; i++) {
			String inappBrowserPrefix = inappBrowserPrefixList[i];
			if (input.startsWith(inappBrowserPrefix)) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	private static boolean isDirectLoadLink(String input) {
		boolean result = false;

		for(int i = 0; i < directLoadList.length; i++) {
			String directLoadPrefix = directLoadList[i];
			if(input.startsWith(directLoadPrefix)) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	private static boolean isMraidLink(String input) {
		boolean result = false;
		if(input.startsWith("mraid:")) {
			result = true;
		}

		return result;
	}
	
	private static boolean isLorveraLink(String input) {
		boolean result = false;
		if(input.startsWith("lorvera:")) {
			result = true;
		}

		return result;		
	}
	
	
	public static void openExternalBrowser(String externalUrl, Activity activity) {
		Uri uri;
		if(externalUrl == null) {
			LorveraLogController.error("LorveraClickHandler openExternalBrowser  url == null");
		}
		else {
			String resultUrl = externalUrl;
			
			for(String suffix: externalUrlSuffixList) {
				if(externalUrl.endsWith(suffix)) {
					resultUrl = externalUrl.substring(0, externalUrl.length() - suffix.length());
					LorveraLogController.debug("[LorveraWebViewClient] match external postfix, resultUrl = [" + resultUrl + "]");
					break;
				}
			}

			for(String prefix: externalUrlPrefixList) {
				if(resultUrl.startsWith(prefix)) {
					resultUrl = resultUrl.substring(prefix.length());
					LorveraLogController.debug("[LorveraWebViewClient] match external postfix, resultUrl = [" + resultUrl + "]");
					break;
				}
			}
			
			uri = Uri.parse(resultUrl);
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}
	
	/**
	 * The URL goes to the player under the extra key "videoURL". The calling activity is finished
	 * only when it is a LorveraPopupActivity, so other hosts stay on the back stack behind the
	 * player.
	 */
	public static void openVideoPlayer(String videoUrl, Activity activity) {
		Intent intent = new Intent(activity, LorveraVideoPlayerActivity.class);
		intent.putExtra("videoURL", videoUrl);
		activity.startActivity(intent);
			
		if (activity instanceof LorveraPopupActivity){
			activity.finish();
		}
	}
	
	/**
	 * The URL is passed to the intent unchanged, unlike the dial, SMS and email variants, which
	 * strip "//".
	 */
	public static void openGooglePlay(final String url, final Activity activity, LorveraModal action) {
		if(url == null) {
			LorveraLogController.error("[LorveraClickHandler] openGooglePlay url = null");
		}
		else { 
			try {
				String content = null;
				String confirm = null;
				String cancel = null;
				
				// A text counts as missing when it is null or only whitespace. All three texts
				// must be present, or the dialog is skipped and the store link opens at once.
				if(action != null && action.getMessage() != null) {
					LorveraModalMessage message = action.getMessage();
					if(message.getContent() != null && message.getContent().trim().length() > 0) {
						content = message.getContent();
					}
					if(message.getConfirm() != null && message.getConfirm().trim().length() > 0) {
						confirm = message.getConfirm();
					}
					if(message.getCancel() != null && message.getCancel().trim().length() > 0) {
						cancel = message.getCancel();
					}
				}
				
				if(content == null || confirm == null || cancel == null) {
					openGooglePlayAction(url, activity);
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(content);
					builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							openGooglePlayAction(url, activity);
						}	
					});
					// A null listener means Cancel only dismisses the dialog, and no intent is
					// sent.
					builder.setNegativeButton(cancel, null);
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
			catch(Exception ex) {
				LorveraLogController.error("[LorveraClickHandler] openDialRequest() Error:", ex);
			}	
		}		
	}	
	
	/**
	 * This catches any Exception, not only ActivityNotFoundException, and that also covers the
	 * call made from the dialog button.
	 */
	private static void openGooglePlayAction(String url, Activity activity) {
		try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
		    activity.startActivity(intent);
		}
		catch(Exception e) {
			LorveraLogController.error("[LorveraClickHandler] openGooglePlayAction() Error:", e);
		}
	}
	
	public static void openDialRequest(final String input, final Activity activity, LorveraModal action) {
		if(input == null) {
			LorveraLogController.error("[LorveraClickHandler] openDialRequest url == null");
		}
		else { 
			try {
				String temp = input.replace("//", "");
				// The dialog's anonymous listener captures this value, so it must be final.
				final String url = temp;
				
				String content = null;
				String confirm = null;
				String cancel = null;
				
				if(action != null && action.getMessage() != null) {
					LorveraModalMessage message = action.getMessage();
					if(message.getContent() != null && message.getContent().trim().length() > 0) {
						content = message.getContent();
					}
					if(message.getConfirm() != null && message.getConfirm().trim().length() > 0) {
						confirm = message.getConfirm();
					}
					if(message.getCancel() != null && message.getCancel().trim().length() > 0) {
						cancel = message.getCancel();
					}
				}
				
				if(content == null || confirm == null || cancel == null) {
					openDialAction(url, activity);
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(content);
					builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							openDialAction(url, activity);
						}	
					});
					builder.setNegativeButton(cancel, null);
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
			catch(Exception ex) {
				LorveraLogController.error("[LorveraClickHandler] openDialRequest() Error:", ex);
			}	
		}		
	}	
	
	/**
	 * Only ActivityNotFoundException is caught. When this runs from the dialog button, the request
	 * method's catch block does not surround it.
	 */
	private static void openDialAction(String url, Activity activity) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);			
		}
		catch(ActivityNotFoundException ex) {
			LorveraLogController.error("[LorveraClickHandler] openDialAction() Error:", ex);
		}
	}
	
	public static void openSMSRequest(final String input, final Activity activity, LorveraModal action) {
		if(input == null) {
			LorveraLogController.error("[LorveraClickHandler] openSMSRequest url == null");
		}
		else { 
			try {
				String temp = input.replace("//", "");
				final String url = temp;
				
				String content = null;
				String confirm = null;
				String cancel = null;
				
				if(action != null && action.getMessage() != null) {
					LorveraModalMessage message = action.getMessage();
					if(message.getContent() != null && message.getContent().trim().length() > 0) {
						content = message.getContent();
					}
					if(message.getConfirm() != null && message.getConfirm().trim().length() > 0) {
						confirm = message.getConfirm();
					}
					if(message.getCancel() != null && message.getCancel().trim().length() > 0) {
						cancel = message.getCancel();
					}
				}
				
				if(content == null || confirm == null || cancel == null) {
					openSmsAction(url, activity);
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(content);
					builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							openSmsAction(url, activity);
						}	
					});
					builder.setNegativeButton(cancel, null);
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
			catch(Exception ex) {
				LorveraLogController.error("[LorveraClickHandler] openSMSRequest() Error:", ex);
			}	
		}		
	}
	
	private static void openSmsAction(String url, Activity activity) {
		try{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);	
		}
		catch(ActivityNotFoundException ex) {
			LorveraLogController.error("[LorveraClickHandler] openSMSAction() Error:", ex);
		}
	}
	
	public static void openEmailRequest(final String input, final Activity activity, LorveraModal action) {
		if(input == null) {
			LorveraLogController.error("[LorveraClickHandler] openDialRequest url == null");
		}
		else { 
			try {
				String temp = input.replace("//", "");
				temp = temp.replace("email:", "mailto:");
				final String url = temp;
				
				String content = null;
				String confirm = null;
				String cancel = null;
				
				if(action != null && action.getMessage() != null) {
					LorveraModalMessage message = action.getMessage();
					if(message.getContent() != null && message.getContent().trim().length() > 0) {
						content = message.getContent();
					}
					if(message.getConfirm() != null && message.getConfirm().trim().length() > 0) {
						confirm = message.getConfirm();
					}
					if(message.getCancel() != null && message.getCancel().trim().length() > 0) {
						cancel = message.getCancel();
					}
				}
				
				if(content == null || confirm == null || cancel == null) {
					openEmailAction(url, activity);
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(content);
					builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							openEmailAction(url, activity);
						}	
					});
					builder.setNegativeButton(cancel, null);
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
			catch(Exception ex) {
				LorveraLogController.error("[LorveraClickHandler] openEmailRequest() Error:", ex);
			}	
		}		
	}	
	
	private static void openEmailAction(String url, Activity activity) {
		try {
			Uri uri = Uri.parse(url);
			// ACTION_SENDTO with a mailto URI is the standard intent for composing a message to
			// that address.
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			activity.startActivity(intent);			
		}
		catch(ActivityNotFoundException ex) {
			LorveraLogController.error("[LorveraClickHandler] openEmailAction() Error:", ex);
		}
	}
	
	/**
	 * Returns the text after the first internal prefix that matches. It returns "" when none
	 * matches, and also when the input equals a prefix exactly, so "" cannot tell those two cases
	 * apart.
	 */
	public static String cropInternalPrefix(String input) {
		String result = "";
		for(int i = 0; i < internalUrlPrefixList.length; i++) {
			String internalUrlPrefix = internalUrlPrefixList[i];
			if (input.startsWith(internalUrlPrefix)) {
				result = input.substring(internalUrlPrefix.length());
				break;
			}
		}
		return result;
	}
	
	private static String getConfirmLabel() {
		return "Confirm";
	}
	
	/**
	 * Types 0 to 4 map to the dial, SMS, Play Store, email and iCal prompts. Any other value falls
	 * back to the dial prompt, which has a trailing period.
	 */
	private static String getConfirmMessage(int type) {
		String result = "";
		switch(type) {
		case 0:
			result = "Confirm to open Dial Box?";
			break;
		case 1: 
			result = "Confirm to open SMS Box?";
			break;
		case 2:
			result = "Confirm to open Play Store?";
			break;
		case 3:
			result = "Confirm to open Email?";
			break;
		case 4:
			result = "Confirm to add the iCal content?";
			break;
		default:
			result = "Confirm to open Dial Box?.";
			break;
		}
		return result;
	}
	
	private static String getCancelLabel() {
		return "Cancel";
	}
}
