package com.lorvera.android.bean;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorvera.android.LorveraUtil;
import com.lorvera.android.tools.LorveraLogController;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends the same query as LorveraBeanMaker to survey_req.do and parses the reply into a
 * LorveraSurveyBean.
 */
public class LorveraSurveyBeanMaker extends LorveraBeanMaker
{
	public LorveraSurveyBeanMaker(Activity mRootActivity)
	{
		super(mRootActivity);
	}

	/**
	 * Parameters and query keys match getLorveraBean. A change to one query string needs the same
	 * change in the other.
	 */
	public LorveraSurveyBean getLorveraSurveyBean(Activity context, String adCode, int screenWidth, String location, String deviceId, String appId, boolean isDeviceIdUseable)
	{
		String version = "";
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Passing this prefixes the log line with this class's simple name as well as the
			// literal tag.
			LorveraLogController.error("[LorveraSurveyBeanMaker] Error:", e, this);
		}
		String pname = context.getPackageName();

		String lorveraVersion = "";
		String lorveraDeviceName = "";
		String lorveraOsVersion = "";
		try
		{
			lorveraVersion = URLEncoder.encode("3.0.10", "utf-8");
			lorveraDeviceName = URLEncoder.encode(Build.MODEL, "utf-8");
			lorveraOsVersion = URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			LorveraLogController.error("[LorveraSurveyBeanMaker] Error:", e, this);
		}

		// get the total seconds
		Long timestamp = System.currentTimeMillis() / 1000;
		String ts = timestamp.toString();

		// Only the endpoint path differs from the ad request.
		String weburl = "https://ad.adnetwork.example/hmapi/api/survey_req.do";
		weburl += "?k=" + adCode;
		weburl += "&w=" + screenWidth;
		weburl += "&location=" + location;
		weburl += "&s=" + deviceId; // important
		weburl += "&i=" + appId; // important
		weburl += "&sdk=android";
		weburl += "&ver=" + lorveraVersion;
		weburl += "&device=" + lorveraDeviceName;
		weburl += "&ostype=2";
		weburl += "&os=" + lorveraOsVersion;
		weburl += "&app_ver=" + version;
		weburl += "&app_id=" + pname; // important
		weburl += "&scr_w=" + LorveraUtil.getScreenWidth(context);
		weburl += "&scr_h=" + LorveraUtil.getScreenHeight(context);
		weburl += "&oo=" + (isDeviceIdUseable ? "0" : "1"); // important
		weburl += "&_=" + ts;

		return makeBean(weburl);
	}

	/**
	 * Covariant override. makeBean(weburl) below dispatches here, so no cast to LorveraSurveyBean
	 * is needed.
	 */
	@Override
	protected LorveraSurveyBean makeBean(String weburl)
	{
		InputStream is = LorveraUtil.getUrlToInputStream(mActivity, weburl);
		LorveraSurveyBeanParse parser = new LorveraSurveyBeanParse();
		return parser.parse(is);
	}
}
