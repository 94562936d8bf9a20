/*
 * Saves a non-null, non-empty channel config string through OntvChannelIns; null or empty input
 * saves nothing.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.config.OntvChannelIns
import io.reactivex.Observable

object OntvChannelMapCallback: Function1<String?, Unit> {
    override fun invoke(config: String?) {
        if (config != null && config.isNotEmpty()) {
            OntvChannelIns.saveConfig(config)
        }
        Observable.just("")
    }
}
