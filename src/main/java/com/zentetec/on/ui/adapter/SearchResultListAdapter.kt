/*
 * Shows stock search results as rows that each carry a code and a name, and stores the stock as a
 * new record when its row is tapped. onCreateViewHolder attaches the tap handler through the
 * listen extension, which reads the holder's position when the tap happens, not when the row was
 * bound. A null list gives zero rows, while binding and tapping both assert that the list is
 * non-null.
 */
package com.zentetec.on.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.core.App
import com.zentetec.on.data.dao.StockRecordDB
import com.zentetec.on.data.gson.xml.StockItem
import com.zentetec.on.log.CLog
import io.objectbox.Box

class SearchResultListAdapter(private val StockList:ArrayList<StockItem>?, context: Context) :
    RecyclerView.Adapter<SearchResultListAdapter.SearchReusltViewHolder>() {

    var onItemClick: ((StockItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchReusltViewHolder {
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.search_result_row, parent, false)
        // The handler looks up the item by the adapter position read at tap time, so it follows
        // the row's current place in the list.
        return SearchReusltViewHolder(rowView).listen { pos, _ ->
            val item = StockList!![pos]
            saveStockToDB(item)
        }
    }

    override fun onBindViewHolder(holder: SearchReusltViewHolder, position: Int) {
        holder.text_code.text = StockList!![position].code
        holder.text_name.text = StockList[position].chiName
    }

    override fun getItemCount(): Int{
        // A null list counts as empty, so RecyclerView never calls onBindViewHolder, where the
        // list is asserted non-null.
        return StockList?.size ?: 0
    }

    class SearchReusltViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var text_code : TextView = itemView.findViewById(R.id.text_stock_code)
        var text_name : TextView = itemView.findViewById(R.id.text_stock_name)
    }

    private fun saveStockToDB(stock: StockItem){
        val liveBox: Box<StockRecordDB> = App.instance.boxStore.boxFor(StockRecordDB::class.java)

        // With id 0, ObjectBox treats the record as new and put assigns a fresh id, so tapping the
        // same stock twice stores two records.
        val titleEntity = StockRecordDB(
            0,
            stock.code,
            "hk",
            false
        ).also { liveBox.put(it) }

        CLog.d("db save", "$titleEntity")
    }

    /**
     * The extension returns the same holder, so onCreateViewHolder can attach the click and return
     * the holder in one expression.
     */
    fun <T : RecyclerView.ViewHolder> T.listen(event: (position: Int, type: Int) -> Unit): T {
        itemView.setOnClickListener {
            event.invoke(getAdapterPosition(), getItemViewType())
        }
        return this
    }
}
