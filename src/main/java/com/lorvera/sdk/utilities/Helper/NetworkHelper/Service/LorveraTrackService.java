package com.lorvera.sdk.utilities.Helper.NetworkHelper.Service;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Class:   LorveraTrackService
 * Desc:    RetroFit 2 Handle all kinds of (GET) response
 */
public interface LorveraTrackService {

    /**
     * The response is returned as a raw, unparsed body.
     */
    @GET("dc")
    Call<ResponseBody> track(@QueryMap Map<String, String> queryMap);

}
