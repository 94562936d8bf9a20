/*
 * Persists a non-empty string through InvalidJsonFormatIns; null or empty input is ignored and
 * nothing is returned.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.config.InvalidJsonFormatIns

import io.reactivex.Observable

internal object InvalidJsonMapper : (String?) -> Unit {
    override fun invoke(t: String?) {
        t?.let {
            if (it.isNotEmpty()) {
                InvalidJsonFormatIns.saveConfig(t)
            }
        }
        Observable.just("")
    }
}
