/*
 * Retrofit interface for the ad endpoints, whose calls emit the raw response body as an
 * Observable<String>. The Factory builds it on the shared OkHttp client with RxJava2 call
 * adapting. The two converter factories are tried in the order they are added, and the first one
 * that offers a converter for a type is used.
 */
package com.zentetec.on.adControllerWithKotlin.openX

import com.zentetec.on.apiservice.ApiService
import com.zentetec.on.apiservice.ConverterFactory.ToStringConverterFactory
import com.zentetec.on.utilities.OkHttpClientManager
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface AdApiService{

    /**
     * Each argument is sent as a query parameter under the key shown. Retrofit's RxJava2 adapter
     * emits the body once and then completes, and a non-2xx response arrives as an error.
     */
    @GET("mobile/www/delivery/ax.php")
    fun getOpenXAd(@Query("zoneid") zoneid : String,
                   @Query("source") source : String,
                   @Query("adVer") adver : String,
                   @Query("api") api : String,
                   @Query("adposition") adPos: String,
                   @Query("t") timestamp: String,
                   @Query("lang") language: String,
                   @Query("font") font : Float
    ) : Observable<String>

    @GET("apk/android_test.php")
    fun getTestXml() : Observable<String>

    companion object Factory{
        // Retrofit requires the domain to be an absolute URL whose path ends in "/". The relative
        // paths above are resolved against it.
        fun create(domain: String) : AdApiService {
            val retrofit : Retrofit = Retrofit.Builder()
                    .baseUrl(domain)
                    .client(OkHttpClientManager.getClientInstance()!!)
                    .addConverterFactory(ApiService.nullOnEmptyConverterFactory)
                    .addConverterFactory(ToStringConverterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
            return retrofit.create(AdApiService::class.java)
        }
    }
}
