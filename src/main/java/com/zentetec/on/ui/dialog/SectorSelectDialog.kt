/*
 * Shows a list of sector types in a non-cancelable dialog and reports the tapped entry to the
 * caller. dataList and items hold the same entries in the same order. The adapter draws items,
 * while the click position indexes dataList. Picking an entry runs onItemSelected and then closes
 * the dialog.
 */
package com.zentetec.on.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.data.gson.SectorTypeData
import com.zentetec.on.ui.adapter.multitype_provider.SectorTypeViewProvider

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class SectorSelectDialog(context: Context, private val onItemSelected: (SectorTypeData) -> Unit) : AlertDialog(context) {

    /**
     * Kept in step with items by updateSectorTypeList, because a row position read from the
     * adapter is used as an index here.
     */
    private val dataList = ArrayList<SectorTypeData>()
    private val adapter = MultiTypeAdapter()
    private val items: Items = Items()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sector_select)

        // Neither an outside touch nor the back key cancels the dialog. onBackPressed therefore
        // dismisses it explicitly.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        val window: Window = window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Initial Adapter
        adapter.register(SectorTypeData::class.java, SectorTypeViewProvider { pos ->
            onItemSelected(dataList[pos])
            dismiss()
        })
        findViewById<RecyclerView>(R.id.rList).adapter = adapter
        findViewById<RecyclerView>(R.id.rList).layoutManager = LinearLayoutManager(context)
        // The adapter keeps this same Items instance. Later clears and additions in
        // updateSectorTypeList are seen after notifyDataSetChanged.
        adapter.items = items
        adapter.notifyDataSetChanged()

    }

    fun updateSectorTypeList(_dataList: ArrayList<SectorTypeData>) {
        dataList.clear()
        items.clear()
        dataList.addAll(_dataList)
        items.addAll(_dataList)
        adapter.notifyDataSetChanged()
    }

    /**
     * Rebinds every row so the sector names are drawn again, with no change to the data.
     */
    fun updateLanguage() {
        adapter.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        dismiss()
    }


}
