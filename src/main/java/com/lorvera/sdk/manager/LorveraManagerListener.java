package com.lorvera.sdk.manager;

import android.view.View;

/**
 * The callbacks of a banner or popup that LorveraManager made. Like LorveraControllerListener, every
 * callback is an empty default; each passes the ad's view.
 */
public class LorveraManagerListener {
	public void didLoadBanner(View pLorveraView) {}

	public void didLoadFailed(View pLorveraView) {}

	public void willShowBanner(View pLorveraView) {}

	public void didShowBanner(View pLorveraView) {}

	public void willHideBanner(View pLorveraView) {}

	public void didHideBanner(View pLorveraView) {}

	public void didClick(View pLorveraView) {}

	public void willShowInAppBrowser(View pLorveraView) {}

	public void didShowInAppBrowser(View pLorveraView) {}

	public void wilLCloseInAppBrowser(View pLorveraView) {}

	public void didCloseInAppBrowser(View pLorveraView) {}

	public void openInternalCallback(View pLorveraView, String pLink) {}

	public void openNoAdCallback(View pLorveraView) {}

	public void onResizeBanner(View pLorveraView) {}

	public void lorveraBannerIsReadyChangeSoundSettings(boolean pIsSoundOn) {}

	public void lorveraBannerIsChangeToFullscreenMode(boolean pIsEnterFullscreen) {}
}
