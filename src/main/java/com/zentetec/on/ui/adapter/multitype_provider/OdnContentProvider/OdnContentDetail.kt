/*
 * Holds one content section: an optional title and its paragraph text.
 */
package com.zentetec.on.ui.adapter.multitype_provider.OdnContentProvider

data class OdnContentDetail(
    val title: String,
    val paragraph: String
)
