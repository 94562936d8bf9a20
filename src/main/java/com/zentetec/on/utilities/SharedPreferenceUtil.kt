/*
 * Gives the app's default SharedPreferences and reads the portfolio login cookie through the
 * Portfolio wrapper over them.
 */
package com.zentetec.on.utilities

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.zentetec.on.core.App
import com.zentetec.on.data.sharedPreferences.Portfolio

object SharedPreferenceUtil {
    /**
     * Looked up on every read through App.instance, so the application must already be set up
     * before the first use.
     */
    val defaultSharedPreferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(App.instance)

    // the portfolio login's cookie, blank when not logged in
    fun getLoginCookie(): String = Portfolio(defaultSharedPreferences).IVT_PF_COOKIE
}
