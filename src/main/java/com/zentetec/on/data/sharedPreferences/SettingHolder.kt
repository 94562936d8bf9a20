/*
 * Exposes app settings as Kotlin properties delegated to the supplied SharedPreferences, so each
 * get or set goes through the boolean or string delegate rather than a field held in this class.
 */
package com.zentetec.on.data.sharedPreferences

import android.content.SharedPreferences
import com.weldavik.prefs.boolean
import com.weldavik.prefs.string

class SettingHolder(prefs: SharedPreferences) {
    var isMainPageReverse by prefs.boolean(def = true)
    var isAutoUpdate by prefs.boolean(def = true)
    var allowPush by prefs.boolean(def = true)
    var isMutePush by prefs.boolean(def = false)
    var isZh by prefs.boolean(def = true)
    var isHkColorTag by prefs.boolean(true)
    var firstInstall by prefs.boolean(true)
    var videoResolution by prefs.string(def = "auto")
    /**
     * The two companion constants are the layout values named here, and big font is the one passed
     * as def.
     */
    var layoutDisplay by prefs.string(def = LAYOUT_DISPLAY_BIG_FONT)
    var isShowUserGuide by prefs.boolean(true)

    var isShowRecordUserGuide by prefs.boolean(true)

    var isShowHomeRecordUserGuide by prefs.boolean(true)

    companion object {
        const val LAYOUT_DISPLAY_BIG_FONT = "big_font"
        const val LAYOUT_DISPLAY_NORMAL = "normal"
    }
}
