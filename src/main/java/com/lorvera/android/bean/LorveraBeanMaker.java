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
 * Builds an ad request URL from app, device and SDK details and parses the response into a
 * LorveraBean. Subclasses override makeBean to return another bean type.
 */
public class LorveraBeanMaker
{
	protected Activity mActivity;

	public LorveraBeanMaker(Activity mRootActivity)
	{
		mActivity = mRootActivity;
	}

	/**
	 * Fetches through the activity given to the constructor, not the context passed to
	 * getLorveraBean.
	 */
	protected LorveraBean makeBean(String weburl)
	{
		InputStream is = LorveraUtil.getUrlToInputStream(mActivity, weburl);
		LorveraBeanParse parser = new LorveraBeanParse();
		return parser.parse(is);
	}

	public LorveraBean getLorveraBean(Activity context, String adCode, int screenWidth, String location, String deviceId, String appId, boolean isDeviceIdUseable)
	{
		String version = "";
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// If the package lookup fails, version stays empty and app_ver is sent blank.
			version = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			LorveraLogController.error("[LorveraBeanMaker] Error:", e);
		}
		String pname = context.getPackageName();

		String lorveraVersion = "";
		String lorveraDeviceName = "";
		String lorveraOsVersion = "";
		try
		{
			// Values encoded before a failure keep their result; the rest keep their prior values.
			lorveraVersion = URLEncoder.encode("3.0.10", "utf-8");
			lorveraDeviceName = URLEncoder.encode(Build.MODEL, "utf-8");
			lorveraOsVersion = URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");
			version = URLEncoder.encode(String.valueOf(version), "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			LorveraLogController.error("[LorveraBeanMaker] Error:", e);
		}

		// get the total seconds
		Long timestamp = System.currentTimeMillis() / 1000;
		// Whole seconds since the epoch, e.g. 1700000000123 ms gives "1700000000". It is sent as
		// "_", so the URL changes every second.
		String ts = timestamp.toString();

		String weburl = "https://ad.adnetwork.example/hmapi/api/adx.do";
		// Only ver, device, os and app_ver are URL-encoded; the other values are appended as given.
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
		// "0" when the device ID may be used, "1" otherwise.
		weburl += "&oo=" + (isDeviceIdUseable ? "0" : "1"); // important
		weburl += "&_=" + ts;
		return makeBean(weburl);
	}
}
