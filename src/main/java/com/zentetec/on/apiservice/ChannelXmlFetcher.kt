/*
 * Turns one channel into a request for its video XML page, run on an IO thread and observed on the
 * main thread. Each reply is parsed and stored in the shared channelMap under the channel id, and
 * the raw XML string is emitted onward unchanged.
 */
package com.zentetec.on.apiservice

import com.google.gson.Gson
import com.zentetec.on.core.App
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.config.SubSection
import com.zentetec.on.data.gson.xml.OntvVideoList
import fr.arnaudguyon.xmltojsonlib.XmlToJson
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ChannelXmlFetcher(
    private val page: String,
    private val channelMap: HashMap<String, OntvVideoList>
) : Function1<SubSection, ObservableSource<out String>> {
    /**
     * The !! throws if ontvChannelHost is not configured. A failed request becomes an empty
     * stream, so this channel finishes with no items instead of an error.
     */
    override fun invoke(channel: SubSection): ObservableSource<out String> =
        MasterApiService.Factory.create(IpConfigIns.config?.ontvChannelHost!!)
            .getChannelXml(channel.id, page, App.instance.getLocalTimestamp()).subscribeOn(
                Schedulers.io()
            ).observeOn(AndroidSchedulers.mainThread()).onErrorResumeNext(Observable.empty())
            .doOnNext {
                // forceList keeps url a JSON array even when a video has one url, so Gson maps
                // both cases the same way.
                val xmlString =
                    XmlToJson.Builder(it).forceList("/videolist/list/video/url").build().toString()
                val ontvVideo = Gson().fromJson(xmlString, OntvVideoList::class.java)
                channelMap[channel.id] = ontvVideo
            }
}
