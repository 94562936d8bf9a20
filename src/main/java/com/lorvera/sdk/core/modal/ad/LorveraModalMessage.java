package com.lorvera.sdk.core.modal.ad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The confirm dialog's texts of an ad action (open the store, dial, send an SMS), mapped by Gson.
 */
public class LorveraModalMessage implements Serializable {

    @SerializedName("content")
    private String content;
    @SerializedName("confirm")
    private String confirm;
    @SerializedName("cancel")
    private String cancel;

    public String getContent() {
        return content;
    }

    public String getConfirm() {
        return confirm;
    }

    public String getCancel() {
        return cancel;
    }
}
