/*
 * Callback base for LorveraNetworkManager: every method is an empty default, so subclasses
 * override only the results they handle.
 */
package com.lorvera.sdk.utilities.Helper.NetworkHelper;

import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.modal.setting.LorveraSettings;

public abstract class LorveraNetworkManagerListener {
    public void onSuccess(LorveraModal modal){}
    public void onSuccess(LorveraSettings setting){}
    public void onError(Exception exception){}
}
