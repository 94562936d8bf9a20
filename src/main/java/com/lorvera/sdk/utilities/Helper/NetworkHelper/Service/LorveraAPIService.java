/*
 * Declares Retrofit GET requests for ads and settings. Every query parameter comes from the
 * caller's map, and each method returns an unexecuted Call.
 */
package com.lorvera.sdk.utilities.Helper.NetworkHelper.Service;

import com.lorvera.sdk.utilities.Helper.NetworkHelper.ResponseModal.LorveraModalResponse;
import com.lorvera.sdk.utilities.Helper.NetworkHelper.ResponseModal.LorveraSettingResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Class:   LorveraAPIService
 * Desc:    RetroFit Handle (GET) category
 */
public interface LorveraAPIService {

    /**
     * The path is relative to the Retrofit base URL; the body's "adv" object fills
     * LorveraModalResponse.modal.
     */
    @GET("adx")
    Call<LorveraModalResponse> getAds(@QueryMap Map<String, String> queryMap);

    @GET("settings")
    Call<LorveraSettingResponse> getSettings(@QueryMap Map<String, String> queryMap);

}
