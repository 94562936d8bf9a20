/*
 * Saves a received config JSON string through BasicConfigIns, and passing null or "" saves
 * nothing.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.config.BasicConfigIns
import io.reactivex.Observable

object BasicConfigSaver : Function1<String?, Unit> {
    override fun invoke(json: String?) {
        if (json != null && json.isNotEmpty()) {
            BasicConfigIns.saveConfig(json)
        }
        Observable.just("")
    }
}
