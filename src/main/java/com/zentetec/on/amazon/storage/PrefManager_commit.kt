/*
 * Reads and writes the default SharedPreferences of App.instance, and each write is committed on
 * the calling thread.
 */
package com.zentetec.on.amazon.storage

import android.preference.PreferenceManager
import com.zentetec.on.core.App

/**
 * The app's default preferences, each write committed at once (returns whether it was written).
 */
object PrefManager_commit {
    /**
     * This is a getter, so every use fetches the preferences again instead of keeping one
     * reference.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(App.instance)

    /**
     * The elvis returns def whenever the platform call gives null.
     */
    @JvmStatic
    fun getString(key: String, def: String): String = prefs.getString(key, def) ?: def

    @JvmStatic
    fun putString(key: String, value: String): Boolean = prefs.edit().putString(key, value).commit()

    @JvmStatic
    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()
}
