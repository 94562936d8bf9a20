/*
 * Supports news lists with a date-window check and builds video and thumbnail paths from server
 * video data. Both processVideoIpadAndThumbnail overloads copy the video id and rebuild the
 * thumbnail path from the last two segments of videoThumbnail. They build video_ipad from the last
 * two segments of videoPath, with an extension chosen from the creation time. The commentary
 * overload adds a bigthumbnail folder to the thumbnail path.
 */
package com.zentetec.on.utilities

import com.zentetec.on.core.App
import com.zentetec.on.data.gson.CommentaryList
import com.zentetec.on.data.gson.NewsList
import com.zentetec.on.data.gson.NewsVideoList

import java.util.Calendar
import java.util.Date

class NewsHelper {
    companion object {
        fun isWithinLimitDate(serverDate:Date, currentDate:Date, daysLimit:Int):Boolean {
            val calendar:Calendar = Calendar.getInstance()
            calendar.time = serverDate
            // With daysLimit 3 and serverDate on the 10th, the window starts on the 8th at the
            // same time of day. Any currentDate at or after that start passes, since there is no
            // upper bound.
            calendar.add(Calendar.DAY_OF_YEAR, -(daysLimit - 1))
            val startDate:Date = calendar.time
            var result = currentDate.after(startDate)
            result = result or (currentDate == startDate)
            return result
        }

        fun processVideoIpadAndThumbnail(newsList:NewsList, videoData:NewsVideoList.VideoData) {

            // video id
            newsList.vId = videoData.vId

            // setting video thumbnail's url
            // split for example: /storage/xml/Thumbnail/20221019/1666174363_o2StS9.jpg
            val vTArr = videoData.videoThumbnail.split("/")
            // With the example above this gives /tv/xml/Thumbnail/20221019/1666174363_o2StS9.jpg;
            // a path with fewer than two segments throws on the negative index.
            val videoThumbnailName = vTArr[vTArr.count() - 1]
            val videoThumbnailPath = "/tv/xml/Thumbnail/" + vTArr[vTArr.count() - 2] + "/" + videoThumbnailName
            newsList.video_thumbnail_1 = videoThumbnailPath

            // setting video path
            // split for example: /Video/mp4@20221019@1666174361_hKmsNh_300k.mp4
            val vidArr = videoData.videoPath.split("/")
            val videoName = vidArr[vidArr.count() - 1]
            val folder = vidArr[vidArr.count() - 2]
            val vCreateTime = App.instance.tsToLong(videoData.vCreateTime)
            // When tsToLong gives -1, mp4 is used without calling getVideoExtension, and -1 still
            // goes into the t query.
            val extension = if (vCreateTime != -1L){
                val server_date = Date(vCreateTime)
                App.instance.getVideoExtension(server_date)
            }else{
                "mp4"
            }
            // For m3u8 the _300k marker is removed, while other extensions swap it for _ipad. The
            // extension is added after the existing file name, and the creation time goes in the t
            // query.
            val videoLink = if (extension == "m3u8"){
                "/Video/" + folder + "/" + videoName.replace("_300k", "") + "." + extension + "?t="+vCreateTime.toString()
            }else{
                "/Video/" + folder + "/" + videoName.replace("_300k", "_ipad") + "." + extension +"?t="+vCreateTime.toString()
            }

            newsList.video_ipad = videoLink
            // video keeps the original path minus _300k, whichever extension was chosen.
            newsList.video = videoData.videoPath.replace("_300k", "")
        }

        fun processVideoIpadAndThumbnail(commentaryList:CommentaryList, videoData:NewsVideoList.VideoData) {

            // video id
            commentaryList.vId = videoData.vId

            // setting video thumbnail's url
            // split for example: /storage/xml/Thumbnail/20221019/1666174363_o2StS9.jpg
            val vTArr = videoData.videoThumbnail.split("/")
            val videoThumbnailName = vTArr[vTArr.count() - 1]
            // This differs from the news overload only by the bigthumbnail folder.
            val videoThumbnailPath = "/tv/xml/Thumbnail/" + vTArr[vTArr.count() - 2] + "/bigthumbnail/" + videoThumbnailName
            commentaryList.video_thumbnail_1 = videoThumbnailPath

            // setting video path
            // split for example: /Video/mp4@20221019@1666174361_hKmsNh_300k.mp4
            val vidArr = videoData.videoPath.split("/")
            val videoName = vidArr[vidArr.count() - 1]
            val folder = vidArr[vidArr.count() - 2]
            val vCreateTime = App.instance.tsToLong(videoData.vCreateTime)
            val extension = if (vCreateTime != -1L){
                val server_date = Date(vCreateTime)
                App.instance.getVideoExtension(server_date)
            }else{
                "mp4"
            }
            val videoLink = if (extension == "m3u8"){
                "/Video/" + folder + "/" + videoName.replace("_300k", "") + "." + extension + "?t="+vCreateTime.toString()
            }else{
                "/Video/" + folder + "/" + videoName.replace("_300k", "_ipad") + "." + extension +"?t="+vCreateTime.toString()
            }

            commentaryList.video_ipad = videoLink
            commentaryList.video = videoData.videoPath.replace("_300k", "")
        }

    }
}
