package com.zentetec.on.apiservice

import android.preference.PreferenceManager

import com.zentetec.on.core.App
import com.zentetec.on.data.sharedPreferences.Portfolio

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Copies the IVT_PF_COOKIE value from a response header into the Portfolio preferences. The
 * response itself is passed back unchanged.
 */
class SaveCookiesInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // First actually go and make the network call to get the updated data.
        val originalResponse = chain.proceed(request)

        // Store the IVT_PF_COOKIE value from the first header that carries it
        val headers = originalResponse.headers
        for (i in 0 until headers.size) {
            // Each header value is inspected on its own, so repeated headers are all checked.
            if (originalResponse.headers(headers.name(i)).isNotEmpty()) {
                val headerStr = headers.value(i)
                // The name is matched case-insensitively here, but getCookie searches for it
                // case-sensitively.
                if (headerStr.contains("IVT_PF_COOKIE", true)) {
                    val cCookie = getCookie(headerStr, "IVT_PF_COOKIE").toString()

                    val mPreferences = PreferenceManager.getDefaultSharedPreferences(App.instance)
                    Portfolio(mPreferences).IVT_PF_COOKIE = cCookie
                    // Only the first header that carries the cookie is stored.
                    return originalResponse
                }
            }
        }
        return originalResponse

    }

    /**
     * Takes the first ";"-separated piece that contains the name and returns the text between its
     * first and second "=". For example, "a=1; IVT_PF_COOKIE=abc; path=/" gives "abc". Returns
     * null when no piece contains the name, or when the matching piece has no "=" or no value.
     */
    fun getCookie(cookies: String, CookieName: String): String? {
        var cookieValue: String? = null
        val cookie = cookies.split(";".toRegex())
                .dropLastWhile { it.isEmpty() }.firstOrNull { it.contains(CookieName) } ?: return cookieValue
        cookieValue = cookie.split("=".toRegex()).dropLastWhile { it.isEmpty() }.getOrNull(1)

        return cookieValue
    }
}
