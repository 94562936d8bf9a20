/*
 * Keeps one OntvChannelConfig per process, parsed lazily with Gson from the saved file, or from
 * the bundled asset only when reading that file throws. getChannelList returns the parsed
 * subSection list, or null when nothing parsed. saveConfig replaces the object and, when the JSON
 * parses to non-null, the text and file too.
 */
package com.zentetec.on.data.config

import com.google.gson.Gson
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.config.OntvChannelConfig
import com.zentetec.on.data.gson.config.SubSection

object OntvChannelIns  {
    private var _config: OntvChannelConfig? = null
    private const val SAVE_FILE_NAME = "ontv_channel_map.js"
    private const val ASSETS_NAME = "ontv_channel_map.js"
    private var ontvChannelConfig = ""

    fun getConfig(): OntvChannelConfig? {
        if (_config == null) {
            if (ontvChannelConfig.isEmpty()) {
            try {
                // A blank file is not replaced by the asset; Gson turns it into null, so
                // getChannelList returns null.
                ontvChannelConfig = App.instance.getStringFromFile(SAVE_FILE_NAME)
            }catch (e: Exception){
                ontvChannelConfig = App.instance.getStringFromAssets(ASSETS_NAME)
            }
            }
            _config = Gson().fromJson(ontvChannelConfig, OntvChannelConfig::class.java)
        }
        return _config
    }

    fun getChannelList(): List<SubSection>? {
        val config = getConfig()
        return config?.subSection
    }

    fun saveConfig(value: String) {
        try {
            _config = Gson().fromJson(value, OntvChannelConfig::class.java)
            _config?.let {
                ontvChannelConfig = value
                App.instance.saveStringToFile(value, SAVE_FILE_NAME)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
