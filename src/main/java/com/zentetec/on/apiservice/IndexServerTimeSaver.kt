/*
 * doOnNext step that copies the received serverTime string into the shared Ref; a null input
 * leaves the Ref unchanged.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.ServerTime
import io.reactivex.Observable
import kotlin.jvm.internal.Ref

internal class IndexServerTimeSaver(
    private val serverTime: Ref.ObjectRef<String>
) : (ServerTime?) -> Unit {
    override fun invoke(time: ServerTime?) {
        time?.let { this.serverTime.element = it.serverTime }
        Observable.just(time)
    }

}
