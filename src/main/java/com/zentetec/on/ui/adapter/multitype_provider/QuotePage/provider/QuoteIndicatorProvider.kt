/*
 * Shows a row that holds a horizontally scrolling list of indicator icons, and passes any icon
 * click to onItemSelected. Each bind wires the nested MultiTypeAdapter to two sub-binders, one
 * normal and one big-font, and the linker chooses between them from a stored layout preference.
 * The bind then sets a one-row horizontal grid, adds the spacing decoration only once, refills the
 * shared items list from the bean and redraws the whole list.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.SpacesItemDecoration
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class QuoteIndicatorProvider(val onItemSelected: (QuoteIndicatorData.IndicatorItem) -> Unit) :
    ItemViewBinder<QuoteIndicatorData, QuoteIndicatorProvider.QuoteIndicatorViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuoteIndicatorViewHolder {
        val view = inflater.inflate(R.layout.item_quote_indicator, parent, false)

        return QuoteIndicatorViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuoteIndicatorViewHolder, item: QuoteIndicatorData) {
        holder.bind(item)
    }

    inner class QuoteIndicatorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rList: RecyclerView = itemView.findViewById(R.id.quote_indicator_rList)
        private val adapter: MultiTypeAdapter = MultiTypeAdapter()
        private val items: Items = Items()

        fun bind(item: QuoteIndicatorData) {
            // The linker's return value indexes the to() list, so 0 selects
            // QuoteIndicatorSubProvider and 1 selects the big-font binder. The preference is read
            // each time an item's view type is resolved, not once per bind.
            adapter.register(QuoteIndicatorData.IndicatorItem::class.java)
                .to(
                    QuoteIndicatorSubProvider { onItemSelected(it) },
                    QuoteIndicatorSubBigFontProvider { onItemSelected(it) }
                ).withLinker { _, _ ->
                    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(itemView.context)
                    val settingHolder = SettingHolder(prefs)

                    // Only the exact value "big_font" selects the big-font layout, and any other
                    // value falls back to the normal one.
                    if (settingHolder.layoutDisplay == "big_font") 1 else 0
                }
            adapter.items = items
            // A GridLayoutManager with span count 1 and horizontal orientation lays the icons out
            // as a single row that scrolls sideways.
            rList.layoutManager =
                GridLayoutManager(itemView.context, 1, LinearLayoutManager.HORIZONTAL, false)
            rList.adapter = adapter
            // A holder may be bound many times, and without this check every bind would stack one
            // more spacing decoration.
            if (rList.itemDecorationCount < 1) {
                rList.addItemDecoration(
                    SpacesItemDecoration(0,
                        App.instance.calcPx(1080.0, 5.0), 0, 0
                    )
                )
            }

            // Items are refilled on every bind, so later binds of this holder show the current
            // list.
            items.clear()
            // Indicators are copied in list order, and an empty indicatorList leaves the row
            // blank.
            for(i in 0 until item.indicatorList.size) {
                items.add(item.indicatorList[i])
            }
            // A full notify is used because the whole list has been replaced, not edited item by
            // item.
            adapter.notifyDataSetChanged()
        }
    }
}
