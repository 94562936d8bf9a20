/*
 * Hosts a banner web view that loads an image campaign as generated HTML or an HTML campaign by
 * URL. It then sizes itself from content dimensions that the page reports through the JavaScript
 * bridge or that evaluated script returns. The full constructor wires in the web view and both
 * clients, and each client gets this view through setBannerView. After loadContent, page callbacks
 * such as resizeHeight, getContentSize and getImageSize set the shared width and height fields.
 * Runnables posted to the UI thread then apply those fields to both the web view's and this view's
 * layout params. Two timers drive a delayed fade-out and the size-measurement retries, and
 * destoryBanner cancels both before destroying the web view.
 */
package com.lorvera.android.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;

import com.lorvera.android.LorveraBannerController;
import com.lorvera.android.LorveraBannerControllerListener;
import com.lorvera.android.LorveraConstant;
import com.lorvera.android.LorveraUtil;
import com.lorvera.android.bean.LorveraBean;
import com.lorvera.android.tools.LorveraLogController;
import com.lorvera.android.webview.LorveraBannerWebView;
import com.lorvera.android.webview.chromeClient.LorveraBannerWebChromeClient;
import com.lorvera.android.webview.client.LorveraBannerWebViewClient;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class LorveraBannerView extends LorveraView {
	public LorveraConstant.LorveraBannerCampaignType bannerCampaignType;
	
	private LorveraBean mLorveraBean;

	/**
	 * Base width for image campaigns: getImageSize turns the image's aspect ratio into a height at
	 * this width, then scales it to the real width.
	 */
	private double bannerWidth 			= 320.0;
	private double mDisplayWidth;
	private double mDisplayHeight 		= 1;
	/**
	 * Used by setBannerFadeOutDirection, so it must be non-null before that call. The resize paths
	 * replace it with the web view's own params.
	 */
	private LinearLayout.LayoutParams mWebViewLayoutParams;
	
	private boolean mFadeOutSetted			= false;
	private boolean isShown					= false;	//check is the banner is shown
	private boolean didShowBanner 			= false;	//check if callback of didShowBanner is called
	private boolean didLoadBanner 			= false;	//check if callback of didLoadBanner is called
	private boolean reloadBannerSetted 		= false;	//Indicate if the setting of reloading banner is valid. 
	private boolean loadBannerByAutoReload  = false;	//Indicate if the next banner is from auto reload or not
	
	private int _intervalTime 					= 20000;	//to check when and how long for reloading banner
	private int sleepTimeInBackground 			= 100;	//to check how long for running thread which keep reloading banner
	/**
	 * Counts failed attempts to measure content; both retry paths give up once it passes 10,
	 * hiding the view and reporting no ad.
	 */
	private int getDynamicHeightTryCount		= 0;	//to record how many times of trying to get dynamic height of banner is failed
	
	/**
	 * Pixel size of the banner; width starts as the truncated display width (360.7 becomes 360),
	 * while height stays 0 until content reports a size.
	 */
	private int width,height;
	
	private Timer fadeoutTimer;
	private TimerTask fadeoutTimerTask;
   
	private LorveraConstant.LorveraBannerFadeOutDirection mBannerFadeOutDirection;
	
	private int mBannerFadeoutDelayMillSeconds;
	private int mBannerFadeoutDurationMillSeconds;
	
	/**
	 * Set once any size is accepted, so later resizeHeight calls from the page do not restart
	 * measuring.
	 */
	private boolean resized = false;
	
	/**
	 * Lazily created timer for measurement retries; destoryBanner cancels it.
	 */
	private Timer			timer;
	private Thread 			reloadBannerThread;
	
	public LorveraBannerView (Activity aiaxactivity,LorveraBean inLorveraBean, double displayWidth)
	{
		super(aiaxactivity);	
		
		mLorveraBean = inLorveraBean;
		mDisplayWidth = displayWidth;
		// The cast truncates the fractional part.
		width = (int)displayWidth;

	}	
	
	public LorveraBannerView (Activity aiaxactivity,LorveraBean inLorveraBean, double displayWidth,
			LorveraBannerController inAhmBannerController,LorveraBannerControllerListener inAhmBannerControllerListener) {
		this(aiaxactivity,inLorveraBean,displayWidth);

		lorveraBannerController = inAhmBannerController;
		lorveraBannerControllerListener = inAhmBannerControllerListener;
	}
	
	public LorveraBannerView (Activity aiaxactivity,LorveraBean inLorveraBean, double displayWidth,
			LorveraBannerController inAhmBannerController,LorveraBannerControllerListener inAhmBannerControllerListener,
			LorveraBannerWebView inAhmBannerWebView, LorveraBannerWebViewClient inAhmBannerWebViewClient, LorveraBannerWebChromeClient inAhmBannerWebChromeClient) {
		
		// Order matters: the web view must be set before the clients are registered with it and
		// before it is added as a child.
		this(aiaxactivity,inLorveraBean, displayWidth, inAhmBannerController, inAhmBannerControllerListener);
		
		setWebView(inAhmBannerWebView);
		setWebViewClient(inAhmBannerWebViewClient);
		setWebChromeClient(inAhmBannerWebChromeClient);
		
		addView(webView);
	}
	
	//======================  LorveraBannerView properties  ======================// 
	public void setBannerShown(boolean b)
	{
		((LorveraBannerWebViewClient)webViewClient).setBannerShown(b);
	}
 	public void reloadLorveraBanner()
 	{
 	}

	public boolean isStartedAutoReload()
 	{
 		// Starts false and reports whether auto reload has been set up.
 		return reloadBannerSetted;
 	}
 	public void setBannerFadeOutDirection(LorveraConstant.LorveraBannerFadeOutDirection inBannerFadeOutDirection)
 	{
		mBannerFadeOutDirection = inBannerFadeOutDirection;
   	  
	  	// Anchors the web view opposite to the fade direction, so it stays pinned on that side
	  	// while its height shrinks; other directions leave gravity unchanged.
	  	if(mBannerFadeOutDirection.equals(LorveraConstant.LorveraBannerFadeOutDirection.LORVERA_BANNER_FADE_OUT_TO_TOP))
	  		mWebViewLayoutParams.gravity = Gravity.BOTTOM;
	  	else if(mBannerFadeOutDirection.equals(LorveraConstant.LorveraBannerFadeOutDirection.LORVERA_BANNER_FADE_OUT_TO_BOTTOM))
	  		mWebViewLayoutParams.gravity = Gravity.TOP;
 	} 

	//======================  LorveraView web view setup  ======================//
    
	public void setWebView(LorveraBannerWebView inAhmBannerWebView) 
	{
		super.setWebView(inAhmBannerWebView);
		// Colour 0 is fully transparent, so only the page content shows.
		setBackgroundColor(0);
	}
    public void setWebViewClient(LorveraBannerWebViewClient inAhmBannerWebViewClient) 
    {
    	// Handed over before registration so the client can reach this view from its first
    	// callback.
    	inAhmBannerWebViewClient.setBannerView(this);
		super.setWebViewClient(inAhmBannerWebViewClient);
		
	}
    public void setWebChromeClient(LorveraBannerWebChromeClient inBannerWebChromeClient)
    {
    	inBannerWebChromeClient.setBannerView(this);
     	super.setWebChromeClient(inBannerWebChromeClient);
    }
    //======================  LorveraBannerView functions  ======================//
    
	public void updateViewSize(int inWidth, int inHeight, LinearLayout.LayoutParams inWebViewLayoutParams)
	{
		width = inWidth;
		height = inHeight;
		mWebViewLayoutParams = inWebViewLayoutParams;
	}
	public void setBannerLayoutParams(LinearLayout.LayoutParams inWebViewLayoutParams)
	{
		mWebViewLayoutParams = inWebViewLayoutParams;
	}
    public void setFadeOutDelay(int inDelay, int inDuration)
    {
    	mBannerFadeoutDelayMillSeconds = inDelay;
    	mBannerFadeoutDurationMillSeconds = inDuration;
    	
    	// Fading is armed only when the delay and duration are both positive and a web view
    	// exists; otherwise the values are stored but nothing is scheduled.
    	if(mBannerFadeoutDelayMillSeconds > 0 && mBannerFadeoutDurationMillSeconds > 0 && webView != null)
    	{
    		mFadeOutSetted = true;
    		
    		startFadeOutDelay();
    	}
    }
    private void startFadeOutDelay()
    {
    	if(mFadeOutSetted)
    	{
    		// A single timer thread is reused for every fade schedule.
    		if(fadeoutTimer == null)
        	{
    			LorveraLogController.debug("Creating fadeoutTimer");
        		fadeoutTimer = new Timer();
        	}
        	
        	// A scheduled TimerTask cannot be rescheduled, so the pending one is cancelled and
        	// replaced; only the latest call's delay takes effect.
        	if(fadeoutTimerTask != null)
        	{
        		LorveraLogController.debug("Creating fadeoutTimerTask");
        		fadeoutTimerTask.cancel();
        		fadeoutTimerTask = null;
        	}
        	
        	fadeoutTimerTask = new TimerTask() {
          	  	@Override
        	    public void run() 
        	    {
          	  		LorveraLogController.debug("Executing fadeoutTimerTask");
          	  		// Runs on the timer thread, which is why the animation below can block with
          	  		// sleeps.
          	  		custFadeOutAnimation(mBannerFadeoutDurationMillSeconds);
        	    }
      	  	};
      	  	
      	  	fadeoutTimer.schedule(fadeoutTimerTask, mBannerFadeoutDelayMillSeconds);	
    	}
    }
    
    /**
     * Shrinks the height by one pixel per step, posting each step to the UI thread. Between steps
     * it sleeps for duration divided by starting height, so a 50 px banner with 1000 ms duration
     * takes 50 steps of 20 ms.
     */
    private void custFadeOutAnimation(int inFadeoutDurationMillSeconds)
    {
    	if(webView != null)
	    {
  			final int orgHeight = height;  	
  			
  			try {		
	  			int steps = orgHeight;
	  			do
	  			{
	  				rootActivity.runOnUiThread(new Runnable() {
	  	  				@Override
	  	  				public void run() 
	  	  				{
	  	  					// Posted steps may run after the height has already reached zero, so
	  	  					// they stop there.
	  	  					if(height <= 0) return;
	  	  					height--;
	  	  					LorveraBannerView.super.setLayoutParams(new LinearLayout.LayoutParams(width, height));
						
		  					// At zero the banner hides and its shown/loaded flags reset, so the
		  					// next banner goes through its callbacks again.
		  					if(height <= 0)
		  					{
								setVisibility(View.GONE);
								isShown = false;
								didShowBanner = false;	//check if callback of didShowBanner is called
	  		      	 			didLoadBanner = false;
		  					}
	  	  				}
	  	  			});
	  							
		  			try
		  			{
	  					// Integer division: when the duration is shorter than the height, the
	  					// sleep is 0 ms. With a zero height the division throws here, the inner
	  					// catch logs it, the loop ends and didHideBanner still fires.
	  					Thread.sleep(inFadeoutDurationMillSeconds / orgHeight);
	  				} 
		  			catch (Exception e) 
		  			{
	  					LorveraLogController.error("[LorveraBannerView] custFadeOutAnimation()", e);
	  				}
	  			}while(--steps > 0);
	  			
	  			// Posted after all the shrink steps from the same thread, so it runs after the
	  			// last decrement in the UI queue.
	  			if(lorveraBannerControllerListener != null)
	  			{
				  	rootActivity.runOnUiThread(new Runnable() {
				  		@Override
				  		public void run() { lorveraBannerControllerListener.didHideBanner(lorveraBannerController); }
	  				});
	  			}
  			} catch (Exception e) 
  			{
  				// Any other failure hides the banner at once without calling didHideBanner.
  				LorveraLogController.error("[LorveraBannerView] custFadeOutAnimation()", e);
  				
  				rootActivity.runOnUiThread(new Runnable() {
	  				@Override
	  				public void run() 
	  				{
	  					setVisibility(View.GONE);
	  					isShown = false;
	  					didShowBanner = false;	//check if callback of didShowBanner is called
	      	 			didLoadBanner = false;
	  				}
	  			});
  			}
	    }
    }
    public void destoryBanner() 
    {
    	LorveraLogController.debug("[LorveraBannerView] destoryBanner() webView = " + webView);
    	
    	// Timers are cancelled first so no pending fade or measurement task runs against a
    	// destroyed web view.
    	if(fadeoutTimerTask != null)
    	{
    		fadeoutTimerTask.cancel();
    		fadeoutTimerTask = null;
    	}
  	  
		if(fadeoutTimer != null)
		{
			fadeoutTimer.cancel();
			fadeoutTimer = null;
		}
		
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
	      
		if(webView != null)
		{
			LorveraLogController.debug("[LorveraBannerView] destoryBanner() webView.destroy()");
			
			rootActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					try
					{
						// Checked again because the runnable executes later on the UI thread.
						if(webView != null)
						{
							webView.destroy();
							webView = null;
						}
					}
					catch(Exception e)
					{
						
					}
				}
			});
		}
    }
    
    // JavaScript interface
    @JavascriptInterface
    public void pageIsFinishLoading() 
    {
  		LorveraLogController.debug("[LorveraBannerView] Page is finish loading!");
    }
 
 	@JavascriptInterface
 	public void appIsScrollable( boolean scrollableInWebView) 
 	{
 		LorveraLogController.debug("[LorveraBannerView] appIsScrollable(" + scrollableInWebView + ")");
 		// If the page scrolls its own content, the parent is told not to intercept touches, and
 		// the reverse.
 		final boolean result = !scrollableInWebView; 
 		
 		rootActivity.runOnUiThread(new Runnable() {
 			@Override
 			public void run() {
 				webView.getParent().requestDisallowInterceptTouchEvent(result);
 			} 
 		});
 	}
 	
 	@JavascriptInterface
    @SuppressLint("NewApi")
 	public void resizeHeight()
 	{
 		LorveraLogController.debug("[LorveraBannerView] Start resizeHeight()");
 		
 		// Only the first successful measurement counts; after that, repeated calls do nothing.
 		if( rootActivity != null && resized == false ) 
 		{ 
 			// KitKat and later query the page with evaluateJavascript; older versions inject a
 			// javascript: URL that calls back through the bridge.
 			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) 
 			{
 	 			rootActivity.runOnUiThread(new Runnable() {
 	 				@Override
 	 				public void run() {
 	 			webView.evaluateJavascript("typeof setImageSize", new ValueCallback<String>() 
 	 			{
 	 						@Override
 	 						public void onReceiveValue(String valueReceived) 
 	 						{
 	 							// evaluateJavascript returns a JSON-encoded result, so a defined
 	 							// function comes back as a quoted string; in that case nothing is
 	 							// done here.
 	 							if(valueReceived.equals("\"function\""))
 	 							{
 	
 	 							} 
 	 							else 
 	 							{	
 									// Otherwise content is measured 700 ms later with a fresh try
 									// count.
 									if(timer == null)
 										timer = new Timer();
 									TimerTask timertask = new TimerTask() {
 										@Override
 										public void run() 
 										{
 											getDynamicHeightTryCount = 0;
 											evaluateWebViewWidthAndHeight();
 										}
 									};
 									timer.schedule(timertask, 700 );
 	 							}
 	 						}
 	 			});
 	 				}
 	 			});
 			}
 			else
 			{
 				rootActivity.runOnUiThread(new Runnable() {
 					@Override
 					public void run() 
 					{
 						// Same test done inside the page: without setImageSize, the page passes
 						// its body size to getContentSize through the bridge object named
 						// interface.
 						webView.loadUrl("javascript: (typeof setImageSize === \"function\" ? void(0) : interface.getContentSize(document.body.offsetWidth, document.body.offsetHeight))");
 					}
 				});
 			}
 		
 		}
 	}

 	@JavascriptInterface
    @SuppressLint("NewApi")
 	public void evaluateWebViewWidthAndHeight() {
 		rootActivity.runOnUiThread(new Runnable() {
 			@Override
 			public void run() {
 				
 				if(webView != null) {
 					
 					webView.evaluateJavascript("document.body.offsetWidth", new ValueCallback<String>() {
 					
 						@Override
			            @SuppressLint("NewApi")
 						public void onReceiveValue(final String widthValue) {
 							
 							webView.evaluateJavascript("document.body.offsetHeight", new ValueCallback<String>() {
 								@Override
 								public void onReceiveValue(final String heightValue) {
 		                            
 									try{
										int valWidth = Integer.parseInt(widthValue);
										int valHeight = Integer.parseInt(heightValue);
										if(valWidth != 0 && valHeight != 0) {
											// The raw strings are passed on; on KitKat and later,
											// getContentSize does not validate them again.
											getContentSize(widthValue, heightValue);
										} else {
 		                            		retryEvaluateWebViewWidthAndHeight();
 		                            	}
                                     }catch(NumberFormatException ne){                                     	
 										LorveraLogController.debug("[LorveraBannerView] NumberFormatException - ",ne);                                    
 										retryEvaluateWebViewWidthAndHeight();
                                     }
 								}
 							});
 						}
 					});
 					
 				}
 			}
 		});
 	}

 	/**
 	 * Called from the evaluation callbacks. Attempts 1 to 10 reschedule after 400 ms, and the 11th
 	 * hides the view. Retries need the timer, so once it is null nothing further is scheduled.
 	 */
 	private void retryEvaluateWebViewWidthAndHeight() {
 		getDynamicHeightTryCount++;
 		LorveraLogController.debug("[LorveraBannerView] Dynamic count: " + getDynamicHeightTryCount);
 		if( getDynamicHeightTryCount > 10 ) {
 			setVisibility(View.GONE);
			if(lorveraBannerControllerListener != null)
				lorveraBannerControllerListener.openNoAdCallback(lorveraBannerController);
 		} else {
 			TimerTask timertask = new TimerTask() { 
 				@Override
 				public void run() { 
 					evaluateWebViewWidthAndHeight(); 
 				}
 			};
 			if(timer != null)
 				timer.schedule(timertask, 400 );
 		}
 	}
 	
 	@JavascriptInterface
 	public void getContentSize(final String returnWidth, final String returnHeight){
         // A fixed height from the bean overrides any reported size; a non-numeric value makes
         // Integer.valueOf throw.
         if(mLorveraBean.height != null && mLorveraBean.height.length() > 0) {
         	resized = true;
         	height = Integer.valueOf(mLorveraBean.height);
             
 			rootActivity.runOnUiThread(new Runnable() 
 			{
 				@Override
 				public void run() 
 				{	                     	
 					if( webView == null ) return;
 		            // The web view's own params are reused, updated with the current size, and
 		            // applied to both the web view and this view.
 		            mWebViewLayoutParams =(LinearLayout.LayoutParams) webView.getLayoutParams();
 		            mWebViewLayoutParams.width = width;
 		            mWebViewLayoutParams.height = height;
 		             	
 		             resizeBanner();
 		             
 		             if( webView != null ) {
 		                 webView.setLayoutParams(mWebViewLayoutParams);  
 		                 setLayoutParams(mWebViewLayoutParams);
 		                 webView.setVisibility(View.VISIBLE);
 		             }
 				}
 			});
         } else {
         	
         	// Before KitKat the page calls here directly, so validation and retry counting happen
         	// here, through retryGetContentSize.
         	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
             	if( getDynamicHeightTryCount > 10 ) {
             		setVisibility(View.GONE);
             		if(lorveraBannerControllerListener != null)
             			lorveraBannerControllerListener.openNoAdCallback(lorveraBannerController);
             		return;
             	} else {
             		try{
 	           			int valWidth = Integer.parseInt(returnWidth);
 	           			int valHeight = Integer.parseInt(returnHeight);
 	           			if(valWidth == 0 || valHeight == 0) {
 	           				retryGetContentSize();
 	           				return;
 	           			}
         			} catch(Exception ne){
             			retryGetContentSize();
             			return;
         			}
             	}
         	}
 			
         	if(returnWidth != null && returnHeight != null) {
                 resized = true;
                 
                 final String finalWidth = returnWidth;
 				final String finalHeight = returnHeight;
 				
         		rootActivity.runOnUiThread(new Runnable() 
     			{
     				@Override
     				public void run() 
     				{
     					// the width is only parsed; the banner keeps its own width
             			Integer.parseInt(finalWidth);
             			int heightValue = Integer.parseInt(finalHeight);
             			
             			
             			// get device's width and height ratio for getting correct resized real size
             			DisplayMetrics displayMertics =  getResources().getDisplayMetrics();
             			float finalDisplayRatio = displayMertics.density;
             			// Converts the page's CSS pixels to device pixels, so 50 at density 2.0
             			// becomes 100. The reported width is ignored and width stays unchanged.
             			height = (int) (heightValue * finalDisplayRatio);
             			
 	                	if( webView == null ) return;
 	                	mWebViewLayoutParams =(LinearLayout.LayoutParams) webView.getLayoutParams();
 	    	            mWebViewLayoutParams.width = width;
 	    	            mWebViewLayoutParams.height = height;
 	    	             	
 	    	            // Updates this view's current params in place before they are replaced
 	    	            // below.
 	    	            resizeBanner();
 	    	            	
 	    	            if( webView != null ) {
 	    	                webView.setLayoutParams(mWebViewLayoutParams);  
 	    	                setLayoutParams(mWebViewLayoutParams);
 	    	                webView.setVisibility(View.VISIBLE);
 	    	            }
     				}
     			});
             }
         }
 	}

 	/**
 	 * Asks the page for its size again 400 ms later; the next getContentSize call checks the
 	 * raised count.
 	 */
 	private void retryGetContentSize() {
 		getDynamicHeightTryCount++;
 		
 		if (timer == null)
 			timer = new Timer();
 		
 		TimerTask timertask = new TimerTask() {
 			@Override
 			public void run() {
 				rootActivity.runOnUiThread(new Runnable() {
 					@Override
 					public void run() {
 						webView.loadUrl("javascript:interface.getContentSize(document.body.offsetWidth, document.body.offsetHeight)");
 					}
 				});
 			}
 		};
 		timer.schedule(timertask, 400 );
 	}
 	
 	@JavascriptInterface
 	public void getImageSize(final String returnWidth, final String returnHeight)
 	{
         // Bean height wins here too; without it, height comes from the image's aspect ratio, and
         // otherwise the previous height stays.
         if(mLorveraBean.height != null && mLorveraBean.height.length() > 0) {
         	resized = true;
         	height = Integer.valueOf(mLorveraBean.height);
         } else {
             if(returnHeight != null)
 	        {
 	        	resized = true;
 	        	double rWidth = Double.parseDouble(returnWidth);
 	        	double rHeight = Double.parseDouble(returnHeight);
 	            	
 	        	LorveraLogController.debug("[LorveraBannerView] getImageSize: " + rWidth + " , " + rHeight);
 	            // For a 640x100 image: 320 × (100 / 640) = 50. At width 720 the ratio is 2.25, so
 	            // height is (int) 112.5 = 112.
 	            double finalContentHeight = bannerWidth * (rHeight / rWidth);
 	            
 	            // scale from the 320 base width to the real width
 	            double ratio = width / bannerWidth;
 	            height = (int) (finalContentHeight * ratio);
 	        }
         }
        
        DisplayMetrics displayMetrics =  rootActivity.getResources().getDisplayMetrics();
 		double finalDisplayRatio = displayMetrics.density;	
 		// Converts back to CSS pixels for the page, rounding up: 720 and 112 at density 2.0 become
 		// 360.0 and 56.0, passed as strings.
 		final double finalWidth = Math.ceil(width / finalDisplayRatio);
 		final double finalHeight = Math.ceil(height / finalDisplayRatio);

 		rootActivity.runOnUiThread(new Runnable() 
 		{
 			@Override
 			public void run() 
 			{
                 if( webView != null ) 
                 {	
                     webView.loadUrl("javascript:setImageSize('" + finalWidth + "', '" + finalHeight + "')");
                 	
 		            mWebViewLayoutParams =(LinearLayout.LayoutParams) webView.getLayoutParams();
 		            mWebViewLayoutParams.width = width;
 		            mWebViewLayoutParams.height = height;
 		             	
 		             resizeBanner();
 		             
 		             webView.setLayoutParams(mWebViewLayoutParams);  
 		             setLayoutParams(mWebViewLayoutParams);
 		             webView.setVisibility(View.VISIBLE);
                 }
 			}
 		});
 	}
 	
 	@Override
  	public void loadContent()
  	{
  		// A null or blank html means an image campaign built at the current width and height;
  		// otherwise html is loaded as a URL.
  		if(mLorveraBean.html == null || mLorveraBean.html.trim().length() == 0)
  			loadImageCampaign(mLorveraBean,width,height,lorveraBannerController);
  		else
  			loadHTMLCampaign(mLorveraBean,lorveraBannerController);
  	}
    
    private void loadImageCampaign(LorveraBean inLorveraBean, int img_width, int img_height,LorveraBannerController inAhmBannerController)
    {
    	LorveraLogController.debug("[LorveraBannerView] loadImageCampaign from " + inAhmBannerController.toString());
    	
    	// Without both a client and a web view, nothing is loaded.
    	if (webViewClient != null && webView != null) 
        {
    		String html  = LorveraUtil.makeBanner(inLorveraBean.img,inLorveraBean.url, img_width, img_height);

         	// ICE_CREAM_SANDWICH and later use loadData; older versions use loadDataWithBaseURL
         	// with no base URL.
         	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
         		webView.loadData(html, "text/html", "utf-8");
         	else
         		webView.loadDataWithBaseURL(null, html,"text/html", "utf-8", null);
        }
    }
    
    private void loadHTMLCampaign(LorveraBean inLorveraBean,LorveraBannerController inAhmBannerController)
    {
    	LorveraLogController.debug("[LorveraBannerView] loadHTMLCampaign from " + inAhmBannerController.toString());
    	
    	if (webView != null && webViewClient != null ) 
        	webView.loadUrl(inLorveraBean.html);

    }
    /**
     * Mutates this view's existing params in place and does nothing when there are none; the
     * callers follow it with setLayoutParams, which applies the change.
     */
    public void resizeBanner(){

    	if(getLayoutParams() != null){
    		getLayoutParams().width = width;
    		getLayoutParams().height = height;
        }

    }
}
