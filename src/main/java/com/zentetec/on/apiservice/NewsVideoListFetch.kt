/*
 * Used as a mapping step, it takes a date string and requests the news video list for that date
 * and for the section fixed at construction from the configured news video host. It subscribes on
 * the IO scheduler and delivers on the Android main thread.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.core.App
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.NewsVideoList

import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class NewsVideoListFetch(
    private val section: String
) : (String) -> ObservableSource<out ArrayList<NewsVideoList>> {
    /**
     * A missing config or host throws at the !! before the request is built.
     */
    override fun invoke(it: String): ObservableSource<out ArrayList<NewsVideoList>> =
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.newsVideoHost!!)
            .getNewsVideoList(
                ctrDate = it,
                section = section,
                timestamp = App.instance.getLocalTimestamp()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
