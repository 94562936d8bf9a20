/*
 * A channel record holding a name, an id, a skin string and its list of subsections.
 */
package com.zentetec.on.data.gson.config

data class OntvChannelConfig(
    val name: String,
    val id: String,
    val skin: String,
    val subSection: List<SubSection>
)
