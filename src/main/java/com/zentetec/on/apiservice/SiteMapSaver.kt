/*
 * Saves a non-empty config string through SiteMapIns.saveConfig and ignores null or empty input.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.config.SiteMapIns

import io.reactivex.Observable

object SiteMapSaver : (String?) -> Unit {
    override fun invoke(config: String?) {

        if ((config?.length ?: 0) > 0)
            SiteMapIns.saveConfig(config!!)

        Observable.just("")
    }
}
