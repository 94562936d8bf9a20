/*
 * Holds one channel's id, name and its mutable list of videos.
 */
package com.zentetec.on.ui.adapter.multitype_provider.bean

import com.zentetec.on.data.gson.xml.OntvVideoList

class OntvNormalItem(var channelId: String, var channelName: String, var videoList: MutableList<OntvVideoList.VideoList.ItemList.Video>) {

}
