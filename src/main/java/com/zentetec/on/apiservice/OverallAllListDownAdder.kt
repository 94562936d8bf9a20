/*
 * Appends each received list of Overall, whole and unfiltered, to the shared overallList of lists.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.Overall
import java.util.ArrayList

// 市場まとめリクエストの結果を受け取るクラス(下げもの)List版
class OverallAllListDownAdder(
    private val overallList: ArrayList<ArrayList<Overall>>
): (ArrayList<Overall>) -> Unit {

    override fun invoke(list: ArrayList<Overall>) {
        overallList.add(list)
    }
}
