/*
 * Stores a background-entry timestamp and flag through preference delegates, which default to 0L
 * and false.
 */
package com.zentetec.on.data.sharedPreferences

import android.content.SharedPreferences

import com.weldavik.prefs.boolean
import com.weldavik.prefs.long

class AutoTimeoutHolder(prefs: SharedPreferences) {
    var enterBackgroundTimestamp: Long by prefs.long(0L)
    var isEnterBackground: Boolean by prefs.boolean(false)
}
