/*
 * Mutable data class holding title, selectedId and the isSelected and isDecs flags.
 */
package com.zentetec.on.data

data class OrderingItemData(var title : String, var selectedId : Int, var isSelected : Boolean, var isDecs : Boolean)
