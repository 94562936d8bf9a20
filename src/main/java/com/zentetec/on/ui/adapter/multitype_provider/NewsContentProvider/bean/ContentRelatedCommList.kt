package com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean

/**
 * @param commentaryList 相关评论列表
 */

class ContentRelatedCommList(
    var commentaryList: ArrayList<ContentRelatedCommItem>,
    var authorName: String,
    var articleId: String
    )
