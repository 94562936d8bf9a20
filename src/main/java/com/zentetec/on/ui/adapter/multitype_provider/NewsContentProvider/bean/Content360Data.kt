/*
 * Holds the identifier of a 360 file as a single string.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean

data class Content360Data(val file360uuid: String)
