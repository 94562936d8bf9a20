/*
 * Bridges java.net cookie handling to the WebView cookie store, so HTTP clients that use this
 * CookieHandler share cookies with WebViews. The constructor sets up the CookieManager, creating
 * CookieSyncManager first before Lollipop, and records in isValid whether that worked. get reads
 * the cookie string for a URL, and put stores each Set-Cookie header value.
 */
package com.zentetec.on.utilities

import android.os.Build
import com.zentetec.on.core.App
import java.net.CookieHandler
import java.net.URI
import java.util.Arrays
import java.util.HashMap

class WebViewCookieHandler : CookieHandler() {

    private var webViewCookieManager: android.webkit.CookieManager? = null

    var isValid: Boolean = false
        private set

    init {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                android.webkit.CookieSyncManager.createInstance(App.getInstance())
            }

            webViewCookieManager = android.webkit.CookieManager.getInstance()
            webViewCookieManager!!.setAcceptCookie(true)

            isValid = true
        } catch (e: Exception) {
            e.printStackTrace()

            isValid = false
        }

    }

    /**
     * Returns a single Cookie header holding the whole cookie string, or an empty string when none
     * is stored; if the lookup throws, the returned map is empty.
     */
    override fun get(uri: URI, map: Map<String, List<String>>): Map<String, List<String>> {
        val cookieMap = HashMap<String, List<String>>()

        try {
            val url = uri.toString()
            val cookie = webViewCookieManager!!.getCookie(url)
            cookieMap["Cookie"] = Arrays.asList(if (cookie != null) cookie else "")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return cookieMap
    }

    override fun put(uri: URI, map: Map<String, List<String>>) {
        val url = uri.toString()

        for (key in map.keys) {
            // Header names are matched case-insensitively, and each value is stored separately, so
            // one failing cookie does not stop the rest.
            if (key.equals("Set-Cookie", ignoreCase = true) || key.equals("Set-Cookie2", ignoreCase = true)) {
                val cookies = map[key]

                for (cookie in cookies!!) {
                    try {
                        webViewCookieManager!!.setCookie(url, cookie)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

}
