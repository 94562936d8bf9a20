/*
 * Handles one kind of list row: it creates holders for that kind and binds ViewType items into
 * them.
 */
package com.zentetec.on.ui.adapter.delegate

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentetec.on.ui.adapter.ViewType

interface ViewTypeDelegateAdapter {

    fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: ViewType)
}
