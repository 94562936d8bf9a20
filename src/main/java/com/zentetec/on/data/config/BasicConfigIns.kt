/*
 * Keeps one BasicConfig per process, parsed lazily with Gson from the saved file, or from the
 * bundled asset when that file is blank or cannot be read. Raw text and parsed object are cached
 * together. saveConfig replaces both and rewrites the file only for JSON that parses to non-null,
 * and clearPref empties both. Each getConfig also records Crashlytics custom keys.
 */
package com.zentetec.on.data.config

import com.google.gson.Gson
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.config.BasicConfig
import com.zentetec.on.log.CrashlyticsLog

object BasicConfigIns  {
    private var _config: BasicConfig? = null
    private const val SAVE_FILE_NAME = "m18configV5.js"
    private const val ASSETS_NAME = "m18configV5.js"
    private var basicConfig = ""

    val config: BasicConfig? @JvmName("config") get() = getConfig()

    /**
     * Lets Java callers use getConfig as a static method.
     */
    @JvmStatic
    fun getConfig(): BasicConfig? {
        if (_config == null) {
            if (basicConfig.isEmpty()) {
                basicConfig = try {
                    App.instance.getStringFromFile(SAVE_FILE_NAME)
                        .ifBlank { App.instance.getStringFromAssets(ASSETS_NAME) }
                } catch (e: Exception) {
                    App.instance.getStringFromAssets(ASSETS_NAME)
                }
            }
            CrashlyticsLog.customKey("BasicConfigIns basicConfig", basicConfig)
            // Gson returns null for blank text, so _config stays null and the next call parses
            // again.
            _config = Gson().fromJson(basicConfig, BasicConfig::class.java)
        }
        // This runs on every call, not only after a parse; a null config is recorded as the text
        // "null".
        CrashlyticsLog.customKey("BasicConfigIns _config", _config.toString())
        return _config
    }

    fun saveConfig(value: String) {
        try {
            _config = Gson().fromJson(value, BasicConfig::class.java)
            _config?.let {
                basicConfig = value
                App.instance.saveStringToFile(value, SAVE_FILE_NAME)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearPref() {
        basicConfig = ""
        _config = null
    }
}
