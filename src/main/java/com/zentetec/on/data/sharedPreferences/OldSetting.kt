/*
 * Exposes three string preferences through delegates, each declared without an explicit default
 * value.
 */
package com.zentetec.on.data.sharedPreferences

import android.content.SharedPreferences

import com.weldavik.prefs.string

class OldSetting(prefs: SharedPreferences) {
    var AutoRefreschSetting: String by prefs.string()
    var TsCnSetting: String by prefs.string()
    var ColorSetting: String by prefs.string()
}
