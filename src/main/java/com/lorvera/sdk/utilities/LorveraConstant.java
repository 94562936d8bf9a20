package com.lorvera.sdk.utilities;

/**
 * The Lorvera SDK's flags, URL lists and types. The lists and the banner types follow the older
 * com.lorvera.android.LorveraConstant.
 */
public class LorveraConstant {

	public static boolean DEBUGGING = false;
	public static boolean showSurveyWhenFirstLaunch = false;

	public static final String[] DIRECT_LOAD_LIST = { "http://", "https://" };
	public static final String[] NEW_INTENT_LOAD_LIST = { ".mp4", ".3gp" };
	/**
	 * The order is the index that the web view clients switch on: 0 dial, 1 SMS, 2 store.
	 */
	public static final String[] ANDROID_HANDLE_LIST = { "tel:", "sms:", "market:" };
	public static final String[] EXTERNAL_URL_PREFIX_LIST = { "http://external://", "http://external//" };
	public static final String[] EXTERNAL_URL_SUFFIX_LIST = { "#.mp4" };
	public static final String[] INTERNAL_URL_PREFIX_LIST = { "http://internal://", "http://internal//" };
	public static final String[] INAPP_BROWSER_PREFIX_LIST = { "http://inapp://", "http://inapp//" };

	/**
	 * What the ad's MRAID container is told that it supports.
	 */
	public static final boolean MRAID_SUPPORTED_FEATURES_CALENDAR = true;
	public static final boolean MRAID_SUPPORTED_FEATURES_INLINEVIDEO = true;
	public static final boolean MRAID_SUPPORTED_FEATURES_SMS = true;
	public static final boolean MRAID_SUPPORTED_FEATURES_STOREPICTURE = false;
	public static final boolean MRAID_SUPPORTED_FEATURES_TEL = true;

	public static enum LorveraBannerStatus {
		LORVERA_STATUS_INIT, LORVERA_STATUS_LOADING, LORVERA_STATUS_LOADED
	}

	public static enum LorveraBannerAPIType {
		LORVERA_BANNER_API_AD_SERVE, LORVERA_BANNER_API_SETTINGS
	}

	public static enum LorveraBannerType {
		LORVERA_BANNER_TYPE_BANNER, LORVERA_BANNER_TYPE_POPUP
	}

	/**
	 * Indexed by the ad's 1-based numeric type.
	 */
	public static enum LorveraBannerCampaignType {
		LORVERA_CAMPAIGN_TYPE_IMAGE, LORVERA_CAMPAIGN_TYPE_HTML, LORVERA_CAMPAIGN_TYPE_VIDEO, LORVERA_CAMPAIGN_TYPE_MRAID, LORVERA_CAMPAIGN_TYPE_UNKNOWN
	}

	public static enum LorveraWebRequestActionType {
		LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR, LORVERA_WEB_REQUEST_ACTION_TYPE_INAPP_BROWSER_LINK, LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION,
		LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION, LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK, LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK,
		LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK, LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK, LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK,
		LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK, LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK, LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK,
		LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK, LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK
	}
}
