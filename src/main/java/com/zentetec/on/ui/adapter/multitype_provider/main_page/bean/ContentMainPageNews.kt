/*
 * Bundles a nullable, replaceable news list with a server time string and maxNum.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page.bean

import com.zentetec.on.data.gson.NewsList

import java.util.ArrayList

public class ContentMainPageNews(var newList: ArrayList<NewsList>?, val crtServerTime: String, val maxNum: Int)
