/*
 * Hooks called before a subscription task runs and afterwards with its boolean outcome.
 */
package com.zentetec.on.amazon;

public interface AWSSubscribeCallback {
	public void preExecute();
	public void postExecute(boolean result);
}
