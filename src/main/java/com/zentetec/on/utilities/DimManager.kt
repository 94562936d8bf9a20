/*
 * Keeps an in-memory, process-wide set of article ids shown in dim style through a lazily created
 * singleton. Ids are added through setArticleIdToSet or the articleIdToSet setter, checked with
 * checkArticleHasRead and removed all at once by clearDimSet.
 */
package com.zentetec.on.utilities

import java.util.HashSet

class DimManager {
    val dimSet = HashSet<String>() //save article id with dim style

    companion object {
        private var _ins:DimManager? = null
        val instance: DimManager @JvmName("instance") get() = getInstance()
        fun getInstance(): DimManager {
            if (_ins == null) {
                _ins = DimManager()
            }
            return _ins!!
        }
    }

    var articleIdToSet: String = ""
        @JvmName("putArticleIdToSet") set(articleId) = setArticleIdToSet(articleId)

    fun setArticleIdToSet(articleId:String) {
        dimSet.add(articleId)
    }

    fun checkArticleHasRead(articleId:String):Boolean {
        return dimSet.contains(articleId)
    }

    fun clearDimSet() {
        dimSet.clear()
    }
}
