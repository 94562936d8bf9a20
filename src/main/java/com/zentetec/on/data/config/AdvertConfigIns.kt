/*
 * Keeps one AdvertConfig per process, parsed lazily with Gson. getConfig reads the saved file, or
 * the bundled asset when that file is blank or reading it throws, and caches both the raw text and
 * the parsed object. saveConfig replaces them and rewrites the file, and clearPref empties both so
 * the next getConfig reads storage again.
 */
package com.zentetec.on.data.config

import com.google.gson.Gson
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.config.AdvertConfig

object AdvertConfigIns {
    private var _config: AdvertConfig? = null
    private const val SAVE_FILE_NAME = "advert_config.js"
    private const val ASSETS_NAME = "advert_config.js"
    private var advertConfig = ""

    val config: AdvertConfig? @JvmName("config") get() = getConfig()

    fun getConfig(): AdvertConfig? {
        if (_config == null) {
            // Cached raw text is reused, so storage is read only on first use or after clearPref.
            if (advertConfig.isEmpty()) {
                advertConfig = try {
                    App.instance.getStringFromFile(SAVE_FILE_NAME)
                        .ifBlank { App.instance.getStringFromAssets(ASSETS_NAME) }
                } catch (e: Exception) {
                    App.instance.getStringFromAssets(ASSETS_NAME)
                }
            }
            _config = Gson().fromJson(advertConfig, AdvertConfig::class.java)
        }
        return _config
    }

    fun saveConfig(value: String) {
        try {
            // This is assigned before the null check, so JSON that parses to null clears the
            // object but keeps the old text and file; a parse exception changes nothing.
            _config = Gson().fromJson(value, AdvertConfig::class.java)
            _config?.let {
                advertConfig = value
                App.instance.saveStringToFile(value, SAVE_FILE_NAME)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearPref() {
        advertConfig = ""
        _config = null
    }
}
