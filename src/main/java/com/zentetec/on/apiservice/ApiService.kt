package com.zentetec.on.apiservice

import java.lang.reflect.Type
import com.zentetec.on.utilities.WebViewCookieHandler
import java.util.concurrent.TimeUnit
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

object ApiService {
    /**
     * The shared client setup: callers build their own client from it.
     */
    @JvmStatic
    val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(SaveCookiesInterceptor())
        // The login session is kept in the WebView cookie store, shared with the web pages.
        .cookieJar(JavaNetCookieJar(WebViewCookieHandler()))

    /**
     * An empty body is read as null instead of failing in the next converter.
     */
    @JvmStatic
    val nullOnEmptyConverterFactory: Converter.Factory = object : Converter.Factory() {
        override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
            val delegate = retrofit.nextResponseBodyConverter<Any>(this, type, annotations)
            return Converter<ResponseBody, Any?> { body -> if (body.contentLength() == 0L) null else delegate.convert(body) }
        }
    }
}
