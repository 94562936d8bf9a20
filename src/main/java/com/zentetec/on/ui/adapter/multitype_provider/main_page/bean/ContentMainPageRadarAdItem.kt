/*
 * Holds a replaceable left and right GsWarrants result as one pair.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page.bean

import com.zentetec.on.data.gson.GsWarrants

class ContentMainPageRadarAdItem(var left: GsWarrants.Result, var right: GsWarrants.Result)
