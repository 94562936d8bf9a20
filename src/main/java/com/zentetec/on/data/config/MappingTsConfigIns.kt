package com.zentetec.on.data.config

import com.zentetec.on.core.App
import java.io.UnsupportedEncodingException

object MappingTsConfigIns {
    private var _config: HashMap<Char, Char>? = null
    private const val SAVE_FILE_NAME = "zhToCN_zh_CN.properties"
    private const val ASSETS_NAME = "zhToCN_zh_CN.properties"
    private var mappingConfig = ""

    fun getConfig(): HashMap<Char, Char>? {
        if (_config == null) {
            // Storage is reread whenever the map is null; cached text is not reused here.
            mappingConfig = try {
                App.instance.getStringFromFile(SAVE_FILE_NAME)
                    .ifBlank { App.instance.getStringFromAssets(ASSETS_NAME) }
            } catch (e: Exception) {
                App.instance.getStringFromAssets(ASSETS_NAME)
            }
            _config = setConvertMap(mappingConfig)
        }
        return _config
    }

    fun saveConfig(value: String) {
        try {
            mappingConfig = value
            App.instance.saveStringToFile(value, SAVE_FILE_NAME)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearPref() {
        mappingConfig = ""
        _config = null
    }

    fun setConvertMap(mapping: String): HashMap<Char, Char> {
        val map: HashMap<Char, Char> = HashMap<Char, Char>()
        try {
            // Splits on LF or CRLF and drops trailing empty lines.
            val mappingLines = mapping.split("\\r?\\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (data in mappingLines) try {
                val sourceConvertStrings = data.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                var sourceChar = '1'
                try {
                    sourceChar = convertUni(sourceConvertStrings[0].replace("\\u", ""))
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                var destChar = '1'
                try {
                    destChar = convertUni(sourceConvertStrings[1].replace("\\u", ""))
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                map[sourceChar] = destChar
            } catch (e: Exception) {
                // Skips a line that is not a valid mapping entry.
            }
        } catch (e: Exception) {

        }
        return map
    }

    @Throws(UnsupportedEncodingException::class)
    fun convertUni(uni: String): Char {
        return Integer.parseInt(uni, 16).toChar()
    }
}
