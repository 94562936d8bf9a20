/*
 * Pairs a site-map overview tag used as landing data with the mutable video list shown with it.
 */
package com.zentetec.on.ui.adapter.multitype_provider.bean

import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.gson.xml.OntvVideoList

class OntvTopItem(var landingData: SiteMapConfig.Overview.Tag, var videoList: MutableList<OntvVideoList.VideoList.ItemList.Video>) {

}
