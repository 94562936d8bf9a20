/*
 * Keeps one IpConfig per process, parsed lazily with Gson from the saved file, or from the bundled
 * asset when that file is blank or cannot be read. Raw text and parsed object are cached together.
 * saveConfig replaces both and rewrites the file only for JSON that parses to non-null, and
 * clearPref empties both. Each getConfig records Crashlytics custom keys.
 */
package com.zentetec.on.data.config

import com.google.gson.Gson
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.config.IpConfig
import com.zentetec.on.log.CrashlyticsLog

object IpConfigIns {
    private var _config: IpConfig? = null
    private const val SAVE_FILE_NAME = "IpConfigV3.js"
    private const val ASSETS_NAME = "IpConfigV3.js"
    private var ipConfig = ""

    val config: IpConfig? @JvmName("config") get() = getConfig()

    /**
     * Lets Java callers use getConfig as a static method.
     */
    @JvmStatic
    fun getConfig(): IpConfig? {
        if (_config == null) {
            if (ipConfig.isEmpty()) {
                ipConfig = try {
                    App.instance.getStringFromFile(SAVE_FILE_NAME)
                        .ifBlank { App.instance.getStringFromAssets(ASSETS_NAME) }
                } catch (e: Exception) {
                    App.instance.getStringFromAssets(ASSETS_NAME)
                }
            }
            CrashlyticsLog.customKey("IpConfigIns ipConfig", ipConfig)
            // Blank text parses to null, so the cache stays empty and the next call parses again.
            _config = Gson().fromJson(ipConfig, IpConfig::class.java)
        }
        // This runs on every call, not only after a parse; a null config is recorded as the text
        // "null".
        CrashlyticsLog.customKey("IpConfigIns _config", _config.toString())
        return _config
    }

    fun saveConfig(value: String) {
        try {
            _config = Gson().fromJson(value, IpConfig::class.java)
            _config?.let {
                ipConfig = value
                App.instance.saveStringToFile(value, SAVE_FILE_NAME)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearPref() {
        ipConfig = ""
        _config = null
    }
}
