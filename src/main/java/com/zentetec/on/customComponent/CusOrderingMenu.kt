/*
 * Shows a one-row grid of sort buttons built from string resource ids and reports taps through
 * OrderingListener. setOrderingItem fills the shared orderingList and creates an adapter over that
 * same list. The adapter's click callback edits the entries in place and then notifies the
 * listener. Both listener and adapter are lateinit, so setListener must come before any tap or
 * getDefaultSortingAction, and setOrderingItem must come before updateButton.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager

import com.zentetec.on.R
import com.zentetec.on.data.OrderingItemData
import com.zentetec.on.ui.adapter.OrderingBarAdapter

import kotlinx.android.synthetic.main.cus_ordering_bar.view.*

class CusOrderingMenu @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var orderingAdapter: OrderingBarAdapter
    private val orderingList: ArrayList<OrderingItemData> = ArrayList()
    private lateinit var listener: OrderingListener
    init {
        addView(LayoutInflater.from(context).inflate(R.layout.cus_ordering_bar, this, false))
    }

    // selectedId is matched against the resource ids, not positions. The matched item takes
    // default_isDesc, and every other item starts unselected and descending.
    fun setOrderingItem(titleTextList:List<Int>, selectedId:Int, default_isDesc: Boolean=true){
        orderingList.clear()
        for (i in titleTextList.indices) {
            var isSelected = false
            var isDecs = true
            if(titleTextList[i] == selectedId) {
                isSelected = true
                isDecs = default_isDesc
            }
            // The ordering_code entry is forced to unselected and ascending, even when it is
            // selectedId.
            if(titleTextList[i] == R.string.ordering_code) {
                isSelected = false
                isDecs = false
            }

            orderingList.add(OrderingItemData(context.getString(titleTextList[i]), i, isSelected, isDecs))
        }


        // The span count equals the item count so all buttons share one row. An empty list gives a
        // span count of 0, which GridLayoutManager rejects.
        orderingBar.layoutManager = GridLayoutManager(
            context!!,
            orderingList.size
        )

        // Copies the tapped item's state onto its matching entry and clears selection on the rest.
        // Other entries keep their isDecs, so a column remembers its direction.
        orderingAdapter = OrderingBarAdapter(orderingList){
            for (i in orderingList.indices){
                if(orderingList[i].selectedId == it.selectedId){
                    orderingList[i].isSelected = it.isSelected
                    orderingList[i].isDecs = it.isDecs
                }
                else{
                    orderingList[i].isSelected = false
                }
            }
            listener.orderingAction(it)
        }
        orderingBar.adapter = orderingAdapter
    }

    // Replays the listener for each entry still marked selected, which is how the initial sort is
    // applied.
    fun getDefaultSortingAction(){
        for (it in orderingList.indices){
            if(orderingList[it].isSelected) {
                listener.orderingAction(orderingList[it])
            }
        }
    }

    // Redraws after the click callback has changed orderingList in place.
    fun updateButton() {
        orderingAdapter.notifyDataSetChanged()
    }

    interface OrderingListener {
        fun orderingAction(orderingData: OrderingItemData)
    }

    fun setListener(_listener: OrderingListener) {
        listener = _listener
    }
}
