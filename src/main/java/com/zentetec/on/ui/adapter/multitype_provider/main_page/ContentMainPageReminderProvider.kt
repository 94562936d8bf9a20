/*
 * Shows a main-page reminder section: a titled block with a nested list of ReminderData rows and a
 * "more" link that opens Layer2Activity with a site-map tag. Rows already stored on the
 * ContentMainPageReminder are shown directly. Otherwise they are fetched through MasterApiManager,
 * stored on the item and then drawn, so later binds of the same item skip the request. The
 * ViewHolder owns the nested MultiTypeAdapter and caps the rows it shows at the item's maxNum.
 */
package com.zentetec.on.ui.adapter.multitype_provider.main_page

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.ReminderData
import com.zentetec.on.ui.adapter.multitype_provider.ReminderViewProvider
import com.zentetec.on.ui.adapter.multitype_provider.main_page.bean.ContentMainPageReminder
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import java.io.Serializable

class ContentMainPageReminderProvider : ItemViewBinder<ContentMainPageReminder, ContentMainPageReminderProvider.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_main_page, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ContentMainPageReminder) {
        // An empty list counts as missing, so an item whose fetch returned no rows is requested
        // again on every bind.
        if (item.dataList != null && item.dataList!!.size > 0) {
            holder.setData(item)
        } else {
            loadData(holder, item)
        }
        // The listener is set on every bind and replaces the one left from the previous item this
        // holder showed.
        holder.moreContainer.setOnClickListener { view ->
            val intentMain = Intent(holder.itemView.context, Layer2Activity::class.java)
            intentMain.putExtra(
                holder.itemView.context.getString(R.string.landing_data),
                SiteMapIns.findTagByID(417) as Serializable
            )
            holder.itemView.context.startActivity(intentMain)
        }
    }

    /**
     * onSuccess only stores the data on the item, and onComplete disposes the manager and draws
     * whatever the item then holds. On error the manager is disposed and the holder is left
     * unchanged.
     */
    private fun loadData(holder: ViewHolder, item: ContentMainPageReminder) {
        val manager = MasterApiManager.create()
        manager.getReminderIPOData(
            { //onComplete
                manager.dispose()
                holder.setData(item)
            },
            { data -> item.dataList = data }//onSuccess
        ) { e -> //onError
            manager.dispose()
        }
    }

    class ViewHolder internal constructor(view: View) :
        RecyclerView.ViewHolder(view) {
        var txtSectionName = view.findViewById<CusTranslateTextView>(R.id.txtSectionName)
        var btnMore = view.findViewById<CusTranslateTextView>(R.id.btnMore)

        var moreContainer = itemView.findViewById<LinearLayout>(R.id.moreContainer)


        var itemList: ArrayList<ReminderData>
        var recyclerView: RecyclerView

        var adapter: MultiTypeAdapter = MultiTypeAdapter()

        init {
            itemList = ArrayList()
            view.findViewById<CusTranslateTextView>(R.id.txtSectionName).text = view.context.getString(R.string.main_page_reminder)
            recyclerView = view.findViewById(R.id.itemMainPageRecyclerView)
            // Nested rows use a ReminderViewProvider with an empty click handler.
            adapter.register(ReminderData::class.java, ReminderViewProvider{})
            recyclerView.layoutManager = LinearLayoutManager(itemView.context)
            recyclerView.adapter = adapter
        }

        fun setData(item: ContentMainPageReminder) {
            txtSectionName.text = txtSectionName.context.resources
                .getString(R.string.main_page_reminder)
            btnMore.text = btnMore.context.resources
                .getString(R.string.main_page_more)
            // itemList is emptied even when dataList is null, and in that case the nested adapter
            // keeps its previous items.
            itemList.clear()
            if (item.dataList != null) {
                val items = Items()
                // Shows at most maxNum rows. With maxNum 5 and 8 reminders, rows 0 to 4 are shown;
                // with 3 reminders, all 3 are shown.
                for (i in 0 until if (item.maxNum <= item.dataList!!.size) item.maxNum else item.dataList!!.size) {
                    items.add(item.dataList!![i])
                    itemList.add(item.dataList!![i])
                }
                adapter.setItems(items)
                adapter.notifyDataSetChanged()
            }
        }

    }


}
