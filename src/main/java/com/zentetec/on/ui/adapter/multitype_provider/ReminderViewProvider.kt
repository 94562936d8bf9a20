/*
 * Binds ReminderData items into striped item_reminder rows for a MultiType RecyclerView adapter.
 * onCreateViewHolder inflates a row, and ReminderViewHolder looks up its label and value views
 * once. onBindViewHolder passes each item to bind, which sets the fixed tag labels, splits the
 * item name into a numeric code and the remaining name, and copies the other fields. Two tag views
 * are then moved, after layout, below whichever of collectionTxt or entryTxt wraps to more lines.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.gson.ReminderData
import java.util.regex.Pattern
import me.drakeet.multitype.ItemViewBinder

open class ReminderViewProvider(val onItemClick: () -> Unit) : ItemViewBinder<ReminderData, ReminderViewProvider.ReminderViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ReminderViewHolder {
        val view: View = inflater.inflate(R.layout.item_reminder, parent, false)
        return ReminderViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReminderViewHolder, item: ReminderData) {
        holder.bind(item)
    }

    /**
     * The class is open so subclasses can override bind, and its views are looked up once per
     * holder and reused on every rebind.
     */
    open inner class ReminderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: ConstraintLayout = view.findViewById(R.id.container)
        val stockCode: CusTranslateTextView = view.findViewById(R.id.stockCode)
        val businessTxt: CusTranslateTextView = view.findViewById(R.id.businessTxt)
        val collectionTxt: CusTranslateTextView = view.findViewById(R.id.collectionTxt)
        val dateOfSaleTxt: CusTranslateTextView = view.findViewById(R.id.dateOfSaleTxt)
        val entryTxt: CusTranslateTextView = view.findViewById(R.id.entryTxt)
        val dateOfIpoTxt: CusTranslateTextView = view.findViewById(R.id.dateOfIpoTxt)
        val businessTag: CusTranslateTextView = view.findViewById(R.id.businessTag)
        val collectionTag: CusTranslateTextView = view.findViewById(R.id.collectionTag)
        val dateOfSaleTag: CusTranslateTextView = view.findViewById(R.id.dateOfSaleTag)
        val entryTag: CusTranslateTextView = view.findViewById(R.id.entryTag)
        val dateOfIpoTag: CusTranslateTextView = view.findViewById(R.id.dateOfIpoTag)

        open fun bind(item: ReminderData) {
            businessTag.text = businessTag.context.getString(R.string.reminder_business)
            collectionTag.text = collectionTag.context.getString(R.string.reminder_capital_raising)
            dateOfSaleTag.text = dateOfSaleTag.context.getString(R.string.reminder_prospectus_date)
            entryTag.text = entryTag.context.getString(R.string.reminder_admission_fee)
            dateOfIpoTag.text = dateOfIpoTag.context.getString(R.string.reminder_listing_date)

            // Even positions get padding_color and odd ones bg_white; a position of -1 (no
            // position) gives -1 % 2 == -1 and so also gets bg_white.
            if (adapterPosition % 2 == 0) container.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.padding_color))
            else container.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.bg_white))

            // Parentheses are removed first so that a bracketed code becomes a bare digit run,
            // e.g. "Foo (01234)" becomes "Foo 01234".
            val nameL = (item.name.replace("(", "")).replace(")", "")
            val pattern = Pattern.compile("(\\s*)\\d+(\\s*)")
            val matcher = pattern.matcher(nameL)
            // The first digit run is taken along with its surrounding whitespace, so "Foo 01234"
            // yields " 01234"; a name with no digits gives an empty code.
            val stockCode = if (matcher.find()) {
                matcher.group(0)
            } else {
                ""
            }
            // Every digit run and its whitespace is removed, so "Foo 01234" leaves "Foo" and the
            // row shows " 01234 Foo".
            val stockName = nameL.replace(Regex("(\\s*)\\d+(\\s*)"), "")

            this.stockCode.text = "$stockCode $stockName"
            businessTxt.text = item.business
            collectionTxt.text = item.collection
            dateOfSaleTxt.text = item.dateofsale
            dateOfIpoTxt.text = item.dataofipo
            entryTxt.text = item.entry

            // Posted so it runs after layout, when lineCount reflects the wrapped text; before
            // layout both line counts are still zero.
            dateOfSaleTag.post {
                alignToLargeHeightView(dateOfSaleTag)
            }

            dateOfIpoTag.post {
                alignToLargeHeightView(dateOfIpoTag)
            }
        }

        // Anchors the view below whichever of collectionTxt / entryTxt wraps to more lines.
        private fun alignToLargeHeightView(view: View) {
            // Cloning the container's current constraints keeps every other connection in place,
            // and only the view's top edge is rewired before applyTo; equal line counts anchor to
            // entryTxt.
            val constraintSet = ConstraintSet()
            if (collectionTxt.lineCount > entryTxt.lineCount) {
                constraintSet.clone(container)
                constraintSet.connect(
                    view.id,
                    ConstraintSet.TOP,
                    collectionTxt.id,
                    ConstraintSet.BOTTOM
                )
                constraintSet.applyTo(container)
            } else {
                constraintSet.clone(container)
                constraintSet.connect(
                    view.id,
                    ConstraintSet.TOP,
                    entryTxt.id,
                    ConstraintSet.BOTTOM
                )
                constraintSet.applyTo(container)
            }
        }
    }
}
