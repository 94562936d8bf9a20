/*
 * Gson fills this from one article's JSON, binding each property through @SerializedName to its
 * exact key, including snake_case keys such as video_path.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

data class NewsVideoList(
	@SerializedName("articleId")
	val articleId: String,
	@SerializedName("videoData")
	val videoData: List<VideoData> = emptyList()
) {
	/**
	 * One video entry, whose creation and modification times and dates stay as unparsed strings.
	 */
	data class VideoData(
		@SerializedName("vid")
		val vId: String,
		@SerializedName("vcreateTime")
		val vCreateTime: String,
		@SerializedName("vmodifyTime")
		val vModifyTime: String,
		@SerializedName("vcreateDate")
		val vCreateDate: String,
		@SerializedName("videoThumbnail")
		val videoThumbnail: String,
		@SerializedName("video_lang")
		val videoLang: String,
		@SerializedName("video_path")
		val videoPath: String,
		@SerializedName("video_title")
		val videoTitle: String
	)
}
