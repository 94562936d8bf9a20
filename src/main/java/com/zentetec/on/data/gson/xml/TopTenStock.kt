/*
 * Holds a nullable top, so callers must null-check it before use.
 */
package com.zentetec.on.data.gson.xml

data class TopTenStock(val top: Top?)
