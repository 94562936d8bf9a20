/*
 * Identity function that returns the given SubSection list unchanged, typed as an Iterable.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.config.SubSection

internal object AllChannelXmlSections : (List<SubSection>) -> Iterable<SubSection> {
    override fun invoke(it: List<SubSection>) = it
}
