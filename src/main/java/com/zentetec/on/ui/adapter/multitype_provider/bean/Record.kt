/*
 * Bundles one stock record with its database entry, shared header state and a location string,
 * plus a collapsed-by-default expand flag.
 */
package com.zentetec.on.ui.adapter.multitype_provider.bean

import com.zentetec.on.data.dao.StockRecordDB
import com.zentetec.on.data.gson.GsWarrants
import com.zentetec.on.data.gson.RecordStock

class Record(
    var record: RecordStock, //紀錄的 class
    var stockRecordDB: StockRecordDB, //資料庫的 class
    var recordHeader: RecordHeader, //value holder 的 class
    var location: String,
    var isExpand: Boolean = false, //是否為展開狀態，預設為否
    val gsWarrantsResultPair: Pair<GsWarrants.Result?, GsWarrants.Result?>? = null
)
