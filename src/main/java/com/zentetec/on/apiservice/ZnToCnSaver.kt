/*
 * Saves a non-null, non-empty mapping string through the mapping config. Null or empty input is
 * skipped.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.config.MappingTsConfigIns
import io.reactivex.Observable

internal object ZnToCnSaver:(String?)->Unit{
    override fun invoke(s: String?){
        if (s != null && s.isNotEmpty()) {
            MappingTsConfigIns.saveConfig(s)
        }
        Observable.just("")
    }

}
