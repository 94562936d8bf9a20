/*
 * Passes a non-null, non-empty string to AdvertConfigIns.saveConfig; null or empty input is
 * ignored.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.config.AdvertConfigIns
import io.reactivex.Observable

internal object AdvertConfigSaver : (String?) -> Unit {
    override fun invoke(vo: String?) {
        vo?.let { if (it.isNotEmpty()) AdvertConfigIns.saveConfig(it) }
        Observable.just("")
    }

}
