/*
 * Keeps the share suffix list as JSON in shared preferences, with an in-memory array cache.
 * getConfig returns the cache or parses the stored JSON on first use. saveConfig stores the JSON
 * and the cache together only when Gson parses it to non-null, so bad input leaves both unchanged.
 */
package com.zentetec.on.data.config

import com.google.gson.Gson
import com.zentetec.on.log.CLog
import com.zentetec.on.utilities.SharedPreferenceUtil
import com.weldavik.prefs.string

class ShareSuffixConfigIns {
    companion object {
        private const val TAG = "ShareSuffixConfigIns"
        private const val PREF_KEY = "shareSuffix"
        private var shareSuffixConfig: Array<ShareSuffixConfig>? = null
        /**
         * Backed by the default shared preferences under PREF_KEY, defaulting to an empty string.
         */
        private var internalJsonStr by SharedPreferenceUtil.defaultSharedPreferences.string("", PREF_KEY)

        fun getConfig(): Array<ShareSuffixConfig> {
            CLog.d(TAG, "getConfig")
            return shareSuffixConfig ?: loadConfigFromSharedPreferences()
        }

        fun saveConfig(jsonString: String) {
            getConfigFromJsonStringOrNull(jsonString)?.let { configs ->
                internalJsonStr = jsonString
                shareSuffixConfig = configs
                CLog.d(TAG, "saveConfig success")
            }
        }

        private fun loadConfigFromSharedPreferences(): Array<ShareSuffixConfig> {
            CLog.d(TAG, "loadConfigFromSharedPreferences")
            // With nothing stored, "" becomes "[]", giving an empty array that is cached; a null
            // parse returns an empty array without caching it.
            return getConfigFromJsonStringOrNull(internalJsonStr.ifEmpty { "[]" })?.also {
                shareSuffixConfig = it
            } ?: arrayOf()
        }

        private fun getConfigFromJsonStringOrNull(jsonString: String): Array<ShareSuffixConfig>? {
            return try {
                Gson().fromJson(jsonString, Array<ShareSuffixConfig>::class.java)
            } catch (e: Exception) {
                CLog.d(TAG, "convert jsonString error -> ${e.message}")
                e.printStackTrace()
                null
            }
        }
    }
}
