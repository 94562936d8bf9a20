/*
 * Wraps an article's detail content in a single string field.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean

data class ContentDetail(val detail: String)
