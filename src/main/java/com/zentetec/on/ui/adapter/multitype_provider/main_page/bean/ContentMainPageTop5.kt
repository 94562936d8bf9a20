/*
 * Holds the four top-stock lists (up, down, volume, turnover) and a maximum count for one
 * main-page section.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page.bean

import com.zentetec.on.data.gson.Top20StockData.top20Data

import java.util.ArrayList

class ContentMainPageTop5(var upList: ArrayList<top20Data>, var downList: ArrayList<top20Data>, var volumeList: ArrayList<top20Data>, var turnoverList: ArrayList<top20Data>, val maxNum: Int)
