/*
 * Binds SectorTypeData into item_sector_type rows that show the sector name, and reports a tap on
 * the name as the row's adapter position through onItemClick.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.SectorTypeData
import me.drakeet.multitype.ItemViewBinder

class SectorTypeViewProvider(private val onItemClick: (Int) -> Unit) :
    ItemViewBinder<SectorTypeData, SectorTypeViewProvider.SectorTypeViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) = SectorTypeViewHolder(inflater.inflate(R.layout.item_sector_type, parent, false))

    override fun onBindViewHolder(holder: SectorTypeViewHolder, item: SectorTypeData) {
        holder.bind(item)
    }

    inner class SectorTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val sectorName: CusTranslateTextView = itemView.findViewById(R.id.sectorName)

        fun bind(item: SectorTypeData) {
            sectorName.text = item.name
            // adapterPosition is read when the tap happens, not at bind time, so it follows later
            // moves; it can be -1 (RecyclerView.NO_POSITION) if the row is no longer in the
            // adapter.
            sectorName.setOnClickListener{
                onItemClick(adapterPosition)
            }
        }
    }
}
