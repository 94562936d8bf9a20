/*
 * Drives one ad placement (a banner, a popup or a survey) from the request through to display.
 * Construction stores the settings, and the first controller built in the process also fetches
 * server settings. loadAd() then chooses between uploading stored survey answers, a survey request
 * and a banner request. Each request creates a LorveraDeviceIdGetter with this controller as its
 * callback; didDeviceIDReceived() fetches the bean on a worker thread and posts display work to
 * the web-view makers with runOnUiThread. Their creation callbacks launch a popup, video or survey
 * activity, or attach a banner view, and the load callbacks can start a Timer that reloads
 * banners.
 */
package com.lorvera.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorvera.android.LorveraConstant.LorveraBannerAPIType;
import com.lorvera.android.LorveraConstant.LorveraBannerCampaignType;
import com.lorvera.android.LorveraConstant.LorveraBannerFadeOutDirection;
import com.lorvera.android.LorveraConstant.LorveraBannerStatus;
import com.lorvera.android.LorveraConstant.LorveraBannerType;
import com.lorvera.android.activity.LorveraBrowserActivity;
import com.lorvera.android.activity.LorveraPopupActivity;
import com.lorvera.android.activity.LorveraSurveyActivity;
import com.lorvera.android.activity.LorveraVideoActivity;
import com.lorvera.android.banner.LorveraBannerView;
import com.lorvera.android.banner.LorveraView;
import com.lorvera.android.bean.LorveraBean;
import com.lorvera.android.bean.LorveraBeanMaker;
import com.lorvera.android.bean.LorveraSurveyBeanMaker;
import com.lorvera.android.tools.LorveraDeviceIdGetter;
import com.lorvera.android.tools.LorveraDeviceIdGetterCallback;
import com.lorvera.android.tools.LorveraInformationGetter;
import com.lorvera.android.tools.LorveraLogController;
import com.lorvera.android.webview.client.LorveraBannerWebViewClient;
import com.lorvera.android.webview.client.LorveraPopupWebViewClient;
import com.lorvera.android.webview.client.LorveraSurveyWebViewClient;
import com.lorvera.android.webview.util.LorveraBannerWebViewMaker;
import com.lorvera.android.webview.util.LorveraPopupWebViewMaker;
import com.lorvera.android.webview.util.LorveraSurveyWebViewMaker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LorveraBannerController implements
								LorveraDeviceIdGetterCallback, 
								LorveraPopupWebViewMaker.LorveraPopupWebViewMakerCallback, 
								LorveraBannerWebViewMaker.LorveraBannerWebViewMakerCallback,
								LorveraSurveyWebViewMaker.LorveraSurveyWebViewMakerCallback, 
								LorveraPopupWebViewClient.LorveraPopupWebViewClientCallback,
								LorveraSurveyWebViewClient.LorveraSurveyWebViewClientCallback, 
								LorveraBannerWebViewClient.LorveraBannerWebViewClientCallback
{
	/**
	 * Static, so it is shared by every controller in the process. checkServerSetting() clears it,
	 * so only the first controller constructed triggers the settings request.
	 */
	public static boolean firstTimeInit = true;

	/**
	 * Static guard set after the beacon manager's start method has been invoked, so later settings
	 * responses in the same process do not start it again.
	 */
	public static boolean beaconStarted = false;

	private LorveraBannerWebViewMaker mBannerWebViewMaker;

	private Activity mRootActivity;

	public LorveraView lorveraView;

	public String adCode;

	public String appIdString;
	
	/**
	 * Passed to the bean makers with every banner or survey request; defaults to empty until a
	 * constructor overwrites it.
	 */
	public String mLocationCode="";
	public String mLandingUrl="";

	/**
	 * Moves from INIT to LOADING when a request starts, and to LOADED when the server returns
	 * nothing to show.
	 */
	public LorveraBannerStatus bannerStatus;

	/**
	 * Not final: startSurveyRequest() switches it to SURVEY, and the survey fallback switches it
	 * back to POPUP. Many branches and callbacks read it to choose their path.
	 */
	public LorveraBannerType bannerType;

	public LorveraBannerControllerListener lorveraBannerControllerListener;

	private LorveraBannerCampaignType mBannerCampaignType;

	/**
	 * Holds the current ad. The request methods only fire while it is null, so reload() and the
	 * survey fallback null it before requesting again.
	 */
	private LorveraBean mLorveraBean;

	private LorveraBeanMaker mLorveraBeanMaker;

	private double mDisplayWidth;

	private double mDisplayHeight;

	/**
	 * Set from outside through setPopupActivityActive(). While true, popup and survey creation
	 * callbacks do not launch an activity.
	 */
	private boolean isPopupActivityActive = false;
	/**
	 * Set once a popup, video or survey activity has been started and never cleared here, so each
	 * controller launches at most one such activity.
	 */
	private boolean isPopupActivityShown = false;

	/**
	 * Keeps a second submitSurveyResult() from starting while one is in flight. The worker thread
	 * clears it by posting to the UI thread.
	 */
	private boolean isSubmittingSurveyResult = false;

	private boolean mPopupForceLandscape;

	private Timer mAutoReloadTimer;

	private TimerTask mAutoReloadTimerTask;

	private LorveraBannerFadeOutDirection mBannerFadeOutDirection;

	/**
	 * The fade-out is applied only when both this and the duration are above zero, so the default
	 * of -1 leaves fading off.
	 */
	private int mBannerFadeoutDelayMillSeconds = -1;

	private int mBannerFadeoutDurationMillSeconds = -1;

	/**
	 * Milliseconds between automatic banner reloads. Any value of zero or below, including the
	 * default -1, keeps reloading off.
	 */
	private int mBannerAutoReloadDelay = -1;

	/**
	 * True while a reload schedule exists. The load, no-ad and failure callbacks check it so they
	 * do not schedule a second timer.
	 */
	private boolean mBannerStartedAutoReload = false;

	private String mUserPromptMessageForGooglePlayString;

	private String mUserPromptMessageForDial;

	private String mUserPromptMessageForSMS;

	private String mUserPromptCancel;

	private String mUserPromptConfirm;

	/**
	 * Set by destroy(). The web-view creation callbacks then do nothing.
	 */
	private boolean isDestroy =false;

	/**
	 * Writes a static flag, so it changes logging for every controller at once.
	 */
	public static void setDebuggingMode(boolean isDebug) {
		LorveraConstant.DEBUGGING = isDebug;
	}

	public LorveraBannerController(LorveraBannerType bannerType,
			Activity currentActivity, String adCode, String appId,
			String locationCode,
			LorveraBannerControllerListener lorveraBannerControllerListener) {
		// Uses the full screen size as the display area and chains to the constructor that takes
		// forceLandscape.
		this(bannerType, currentActivity, adCode, appId, locationCode, LorveraUtil
				.getScreenWidth(currentActivity), LorveraUtil
				.getScreenHeight(currentActivity),
				lorveraBannerControllerListener);
	}

	public LorveraBannerController(LorveraBannerType bannerType,
			Activity currentActivity, String adCode, String appId,
			String locationCode,
			LorveraBannerControllerListener lorveraBannerControllerListener,
			boolean forceLandscape) {
		this(bannerType, currentActivity, adCode, appId, locationCode, LorveraUtil
				.getScreenWidth(currentActivity), LorveraUtil
				.getScreenHeight(currentActivity),
				lorveraBannerControllerListener, forceLandscape);
	}

	public LorveraBannerController(LorveraBannerType bannerType,
			Activity currentActivity, String adCode, String appId, String locationCode,
			float displayWidth, float displayHeight,
			LorveraBannerControllerListener lorveraBannerControllerListener) {
		// forceLandscape defaults to false here.
		this(bannerType, currentActivity, adCode, appId, locationCode, displayWidth,
				displayHeight, lorveraBannerControllerListener, false);
	}

	public LorveraBannerController(LorveraBannerType bannerType,
			Activity currentActivity, String adCode, String appId, String locationCode,
			float displayWidth, float displayHeight,
			LorveraBannerControllerListener lorveraBannerControllerListener,
			boolean forceLandscape) {
		// loadAdImmediately defaults to true, so the ad request starts inside the constructor.
		this(bannerType, currentActivity, adCode, appId, locationCode, displayWidth,
				displayHeight, lorveraBannerControllerListener, forceLandscape,
				true);
	}

	public LorveraBannerController(LorveraBannerType bannerType,
			Activity currentActivity, String adCode, String appId, String locationCode,
			float displayWidth, float displayHeight,
			LorveraBannerControllerListener lorveraBannerControllerListener,
			boolean forceLandscape, boolean loadAdImmediately) {
		this.bannerType = bannerType;
		this.mRootActivity = currentActivity;
		this.adCode = adCode;
		this.bannerStatus = LorveraBannerStatus.LORVERA_STATUS_INIT;
		this.lorveraBannerControllerListener = lorveraBannerControllerListener;
		this.appIdString = appId;
		this.mLocationCode = locationCode;
		this.mDisplayWidth = displayWidth;
		this.mDisplayHeight = displayHeight;
		this.mPopupForceLandscape = forceLandscape;
		// Default fade-out direction. setLorveraBannerFadeOutDirection() can replace it before a
		// banner view is created.
		this.mBannerFadeOutDirection = LorveraBannerFadeOutDirection.LORVERA_BANNER_FADE_OUT_TO_TOP;

		// For popups, the caller's adCode is replaced by the code LorveraInformationGetter returns
		// for the requested orientation; every later request and intent uses the replaced value.
		if (bannerType == LorveraBannerType.LORVERA_BANNER_TYPE_POPUP) {
			this.adCode = LorveraInformationGetter.getPopupAdCode(
					currentActivity, forceLandscape, adCode);
		}

		// Runs before loadAd() so the settings request is queued first. Because the flag is
		// static, later controllers skip it.
		if (firstTimeInit) {
			checkServerSetting();
		}

		// When false, the caller must call loadAd() itself.
		if (loadAdImmediately)
			loadAd();
	}

	/**
	 * Reading the mark also writes it, so this returns true at most once for the "Lorvera"
	 * preferences file. When showSurveyWhenFirstLaunch is set, it always returns false and the
	 * file is not touched.
	 */
	private boolean isAppFirstLaunch() {
		boolean isFirst = false;

		// With the flag set, the mark is neither read nor written, so a popup never takes the
		// first-launch branch of loadAd().
		if (!LorveraConstant.showSurveyWhenFirstLaunch) {
			SharedPreferences sharedPreferences = mRootActivity
					.getSharedPreferences("Lorvera", Context.MODE_PRIVATE);

			boolean isFirstPopupShowed = sharedPreferences.getBoolean(
					"firstPopupShowed", false);
			if (!isFirstPopupShowed) {
				// commit() writes synchronously, so the mark is stored before this method returns.
				sharedPreferences
						.edit()
						.putBoolean("firstPopupShowed", true)
						.commit();
			}
			isFirst = !isFirstPopupShowed;
		}

		return isFirst;
	}

	/**
	 * Encodes one key or value as UTF-8 form data, falling back to the raw text if the charset
	 * lookup throws.
	 */
	private static String encodeQueryPart(String s) {
		try {
			return URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private void submitSurveyResult() {
		if (isSubmittingSurveyResult) {
			return;
		}
		isSubmittingSurveyResult = true;

		// If last submit is not 60mins ago, don't submit
		SharedPreferences submitSharedPreferences = mRootActivity
				.getSharedPreferences("LorveraSurveySubmit",
						Context.MODE_PRIVATE);
		// The default of -1 makes the gap huge on the first call, so the first submit is never
		// throttled. Times are in seconds.
		long lastSubmitTime = submitSharedPreferences.getLong(
				"lastSubmitTime", -1);
		long currentTime = System.currentTimeMillis() / 1000;

		// Example: with the last submit at 1000 s, a call at 4600 s (gap 3600) returns early, and
		// a call at 4601 s proceeds.
		if (currentTime - lastSubmitTime <= 3600L) {
			isSubmittingSurveyResult = false;
			return;
		}

		// Save current time
		SharedPreferences.Editor submitEditor = submitSharedPreferences.edit();
		// The timestamp is saved before the request is sent, so a failed upload still blocks
		// retries for the next hour.
		submitEditor.putLong("lastSubmitTime", currentTime);
		submitEditor.commit();

		LorveraLogController
				.debug("[LorveraBannerController] start submitSurveyResult()");

		final SharedPreferences preferences = mRootActivity
				.getSharedPreferences("LorveraSurvey",
						Context.MODE_PRIVATE);

		String urlString = "https://ads.example/hmapi/api/survey_res.do?";
		// Every stored survey answer becomes a query parameter, with a null value sent as an empty
		// string.
		Map<String, ?> map = preferences.getAll();
		int size = map.size();
		int count = 0;
		if (!map.isEmpty()) {
			LorveraLogController
					.debug("[LorveraBannerController] data found, start connection!");
			for (Map.Entry<String, ?> entity : map.entrySet()) {
				String mKey = entity.getKey();
				String mValue = entity.getValue() == null ? "" : entity
						.getValue().toString();
				urlString += encodeQueryPart(mKey) + "=" + encodeQueryPart(mValue);
				count++;
				// Puts '&' between parameters but not after the last; for example, two entries a=1
				// and b=2 append "a=1&b=2".
				if (count != size)
					urlString += "&";
			}

			final String finalSurveyUrl = urlString;

			// The HTTP call runs on its own thread because a blocking network call cannot run on
			// the UI thread. Preference and flag updates are posted back to the UI thread.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					HttpURLConnection conn = null;
					try {
						URL url = new URL(finalSurveyUrl);
						// This is a static setting, so it turns off redirect following for every
						// HttpURLConnection opened afterwards in the process, not just this one.
						HttpURLConnection.setFollowRedirects(false);

						conn = (HttpURLConnection) url
								.openConnection();
						conn.setConnectTimeout(10000);
						// getResponseCode() sends the request. Only a 2xx status clears the stored
						// answers; any other status keeps them for a later submit.
						if (conn.getResponseCode() >= 200
								&& conn.getResponseCode() < 300) {
							mRootActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LorveraLogController
											.debug("[LorveraBannerController] Success to send result, remove object!");
									preferences.edit().clear().commit();
								}
							});
						} else {
							mRootActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LorveraLogController
											.debug("[LorveraBannerController] Failure to send result.......");
								}
							});
						}
					} catch (final MalformedURLException e) {
						mRootActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LorveraLogController.error(
										"[LorveraBannerController] MalformedURLException: ", e);
							}
						});
					} catch (final IOException e) {
						mRootActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LorveraLogController.error(
										"[LorveraBannerController] IOException: ", e);
							}
						});
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
						// Runs after success, failure or exception alike, so the in-flight flag is
						// always released.
						mRootActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LorveraLogController
										.debug("[LorveraBannerController] end submitSurveyResult()");
								isSubmittingSurveyResult = false;
							}
						});
					}
				}
			});
			thread.start();
		} else {
			LorveraLogController
					.debug("[LorveraBannerController] No data stored in shared preferences, submitSurveyResult() end.");
			isSubmittingSurveyResult = false;
		}
	}

	public void startBeacon() {
		try {
			// Looks up the beacon manager by name through reflection, so the code still runs when
			// that class is absent. Every exception, including a missing class or method, is
			// swallowed in the empty catch.
			Class<?> clsLorveraBeaconManager = Class
					.forName("com.lorvera.beacon.LorveraBeaconManager");
			Method methodIsActive = clsLorveraBeaconManager.getMethod("isActive",
					Context.class);

			// Both methods are invoked as statics (null target) with the application context. A
			// null result throws at getClass() and is swallowed like any other failure.
			Object returnObj = methodIsActive.invoke(null,
					mRootActivity.getApplicationContext());

			LorveraLogController.debug("Return Obj: "
					+ returnObj.getClass().toString() + ", "
					+ returnObj.toString());

			// Only a Boolean result is trusted; any other return type skips the start.
			if (returnObj.getClass().equals(Class.forName("java.lang.Boolean"))) {

				Boolean isActive = (Boolean) returnObj;

				if (isActive == false && beaconStarted == false) {
					Method methodStart = clsLorveraBeaconManager.getMethod("start",
							Context.class);

					methodStart.invoke(null, mRootActivity.getApplicationContext());

					beaconStarted = true;
				}
			}
		} catch (Exception e) {

		}
	}

	public void checkServerSetting() {
		LorveraLogController
				.debug("[LorveraBannerController] start checkServerSetting()");
		// Cleared before the request is created, so a second constructor call during the lookup
		// does not queue another settings request.
		firstTimeInit = false;

		// The SETTINGS API type makes didDeviceIDReceived() call getLorveraSettings() instead of a
		// bean fetch.
		new LorveraDeviceIdGetter(mRootActivity, this,
				LorveraBannerAPIType.LORVERA_BANNER_API_SETTINGS);
	}

	public void loadAd() {
		// isAppFirstLaunch() is evaluated before the type check, so a call from a non-popup
		// controller also records the first-launch mark.
		if (isAppFirstLaunch()
				&& bannerType == LorveraBannerType.LORVERA_BANNER_TYPE_POPUP) {
			startBannerRequest();
		} else {
			// Stored survey answers are uploaded on every non-first-launch load, whatever the
			// banner type; the upload has its own hourly throttle.
			submitSurveyResult();
			if (bannerType == LorveraBannerType.LORVERA_BANNER_TYPE_POPUP
					&& LorveraUtil.shouldLoadNewSurvey(mRootActivity)) {
				startSurveyRequest();
			} else {
				startBannerRequest();
			}
		}
	}

	/**
	 * Returns true only for a non-null bean whose id is non-null and not "0" after trimming; for
	 * example, id " 0 " gives false and "12" gives true.
	 */
	private boolean isShow(LorveraBean lorveraBean) {
		boolean isShow = false;

		if (lorveraBean != null) {
			String id = lorveraBean.id;
			if (id != null
					&& !(id.trim().equals("0"))) {
				isShow = true;
			}
		}

		return isShow;
	}

	private void startSurveyRequest() {
		LorveraLogController
				.debug("[LorveraBannerController] getLorveraSurveyBeanFromServer() lorveraBean = ["
						+ mLorveraBean + "]");
		// An already-held bean blocks a new request, so callers must null mLorveraBean to force
		// one.
		if (mLorveraBean == null) {
			bannerStatus = LorveraBannerStatus.LORVERA_STATUS_LOADING;
			// Switching the type routes didDeviceIDReceived() to getLorveraSurveyBean(). If no
			// survey comes back, the type is switched back to popup and a popup is requested.
			bannerType = LorveraBannerType.LORVERA_BANNER_TYPE_SURVEY;
			try {
				new LorveraDeviceIdGetter(mRootActivity, this);
				// getLorveraSurveyBean() later casts this field, so it must be a
				// LorveraSurveyBeanMaker whenever the type is SURVEY.
				mLorveraBeanMaker = new LorveraSurveyBeanMaker(mRootActivity);
			} catch (Exception e) {
				LorveraLogController.error(
						"[LorveraBannerController] getLorveraSurveyBeanFromServer()", e);
			}
		}
	}

	private void startBannerRequest() {
		LorveraLogController
				.debug("[LorveraBannerController] getLorveraBeanFromServer() lorveraBean = ["
						+ mLorveraBean + "]");
		// The same guard as the survey path: a held bean means no request. reload() clears the
		// bean first.
		if (mLorveraBean == null) {
			bannerStatus = LorveraBannerStatus.LORVERA_STATUS_LOADING;
			try {
				new LorveraDeviceIdGetter(mRootActivity, this);
				mLorveraBeanMaker = new LorveraBeanMaker(mRootActivity);
			} catch (Exception e) {
				LorveraLogController.error(
						"[LorveraBannerController] getLorveraBeanFromServer()", e);
				// Removes any reload schedule when the request cannot be set up.
				stopAutoReload();
			}
		}
	}

	/* Utilities */
	private void setupCampaign() {
		// The banner view is made by an instance maker that calls back through
		// didLorveraBannerViewCreated(). Popup and survey use static makers whose clients later
		// appear as static fields.
		if (bannerType == LorveraBannerType.LORVERA_BANNER_TYPE_BANNER) {
			if (mLorveraBean != null) {
				mBannerWebViewMaker = new LorveraBannerWebViewMaker(this,
						mRootActivity, adCode, mLorveraBean,
						(int) mDisplayWidth, this, this);
			} else {
				// A missing bean for a banner starts a fresh request on the UI thread instead of
				// building an empty view.
				mRootActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startBannerRequest();
					}
				});
			}
		} else if (bannerType == LorveraBannerType.LORVERA_BANNER_TYPE_POPUP) {
			LorveraPopupWebViewMaker.createPopupWebView(
					this,
					mRootActivity,
					adCode,
					mLorveraBean,
					(int) mDisplayWidth, (int) mDisplayHeight,
					this, this,
					mPopupForceLandscape);
		} else if (bannerType == LorveraBannerType.LORVERA_BANNER_TYPE_SURVEY) {
			LorveraSurveyWebViewMaker.createSurveyWebView(
					this,
					mRootActivity,
					adCode,
					appIdString,
					mLorveraBean,
					(int) mDisplayWidth, (int) mDisplayHeight,
					this, this);
		}
	}

	private void startAutoReload() {
		// The timer and task are created only when absent, so repeated calls while a schedule
		// exists add no second schedule.
		if (mAutoReloadTimer == null) {
			mAutoReloadTimer = new Timer("mAutoReloadTimer");
		}

		if (mAutoReloadTimerTask == null) {
			mAutoReloadTimerTask = new TimerTask() {

				@Override
				public void run() {
					reloadLorveraBanner();
				}
			};
			// The first run and the period both use the same delay in milliseconds. Callers only
			// get here with a delay above zero, because Timer rejects a non-positive period. The
			// task runs on the timer thread, and reloadLorveraBanner() posts its view work to the
			// UI thread.
			mAutoReloadTimer.scheduleAtFixedRate(mAutoReloadTimerTask,
					mBannerAutoReloadDelay, mBannerAutoReloadDelay);
		}

		// Set even when a task already existed, so the callbacks that check it stop scheduling.
		mBannerStartedAutoReload = true;
	}

	private void stopAutoReload() {
		// A cancelled Timer cannot be rescheduled, so both references are nulled to make
		// startAutoReload() build new ones.
		if (mAutoReloadTimerTask != null) {
			mAutoReloadTimerTask.cancel();
			mAutoReloadTimerTask = null;
		}
		if (mAutoReloadTimer != null) {
			mAutoReloadTimer.cancel();
			mAutoReloadTimer = null;
		}
		mBannerStartedAutoReload = false;
	}

	private void reload() {
		// Clearing the bean lets startBannerRequest() pass its null guard. Only banners request
		// again; other types just lose the bean.
		mLorveraBean = null;
		if (bannerType == LorveraBannerType.LORVERA_BANNER_TYPE_BANNER) {
			mRootActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startBannerRequest();
				}
			});
		}
	}

	/* Public Method */
	public void setLorveraBannerAutoReload(int autoReload) {
		// The delay is stored first so that callbacks firing later (page finished, no ad, load
		// failure) can start the schedule when no view exists yet.
		mBannerAutoReloadDelay = autoReload;
		// Any old schedule is removed, which also clears mBannerStartedAutoReload, so a positive
		// delay with a current view always restarts with the new period. For example, 30000
		// reloads every 30 seconds.
		stopAutoReload();
		if (lorveraView != null) {
			if (autoReload > 0 && !mBannerStartedAutoReload) {
				startAutoReload();
			}
		}

	}

	public void stopLorveraBannerAutoReload() {
		// A delay of 0 stops the timer and keeps it stopped, since every start path requires a
		// delay above zero.
		setLorveraBannerAutoReload(0);
	}

	public void reloadLorveraBanner() {
		// Only banners reload. This is also called from the timer thread, so the view removal is
		// posted to the UI thread.
		if (bannerType == LorveraBannerType.LORVERA_BANNER_TYPE_BANNER) {
			if (lorveraView != null) {
				mRootActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ViewGroup viewGroup = ((ViewGroup) lorveraView
								.getParent());
						if (viewGroup != null) {
							viewGroup.removeView(lorveraView);
						}
					}
				});
			}
			// reload() runs immediately on the calling thread; the new request itself is posted to
			// the UI thread by reload().
			reload();
		}
	}

	public void setLorveraBannerFadeoutDelay(int delay, int duration) {
		// Applied only when a banner page finishes loading, and only when both values are above
		// zero.
		mBannerFadeoutDelayMillSeconds = delay;
		mBannerFadeoutDurationMillSeconds = duration;
	}

	public void setLorveraBannerFadeOutDirection(
			LorveraBannerFadeOutDirection fadeOutDirection) {
		mBannerFadeOutDirection = fadeOutDirection;
	}

	public void setLorveraBannerControllerListener(
			LorveraBannerControllerListener lorveraBannerControllerListener) {
		this.lorveraBannerControllerListener = lorveraBannerControllerListener;
	}

	public void setPopupActivityActive(boolean b) {
		isPopupActivityActive = b;
	}

	public void setPromptMessage(String googlePlay, String dial, String sms,
			String cancel, String confirm) {
		mUserPromptMessageForGooglePlayString = googlePlay;
		mUserPromptMessageForDial = dial;
		mUserPromptMessageForSMS = sms;
		mUserPromptCancel = cancel;
		mUserPromptConfirm = confirm;

		// Pushes the text to whatever is currently showing. Popups also receive the stored text
		// when their web view is created.
		setUserPromptMessage();
	}

	public void destroy() {
		isDestroy = true;
		// Cancelling the timer stops further reloads scheduled by it.
		stopAutoReload();
		try {
			// Only an exact LorveraBannerView is destroyed, because getClass().equals excludes
			// subclasses. isDestroy makes later web-view-created callbacks do nothing.
			if (lorveraView != null
					&& lorveraView.getClass().equals(LorveraBannerView.class)) {
				((LorveraBannerView) lorveraView).destoryBanner();
			}
		} catch (Exception e) {
		}
	}

	/* Private Method */
	private void setUserPromptMessage() {
		// The popup and survey clients are static fields on their makers, so they hold whichever
		// client was created last, not necessarily this controller's.
		if (bannerType == LorveraBannerType.LORVERA_BANNER_TYPE_BANNER
				&& lorveraView != null) {
			lorveraView.setPromptMessage(mUserPromptMessageForGooglePlayString,
					mUserPromptMessageForDial, mUserPromptMessageForSMS,
					mUserPromptCancel, mUserPromptConfirm);
		} else if (bannerType == LorveraBannerType.LORVERA_BANNER_TYPE_POPUP
				&& LorveraPopupWebViewMaker.lorveraPopupWebViewClient != null) {
			LorveraPopupWebViewMaker.lorveraPopupWebViewClient.setPromptMessage(
					mUserPromptMessageForGooglePlayString,
					mUserPromptMessageForDial, mUserPromptMessageForSMS,
					mUserPromptCancel, mUserPromptConfirm);
		} else if (bannerType == LorveraBannerType.LORVERA_BANNER_TYPE_SURVEY
				&& LorveraSurveyWebViewMaker.lorveraSurveyWebViewClient != null) {
			LorveraSurveyWebViewMaker.lorveraSurveyWebViewClient.setPromptMessage(
					mUserPromptMessageForGooglePlayString,
					mUserPromptMessageForDial, mUserPromptMessageForSMS,
					mUserPromptCancel, mUserPromptConfirm);
		}
	}

	/* LorveraDeviceIdGetterCallback Methods Implementation */
	@Override
	public void didDeviceIDReceived(final LorveraDeviceIdGetter deviceIDGetter) {
		// The bean makers and settings request run on a new thread; each result is posted back
		// with runOnUiThread before any view or activity is touched.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (deviceIDGetter.apiType == LorveraBannerAPIType.LORVERA_BANNER_API_SETTINGS) {
						getLorveraSettings(deviceIDGetter.getDeviceId(),
								deviceIDGetter.getDeviceIdStatus());
					} else {
						// bannerType is read when the thread runs, so the switch made by
						// startSurveyRequest() decides the route.
						if (bannerType == LorveraBannerType.LORVERA_BANNER_TYPE_SURVEY) {
							getLorveraSurveyBean(deviceIDGetter.getDeviceId(),
									deviceIDGetter.getDeviceIdStatus());
						} else {
							getLorveraBean(deviceIDGetter.getDeviceId(),
									deviceIDGetter.getDeviceIdStatus());
						}
					}
				} catch (Exception e) {
					LorveraLogController.error(
							"[LorveraBannerController] didDeviceIDReceived()", e);
				}
			}
		}).start();
	}

	private void getLorveraSurveyBean(String deviceId, boolean isEncrypted) {
		// The cast depends on startSurveyRequest() having set a LorveraSurveyBeanMaker whenever the
		// type is SURVEY.
		mLorveraBean = ((LorveraSurveyBeanMaker) mLorveraBeanMaker)
				.getLorveraSurveyBean(mRootActivity, adCode,
						LorveraUtil.getScreenWidth(mRootActivity),mLocationCode, deviceId, appIdString,
						isEncrypted);

		// isShow() decides between showing the survey and falling back to a popup request.
		boolean showSurvey = isShow(mLorveraBean);
		LorveraLogController
				.debug("[LorveraBannerController] getLorveraSurveyBeanFromServer() showSurvey = ["
						+ showSurvey + "], activity = [" + mRootActivity + "]");
		if (showSurvey && mRootActivity != null) {
			LorveraLogController.info("[LorveraBannerController] requestAd: adCode = ["
					+ adCode
					+ "], ID = ["
					+ mLorveraBean.id
					+ "], activity.isFinishing() = "
					+ mRootActivity.isFinishing());
			// When the activity is finishing, nothing is shown and no fallback runs.
			if (!mRootActivity.isFinishing()) {
				mRootActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mBannerCampaignType = LorveraBannerCampaignType.LORVERA_CAMPAIGN_TYPE_SURVEY;
						setupCampaign();
					}
				});
			}
		} else {
			// The fallback nulls the bean and resets the status so startBannerRequest() passes its
			// guard, now as a popup request.
			mRootActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mLorveraBean = null;
					bannerStatus = LorveraBannerStatus.LORVERA_STATUS_INIT;
					bannerType = LorveraBannerType.LORVERA_BANNER_TYPE_POPUP;

					startBannerRequest();
				}
			});
		}

	}

	private void getLorveraBean(String deviceId, boolean isEncrypted) {
		// The request uses the current screen width from LorveraUtil, not the display width given
		// to the constructor.
		mLorveraBean = mLorveraBeanMaker.getLorveraBean(mRootActivity, adCode,
				LorveraUtil.getScreenWidth(mRootActivity),mLocationCode, deviceId, appIdString, isEncrypted);

		boolean showBanner = isShow(mLorveraBean);
		LorveraLogController
				.debug("[LorveraBannerController] getLorveraBeanFromServer() showBanner = ["
						+ showBanner + "], activity = [" + mRootActivity + "]");
		if (showBanner && mRootActivity != null) {
			LorveraLogController.info("[LorveraBannerController] requestAd: adCode = ["
					+ adCode
					+ "], ID = ["
					+ mLorveraBean.id
					+ "], activity.isFinishing() = "
					+ mRootActivity.isFinishing());
			// A finishing activity gets neither a view nor a no-ad callback.
			if (!mRootActivity.isFinishing()) {
				mRootActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setupCampaign();
					}
				});
			}
		} else {
			mRootActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// With nothing to show, the load still counts as finished: the status becomes
					// LOADED and the listener hears openNoAdCallback.
					bannerStatus = LorveraBannerStatus.LORVERA_STATUS_LOADED;
					if (bannerType == LorveraBannerType.LORVERA_BANNER_TYPE_BANNER) {
						lorveraView = null;
					}
					if (lorveraBannerControllerListener != null) {
						LorveraLogController
								.debug("[LorveraBannerController] Banner: lorveraNoAdCallback.openNoAdCallback()..."
										+ adCode);
						lorveraBannerControllerListener
								.openNoAdCallback(LorveraBannerController.this);
					}
					// For banners, the schedule is started here so a later reload can retry after
					// an empty response.
					if (bannerType == LorveraBannerType.LORVERA_BANNER_TYPE_BANNER
							&& mBannerAutoReloadDelay > 0
							&& !mBannerStartedAutoReload) {
						startAutoReload();
					}
				}
			});
		}
	}

	private void getLorveraSettings(String deviceId, boolean isEncrypted) {
		String appBundle = mRootActivity.getPackageName();
		String ver = "";
		String device = "";
		String os = "";

		try {
			// Each value is URL-encoded before it is put into the query string.
			ver = URLEncoder.encode("3.0.10", "utf-8");
			device = URLEncoder.encode(Build.MODEL, "utf-8");
			os = URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");
		} catch (UnsupportedEncodingException e) {
			LorveraLogController.error("[LorveraBeanMaker] Error:", e);
		}

		// A new Volley queue is made per call, and the response listeners run on the main thread.
		RequestQueue queue = Volley.newRequestQueue(mRootActivity);
		String url = "https://ads.example/hmapi/api/settings.json?s="
				+ deviceId + "&ver=" + ver + "&device=" + device + "&os=" + os
				+ "&app_id=" + appBundle;
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LorveraLogController
								.debug("[LorveraBannerController] checkServerSetting onResponse()");
						try {
							LorveraLogController
									.debug("[LorveraBannerController] checkServerSetting onResponse EnableLocation : "
											+ response
													.getJSONObject("setting")
													.getString(
															"EnableLocation")
													.toString());

							// Start the beacon when location is enabled
							if (response.getJSONObject("setting")
									.getDouble("EnableLocation") == 1) {
								startBeacon();
							}
						} catch (JSONException e1) {
							LorveraLogController
									.debug("[LorveraBannerController] checkServerSetting onResponse() JSONException : "
											+ e1.toString());
							e1.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LorveraLogController
								.debug("[LorveraBannerController] checkServerSetting onErrorResponse()");
					}
				});
		queue.add(jsObjRequest);
	}

	/*
	 * LorveraPopupWebViewMakerCallback Methods Implementation
	 */
	@Override
	public void didLorveraPopupWebViewCreated() {
		// All three guards must pass: not destroyed, no popup activity reported active from
		// outside, and nothing shown yet by this controller.
		if(!isDestroy){
			if (!isPopupActivityActive && !isPopupActivityShown) {
				// The client is read from a static field on the maker, so it is the one the maker
				// just created.
				mBannerCampaignType = LorveraPopupWebViewMaker.lorveraPopupWebViewClient
						.getCampaignType();
				LorveraPopupWebViewMaker.lorveraPopupWebViewClient.setPromptMessage(
						mUserPromptMessageForGooglePlayString, mUserPromptMessageForDial,
						mUserPromptMessageForSMS, mUserPromptCancel, mUserPromptConfirm);
	
				// Callback for Did Load Banner
				if (lorveraBannerControllerListener != null) {
					LorveraLogController
					.debug("[LorveraBannerController] didLoadBanner, type = PopUp");
					lorveraBannerControllerListener.didLoadBanner(LorveraBannerController.this);
				}
	
				// Set Callback for clicking on Banner
				LorveraPopupWebViewMaker.lorveraPopupWebViewClient.setLorveraBannerController(this);
	
				// A non-null videoUrl selects the video activity. Both branches pass the same ad
				// code, bean and landscape extras.
				if (mLorveraBean.videoUrl != null) {
					Intent i = new Intent(mRootActivity, LorveraVideoActivity.class);
					i.putExtra("lorvera_popup_starting_mode_key", 1);
					i.putExtra("lorvera_popup_ad_code_key", adCode);
					i.putExtra("lorvera_popup_lorvera_bean_key", mLorveraBean);
					i.putExtra("lorvera_popup_landscape",
							mPopupForceLandscape);
					mRootActivity.startActivity(i);
				} else {
					Intent i = new Intent(mRootActivity, LorveraPopupActivity.class);
					i.putExtra("lorvera_popup_starting_mode_key", 1);
					i.putExtra("lorvera_popup_ad_code_key", adCode);
					i.putExtra("lorvera_popup_lorvera_bean_key", mLorveraBean);
					i.putExtra("lorvera_popup_landscape",
							mPopupForceLandscape);
					mRootActivity.startActivity(i);
				}
	
				// Set right after the start request, so a second creation callback cannot open
				// another activity.
				isPopupActivityShown = true;
	
				// Callback for Did Show Banner
				if (lorveraBannerControllerListener != null) {
					LorveraLogController
							.debug("[LorveraBannerController] didShowBanner, type = PopUp");
					lorveraBannerControllerListener.didShowBanner(LorveraBannerController.this);
				}
			}
		}
	}

	@Override
	public void didLorveraSurveyWebViewCreated() {
		if(!isDestroy){
			if (!isPopupActivityActive && !isPopupActivityShown) {
	
				// Callback for Did Load Banner
				if (lorveraBannerControllerListener != null) {
					LorveraLogController
							.debug("[LorveraBannerController] didLoadBanner, type: Survey");
					lorveraBannerControllerListener.didLoadBanner(LorveraBannerController.this);
				}
	
				// Set Callback for clicking on Banner
				LorveraSurveyWebViewMaker.lorveraSurveyWebViewClient
						.setLorveraBannerController(this);
	
				// The survey activity gets no landscape extra, unlike the popup and video
				// activities.
				Intent i = new Intent(mRootActivity, LorveraSurveyActivity.class);
				i.putExtra("lorvera_popup_starting_mode_key", 1);
				i.putExtra("lorvera_popup_ad_code_key", adCode);
				i.putExtra("lorvera_popup_lorvera_bean_key", mLorveraBean);
				mRootActivity.startActivity(i);
	
				isPopupActivityShown = true;
	
				// Callback for Did Show Banner
				if (lorveraBannerControllerListener != null) {
					LorveraLogController
							.debug("[LorveraBannerController] didShowBanner, type: Survey");
					lorveraBannerControllerListener.didShowBanner(LorveraBannerController.this);
				}
			}
		}
	}

	@Override
	public void didLorveraBannerViewCreated(LorveraBannerView bannerView) {
		if(!isDestroy){
			// The old view is detached before it is replaced, so reloads do not stack banners in
			// the parent.
			if (lorveraView != null) {
				ViewGroup vg = ((ViewGroup) lorveraView.getParent());
				if (vg != null) {
					vg.removeView(lorveraView);
				}
			}
			bannerView.setLorveraBannerControllerListener(lorveraBannerControllerListener);
			bannerView.setBannerFadeOutDirection(mBannerFadeOutDirection);
			mBannerCampaignType = bannerView.bannerCampaignType;
	
			lorveraView = bannerView;
	
			lorveraView.setLorveraBannerController(this);
			
			// Callback for Did Load Banner
			if (lorveraBannerControllerListener != null) {
				LorveraLogController.debug("[LorveraBannerController] didLoadBanner, type = Banner");
				lorveraBannerControllerListener.didLoadBanner(LorveraBannerController.this);
			}
			// didLoadBanner fires before content loading starts; didShowBanner waits for
			// bannerWebViewDidPageFinished().
			lorveraView.loadContent();
		}
	}

	/*
	 * LorveraWebViewClientCallback Methods Implementation
	 */
	@Override
	public void createLorveraBrowserActivity(String loadUrl) {
		// These setters are static, so the browser activity sees whichever controller opened a
		// browser most recently.
		LorveraBrowserActivity.setLorveraBannerController(this);
		LorveraBrowserActivity
				.setLorveraBannerControllerListener(lorveraBannerControllerListener);

		LorveraLogController
				.debug("[LorveraBannerController] Start Create Lorvera Browser. URL = "
						+ loadUrl);
		Intent i = new Intent(mRootActivity, LorveraBrowserActivity.class);
		// The browser receives the banner and campaign type, the ad code, the orientation flag and
		// the URL as extras.
		i.putExtra("lorveraBannerType", bannerType);
		i.putExtra("lorveraCampaignType", mBannerCampaignType);
		i.putExtra("lorvera_popup_ad_code_key", adCode);
		i.putExtra("lorvera_popup_landscape", mPopupForceLandscape);
		i.putExtra("lorveraBrowserLoadUrl", loadUrl);
		mRootActivity.startActivity(i);

		// Callback for Did Show In-App Browser
		if (lorveraBannerControllerListener != null) {
			LorveraLogController
					.debug("[LorveraBannerController] didStartInAppBrowser");
			lorveraBannerControllerListener.didShowInAppBrowser(
					LorveraBannerController.this, loadUrl);
		}
	}

	@Override
	public void webViewLoadFailed() {
		if (lorveraBannerControllerListener != null) {
			LorveraLogController.debug("[LorveraBannerController] didLoadFailed");
			lorveraBannerControllerListener
					.didLoadFailed(LorveraBannerController.this);
		}
		// A failed banner load starts the reload schedule so the ad is retried after the
		// configured delay.
		if (bannerType == LorveraBannerType.LORVERA_BANNER_TYPE_BANNER
				&& mBannerAutoReloadDelay > 0 && !mBannerStartedAutoReload) {
			startAutoReload();
		}
	}

	@Override
	public void webViewDidClick() {
		if (lorveraBannerControllerListener != null) {
			LorveraLogController.debug("[LorveraBannerController] didClick");
			// Reports the current bean's url, not a URL taken from the click itself.
			lorveraBannerControllerListener.didClick(LorveraBannerController.this,
					mLorveraBean.url);
		}
	}

	@Override
	public void bannerWebViewDidPageFinished() {
		// The casts here assume lorveraView is a LorveraBannerView. Only the banner path assigns it.
		if (lorveraView != null) {
			((LorveraBannerView) lorveraView).setBannerShown(true);

			// Callback for Did Show Banner
			if (lorveraBannerControllerListener != null) {
				LorveraLogController
						.debug("[LorveraBannerController] didShowBanner, type = Banner");
				lorveraBannerControllerListener.didShowBanner(LorveraBannerController.this);
			}

			((LorveraBannerView) lorveraView).resizeBanner();

			// The fade-out is set only when both values were given above zero through
			// setLorveraBannerFadeoutDelay().
			if (mBannerFadeoutDelayMillSeconds > 0
					&& mBannerFadeoutDurationMillSeconds > 0) {
				((LorveraBannerView) lorveraView)
						.setFadeOutDelay(mBannerFadeoutDelayMillSeconds,
								mBannerFadeoutDurationMillSeconds);
			}

			// Once the banner has been shown, the reload schedule starts if a delay is set and no
			// schedule exists.
			if (mBannerAutoReloadDelay > 0 && !mBannerStartedAutoReload) {
				startAutoReload();
			}
		}

	}

}
