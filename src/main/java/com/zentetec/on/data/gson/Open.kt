/*
 * Holds a JSON "values" array of numbers that may contain nulls.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class Open(
	@SerializedName("values")
	val values: MutableList<Double?> = ArrayList()
)
