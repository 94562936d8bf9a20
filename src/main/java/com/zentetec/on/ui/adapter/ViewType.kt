/*
 * Declares an item that reports an integer view type, so different kinds of row can be told apart.
 */
package com.zentetec.on.ui.adapter

interface ViewType {

    fun getViewType(): Int
}
