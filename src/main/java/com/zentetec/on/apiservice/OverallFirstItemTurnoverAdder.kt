package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.Overall
import java.util.ArrayList

// 市場まとめリクエストの結果を受け取るクラス(売買代金)先頭要素版
class OverallFirstItemTurnoverAdder(
    private val overallList: ArrayList<Overall>
): (ArrayList<Overall>) -> Unit {

    /**
     * Keeps only the first entry; an empty list adds nothing.
     */
    override fun invoke(list: ArrayList<Overall>) {
        list.firstOrNull()?.let { overallList.add(it) }
    }
}
