/*
 * Binds a stock's dividend memo into a row that shows its first dividend entry inline and can
 * reveal the remaining entries in a nested list. bind fills the code, name, value and dates from
 * entry 0 and decides whether the expand arrow shows. When the item's isExpand flag is set, it
 * builds a fresh nested adapter through setExpandData. Toggling is left to the caller: the arrow
 * only reports the row position through expandAction, and a row tap reports the stock code through
 * onItemClick. The provider and holder are open so a big-font subclass can swap the layout.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.DividendMemoData
import com.zentetec.on.data.sharedPreferences.SettingHolder
import com.zentetec.on.ui.adapter.multitype_provider.DividenMemoProvider.DividentMemoExpandBigFontProvider
import com.zentetec.on.ui.adapter.multitype_provider.DividenMemoProvider.DividentMemoExpandProvider
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

open class DividendMemoProvider(val expandAction: (pos: Int) -> Unit, val onItemClick: (code: String) -> Unit) :
    ItemViewBinder<DividendMemoData, DividendMemoProvider.DividendMemoViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DividendMemoViewHolder {
        val view = inflater.inflate(R.layout.item_dividend_memo, parent, false)
        return DividendMemoViewHolder(view)
    }

    override fun onBindViewHolder(holder: DividendMemoViewHolder, item: DividendMemoData) {
        holder.bind(item)
    }

    /**
     * Open, with an open bind, so a subclass holder reuses every view lookup and can add to the
     * binding. Each field is looked up once per holder and reused across binds.
     */
    open inner class DividendMemoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: RelativeLayout = view.findViewById(R.id.container)
        val stockCode: CusTranslateTextView = view.findViewById(R.id.stockCode)
        val valueText: CusTranslateTextView = view.findViewById(R.id.valueTxt)
        val closingDateTxt: CusTranslateTextView = view.findViewById(R.id.closingDateTxt)
        val divDataTag: CusTranslateTextView = view.findViewById(R.id.divDateTag)
        val divDataTxt: CusTranslateTextView = view.findViewById(R.id.divDateTxt)
        val expandView: ConstraintLayout = view.findViewById(R.id.expandView)
        val expandList: RecyclerView = view.findViewById(R.id.expandList)
        val expandArrow: ImageView = view.findViewById(R.id.expandArrow)
        val valueTag: CusTranslateTextView = view.findViewById(R.id.valueTag)
        val closingDateTag: CusTranslateTextView = view.findViewById(R.id.closingDateTag)

        open fun bind(item: DividendMemoData) {
            valueTag.text = valueTag.context.getString(R.string.value)
            closingDateTag.text = closingDateTag.context.getString(R.string.closing_date)

            if (adapterPosition % 2 == 0) container.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.padding_color
                )
            ) else container.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.bg_white))
            // String.toBoolean is true only for "true" in any letter case, which prefixes the code
            // with an asterisk. Any other remark shows the plain code and name.
            if (item.remark.toBoolean()) {
                stockCode.text = "*${item.stockCode} ${item.stockName}"
            } else {
                stockCode.text = "${item.stockCode} ${item.stockName}"
            }
            // item!! throws on a null list. On an empty list value, dates, arrow and expand view
            // are cleared and the click listeners are removed.
            if (item.item!!.isNotEmpty()) {
                val mainItem = item.item!![0]
                // An empty date hides both its tag and its value, so a row can show neither, one
                // or both dates.
                if (mainItem.closingDate.isEmpty()) {
                    closingDateTag.visibility = View.GONE
                    closingDateTxt.visibility = View.GONE
                } else {
                    closingDateTag.visibility = View.VISIBLE
                    closingDateTxt.visibility = View.VISIBLE
                    closingDateTxt.text = mainItem.closingDate
                }
                if (mainItem.divDate.isEmpty()) {
                    divDataTag.visibility = View.GONE
                    divDataTxt.visibility = View.GONE
                } else {
                    divDataTag.visibility = View.VISIBLE
                    divDataTxt.visibility = View.VISIBLE
                    divDataTxt.text = mainItem.divDate
                }
                valueText.text = mainItem.value
                // The arrow appears only when there are entries beyond the first. With a single
                // entry there is nothing to expand.
                if (item.item!!.size > 1) {
                    expandArrow.visibility = View.VISIBLE
                } else {
                    expandArrow.visibility = View.GONE
                }
                // isExpand is read from the item, not the holder, so a recycled holder shows the
                // right state. The nested list is rebuilt on every bind of an expanded row.
                if (item.isExpand) {
                    expandView.visibility = View.VISIBLE
                    expandArrow.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.btn_up_gray))
                    setExpandData(item.item!!)
                } else {
                    expandView.visibility = View.GONE
                    expandArrow.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.btn_down_gray))
                }
                container.setOnClickListener {
                    onItemClick(item.stockCode)

                }
                expandArrow.setOnClickListener {
                    // adapterPosition is read when the arrow is tapped, not at bind time, so the
                    // callback gets the row's current position.
                    expandAction(adapterPosition)
                }
            } else {
                valueText.text = ""
                closingDateTag.visibility = View.GONE
                closingDateTxt.visibility = View.GONE
                divDataTag.visibility = View.GONE
                divDataTxt.visibility = View.GONE
                expandArrow.visibility = View.GONE
                expandView.visibility = View.GONE
                container.setOnClickListener(null)
                expandArrow.setOnClickListener(null)
            }


        }

        /**
         * Creates a new adapter and layout manager on each call and lists entries from index 1
         * onward. Entry 0 is already shown in the row itself.
         */
        private fun setExpandData(item: List<DividendMemoData.Item>) {
            val adapter = MultiTypeAdapter()
            val dividendList = Items()
            expandList.layoutManager = LinearLayoutManager(itemView.context)
            adapter.items = dividendList
            expandList.adapter = adapter
            // Both providers are registered for DividendMemoData.Item. The linker returns an index
            // into the to(...) list: 0 for the normal row and 1 for big font.
            adapter.register(DividendMemoData.Item::class.java)
                .to(DividentMemoExpandProvider(), DividentMemoExpandBigFontProvider())
                .withLinker { _, _ ->
                    val settingHolder = SettingHolder(
                        PreferenceManager.getDefaultSharedPreferences(
                            itemView.context
                        )
                    )
                    // The setting is read from default shared preferences on each linker call, so
                    // a changed layoutDisplay applies the next time nested rows are linked.
                    if (settingHolder.layoutDisplay == "big_font") 1 else 0
                }

            @Suppress("ReplaceRangeToWithUntil")
            for (i in 1..item.size - 1) {
                dividendList.add(item[i])
            }
            adapter.notifyDataSetChanged()
        }


    }
}
