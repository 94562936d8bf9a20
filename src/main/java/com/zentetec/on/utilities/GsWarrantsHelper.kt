/*
 * Picks a pair of warrant results for a stock code and turns an ad click into either an in-app
 * quote screen or an external link. getGsWarrantsResultPair uses the entry whose id matches the
 * code when it has at least two results. Otherwise it alternates between two pairs of the
 * "default" entry, using the shared counter count. adClickAction puts the code into the link and
 * the link into the tracking URL before logging or launching.
 */
package com.zentetec.on.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.zentetec.on.core.App
import com.zentetec.on.data.advert.AdvertType
import com.zentetec.on.data.gson.GsWarrants

class GsWarrantsHelper {
    companion object {
        var count = 0

        fun getGsWarrantsResultPair(stockCode:String, gsWarrantsList: ArrayList<GsWarrants>?): Pair<GsWarrants.Result?, GsWarrants.Result?>? {

            var result:GsWarrants.Result? = null
            var result2:GsWarrants.Result? = null

            try {
                // A null list yields null, but a list with neither a usable match nor a default
                // entry yields Pair(null, null).
                if( gsWarrantsList == null)
                    return null

                // 下面的第一個if條件是為了判斷是否有符合code的warrants list
                val targetWarrants = gsWarrantsList.find { warrants -> warrants.id == stockCode }
                if(targetWarrants!= null && targetWarrants.result.size >= 2){
                    result = targetWarrants?.result!![0]
                    result2 = targetWarrants?.result!![1]
                }else{ // 如果find不到符合的位置，則要用default與id:"default"的warrants
                    val defaultWarrants = gsWarrantsList.find { warrants -> warrants.id == "default" }
                    // Because count is raised before use, calls alternate between results 0 and 1
                    // and results 2 and 3.
                    ++count;
                    //例如第一次count = 0，0 % 2 = 0,0*2 = 0,所以會拿第0個與第1個item 然後第二次count=1,1%2=1,1*2=2,所以會拿第2個與第3個item
                    //如果count又變成8，8%2=0，0*2=0,又會拿第0個與第1個item
                    val bannerIndex = (count-1)%2;
                    if (defaultWarrants != null) {
                        result = defaultWarrants.result[bannerIndex*2]
                        result2 = defaultWarrants.result[bannerIndex*2+1]
                    }
                }
            }catch (e:Exception){
                // An exception, for example a default entry with fewer than four results, leaves
                // result2 null while result keeps whatever was already set.
                result2 = null
                e.printStackTrace()
            }

            return Pair(result, result2)
        }




        fun adClickAction(context: Context, code: String, fLink:String, trackingPath: String, isInAppLanding:Boolean) {
            var fLink = fLink
            fLink = fLink.replace("<code>", code)

            //If string contains term
            val isContain = trackingPath.contains("<landing>")
            // Example: trackingPath "t?u=<landing>" with fLink "q/<code>" and code "5" gives
            // "t?u=q/5"; without the placeholder the link is simply appended.
            val tracking =  if (isContain){
                trackingPath.replace("<landing>", fLink)
            }else{
                trackingPath+fLink
            }

            if (isInAppLanding) { //appland
                App.instance.ADLog(tracking, AdvertType.FullLink)

                App.instance.goToQuoteActivity(context, code)
            } else {
                // An empty tracking string opens nothing.
                if (tracking.isNotEmpty()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(tracking))
                    context.startActivity(intent)
                }
            }
        }
    }


}
