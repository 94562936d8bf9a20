/*
 * Binds a reminder record from JSON; each @SerializedName repeats its property name, so renaming a
 * property leaves its JSON key unchanged.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class ReminderData(
    @SerializedName("name")
    val name: String,
    @SerializedName("business")
    val business: String,
    @SerializedName("collection")
    val collection: String,
    @SerializedName("entry")
    val entry: String,
    @SerializedName("dateofsale")
    val dateofsale: String,
    @SerializedName("dataofipo")
    val dataofipo: String

)
