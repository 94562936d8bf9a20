/*
 * Tracks activity lifecycle events and turns them into LorveraManager notifications. A static
 * counter of started activities decides foreground and background: the onStart that raises it to 1
 * reports the app active, and each onStop that brings it to zero or below reports it resigned.
 * onResume posts a delayed activity-change report, plus a banner reload once onPause has been
 * seen. The paused flag is only ever set to true here, so after the first pause every resume also
 * reloads. One lazily created instance keeps the context of the first call.
 */
package com.lorvera.sdk.handler;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.lorvera.sdk.manager.LorveraManager;
import com.lorvera.sdk.utilities.LorveraLogController;

import java.util.Objects;

/**
 * Lorvera handler - receiver background and foreground events
 */
public class LorveraHandler {
	
	/*
	 * Static
	 */
	
	private static LorveraHandler instance;
	
	
	/*
	 * Variables
	 */
	
	private final String tag;
	
	private Context context;
	/**
	 * Static, so it belongs to the class rather than the instance; it counts onStart calls not yet
	 * matched by onStop.
	 */
	private static int activeCount;
	private static boolean backButtonPressed;
	private boolean paused;
	
	private PowerManager powerManager;
	
	private Handler resumeHandler;
	
	/*
	 * Constructor
	 */
	
	private LorveraHandler(Context context) {
		tag = LorveraHandler.class.getName();
		paused = false;
		
		Objects.requireNonNull(context, "context cannot be null.");
		this.context = context;
		this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	}
	
	/**
	 * Later calls ignore their context argument and return the instance built on the first call.
	 */
	public static LorveraHandler getInstance(Context context) {
		if (instance == null) {
			instance = new LorveraHandler(context);
		}
		return instance;
	}
	
	public void onStart() {
		LorveraLogController.debug("[LorveraHandler] onStart()");
		Log.i(tag, "onStart active:" + activeCount);
		// Pre-increment means only the step from 0 to 1 notifies; for example, two activities
		// starting give counts 1 then 2 and a single notification.
		if (++activeCount == 1) {
			// App entered foreground.
			Log.i(tag, "applicationWillEnterForeground");
			LorveraManager.notifyApplicationBecomeActive(this.context);
		}
	}
	
	public void onStop() {
		LorveraLogController.debug("[LorveraHandler] onStop()");
		Log.i(tag, "onStop active:" + activeCount);
		// Clamped back to zero so an onStop without a matching onStart cannot drive the count
		// negative; each such call still notifies again.
		if (--activeCount <= 0) {
			activeCount = 0;
			// App entered background
			Log.i(tag, "applicationDidEnterBackground");
			LorveraManager.notifyApplicationResignActive(this.context);
		}
	}
	
	public void onBackPressed() {
		LorveraLogController.debug("[LorveraHandler] onBackPressed()");
		backButtonPressed = true;
	}
	
	/**
	 * Returns true when the manager wants the back press and has been notified, false so the
	 * caller handles it normally.
	 */
	public boolean lorveraBackButtonPressed() {
		LorveraLogController.debug("[LorveraHandler] lorveraBackButtonPressed()");
		if (LorveraManager.isLorveraNeedOverrideBackPress()) {
			LorveraManager.notifyBackButtonDidPress(this.context);
			return true;
		} else {
			return false;
		}
	}
	
	public void onResume() {
		LorveraLogController.debug("[LorveraHandler] onResume()");
		Log.i(tag, "onResume");
		
		// new Handler() binds to the calling thread's looper, so onResume must run on a thread
		// with a looper; both runnables fire about one second later.
		resumeHandler = new Handler();
		resumeHandler.postDelayed(new Runnable() {
			@Override
		  	public void run() {
				reportActivityChange();
		  	}
		}, 1000);
		
		// Reload banners when coming back after a pause
		if (paused) {
			resumeHandler.postDelayed(new Runnable() {
				@Override
			  	public void run() {
					reloadBanner();
			  	}
			}, 1000);
		}
	}
	
	public void onPause() {
		LorveraLogController.debug("[LorveraHandler] onPause()");
		Log.i(tag, "onPause");

		if (!paused) {
			paused = true;
		}
	}
	
	private void reportActivityChange() {
		LorveraLogController.debug("[LorveraHandler] activityDidChange()");
		Log.i(tag, "activityDidChange");
		LorveraManager.notifyActivityFocusChanged(this.context);
	}
	
	private void reloadBanner() {
		LorveraLogController.debug("[LorveraHandler] reloadBanner()");
		Log.i(tag, "reloadBanner");
		LorveraManager.notifyBannerReload(this.context);
	}
	
	/**
	 * Reloads at once, unlike the one-second delayed reload in onResume.
	 */
	public void onFragmentViewCreated() {
		LorveraLogController.debug("[LorveraHandler] onFragmentViewCreated()");
		Log.i(tag, "onFragmentViewCreated");
		reloadBanner();
	}
}
