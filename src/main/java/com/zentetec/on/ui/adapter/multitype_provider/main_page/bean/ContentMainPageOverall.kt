/*
 * Holds three nullable, replaceable lists: overall data, titles and title colours as Int values.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page.bean

import com.zentetec.on.data.gson.Overall

import java.util.ArrayList

class ContentMainPageOverall(var overallList: ArrayList<Overall>?, var titleList: ArrayList<String>?, var titleColorList: ArrayList<Int>?)
