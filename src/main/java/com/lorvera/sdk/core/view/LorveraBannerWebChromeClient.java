/*
 * Banner-specific chrome client whose constructor passes the activity, campaign type and ad model
 * straight to LorveraWebChromeClient. Three setters attach the banner view, controller listener
 * and controller after construction, so those references exist only once the caller has set them.
 */
package com.lorvera.sdk.core.view;

import android.app.Activity;

import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;
import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.utilities.LorveraConstant;

public class LorveraBannerWebChromeClient extends LorveraWebChromeClient {

	/**
	 * These three fields are not set by the constructor and remain null until their setters run.
	 */
	@SuppressWarnings("unused")
	private LorveraControllerListener mBannerControllerListener;
	@SuppressWarnings("unused")
	private LorveraBannerView mBannerView;
	@SuppressWarnings("unused")
	private LorveraController mLorveraBannerController;

	public LorveraBannerWebChromeClient(Activity pActivity, LorveraConstant.LorveraBannerCampaignType pLorveraBannerCampaignType, LorveraModal pLorveraModal) {
		super(pActivity, pLorveraBannerCampaignType, pLorveraModal);
	}

	@SuppressWarnings("unused")
	public void setBannerView(LorveraBannerView pLorveraBannerView) {
		this.mBannerView = pLorveraBannerView;
	}

	@SuppressWarnings("unused")
	public void setmBannerControllerListener(LorveraControllerListener mBannerControllerListener) {
		this.mBannerControllerListener = mBannerControllerListener;
	}

	@SuppressWarnings("unused")
	public void setLorveraBannerController(LorveraController pLorveraBannerController) {
		this.mLorveraBannerController = pLorveraBannerController;
	}
}
