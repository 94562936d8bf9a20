/*
 * Holds a persisted font size that defaults to 22. The private setter makes saveFontSize its only
 * writer.
 */
package com.zentetec.on.data.sharedPreferences

import android.content.SharedPreferences

import com.weldavik.prefs.int

class FontSizeHolder(prefs: SharedPreferences) {
    var fontSize: Int by prefs.int(22)
        private set

    fun saveFontSize(inputFontSize: Int) {
        fontSize = inputFontSize
    }
}
