/*
 * Gson binds a JSON object to these classes: a modtime string plus an item list, each item
 * carrying its quote figures.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class WorldStockIndex(
        @SerializedName("modtime")
        val modtime: String,
        @SerializedName("item")
        val item: List<Item>
) {
        /**
         * Every figure stays a string as received; isExpand is the only mutable field, so callers
         * can toggle it after parsing.
         */
        data class Item(
                @SerializedName("name")
                val name: String,
                @SerializedName("value")
                val value: String,
                @SerializedName("change")
                val change: String,
                @SerializedName("percentage")
                val percentage: String,
                @SerializedName("high")
                val high: String,
                @SerializedName("low")
                val low: String,
                @SerializedName("isExpand")
                var isExpand : Boolean
                
        )
}
