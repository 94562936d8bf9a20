/*
 * Keeps the GsWarrantsMappingConfig array in memory, parsed lazily with Gson. getConfig reads the
 * app file named after the asset and falls back to the asset only when that read throws.
 * saveConfig swaps the in-memory copy without writing anything, and clearPref drops it so the next
 * getConfig reads storage again.
 */
package com.zentetec.on.data.config

import com.google.gson.Gson
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.config.GsWarrantsMappingConfig
import com.zentetec.on.log.CLog

object GsWarrantsMappingIns {
    private var _config: Array<GsWarrantsMappingConfig>? = null
    private const val ASSETS_NAME = "gs_warrants_mapping.js"
    private var warrantsMappingConfig = ""

    fun getConfig(): Array<GsWarrantsMappingConfig>? {
        if (_config == null) {
            try {
                if (warrantsMappingConfig.isEmpty()) {
                    // A blank result is not replaced by the asset: Gson parses it to null and the
                    // next call reads the file again.
                    warrantsMappingConfig = App.instance.getStringFromFile(ASSETS_NAME)
                }
            }catch (e: Exception){
                warrantsMappingConfig = App.instance.getStringFromAssets(ASSETS_NAME)
            }
            _config = Gson().fromJson(warrantsMappingConfig, Array<GsWarrantsMappingConfig>::class.java)
        }
        return _config
    }

    fun saveConfig(value: String) {
        CLog.i("dev","GsWarrentsMappings saveConfig")
        try {
            // A saved value lasts only until clearPref or the end of the process, since nothing
            // here writes it to storage.
            _config = Gson().fromJson(value, Array<GsWarrantsMappingConfig>::class.java)
            _config?.let {
                warrantsMappingConfig = value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearPref() {
        warrantsMappingConfig = ""
        _config = null
    }
}
