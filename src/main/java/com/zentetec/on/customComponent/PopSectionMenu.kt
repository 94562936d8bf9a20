/*
 * Shows a cancelable dialog listing the section titles of the overview found for menuId. Tapping a
 * title dismisses the dialog and passes the tapped position to go2SectionPage. Every call to
 * dismiss also calls closePopMenu, so the caller learns that the menu is gone. The nested adapter
 * only renders the titles and forwards clicks by position.
 */
package com.zentetec.on.customComponent

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.ui.adapter.LinearDividerItemDecoration

class PopSectionMenu (context: Context, private val menuId: Int, private val closePopMenu: () -> Unit, private val go2SectionPage: (Int) -> Unit) : AlertDialog (context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.menu_pop_section)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val sectionList = findViewById<RecyclerView>(R.id.section_list)!!
        sectionList.layoutManager = LinearLayoutManager(context)
        // Dismisses before navigating, so closePopMenu runs ahead of go2SectionPage.
        findViewById<RecyclerView>(R.id.section_list)!!.adapter = PopSectionMenuAdapter(context, getSectionList(), fun(idx: Int) {
            dismiss()
            go2SectionPage(idx)
        })
        val dividerDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.divider_gray_light)
        findViewById<RecyclerView>(R.id.section_list)!!.addItemDecoration(LinearDividerItemDecoration(dividerDrawable))
    }

    override fun dismiss() {
        super.dismiss()
        // Runs on any dismissal that passes through this method: a tapped item, a back press or a
        // touch outside, since Dialog.cancel calls dismiss.
        closePopMenu()
    }

    private fun getSectionList() : List<String> {
        // Throws if no overview matches menuId; titles keep the lookup's order, so list positions
        // line up with that overview list.
        return SiteMapIns.findOverViewByID(menuId)!!.map {
            it.title
        }
    }

    class PopSectionMenuAdapter (val context: Context, val sectionList: List<String>, private val onItemClick: (Int) -> Unit) :
                            RecyclerView.Adapter<PopSectionMenuAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pop_section_menu, parent, false)
            return ViewHolder(view);
        }

        override fun getItemCount(): Int {
            return sectionList.size
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val sectionTitle = viewHolder.sectionTitle
            // Rows whose layout has no section_title view stay blank and cannot be clicked.
            if (sectionTitle != null) {
                sectionTitle.text = sectionList[position]
                sectionTitle.setOnClickListener {
                    // Captures the bound position, which go2SectionPage receives as the index into
                    // the same overview list.
                    onItemClick(position)
                }
            }
        }

        inner class ViewHolder (view: View) : RecyclerView.ViewHolder (view) {
            var sectionTitle: CusTranslateTextView? = view.findViewById<CusTranslateTextView>(R.id.section_title)
        }
    }
}
