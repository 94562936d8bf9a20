/*
 * Wraps the settings response body; by default its field name "setting" serves as the JSON key.
 */
package com.lorvera.sdk.utilities.Helper.NetworkHelper.ResponseModal;

import com.lorvera.sdk.core.modal.setting.LorveraSettings;

import java.io.Serializable;

public class LorveraSettingResponse implements Serializable {
    public LorveraSettings setting;
}
