/*
 * Takes a batch of channel XML strings and parses each into an OntvVideoList. It flattens all
 * their videos into one list and passes that list, with the channelMap given at construction, to
 * next. Its subscription is registered with the manager's composite so the manager can dispose it.
 */
package com.zentetec.on.apiservice

import com.google.gson.Gson
import com.zentetec.on.data.gson.xml.OntvVideoList
import fr.arnaudguyon.xmltojsonlib.XmlToJson
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ChannelXmlObserver(
    private val complete: () -> Unit,
    private val manager: MasterApiManager,
    private val next: (ArrayList<OntvVideoList.VideoList.ItemList.Video>, HashMap<String, OntvVideoList>) -> Unit,
    private val channelMap: HashMap<String, OntvVideoList>,
    private val failure: (Throwable) -> Unit
) : Observer<List<String>> {
    override fun onComplete() = complete()

    override fun onSubscribe(disposable: Disposable) {
        manager.mCompositeDisposable.add(disposable)
    }

    override fun onNext(listVideo: List<String>) {
        val videoList = ArrayList<OntvVideoList.VideoList.ItemList.Video>()
        // For example, strings holding 3 and 2 videos give one list of 5, in input order.
        for (i in listVideo.indices) {
            val xmlString = XmlToJson.Builder(listVideo[i]).forceList("/videolist/list/video/url")
                .build().toString()
            val ontvVideo = Gson().fromJson(xmlString, OntvVideoList::class.java)
            for (ii in ontvVideo.videoList.list.video.indices) {
                val video = ontvVideo.videoList.list.video[ii]
                // After merging, the source channel is lost, so each video gets its list's catid
                // as subSectionId to say which subsection it came from.
                video.subSectionId = ontvVideo.videoList.list.catid
                videoList.add(video)
            }
        }
        next.invoke(videoList, channelMap)
    }

    override fun onError(throwable: Throwable) = failure(throwable)

}
