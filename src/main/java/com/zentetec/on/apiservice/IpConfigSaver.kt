/*
 * Saves a non-empty string as the IP configuration through IpConfigIns; null or empty input leaves
 * it untouched.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.config.IpConfigIns

import io.reactivex.Observable

internal object IpConfigSaver : (String?) -> Unit {
    override fun invoke(t: String?) {
        t?.let {
            if (it.isNotEmpty()) {
                IpConfigIns.saveConfig(t)
            }
        }
        Observable.just("")
    }
}
