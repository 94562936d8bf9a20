/*
 * Wraps one radar entry with a replaceable isUp direction flag.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page.bean

import com.zentetec.on.data.gson.RadarItemData

class ContentMainPageRadarItem(var radarItem: RadarItemData, var isUp: Boolean)
