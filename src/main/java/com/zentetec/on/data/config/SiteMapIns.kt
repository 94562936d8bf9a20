/*
 * Loads the site map configuration once, from the saved file or else the bundled asset, and keeps
 * the parsed object in memory for lookups of overviews, tags and their per-action tracking
 * entries. saveConfig replaces the text and the cache, and clearPref drops both so the next
 * getConfig reloads.
 */
package com.zentetec.on.data.config

import com.google.gson.Gson
import com.zentetec.on.core.App
import com.zentetec.on.data.gson.config.SiteMapConfig

object SiteMapIns {
    private var cachedConfig: SiteMapConfig? = null

    private const val SAVE_FILE_NAME = "site_map.js"
    private const val ASSETS_NAME = "site_mapV3.js"
    private var siteMapConfig: String = ""

    fun getConfig(): SiteMapConfig? {
        if (cachedConfig == null) {
            if (siteMapConfig.isEmpty()) {
                try {
                    // Any failure reading the saved copy, such as it not existing yet, falls back
                    // to the bundled asset.
                    siteMapConfig = App.instance.getStringFromFile(SAVE_FILE_NAME)
                } catch(ex: Exception) {
                    siteMapConfig = App.instance.getStringFromAssets(ASSETS_NAME)
                }
            }
            val gson = Gson()
            cachedConfig = gson.fromJson(siteMapConfig, SiteMapConfig::class.java)
        }
        return cachedConfig
    }

    fun findOverViewByID(value: Int) : List<SiteMapConfig.Overview.Tag>? {
        getConfig()?.let {
            it.overview?.let {
                // An overview's menu ID is the tag ID divided by 100
                return it.find { it.menuID == value / 100 }?.tag
            }
        }

        return null
    }

    fun findTagByID(value: Int) : SiteMapConfig.Overview.Tag? {
        // Scans every overview instead of dividing by 100, and returns the first tag whose menuID
        // equals the value.
        return getConfig()?.
            overview?.filter { it.tag.any { t -> t.menuID == value } }?.
            firstOrNull()?.tag?.find { it.menuID == value }
    }

    fun findUrchinByAction(tag: SiteMapConfig.Overview.Tag?, action: String): SiteMapConfig.Overview.Tag.UrchinData? {
        // Action matching ignores case, and the first match wins.
        return tag?.urchinTag?.filter { it.action.equals(action, true) }?.firstOrNull()
    }

    fun findUrchinByAction(tagIdx: Int, action: String): SiteMapConfig.Overview.Tag.UrchinData? {
        return findTagByID(tagIdx)?.urchinTag?.find { it.action.equals(action, true) }
    }

    fun getDefaultUrchin(tag: SiteMapConfig.Overview.Tag?): SiteMapConfig.Overview.Tag.UrchinData? {
        return tag?.urchinTag?.firstOrNull()
    }

    fun getDefaultUrchin(tagIdx: Int): SiteMapConfig.Overview.Tag.UrchinData? {
        // The ID must match a tag, because the non-null assertion throws otherwise.
        return findTagByID(tagIdx)!!.urchinTag?.firstOrNull()
    }

    fun findFirebaseTag(tagIdx: Int, action: String): SiteMapConfig.Overview.Tag.FirebaseData? {
        return findTagByID(tagIdx)?.firebaseTag?.find { it.action.equals(action, true) }
    }

    fun findFirebaseTag(tag: SiteMapConfig.Overview.Tag?, action: String): SiteMapConfig.Overview.Tag.FirebaseData? {
        return tag?.firebaseTag?.find { it.action.equals(action, true) }
    }

    fun swapTagSpan(tag1: Int, tag2: Int) {
        val list1 = findOverViewByID(tag1)
        val list2 = findOverViewByID(tag2)
        // Both IDs must resolve to an overview with a tag list. The span values of the first tags
        // are swapped only in the cached config, so nothing is written to the file and a reload
        // discards the swap.
        if (!list2!!.isEmpty() && list1!!.isNotEmpty()) {
            val span = list2[0].span
            list2[0].span = list1[0].span
            list1[0].span = span
        }
    }

    fun saveConfig(value: String) {
        try {
            // If parsing throws, the previous cache stays. If parsing yields null, the cache is
            // cleared but the old text is kept, so the next getConfig parses that text again.
            cachedConfig = Gson().fromJson(value, SiteMapConfig::class.java)
            cachedConfig?.let {
                siteMapConfig = value
                App.instance.saveStringToFile(value, SAVE_FILE_NAME)
            }
        } catch(ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun clearPref() {
        siteMapConfig = ""
        cachedConfig = null
    }
}
