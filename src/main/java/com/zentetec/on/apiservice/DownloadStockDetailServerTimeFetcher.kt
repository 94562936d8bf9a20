/*
 * Requests the server time for the device's local timestamp, ignoring its string input, and
 * records each reply in the shared reference through the consumer.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.core.App
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.ServerTime
import io.reactivex.Observable
import io.reactivex.ObservableSource
import kotlin.jvm.internal.Ref

class DownloadStockDetailServerTimeFetcher(private val serverTimeRef: Ref.ObjectRef<String>): (String) -> ObservableSource<out ServerTime> {
    override fun invoke(it: String): ObservableSource<out ServerTime> {
        MasterApiService.create(IpConfigIns.config?.serverTimeHost!!).run {
            // The fallback is attached after doOnNext, so on error the reference keeps its old
            // value while the chain still receives a ServerTime.
            return getServerTime(App.instance.getLocalTimestamp()).doOnNext(DownloadStockDetailServerTimeConsumer(serverTimeRef))
                    .onErrorResumeNext(Observable.just(ServerTime("")))
        }
    }
}
