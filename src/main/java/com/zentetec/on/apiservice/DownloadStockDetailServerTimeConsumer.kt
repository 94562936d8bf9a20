/*
 * Side-effect callback that copies a non-null server time's value into the shared string
 * reference; a null time leaves the reference as it was.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.ServerTime
import io.reactivex.Observable
import kotlin.jvm.internal.Ref

class DownloadStockDetailServerTimeConsumer(private val serverTimeRef: Ref.ObjectRef<String>): (ServerTime?) -> Unit {
    override fun invoke(time: ServerTime?) {
        time?.let { serverTimeRef.element = it.serverTime }
        Observable.just(time)
    }
}
