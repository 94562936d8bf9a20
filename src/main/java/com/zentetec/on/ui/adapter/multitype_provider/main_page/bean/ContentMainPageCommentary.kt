/*
 * Bundles a nullable, replaceable commentary list with a server time string and maxNum.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page.bean

import com.zentetec.on.data.gson.CommentaryList

import java.util.ArrayList

class ContentMainPageCommentary(
    var commentaryList: ArrayList<CommentaryList>?,
    val crtServerTime: String,
    val maxNum: Int
)
