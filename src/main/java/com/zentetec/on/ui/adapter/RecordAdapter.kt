/*
 * ItemDragAdapter that also serves HeaderItemDecoration as a sticky-header source, treating every
 * RecordHeader item as a section header. The decoration asks for the header above a row and the
 * layout to inflate, then calls bindHeaderData, which stores that header in recordHeader. onClick
 * toggles edit mode on whichever header was bound last, so a click depends on an earlier bind.
 */
package com.zentetec.on.ui.adapter

import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View

import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.customComponent.HeaderItemDecoration
import com.zentetec.on.ui.adapter.multitype_provider.bean.RecordHeader

import kotlin.text.isBlank

import org.jetbrains.anko.windowManager

class RecordAdapter : ItemDragAdapter(), HeaderItemDecoration.StickyHeaderInterface
{
  var recordHeader: RecordHeader? = null

  override fun getHeaderPositionForItem(itemPosition: Int): Int
  {
    // Walks back from itemPosition to the nearest RecordHeader, returning 0 if none is found, e.g.
    // with headers at 0 and 5, item 7 gives 5.
    var itemPos = itemPosition
    var headerPosition = 0

    do
    {
      if (this.isHeader(itemPos))
      {
        headerPosition = itemPos
        break
      }

      itemPos -= 1
    } while (itemPos >= 0)

    return headerPosition
  }

  override fun getHeaderLayout(headerPosition: Int): Int
  {
    return R.layout.item_record_header
  }

  override fun bindHeaderData(header: View, headerPosition: Int)
  {
    try
    {
      // Out-of-range positions are ignored. Any exception is swallowed, including a failed cast
      // when the item is not a RecordHeader.
      if (headerPosition < itemCount)
      {
        recordHeader = items[headerPosition] as RecordHeader

        val title : CusTranslateTextView = header.findViewById(R.id.WidgetTitle)
        title.text =recordHeader!!.txtHeaderTitle

        val remark : CusTranslateTextView = header.findViewById(R.id.WidgetRemark)
        remark.text = recordHeader!!.txtHeaderRemark

        val updateText: CusTranslateTextView = header.findViewById(R.id.lastUpdate)
        updateText.text = recordHeader!!.txtHeaderLastUpdate
        updateText.visibility = if (recordHeader!!.txtHeaderLastUpdate.isBlank()) View.GONE else View.VISIBLE

        if (recordHeader!!.isEditMode)
          header.findViewById<CusTranslateTextView>(R.id.btnEdit).text =
            header.context.getString(R.string.record_header_btn_confirm)
        else
          header.findViewById<CusTranslateTextView>(R.id.btnEdit).text =
            header.context.getString(R.string.record_header_btn_edit)
      }
    }
    catch (ex : Exception)
    {
    }
  }

  override fun isHeader(itemPosition: Int): Boolean
  {
    return typePool.getClass(getItemViewType(itemPosition)) == RecordHeader::class.java
  }

  override fun onClick(header: View, motionEvent: MotionEvent)
  {
    try
    {
      val displayMetrics = DisplayMetrics()
      header.context.windowManager.defaultDisplay.getMetrics(displayMetrics)
      val width = displayMetrics.widthPixels

      // The rightmost 60 dp of the screen counts as the edit button, e.g. 1080 px at density 3
      // accepts x >= 900.
      val btnWidth = (60 * header.context.resources.displayMetrics.density).toInt()
      if (motionEvent.x >= width - btnWidth)
      {
        // If no header has been bound, recordHeader is null, the exception is swallowed and the
        // tap does nothing.
        recordHeader!!.isEditMode = !recordHeader!!.isEditMode
        recordHeader!!.onBtnClick(recordHeader!!.isEditMode)
      }
    }
    catch (ex : Exception)
    {
    }
  }
}
