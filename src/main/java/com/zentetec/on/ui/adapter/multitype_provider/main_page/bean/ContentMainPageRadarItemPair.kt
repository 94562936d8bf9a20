/*
 * Holds up to two radar items; either side defaults to null.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page.bean

class ContentMainPageRadarItemPair(var leftRadarItem: ContentMainPageRadarItem? = null,
                                   var rightRadarItem: ContentMainPageRadarItem? = null)
