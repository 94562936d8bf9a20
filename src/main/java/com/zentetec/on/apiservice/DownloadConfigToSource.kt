/*
 * Identity function that returns a string Observable unchanged, typed as the ObservableSource that
 * a mapping function must return.
 */
package com.zentetec.on.apiservice

import io.reactivex.Observable
import io.reactivex.ObservableSource

object DownloadConfigToSource : (Observable<String>) -> ObservableSource<out String> {
    override fun invoke(it: Observable<String>): ObservableSource<out String> {
        return it
    }

}
