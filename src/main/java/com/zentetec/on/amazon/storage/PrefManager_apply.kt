package com.zentetec.on.amazon.storage

import android.preference.PreferenceManager
import com.zentetec.on.core.App

/**
 * The app's default preferences, each write applied in the background.
 */
object PrefManager_apply {
    @JvmStatic
    fun putString(key: String, value: String?) {
        PreferenceManager.getDefaultSharedPreferences(App.instance).edit().putString(key, value).apply()
    }
}
