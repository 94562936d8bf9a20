package com.lorvera.android.tools;

/**
 * Callback for receiving the device ID.
 */
public interface LorveraDeviceIdGetterCallback {
	/**
	 * Called when a lookup completes; the ID is read from the given getter.
	 */
	void didDeviceIDReceived(LorveraDeviceIdGetter deviceIdGetter);
}
