/*
 * Maps any list of strings to a one-item stream of a constant string, ignoring the list.
 */
package com.zentetec.on.apiservice

import io.reactivex.Observable
import io.reactivex.ObservableSource

object DownloadConfigEmptySource : (List<String>) -> ObservableSource<out String> {
    override fun invoke(it: List<String>): ObservableSource<out String> {
        return Observable.just("")
    }
}
