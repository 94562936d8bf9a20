/*
 * Holds static configuration for the Lorvera banner code; there is no behaviour here, only values.
 * It groups the runtime flags, endpoint strings, banner enums, URL-matching lists, timeouts,
 * resource and preference key names, dialog texts and district location codes. The four flags at
 * the top are not final and can change at runtime; everything else is a compile-time constant.
 */
package com.lorvera.android;

public class LorveraConstant {
	/**
	 * Unlike the final constants below, these four flags are mutable static fields, so a change
	 * made anywhere is seen by every reader in the process.
	 */
	public static boolean VIDEO_AD_TEST = false;
	public static int VIDEO_AD_TEST_ITEM = 0;
	public static boolean DEBUGGING = false;
	public static boolean showSurveyWhenFirstLaunch = false;

	public static final String lorveraTrackingURL = "http://track.hot-mob.com/onAction";
	public static final String lorveraApiURL = "/hmapi/api/";
	public static final String lorveraSurveyResponseURL = "ad.hot-mob.com/hmapi/api/survey_res.do";

	/**
	 * Banner states, in declaration order: initial, loading, loaded.
	 */
	public static enum LorveraBannerStatus {
		LORVERA_STATUS_INIT, LORVERA_STATUS_LOADING, LORVERA_STATUS_LOADED
	}

	/**
	 * The UNKNOWN value gives callers a result for an API type that matches neither ad serving nor
	 * settings.
	 */
	public static enum LorveraBannerAPIType {
		LORVERA_BANNER_API_AD_SERVE, LORVERA_BANNER_API_SETTINGS, LORVERA_BANNER_API_UNKNOWN
	}

	public static enum LorveraBannerFadeOutDirection {
		LORVERA_BANNER_FADE_OUT_TO_TOP, LORVERA_BANNER_FADE_OUT_TO_BOTTOM
	}

	public static enum LorveraBannerType {
		LORVERA_BANNER_TYPE_BANNER, LORVERA_BANNER_TYPE_POPUP, LORVERA_BANNER_TYPE_SURVEY
	}

	public static enum LorveraBannerCampaignType {
		LORVERA_CAMPAIGN_TYPE_IMAGE, LORVERA_CAMPAIGN_TYPE_HTML,LORVERA_CAMPAIGN_TYPE_VIDEO, LORVERA_CAMPAIGN_TYPE_SURVEY
	}

	/**
	 * Each list holds plain strings. directLoadList has the web schemes, newIntentLoadList the
	 * video file extensions and androidHandleList the phone, SMS and store schemes.
	 */
	public static final String[] directLoadList = { "http://", "https://" };
	public static final String[] newIntentLoadList = { ".mp4", ".3gp" };
	public static final String[] androidHandleList = { "tel:", "sms:", "market:" };
	/**
	 * Both the "://" and "//" spellings are listed so either form of the external or internal
	 * prefix is recognised.
	 */
	public static final String[] externalURLprefixList = { "http://external://", "http://external//" };
	public static final String[] externalURLSuffixList = { "#.mp4" };
	public static final String[] internalURLprefixList = { "http://internal://", "http://internal//" };


	public static final String SDK_VERSION = "3.0.10";

	/**
	 * 30 * 1000 gives 30000, which is thirty seconds when read as milliseconds, as URLConnection
	 * timeouts are.
	 */
	public static final int LORVERA_BANNER_CONNECTION_TIMEOUT = 30 * 1000;

	public static final int LORVERA_BANNER_READ_TIMEOUT = 30 * 1000;

	public static final int LORVERA_LOCAL_HTTP_PORT = 12088;

