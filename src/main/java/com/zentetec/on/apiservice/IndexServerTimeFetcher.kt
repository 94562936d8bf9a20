/*
 * Chain step that ignores its String input and requests the server time, sending the app's local
 * timestamp. It records the reply in the shared serverTime Ref through IndexServerTimeSaver.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.core.App
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.ServerTime
import io.reactivex.Observable
import kotlin.jvm.internal.Ref

internal class IndexServerTimeFetcher(
    private val serverTime: Ref.ObjectRef<String>
) : (String) -> Observable<ServerTime> {
    override fun invoke(it: String): Observable<ServerTime> {
        // On error a fallback ServerTime is emitted downstream, but it sits after doOnNext, so the
        // Ref keeps its earlier value.
        return MasterApiService.create(IpConfigIns.getConfig()?.serverTimeHost!!)
            .getServerTime(App.instance.getLocalTimestamp())
            .doOnNext(IndexServerTimeSaver(serverTime))
            .onErrorResumeNext(Observable.just(ServerTime("")))
    }
}
