/*
 * One entry of the share suffix list: a section code and its suffix.
 */
package com.zentetec.on.data.config

data class ShareSuffixConfig(
   val sectionCode: String,
   val shareSuffix: String
)
