/*
 * Binds one JSON record linking an article id to a file's uuid, name, title, creation and
 * modification times and status, all kept as unparsed strings.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class Video360MappingData(
        @SerializedName("articleId")
        val articleId: String,
        @SerializedName("file360uuid")
        val file360uuid: String,
        @SerializedName("file360name")
        val file360name: String,
        @SerializedName("file360title")
        val file360title: String,
        @SerializedName("file360createTime")
        val file360createTime: String,
        @SerializedName("file360modTime")
        val file360modTime: String,
        @SerializedName("file360status")
        val file360status: String
)
