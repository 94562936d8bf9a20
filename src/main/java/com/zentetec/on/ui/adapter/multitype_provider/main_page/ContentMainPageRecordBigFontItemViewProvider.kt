/*
 * Reuses the big-font record row on the main page with no-op callbacks. Binding is done by
 * ContentMainPageRecordItemViewProvider's shared routine.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page

import com.zentetec.on.ui.adapter.multitype_provider.RecordBigFontViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.RecordViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.bean.Record

// All callbacks are no-ops on the main page.
class ContentMainPageRecordBigFontItemViewProvider :
    RecordBigFontViewProvider({}, { _, _ -> }, { _, _ -> }, RecordViewProvider.PageType.Main, {}) {

    // The main-page binding is used in place of the inherited one.
    override fun onBindViewHolder(holder: RecordViewProvider.ViewHolder, item: Record) {
        ContentMainPageRecordItemViewProvider.bindViewHolder(holder, item)
    }

}
