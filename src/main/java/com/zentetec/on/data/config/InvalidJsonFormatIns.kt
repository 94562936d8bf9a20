/*
 * Keeps one InvalidJsonFormatConfig per process, parsed lazily with Gson. getConfig reads the
 * saved file, or the bundled asset when the file is blank or unreadable, and caches text and
 * object. saveConfig swaps both and rewrites the file only for JSON that parses to non-null, and
 * clearPref empties the caches.
 */
package com.zentetec.on.data.config

import com.google.gson.Gson
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.config.InvalidJsonFormatConfig

object InvalidJsonFormatIns {
    private var _config: InvalidJsonFormatConfig? = null
    private const val SAVE_FILE_NAME = "invalid_json_map.js"
    private const val ASSETS_NAME = "invalid_json_map.js"
    private var invalidJsonFormatConfig = ""

    fun getConfig(): InvalidJsonFormatConfig? {
        if (_config == null) {
            // Cached raw text is reused, so storage is read only on first use or after clearPref.
            if (invalidJsonFormatConfig.isEmpty()) {
                invalidJsonFormatConfig = try {
                    App.instance.getStringFromFile(SAVE_FILE_NAME)
                        .ifBlank { App.instance.getStringFromAssets(ASSETS_NAME) }
                } catch (e: Exception) {
                    App.instance.getStringFromAssets(ASSETS_NAME)
                }
            }
            // Blank text gives null here, leaving the cache empty so the next call tries again.
            _config = Gson().fromJson(invalidJsonFormatConfig, InvalidJsonFormatConfig::class.java)
        }
        return _config
    }

    fun saveConfig(value: String) {
        try {
            // Assigned first, so JSON parsing to null empties the object while the old text and
            // file stay; a thrown parse error leaves everything as it was.
            _config = Gson().fromJson(value, InvalidJsonFormatConfig::class.java)
            _config?.let {
                invalidJsonFormatConfig = value
                App.instance.saveStringToFile(value, SAVE_FILE_NAME)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearPref() {
        invalidJsonFormatConfig = ""
        _config = null
    }
}
