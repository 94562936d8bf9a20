/*
 * One subsection of a channel config, where isNicam is kept as a string rather than a Boolean.
 */
package com.zentetec.on.data.gson.config

data class SubSection(
    val name: String,
    val id: String,
    val isNicam: String,
)
