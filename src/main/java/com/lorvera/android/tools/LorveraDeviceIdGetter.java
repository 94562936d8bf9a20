/*
 * Looks up the Google advertising ID on a background thread, then turns the result into the device
 * ID on the UI thread. All three constructors and updateDeviceId(Context) start a new lookup, and
 * getDeviceId returns null until the first one finishes. If no ID is obtained, a millisecond
 * timestamp with a "u" prefix takes its place. The outcome is saved in the "LorveraDeviceID"
 * shared preferences and then passed to the callback, if one was given.
 */
package com.lorvera.android.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lorvera.android.LorveraConstant;

import java.io.IOException;

public class LorveraDeviceIdGetter {
	/**
	 * Limit-ad-tracking flag from the advertising info; it is only assigned when a real ID
	 * arrives, so a fallback leaves it false or at its last value.
	 */
	private boolean mDeviceIdStatus;
	private String mDeviceId;
	private Context context;
	public LorveraConstant.LorveraBannerAPIType apiType = LorveraConstant.LorveraBannerAPIType.LORVERA_BANNER_API_AD_SERVE;

	/**
	 * The UI-thread runnable joins whichever thread this field holds when that runnable runs.
	 */
	private Thread mAdIdThread;
	private String prefixUnknown = "u";
	private String statusUnknown = "UNKNOWN";
	private String statusGoogleAdId = "GOOGLE_AD_ID";
	private LorveraDeviceIdGetterCallback mDeviceIDGetterCallback;

	public LorveraDeviceIdGetter(Context context) {
		this.context = context;
		 genDeviceId(context);
	}

	public LorveraDeviceIdGetter(Context context, LorveraDeviceIdGetterCallback deviceIDGetterCallback) {
		this.context = context;
		mDeviceIDGetterCallback = deviceIDGetterCallback;
	    genDeviceId(context);
	}
	
	public LorveraDeviceIdGetter(Context context, LorveraDeviceIdGetterCallback deviceIDGetterCallback, LorveraConstant.LorveraBannerAPIType apiType) {
		this.context = context;
		mDeviceIDGetterCallback = deviceIDGetterCallback;
		this.apiType = apiType;
	    genDeviceId(context);
	}
	
	public void updateDeviceId(Context context) {
		this.genDeviceId(context);
	}
	
	public String getDeviceId() {
		return this.mDeviceId;
	}
	
	public boolean getDeviceIdStatus() {
		return mDeviceIdStatus;
	}
	
	/**
	 * The lookup runs off the main thread because getAdvertisingIdInfo throws
	 * IllegalStateException there; getter is captured so the result lands on this instance.
	 */
	private void genDeviceId(final Context context) {
		final LorveraDeviceIdGetter getter = this;
		mAdIdThread = new Thread(new Runnable() {
			public void run() {
				getGoogleAdId(context, getter);
			}
		});
	    mAdIdThread.start();
	}
	
	private void updateDeviceId(String deviceId, boolean deviceIdStatus) {
		String mDeviceId = deviceId;
		String mDeviceIdPrefix = null;
		String mStatus = statusUnknown;
		
		try {
			mStatus = statusGoogleAdId;
		} catch (Exception e) {
			mDeviceId = "" + System.currentTimeMillis();
			mDeviceIdPrefix = prefixUnknown ;
			mStatus = statusUnknown;
		}
		
		// After Google Ad Id retrieve from Google Play Service, there is still failure status.
		if (deviceId == null) {
			// Fallback ID: at 12345 ms this becomes "12345", and the field below then holds
			// "u12345".
			mDeviceId = "" + System.currentTimeMillis();
			mDeviceIdPrefix = prefixUnknown ;
			mStatus = statusUnknown;
		}
		
		// Only a real ID updates the status flag; the unknown branch changes the ID alone.
		if (mStatus.equals(statusGoogleAdId)) {
			this.mDeviceId = mDeviceId;
			this.mDeviceIdStatus = deviceIdStatus;
		} else if (mStatus.equals(statusUnknown)){
			this.mDeviceId = mDeviceIdPrefix + mDeviceId;
		}
		LorveraLogController.debug("[LorveraDeviceIdGetter] getDeviceId(): deviceId[" + this.mDeviceId + "], status[" + mStatus + "]");
		
		SharedPreferences prefs = context.getSharedPreferences("LorveraDeviceID", Context.MODE_PRIVATE);
		String oldDeviceId = prefs.getString("lorveraDeviceId", "");
		boolean oldStatus = prefs.getBoolean("lorveraDeviceIdStatus", true);
		
		// Compares against and stores the local value without the "u" prefix, so a fallback ID is
		// rewritten each time the timestamp changes; commit writes synchronously on the UI thread.
		if (!oldDeviceId.equals(mDeviceId) || oldStatus != this.mDeviceIdStatus) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("lorveraDeviceId", mDeviceId);
			editor.putBoolean("lorveraDeviceIdStatus", mDeviceIdStatus);
			editor.commit();
		}
		
		// Runs after the fields and preferences are updated, so the callback can read getDeviceId
		// and getDeviceIdStatus.
		if (mDeviceIDGetterCallback != null) {
			mDeviceIDGetterCallback.didDeviceIDReceived(this);
		}
	}
	
	private void getGoogleAdId(Context context, final LorveraDeviceIdGetter lorveraDeviceIdGetter) {
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IOException e) {
			// Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId).
			LorveraLogController.error("[LorveraDeviceIdGetter] IOException error: ", e);
		} catch (GooglePlayServicesNotAvailableException e) {
			// Google Play services is not available entirely
			LorveraLogController.error("[LorveraDeviceIdGetter] GooglePlayServicesNotAvailableException error: ", e);
		} catch (IllegalStateException e) {
			// Method was called on the main thread
			LorveraLogController.error("[LorveraDeviceIdGetter] IllegalStateException error: ", e);
		} catch (GooglePlayServicesRepairableException e) {
			LorveraLogController.error("[LorveraDeviceIdGetter] GooglePlayServicesRepairableException error: ", e);
		}
	    // Every caught failure leaves adInfo null, which the runnable turns into
	    // updateDeviceId(null, false).
	    final AdvertisingIdClient.Info fAdInfo = adInfo;
		
		// The context must be an Activity; any other type throws ClassCastException on the
		// background thread, and then no update or callback happens.
		Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Blocks the UI thread until the lookup thread exits, which it does right
					// after posting this runnable.
					mAdIdThread.join();
					if (fAdInfo == null) {
						lorveraDeviceIdGetter.updateDeviceId(null, false);
					} else {
						lorveraDeviceIdGetter.updateDeviceId(fAdInfo.getId(), fAdInfo.isLimitAdTrackingEnabled());
					}
				} catch (InterruptedException e) {
					LorveraLogController.error("[LorveraDeviceIdGetter] InterruptedException error: ", e);
					lorveraDeviceIdGetter.updateDeviceId(null, false);
				} catch (Exception e) {
					LorveraLogController.error("[LorveraDeviceIdGetter] error: ", e);
					lorveraDeviceIdGetter.updateDeviceId(null, false);
				}
			}
		});
		
	}
	
}
