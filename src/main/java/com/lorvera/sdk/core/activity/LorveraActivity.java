/*
 * Base Activity holding three key-string constants, a root Activity reference and a class name
 * read from the app manifest's meta-data. The progress, hide-elements and close hooks are empty
 * bodies, so a subclass decides what they do.
 */
package com.lorvera.sdk.core.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lorvera.sdk.utilities.LorveraLogController;

public class LorveraActivity extends Activity {
	public static final String LORVERA_POPUP_LORVERA_BEAN_KEY = "lorvera_popup_lorvera_bean_key";
	public static final String LORVERA_POPUP_DYNAMIC_AD_CODE_KEY = "lorvera_popup_ad_code_key";
	public static final String LORVERA_POPUP_STARTING_MODE_KEY = "lorvera_popup_starting_mode_key";

	protected Activity mRootActivity;
	protected String mDirectionClassName = null;

	public void setCustomProgress(int pProgress) {}

	public void startHideElementsByCustomView() {}

	public void endHideElementsByCustomView() {}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void onStop() {
		super.onStop();
	}

	protected void getInformationFromMetaData() {
		try {
			// If the application has no meta-data, metaData is null and the call below throws. The
			// catch logs it and leaves mDirectionClassName unchanged, which is null unless set
			// earlier; a missing key also yields null.
			Bundle bundle = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			mDirectionClassName = bundle.getString("direction_class_name");
		}
		catch (Exception e) {
			LorveraLogController.error("[LorveraActivity] getInformationFromMetaData()", e);
		}
	}

	protected synchronized void close() {}
}
