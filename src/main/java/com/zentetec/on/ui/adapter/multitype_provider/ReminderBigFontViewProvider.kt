/*
 * Large-font variant of ReminderViewProvider that forwards onItemClick and inflates
 * item_reminder_big_font. Binding is inherited unchanged.
 */
package com.zentetec.on.ui.adapter.multitype_provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zentetec.on.R
import com.zentetec.on.data.gson.ReminderData

open class ReminderBigFontViewProvider(
    onItemClick: () -> Unit
) : ReminderViewProvider(onItemClick) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ReminderViewHolder {
        val view = inflater.inflate(R.layout.item_reminder_big_font, parent, false)
        return ReminderViewHolder(view)
    }

    /**
     * Declared open so subclasses can override bind again. Here it adds nothing after super.bind.
     */
    open inner class ReminderViewHolder(view: View) : ReminderViewProvider.ReminderViewHolder(view) {

        override fun bind(item: ReminderData) {
            super.bind(item)

        }
    }
}
