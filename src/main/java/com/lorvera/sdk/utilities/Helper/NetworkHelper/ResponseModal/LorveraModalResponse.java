/*
 * Wraps an ad response body: Gson reads the JSON key "adv" into the modal field.
 */
package com.lorvera.sdk.utilities.Helper.NetworkHelper.ResponseModal;

import com.google.gson.annotations.SerializedName;
import com.lorvera.sdk.core.modal.ad.LorveraModal;

import java.io.Serializable;

public class LorveraModalResponse implements Serializable {
    @SerializedName("adv")
    public LorveraModal modal;
}
