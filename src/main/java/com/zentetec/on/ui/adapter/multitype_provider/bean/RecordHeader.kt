/*
 * Holds the title, remark and last-update texts for a record header; the last-update text defaults
 * to empty.
 */
package com.zentetec.on.ui.adapter.multitype_provider.bean

class RecordHeader(
    var txtHeaderTitle: String,
    var txtHeaderRemark: String,
    var txtHeaderLastUpdate: String = ""
) {
    var isEditMode: Boolean = false
    /**
     * Defaults to a no-op, so invoking it before it is assigned does nothing.
     */
    var onBtnClick: (Boolean) -> Unit = {}
}
