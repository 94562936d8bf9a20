/*
 * Popup chrome client that passes its arguments to LorveraWebChromeClient, always reports no
 * custom view, and ignores the popup activity it is given.
 */
package com.lorvera.sdk.core.view;

import android.app.Activity;

import com.lorvera.sdk.core.activity.LorveraPopupActivity;
import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.utilities.LorveraConstant;

public class LorveraPopupWebChromeClient extends LorveraWebChromeClient {

    public LorveraPopupWebChromeClient(Activity rootActivity, LorveraConstant.LorveraBannerCampaignType bannerCampaignType, LorveraModal lorveraModal) {
        super(rootActivity, bannerCampaignType, lorveraModal);
    }

    @Override
    public boolean isInCustomView() {
        return false;
    }

    public void setPopupActivity(LorveraPopupActivity lorveraPopupActivity) {

    }
}
