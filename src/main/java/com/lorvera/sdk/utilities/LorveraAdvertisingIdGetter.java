/*
 * Gets and caches the Google advertising ID and the limit-ad-tracking flag, falling back to a
 * time-based ID when Play Services returns none. getAdvertisingId(callback) answers at once from
 * the cache when an ID is present. Otherwise it starts a thread that runs fetchGoogleAdId, which
 * queries AdvertisingIdClient, logs its checked failures and passes the ID or null to
 * applyAdvertisingId. That method stores the result in the shared fields and then fires the
 * callback, so on the fetch path the callback runs on the worker thread. One lazily created
 * instance keeps the first call's context.
 */
package com.lorvera.sdk.utilities;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Get advertising ID classes for Lorvera SDK general usage.
 */
public class LorveraAdvertisingIdGetter {

	private static LorveraAdvertisingIdGetter instance;

	public LorveraConstant.LorveraBannerAPIType apiType = LorveraConstant.LorveraBannerAPIType.LORVERA_BANNER_API_AD_SERVE;

	private Context context;


	/*
	 * Private
	 */
	
	private String fallbackPrefix = "u";
	/**
	 * These two labels are compared by equals in applyAdvertisingId to choose between storing the
	 * Google ID and the prefixed fallback.
	 */
	private String unknownStatus = "UNKNOWN";
	private String googleAdStatus = "GOOGLE_AD_ID";
	
	
	/*
	 * Public
	 */
	
	public String getAdvertisingId() {
		return this.advertisingId;
	}
	
	/**
	 * Returns the limit-ad-tracking flag, not whether an ID exists; after a fallback it keeps its
	 * earlier value, false on first use.
	 */
	public boolean getAdvertisingIdStatus() {
		return this.limitAdTracking;
	}
	
	/**
	 * Null until a fetch completes; getAdvertisingId treats null as "not cached yet".
	 */
	private String advertisingId;
	private boolean limitAdTracking;
	
	
	/*
	 * Constructor
	 */
	
	private LorveraAdvertisingIdGetter(Context context) {
		this.context = context;
	}

	public static LorveraAdvertisingIdGetter getInstance(Context context) {
		if (instance == null) {
			instance = new LorveraAdvertisingIdGetter(context);
		}
		return instance;
	}

    /*
	 * Methods
	 */
	
	public void getAdvertisingId(final LorveraAdvertisingIdGetterCallback callback) {
		LorveraLogController.debug("getAdvertisingId()", this);
		// Calls made before the first fetch finishes each start their own thread, because the
		// field is set only when a fetch completes.
		if (this.advertisingId == null) {
			// Fetch the ID off the calling thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					LorveraLogController.debug("getAdvertisingId() getGoogleAdId()", LorveraAdvertisingIdGetter.this);
					fetchGoogleAdId(callback);
				}
			}).start();
		} else {
			LorveraLogController.debug("getAdvertisingId(): deviceId[" + advertisingId + "]", this);
			if (callback != null) {
				callback.didAdvertisingIdReceived(this);
			}
		}
	}
	
	private void applyAdvertisingId(String advertisingId, boolean isLimitedAdTracking, LorveraAdvertisingIdGetterCallback callback) {
		String advertisingIdChecked = null;
		String status = null;
		try {
			status = this.googleAdStatus;
			advertisingIdChecked = advertisingId;
		} catch (Exception ex) {
			advertisingIdChecked = "" + System.currentTimeMillis();
			status = this.unknownStatus;
		}
		// No ID available: fall back to a time based one
		if (advertisingId == null) {
			// For example, currentTimeMillis 12345 ends up stored as "u12345" through the prefix
			// below.
			advertisingIdChecked = "" + System.currentTimeMillis();
			status = this.unknownStatus;
		}
		// On the fallback branch limitAdTracking is left unchanged.
		if (status.equals(this.googleAdStatus)) {
			this.advertisingId = advertisingIdChecked;
			this.limitAdTracking = isLimitedAdTracking;
		} else if (status.equals(this.unknownStatus)) {
			this.advertisingId = this.fallbackPrefix + advertisingIdChecked;
		}
		LorveraLogController.debug("getAdvertisingId(): deviceId[" + this.advertisingId + "], status[" + status + "]", this);
		if (callback != null) {
			callback.didAdvertisingIdReceived(this);
		}
	}
	
	private void fetchGoogleAdId(LorveraAdvertisingIdGetterCallback callback) {
		LorveraLogController.debug("getGoogleAdId()", this);
		AdvertisingIdClient.Info adInfo = null;
		try {
			// This call blocks, which is why it runs on the thread started in getAdvertisingId.
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
		} catch (IOException ex) {
			LorveraLogController.error("IOException error: ", ex, this);
		} catch (GooglePlayServicesNotAvailableException ex) {
			LorveraLogController.error("ooglePlayServicesNotAvailableException error: ", ex, this);
		} catch (IllegalStateException ex) {
			LorveraLogController.error("IllegalStateException error: ", ex, this);
		} catch (GooglePlayServicesRepairableException ex) {
			LorveraLogController.error("GooglePlayServicesRepairableException error: ", ex, this);
		}
		// Any caught failure leaves adInfo null and leads to the fallback ID; an uncaught runtime
		// exception ends the worker thread without a callback.
		if (adInfo == null) {
			this.applyAdvertisingId(null, false, callback);
		} else {
			LorveraLogController.debug("isLimitAdTrackingEnabled(): " +  adInfo.isLimitAdTrackingEnabled(), this);
			// getId may itself return null, which applyAdvertisingId also turns into the fallback
			// ID.
			this.applyAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled(), callback);
		}
	}

}
