/*
 * Works out a WebView size with a 23:16 ratio from the screen. One flag picks which axis the
 * screen sets, and the other picks whether that axis is snapped to a fixed size or used as it is.
 * The constructor computes from the activity's real screen size through LorveraUtil. calcWebView
 * repeats the same four-case logic with dimensions passed in by the caller, and it overwrites the
 * fields the getters return.
 */
package com.lorvera.sdk.utilities;

import android.app.Activity;

public class LorveraInformationGetter {
	private Activity activity;
	private boolean isHeightBased;
	private boolean sizeToScreen;
	
	private int webViewWidth;
	private int webViewHeight;

	/**
	 * QUANTUM_STEP is used to round down the screen length, and MIN_SIZE is the fallback result.
	 * Both happen to be 320.
	 */
	private static final int QUANTUM_STEP = 320;
	private static final int MIN_SIZE = 320;
	
	private static final int SIZE_480 = 480;
	private static final int SIZE_640 = 640;
	private static final int SIZE_960 = 960;
	private static final int SIZE_1280 = 1280;
	
	public LorveraInformationGetter(Activity activity, boolean isHeightBased, boolean sizeToScreen) {
		this.activity = activity;
		this.isHeightBased = isHeightBased;
		this.sizeToScreen = sizeToScreen;
		computeWebViewSize();
	}
	
	private void computeWebViewSize() {
		if(!isHeightBased && sizeToScreen) {
			int screenWidth = LorveraUtil.getScreenWidth(activity);
			
			// Rounds down to a multiple of 320 and then clamps to 1280, 960 or 640. For example, a
			// width of 1080 gives 1080 - 120 = 960, so the width is 960 and the height is 960 / 16
			// * 23 = 1380. A screen exactly 480 wide keeps 480. Any other width under 640 gives
			// 320, even when the screen is narrower than that.
			webViewWidth = screenWidth - (screenWidth % QUANTUM_STEP);
			if(webViewWidth >= SIZE_1280) {
				webViewWidth = SIZE_1280;
			}
			else if(webViewWidth >= SIZE_960) {
				webViewWidth = SIZE_960;
			}
			else if(webViewWidth >= SIZE_640) {
				webViewWidth = SIZE_640;
			}
			else {
				if(screenWidth == SIZE_480) {
					webViewWidth = SIZE_480;
				}
				else {
					webViewWidth = MIN_SIZE;
				}
			}
			
			// Every snapped size is a multiple of 16, so this integer division is exact, for
			// example 320 / 16 * 23 = 460.
			webViewHeight = webViewWidth / 16 * 23;
		}
		else if(isHeightBased && sizeToScreen) {
			int screenHeight = LorveraUtil.getScreenHeight(activity);
			
			webViewHeight = screenHeight - (screenHeight % QUANTUM_STEP);
			if(webViewHeight >= SIZE_1280) {
				webViewHeight = SIZE_1280;
			}
			else if(webViewHeight >= SIZE_960) {
				webViewHeight = SIZE_960;
			}
			else if(webViewHeight >= SIZE_640) {
				webViewHeight = SIZE_640;
			}
			else {
				if(screenHeight == SIZE_480) {
					webViewHeight = SIZE_480;
				}
				else {
					webViewHeight = MIN_SIZE;
				}
			}
			
			// In height-based mode the other axis is still the length times 23/16, so the width
			// comes out larger than the height.
			webViewWidth = webViewHeight / 16 * 23;
		}
		else if(!isHeightBased && !sizeToScreen) {
			webViewWidth = LorveraUtil.getScreenWidth(activity);
			// Float maths, then truncation: a width of 1080 gives 67.5 * 23 = 1552.5, which is
			// stored as 1552.
			webViewHeight = (int) ((float) webViewWidth / (float) 16 * (float) 23);
		}
		else if(isHeightBased && !sizeToScreen) {
			webViewHeight = LorveraUtil.getScreenHeight(activity);
			webViewWidth = (int) ((float) webViewHeight / (float) 16 * (float) 23);
		}
	}

	/**
	 * Uses the same rules as computeWebViewSize, but with the dimensions given here rather than
	 * the screen. The four flag branches cover every combination, so one of them always runs.
	 */
	public void calcWebView(int screenWidth, int screenHeight) {
		if(!isHeightBased && sizeToScreen) { 
			webViewWidth = screenWidth - (screenWidth % QUANTUM_STEP);
			if(webViewWidth >= SIZE_1280) {
				webViewWidth = SIZE_1280;
			}
			else if(webViewWidth >= SIZE_960) {
				webViewWidth = SIZE_960;
			}
			else if(webViewWidth >= SIZE_640) {
				webViewWidth = SIZE_640;
			}
			else {
				if(screenWidth == SIZE_480) {
					webViewWidth = SIZE_480;
				}
				else {
					webViewWidth = MIN_SIZE;
				}
			}
			
			webViewHeight = webViewWidth / 16 * 23;
		}
		else if(isHeightBased && sizeToScreen) { 
			webViewHeight = screenHeight - (screenHeight % QUANTUM_STEP);
			if(webViewHeight >= SIZE_1280) {
				webViewHeight = SIZE_1280;
			}
			else if(webViewHeight >= SIZE_960) {
				webViewHeight = SIZE_960;
			}
			else if(webViewHeight >= SIZE_640) {
				webViewHeight = SIZE_640;
			}
			else {
				if(screenHeight == SIZE_480) {
					webViewHeight = SIZE_480;
				}
				else {
					webViewHeight = MIN_SIZE;
				}
			}
			
			webViewWidth = webViewHeight / 16 * 23;
		}
		else if(!isHeightBased && !sizeToScreen) {
			webViewWidth = screenWidth;
			webViewHeight = (int) ((float) webViewWidth / (float) 16 * (float) 23);
		}
		else if(isHeightBased && !sizeToScreen) {
			webViewHeight = screenHeight;
			webViewWidth = (int) ((float) webViewHeight / (float) 16 * (float) 23);
		}
	}

	public int getWebViewWidth() {
		return webViewWidth;
	}

	public int getWebViewHeight() {
		return webViewHeight;
	}
}
