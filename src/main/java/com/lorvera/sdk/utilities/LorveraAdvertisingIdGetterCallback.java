package com.lorvera.sdk.utilities;

/**
 * Callback for receiving the advertising ID.
 */
public interface LorveraAdvertisingIdGetterCallback {
	/**
	 * Called when a request completes, possibly on a background thread. The ID is read from the
	 * given getter.
	 */
	void didAdvertisingIdReceived(LorveraAdvertisingIdGetter adIdGetter);
}
