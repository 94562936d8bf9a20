package com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean

/**
 * @param section 频道
 * @param authortitle 机构
 * @param commentaryTitle 评论标题
 */

data class ContentRelatedCommItem(
    var authorname: String,
    var section: String,
    var pubDate: String,
    var title: String,
    var articleId: String,
    var district: String,
    var authortitle: String,
    var commentaryTitle: String,
    var content: String,
    var video: String,
    var thumbnail: String,
    var commentary: String,
    var link: String,
    var hasNextPage: String,
    var pageNo: String
    )
