/*
 * Holds a non-null stock record database list and a nullable, replaceable RecordStock list.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page.bean

import com.zentetec.on.data.dao.StockRecordDB
import com.zentetec.on.data.gson.RecordStock

import java.util.ArrayList

public class ContentMainPageRecord(public var stockRecordDBList: List<StockRecordDB>, var stockList: ArrayList<RecordStock>?)
