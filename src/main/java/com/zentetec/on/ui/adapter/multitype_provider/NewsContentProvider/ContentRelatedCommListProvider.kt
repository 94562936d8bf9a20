/*
 * Shows an article's "related commentary" section as a vertical list nested inside one row. When
 * the ContentRelatedCommList bean has no commentaryList yet, a bind fetches the list through
 * MasterApiManager, using a key made from the hex of authorName. It removes the current article
 * from the results, stores the list on the bean, and then fills the holder; later binds of the
 * same bean use the stored list. Each holder owns a MultiTypeAdapter whose item clicks serialise
 * the tapped item and open ContentRelatedCommentaryPagerActivity.
 */
package com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.activity.ContentRelatedCommentaryPagerActivity
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.ui.adapter.LinearDividerItemDecoration
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentRelatedCommItem
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentRelatedCommList
import com.zentetec.on.utilities.DimManager
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

class ContentRelatedCommListProvider : ItemViewBinder<ContentRelatedCommList, ContentRelatedCommListProvider.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) = ViewHolder(inflater.inflate(R.layout.item_related_comm_list, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, relatedCommList: ContentRelatedCommList) {
        // A null or empty list starts a fetch. An empty result stays empty on the bean, so the
        // next bind of that bean fetches again.
        if (relatedCommList.commentaryList == null || relatedCommList.commentaryList!!.size <= 0) {
            loadData(holder, relatedCommList)
        } else {
            holder.setData(relatedCommList)
        }
    }

    /**
     * Holds the manager created by the most recent loadData call. The callbacks read this field
     * when they run and do not use a copy taken at call time.
     */
    lateinit var apiManager: MasterApiManager

    private fun loadData(holder: ViewHolder, relatedCommList: ContentRelatedCommList) {
        // Each char code is written as uppercase hex with no padding or separator, so "AB" gives
        // "41" plus "42", which is "4142".
        val key = StringBuilder()
        for (c in relatedCommList.authorName) {
            val hex = Integer.toHexString(c.code)
            key.append(hex.uppercase())
        }

        apiManager = MasterApiManager.Factory.create()
        // setData in the first lambda reads commentaryList, which is assigned in the second
        // lambda, so the fetched items appear only if the second lambda has run first.
        apiManager.getRelatedCommList(key.toString(), {
            apiManager.dispose()
            holder.setData(relatedCommList)

        }, {
            // Drops every entry whose articleId matches the current article, ignoring case, so the
            // article is not listed as related to itself. iterator.remove is used so the list is
            // changed in place while it is being walked, and this needs a mutable list.
            it.iterator().run {
                while (this.hasNext()) {
                    if (this.next().articleId.equals(relatedCommList.articleId, true)) {
                        this.remove()
                    }
                }
            }

            relatedCommList.commentaryList = it

        }, {

            apiManager.dispose()
        })
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var sectionTitle: CusTranslateTextView = view.findViewById(R.id.sectionTitle)
        var recyclerView: RecyclerView = view.findViewById(R.id.commListRecycleView)

        var adapter = MultiTypeAdapter()

        init {
            // ContentRelatedCommItem is the only registered type, which makes the cast in the loop
            // hold. The first item whose articleId matches, ignoring case, is turned into JSON; if
            // none matches, jsonString stays empty.
            adapter.register(ContentRelatedCommItem::class.java, ContentRelatedCommItemProvider { articleId ->
                val intent = Intent(itemView.context, ContentRelatedCommentaryPagerActivity::class.java)
                var jsonString = ""
                adapter.items.iterator().run {
                    while (this.hasNext()) {
                        val item = this.next() as ContentRelatedCommItem
                        if (item.articleId.equals(articleId, true)) {
                            jsonString = Gson().toJson(item)
                            break
                        }
                    }
                }
                DimManager.getInstance().articleIdToSet = articleId
                // The extras open the pager as a single page at position 0 with the tag whose ID
                // is 303. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance
                // of that activity in the task.
                SiteMapIns.findTagByID(303).run {
                    intent.putExtra("configItemData", this)
                    intent.putExtra("position", 0)
                    intent.putExtra("totalPage", 1)
                    intent.putExtra("isMain", false)
                    intent.putExtra("isRelated", true)
                    intent.putExtra("jsonString", jsonString)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    itemView.context.startActivity(intent)
                }
            })
            // The divider and the layout manager are set once per holder in init, not on each
            // bind, so recycled holders do not pile up decorations.
            ContextCompat.getDrawable(view.context, R.drawable.divider_gray).let { recyclerView.addItemDecoration(LinearDividerItemDecoration(it)) }
            recyclerView.layoutManager = LinearLayoutManager(view.context)
            recyclerView.adapter = adapter
        }

        fun setData(relatedCommList: ContentRelatedCommList) {
            // The title is shown and the items are replaced only when the list is non-empty;
            // otherwise only the title is hidden.
            if (relatedCommList.commentaryList != null && relatedCommList.commentaryList!!.size > 0) {
                sectionTitle.visibility = View.VISIBLE
                sectionTitle.text = "相關評論"
                adapter.items = relatedCommList.commentaryList!!
                adapter.notifyDataSetChanged()
            } else {
                sectionTitle.visibility = View.GONE
            }
        }
    }
}
