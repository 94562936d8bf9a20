/*
 * Listener whose methods all have empty bodies, covering banner load, show, hide, click, resize,
 * full-screen, in-app browser and mute events. Each method receives the LorveraController
 * involved, so a subclass overrides only the events it needs and inherits no-ops for the rest.
 */
package com.lorvera.sdk.core.controller;

public class LorveraControllerListener {
	public void didHideBanner(LorveraController pLorveraController) {}
	
	public void didShowBanner(LorveraController pLorveraController) {}
	
	public void didLoadBanner(LorveraController pLorveraController) {}
	
	public void didLoadFailed(LorveraController pLorveraController) {}
	
	public void willHideBanner(LorveraController pLorveraController) {}
	
	public void willShowBanner(LorveraController pLorveraController) {}
	
	public void didClick(LorveraController pLorveraController, String pLorveraAdClickLink) {}
	
	/**
	 * Both full-screen callbacks take a flag telling whether a separate full-screen activity is to
	 * be opened.
	 */
	public void willShowingTheFullScreenLayout(LorveraController pLorveraController, boolean pNeedOpenFullScreenActivity) {}
	
	public void onResizeBanner(LorveraController pLorveraController) {}
	
	public void didShowInAppBrowser(LorveraController pLorveraController, String pUriString) {}
	
	/**
	 * The in-app browser callbacks come in will/did pairs for show and close, each carrying the
	 * URI string.
	 */
	public void willShowInAppBrowser(LorveraController pLorveraController, String pUriString) {}
	
	public void didCloseInAppBrowser(LorveraController pLorveraController, String pUriString) {}
	
	public void willCloseInAppBrowser(LorveraController pLorveraController, String pUriString) {}

	public void openInAppCallback(LorveraController pLorveraController, String pUriString) {}

	public void openNoAdCallback(LorveraController pLorveraController) {}

	public void lorveraBannerIsChangeToFullscreenMode(LorveraController pLorveraController, boolean pNeedOpenFullScreenActivity) {}

	public void didVideoPlayerMuteStatusChanged(LorveraController pLorveraController, boolean pIsMuted) {}
}