	/**
	 * These are resource names rather than resource ids, so each must match a resource name
	 * exactly for a lookup by name to find it.
	 */
	public static final String LORVERA_IMAGE_CLOSE_BUTTON = "lorvera_image_close_button";
	public static final String LORVERA_IMAGE_FOOTER_NEXT_BUTTON = "lorvera_image_footer_next_button";
	public static final String LORVERA_IMAGE_FOOTER_BACK_BUTTON = "lorvera_image_footer_back_button";
	public static final String LORVERA_IMAGE_FOOTER_SHARE_BUTTON = "lorvera_image_footer_share_button";
	public static final String LORVERA_IMAGE_FOOTER_CLOSE_BUTTON = "lorvera_image_footer_close_button";
	public static final String LORVERA_IMAGE_FOOTER_BACKGROUND = "lorvera_image_footer_background";
	public static final String LORVERA_IMAGE_FOOTER_ICON = "lorvera_image_footer_icon";

	public static final String LORVERA_POPUP_LANDSCAPE = "lorvera_popup_landscape";

	public static final String LORVERA_URL = "lorvera_url_intent_key";

	/**
	 * The dialog texts are fixed English strings, not localised resources.
	 */
	public static final String LORVERA_DIALOG_POSITIVE_BUTTON_LABEL = "Confirm";
	public static final String LORVERA_DIALOG_NEGATIVE_BUTTON_LABEL = "Cancel";

	public static final String LORVERA_DIALOG_DEFAULT_MESSAGE_MARKET = "Confirm to open Play Store?";
	public static final String LORVERA_DIALOG_DEFAULT_MESSAGE_DIAL = "Confirm to open Dial Box?";
	public static final String LORVERA_DIALOG_DEFAULT_MESSAGE_SMS = "Confirm to open SMS Box?";

	/**
	 * Key names for stored preferences. The general key, device id key and two survey keys must
	 * stay unchanged, or values saved earlier will no longer be found.
	 */
	public static final String LORVERA_GENERAL_PREF_KEY = "Lorvera";
	public static final String LORVERA_DEVICE_ID_KEY = "LorveraDeviceID";
	public static final String LORVERA_SURVEY_PREF_KEY = "LorveraSurvey";
	public static final String LORVERA_SUBMIT_SURVEY_PREF_KEY = "LorveraSurveySubmit";

	public static final String LORVERA_ADCODE_KEY = "lorvera_adcode_key";

	/**
	 * One location code per district, each ending in "_district". The undefined code is distinct
	 * from all of them.
	 */
	public static final String LORVERA_LOCATION_CODE_UNDEFINED = "";
	public static final String LORVERA_LOCATION_CODE_CENTRAL_WESTERN = "central_western_district";
	public static final String LORVERA_LOCATION_CODE_EASTERN = "eastern_district";
	public static final String LORVERA_LOCATION_CODE_KWAI_TSING = "kwai_tsing_district";
	public static final String LORVERA_LOCATION_CODE_ISLANDS = "islands_district";
	public static final String LORVERA_LOCATION_CODE_KOWLOON_CITY = "kowloon_city_district";
	public static final String LORVERA_LOCATION_CODE_KWUN_TONG = "kwun_tong_district";
	public static final String LORVERA_LOCATION_CODE_NORTH = "north_district";
	public static final String LORVERA_LOCATION_CODE_SAI_KUNG = "sai_kung_district";
	public static final String LORVERA_LOCATION_CODE_SHAM_SHUI_PO = "sham_shui_po_district";
	public static final String LORVERA_LOCATION_CODE_SHA_TIN = "sha_tin_district";
	public static final String LORVERA_LOCATION_CODE_SOUTHERN = "southern_district";
	public static final String LORVERA_LOCATION_CODE_TAI_PO = "tai_po_district";
	public static final String LORVERA_LOCATION_CODE_TSUEN_WAN = "tsuen_wan_district";
	public static final String LORVERA_LOCATION_CODE_TUEN_MUN = "tuen_mun_district";
	public static final String LORVERA_LOCATION_CODE_WAN_CHAI = "wan_chai_district";
	public static final String LORVERA_LOCATION_CODE_WONG_TAI_SIN = "wong_tai_sin_district";
	public static final String LORVERA_LOCATION_CODE_YAU_TSIM_MONG = "yau_tsim_mong_district";
	public static final String LORVERA_LOCATION_CODE_YUEN_LONG = "yuen_long_district";
}
