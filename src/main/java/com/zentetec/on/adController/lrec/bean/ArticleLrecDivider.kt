/*
 * Carries one flag that tells a divider row whether to show its label.
 */
package com.zentetec.on.adController.lrec.bean

data class ArticleLrecDivider(
    val isHeader:Boolean = true
)
