/*
 * Stores portfolio credentials and session values in preferences. isLoggedIn treats LOGIN_STATUS 1
 * as logged in, and both clear and logout reset it to 0.
 */
package com.zentetec.on.data.sharedPreferences

import android.content.SharedPreferences
import android.net.Uri
import android.preference.PreferenceManager

import com.zentetec.on.core.App
import com.zentetec.on.data.config.IpConfigIns
import com.weldavik.prefs.int
import com.weldavik.prefs.string

class Portfolio(prefs: SharedPreferences) {
    var USERNAME: String by prefs.string()
    var PASSWORD: String by prefs.string()
    var USER_PID: String by prefs.string()
    var IVT_PF_COOKIE: String by prefs.string()
    var LOGIN_STATUS: Int by prefs.int()
    var LAST_UPDATE_DATE: String by prefs.string()

    /**
     * Wipes the credentials and the session but leaves LAST_UPDATE_DATE unchanged.
     */
    fun clear() {
        USERNAME = ""
        PASSWORD = ""
        USER_PID = ""
        IVT_PF_COOKIE = ""
        LOGIN_STATUS = 0
    }

    /**
     * Keeps USERNAME and PASSWORD and drops the session values. It then blanks the
     * default-preferences entry keyed by the login URL's host.
     */
    fun logout() {
        USER_PID = ""
        IVT_PF_COOKIE = ""
        LOGIN_STATUS = 0
        val host: Uri = Uri.parse(IpConfigIns.config?.porfoLoginHost)
        PreferenceManager.getDefaultSharedPreferences(App.instance).edit()
                .apply {
                    putString(host.host, "")
                    apply()
                }
    }

    fun isLoggedIn(): Boolean {
        return LOGIN_STATUS == 1
    }
}
