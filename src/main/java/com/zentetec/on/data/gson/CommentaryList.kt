/*
 * Holds one commentary item as parsed by Gson, with article, author, paging and video fields; the
 * two video fields whose JSON keys contain spaces are mapped by SerializedName. The no-argument
 * constructor sets id to 0, isLeftItem to true and every other field to an empty string. The
 * second constructor builds an item from a NewsList.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

/**
 * 해설력 관련한 데이터
 */
data class CommentaryList(
 var id : Long ,
 val authorname : String ,
 val section : String ,
 val pubDate : String ,
 val title : String ,
 val articleId : String ,
 val district : String ,
 val content : String ,
 val thumbnail : String ,
 val commentary : String ,
 val link : String ,
 val hasNextPage : String ,
 val pageNo : String ,
 var authorSectId : String? = "" ,
 val authoriconPath : String? = "" ,
 var authorTitle : String? = "" ,
 val bknCommentaryTitle : String ,
 val commentaryTitle : String? = "" ,
 var video_title : String? = "" , // 비디오 제목
 var video_thumbnail_1 : String? = "" , // 비디오 썸네일 1
 @SerializedName("video_FLV 1024k")
 var video_FLV_1024k : String? = "" , // 고화질
 @SerializedName("video_FLV 300k")
 var video_FLV_300k : String? = "" , // 저화질
 var video_ipad : String? = "" ,
 var video_iphone : String? = "" ,
 var video : String? = "" ,
 var isLeftItem : Boolean = true ,
 var vId : String = ""
) {

 /** 기본 생성자 */
 constructor() : this(0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                      "", "", "", "", "", "", "", true, ""
 )

 /**
  * Copies the fields NewsList shares by position. hasNextPage becomes its string form by
  * concatenation with "". The three author fields and both commentary titles get "", and
  * isLeftItem and vId keep their defaults of true and "".
  */
 constructor(newsList : NewsList
 ) : this(newsList.id, newsList.authorname, newsList.section, newsList.pubDate,
          newsList.title, newsList.articleId, newsList.district, newsList.content,
          newsList.thumbnail, newsList.commentary, newsList.link, "" + newsList.hasNextPage,
          newsList.pageNo, "", "", "", "", "",
          newsList.video_title, newsList.video_thumbnail_1, newsList.video_FLV_1024k,
          newsList.video_FLV_300k, newsList.video_ipad, newsList.video_iphone, newsList.video
 )
}
