/*
 * Sends ad, settings and tracking requests over HTTP through one process-wide instance. The
 * constructor builds a single OkHttpClient shared by two Retrofit services, one per base URL, then
 * captures device and app details once into deviceInfo. Each request method copies fields into a
 * request model, flattens it with getMap into a parameter map, and enqueues the call
 * asynchronously. getSetting and getLorveraModal report back through a
 * LorveraNetworkManagerListener, while the two tracking methods only log the outcome. getInstance
 * must run before any request method, since the services and deviceInfo exist only after
 * construction.
 */
package com.lorvera.sdk.utilities.Helper.NetworkHelper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.utilities.Helper.NetworkHelper.RequestModal.LorveraAdsRequestModal;
import com.lorvera.sdk.utilities.Helper.NetworkHelper.RequestModal.LorveraDeviceInfo;
import com.lorvera.sdk.utilities.Helper.NetworkHelper.RequestModal.LorveraSettingRequestModal;
import com.lorvera.sdk.utilities.Helper.NetworkHelper.RequestModal.LorveraTrackRequestModal;
import com.lorvera.sdk.utilities.Helper.NetworkHelper.ResponseModal.LorveraModalResponse;
import com.lorvera.sdk.utilities.Helper.NetworkHelper.ResponseModal.LorveraSettingResponse;
import com.lorvera.sdk.utilities.Helper.NetworkHelper.Service.LorveraAPIService;
import com.lorvera.sdk.utilities.Helper.NetworkHelper.Service.LorveraTrackService;
import com.lorvera.sdk.utilities.LorveraLogController;
import com.lorvera.sdk.utilities.LorveraUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LorveraNetworkManager {
    /**
     * Retrofit requires a base URL ending in "/" and resolves the relative paths declared in the
     * service interfaces against it; without the trailing slash, Retrofit.Builder.baseUrl throws.
     */
    private static final String adBaseUrl = "https://ad.sample-ads.example/hmapi/v2/";
    private static final String trackBaseUrl = "https://trk.sample-ads.example/api/v1/";
	/**
	 * Used only as the connect timeout; read and write timeouts keep OkHttp's defaults.
	 */
	private static final int timeoutMillis = 5000;
	/**
	 * Static, yet assigned in the constructor, so both services are null until the first
	 * getInstance call.
	 */
	private static LorveraAPIService apiService;
    private static LorveraTrackService trackService;

    private LorveraDeviceInfo deviceInfo;
	private static LorveraNetworkManager instance;

	/**
	 * Lazily creates the single instance on the first call. The context passed then supplies every
	 * deviceInfo value, and contexts passed on later calls are ignored.
	 */
	public static LorveraNetworkManager getInstance(Context context) {
		if(instance == null)
			instance =  new LorveraNetworkManager(context);

		return instance;
	}

	private LorveraNetworkManager(Context context){
        // BODY level logs headers and full bodies of every request and response, for both
        // services, since they share this client.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

		// cache(null) turns off the HTTP response cache, so no reply is served from disk.
		// retryOnConnectionFailure(true) lets OkHttp retry when a connection fails.
		OkHttpClient client = new OkHttpClient.Builder()
				.addInterceptor(loggingInterceptor)
				.connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
				.cache(null)
				.retryOnConnectionFailure(true)
				.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(adBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
				.build();

        apiService = retrofit.create(LorveraAPIService.class);

        // A second Retrofit instance for the tracking base URL reuses the same client, so tracking
        // calls share its connection pool, timeout and logging.
        Retrofit trackRetrofit = new Retrofit.Builder()
                .baseUrl(trackBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        trackService = trackRetrofit.create(LorveraTrackService.class);

        // Runs last, after both services exist. Its values are captured only here, so a later
        // screen rotation is not reflected in any request.
        initDeviceInfo(context);
	}

	private void initDeviceInfo(Context context){
        deviceInfo = new LorveraDeviceInfo();

	    // Stays empty when the package lookup fails, and that empty value is sent as the app
	    // version.
	    String appVersion = "";
	    try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
	        LorveraLogController.error("NameNotFoundException:", e, this);
	    }

		String appIdentifer = context.getPackageName();

		String deviceManufacturer = "";
		String deviceModel = "";

		// Fixed codes, copied as-is into every settings and ad request.
		int OSType = 2;
		String OSVersion = "";

		int SDKType = 2;
		String SDKVersion = "";
		String SDKBuildVersion = "";

		// Values are URL-encoded before storage, so a space becomes "+": a model of "Pixel 7" is
		// stored as "Pixel+7". If encoding throws, any value not yet assigned stays empty.
		try {
            SDKVersion = URLEncoder.encode("4.3.0", "utf-8");
            deviceModel = URLEncoder.encode(Build.MODEL, "utf-8");
            deviceManufacturer = URLEncoder.encode(Build.BRAND, "utf-8");
            OSVersion = URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");
            SDKBuildVersion = URLEncoder.encode("4EZ3T", "utf-8");
		} catch (UnsupportedEncodingException e) {
			LorveraLogController.error("UnsupportedEncodingException:", e, this);
		}

		// Display.getSize gives the size available to apps, in pixels and in the current
		// orientation, which can leave out system bars.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

        deviceInfo.setAppVersion(appVersion);
        deviceInfo.setAppIdentifier(appIdentifer);
        deviceInfo.setDeviceManufacturer(deviceManufacturer);
        deviceInfo.setDeviceModel(deviceModel);
        deviceInfo.setOSType(OSType);
        deviceInfo.setOSVersion(OSVersion);
        deviceInfo.setSDKType(SDKType);
        deviceInfo.setSDKVersion(SDKVersion);
		deviceInfo.setSDKBuildVersion(SDKBuildVersion);
        deviceInfo.setScreenWidth(size.x);
        deviceInfo.setScreenHeight(size.y);
        // scaledDensity is density times the user's font scale, so a density of 2.0 with a font
        // scale of 1.15 is stored as 2.3.
        deviceInfo.setScreenDensity(context.getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * Fetches settings. A 2xx response with a body goes to listener.onSuccess(LorveraSettings). On
	 * Android, Retrofit delivers these callbacks on the main thread.
	 */
	public void getSetting(String advertisingId, final LorveraNetworkManagerListener listener){
		// Unix time in whole seconds via integer division: 12,345,678 ms becomes "12345".
		String timeStamp = String.valueOf((System.currentTimeMillis()/1000));

		LorveraSettingRequestModal requestModal = new LorveraSettingRequestModal();
		requestModal.setAdvertisingId(advertisingId);
		requestModal.setAppIdentifier(deviceInfo.getAppIdentifier());
		requestModal.setOsType(deviceInfo.getOSType());
		requestModal.setSdkType(deviceInfo.getSDKType());
		requestModal.setSdkVersion(deviceInfo.getSDKVersion());
		requestModal.setTimeStamp(timeStamp);

		// Keys come from the model's @SerializedName names. Null fields, such as an advertisingId
		// passed as null, are left out of the map.
		Map<String, String> params = requestModal.getMap();

		Call<LorveraSettingResponse> call = apiService.getSettings(params);
		call.enqueue(new Callback<LorveraSettingResponse>() {
			@Override
			public void onResponse(Call<LorveraSettingResponse> call, Response<LorveraSettingResponse> response) {
				// A non-2xx status and a 2xx with no body both go to onError, carrying only the
				// status code, e.g. "Network error - code: 404".
				if (response.isSuccessful() && response.body() != null){
					listener.onSuccess(response.body().setting);
				}else{
					listener.onError(new Exception("Network error - code: " + response.code()));
				}
			}

			@Override
			public void onFailure(Call<LorveraSettingResponse> call, Throwable e) {
				LorveraLogController.error("IOException:", e, this);
				listener.onError(new Exception(e.getMessage()));
			}
		});
	}

	/**
	 * Requests an ad by merging the caller's arguments and the cached deviceInfo into one
	 * LorveraAdsRequestModal. The parsed LorveraModal goes to the LorveraModal overload of
	 * listener.onSuccess, and errors are handled as in getSetting.
	 */
	public void getLorveraModal(String adIdentifer, String adCode, int width,
							   String advertisingId, boolean advertisingIdStatus,
							   double latitude, double longitude,
                               final LorveraNetworkManagerListener listener){

        String timeStamp = String.valueOf((System.currentTimeMillis()/1000));

        LorveraAdsRequestModal requestModal = new LorveraAdsRequestModal();
        requestModal.setAdCode(adCode);
        requestModal.setAdIdentifler(adIdentifer);
        requestModal.setAdvertisingIdStatus(advertisingIdStatus);
        requestModal.setWidth(width);
        requestModal.setAdvertisingId(advertisingId);
        requestModal.setTimeStamp(timeStamp);
        // Coordinates become strings via String.valueOf, so 0.0 is sent as "0.0" rather than left
        // out.
        requestModal.setLatitude(latitude);
        requestModal.setLongitude(longitude);
        requestModal.setUniqueToken(LorveraUtil.getUniqueToken());
        requestModal.setAppVersion(deviceInfo.getAppVersion());
        requestModal.setAppIdentifier(deviceInfo.getAppIdentifier());
        requestModal.setDeviceManufacturer(deviceInfo.getDeviceManufacturer());
        requestModal.setDeviceModel(deviceInfo.getDeviceModel());
        requestModal.setOsType(deviceInfo.getOSType());
        requestModal.setOsVersion(deviceInfo.getOSVersion());
        requestModal.setSDKType(deviceInfo.getSDKType());
        requestModal.setSdkVersion(deviceInfo.getSDKVersion());
        requestModal.setSdkBuildVersion(deviceInfo.getSDKBuildVersion());
        // These unbox Integer values, which initDeviceInfo always sets in the constructor.
        requestModal.setScreenWidth(deviceInfo.getScreenWidth());
        requestModal.setScreenHeight(deviceInfo.getScreenHeight());
        requestModal.setScreenDensity(deviceInfo.getScreenDensity());

        Map<String, String> params = requestModal.getMap();

        // Logs the whole map at debug level, including the advertising id, the token and the
        // coordinates.
        LorveraLogController.debug("getLorveraModal() params: " + params.toString(), this);

	    Call<LorveraModalResponse> call = apiService.getAds(params);
        call.enqueue(new Callback<LorveraModalResponse>() {
			@Override
	        public void onResponse(Call<LorveraModalResponse> call, Response<LorveraModalResponse> response) {
	        	if (response.isSuccessful() && response.body() != null){
                    listener.onSuccess(response.body().modal);
	        	}else{
                    listener.onError(new Exception("Network error - code: " + response.code()));
	        	}
	        }

	        @Override
	        public void onFailure(Call<LorveraModalResponse> call, Throwable e) {
	        	LorveraLogController.error("IOException:", e, LorveraNetworkManager.this);
                listener.onError(new Exception(e.getMessage()));
            }
        });
	}

	/**
	 * Reports a video event for the given ad. modal must be non-null, because its creative id and
	 * token are read first. The outcome is only logged, and the caller is never told of it.
	 */
	public void trackVideoAction(LorveraModal modal, String adCode, String action){
        LorveraTrackRequestModal requestModal = new LorveraTrackRequestModal();
        requestModal.setId(modal.getCreativeId());
        requestModal.setAdCode(adCode);
        // While the device id in deviceInfo is null, the map built below carries no "i" key.
        requestModal.setDeviceId(deviceInfo.getDeviceID());
        requestModal.setEventType("mam-video");
        requestModal.setEventAction(action);
        requestModal.setToken(modal.getToken());

        Map<String, String> data = requestModal.getMap();

        Call<ResponseBody> call = trackService.track(data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A 204 or 205 reply, for which Retrofit gives a null body, is logged through the
                // error branch.
                if (response.isSuccessful() && response.body() != null){
                    LorveraLogController.debug("OK", LorveraNetworkManager.this);
                }else{
                    LorveraLogController.error("Exception:", new Exception("Network error - code: " + response.code()), LorveraNetworkManager.this);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                LorveraLogController.error("IOException:", e, LorveraNetworkManager.this);
            }
        });
    }

    /**
     * Sends a caller-built map unchanged to the tracking service, so its keys and values must
     * already be in the form that endpoint expects. The outcome is only logged.
     */
    public void track(Map<String, String> data){
        Call<ResponseBody> call = trackService.track(data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null){
                    LorveraLogController.debug("OK", LorveraNetworkManager.this);
                }else{
                    LorveraLogController.error("Exception:", new Exception("Network error - code: " + response.code()), LorveraNetworkManager.this);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                LorveraLogController.error("IOException:", e, LorveraNetworkManager.this);
            }
        });
    }
}
