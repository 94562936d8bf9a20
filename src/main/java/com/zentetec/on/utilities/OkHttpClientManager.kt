/*
 * Builds OkHttp clients that share WebView cookies when WebViewCookieHandler is valid.
 * getClientInstance lazily creates one cached client with 60-second timeouts and a network logging
 * interceptor. getGlideClientInstance builds a new client with 5-second timeouts and no logging on
 * every call.
 */
package com.zentetec.on.utilities

import com.zentetec.on.core.App

import java.util.concurrent.TimeUnit

import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object OkHttpClientManager {
    private var _client: OkHttpClient? = null
    fun getClientInstance():OkHttpClient {
        if (_client == null) {
            val builder = OkHttpClient.Builder()

            val logging = HttpLoggingInterceptor()

            // The interceptor is added in all cases, but its default level NONE logs nothing, so
            // BASIC request lines appear only when App.instance.debug is set.
            if (App.instance.debug) {
                logging.level = HttpLoggingInterceptor.Level.BASIC
            }

            builder.networkInterceptors().add(logging)

            builder.connectTimeout(60, TimeUnit.SECONDS)
            builder.readTimeout(60, TimeUnit.SECONDS)
            builder.writeTimeout(60, TimeUnit.SECONDS)
            builder.retryOnConnectionFailure(true)

            //cross platform cookie
            val cookieHandler = WebViewCookieHandler()
            if (cookieHandler.isValid)
                builder.cookieJar(JavaNetCookieJar(cookieHandler))

            _client = builder.build()
        }

        return _client!!
    }

    fun getGlideClientInstance():OkHttpClient {

            val builder = OkHttpClient.Builder()

            builder.connectTimeout(5, TimeUnit.SECONDS)
            builder.readTimeout(5, TimeUnit.SECONDS)
            builder.writeTimeout(5, TimeUnit.SECONDS)
            builder.retryOnConnectionFailure(true)

            //cross platform cookie
            val cookieHandler = WebViewCookieHandler()
            if (cookieHandler.isValid)
                builder.cookieJar(JavaNetCookieJar(cookieHandler))

        return builder.build()
    }
}
