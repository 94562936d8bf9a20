/*
 * Wraps a single server time value, kept as an unparsed String.
 */
package com.zentetec.on.data.gson

data class ServerTime(
    val serverTime: String
)
