/*
 * Carries a share link and title, and is declared open for subclassing.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean

open class ShareableHeader(
    val shareLink:String,
    val shareTitle:String
    )
