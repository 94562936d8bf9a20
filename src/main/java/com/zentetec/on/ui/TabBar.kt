/*
 * Builds a row of tabs at runtime inside tabItemContainer and keeps a single tab selected. Each
 * addTabItem overload records its tab in itemList, and the text overloads also put the tab's text
 * into tabStringList at the same index. A tab's click runs onClickAction to remember and clear the
 * current selection, then selects the clicked tab and calls the caller's callback.
 * setPreviousItemSelected can restore the remembered tab, and updateLanguage rewrites tab texts
 * from tabStringList.
 */
package com.zentetec.on.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import kotlinx.android.synthetic.main.ui_tab_bar.view.*
import org.jetbrains.anko.childrenRecursiveSequence

class TabBar @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null): LinearLayout(context, attributeSet) {

    /**
     * Tabs are kept in insertion order, and these indices are what setItemSelected,
     * previousSelectedItem and tabStringList all refer to.
     */
    var itemList:ArrayList<View>? = ArrayList<View>()
    var previousSelectedItem = 0

    /**
     * A single instance is reused for every tab built here, with zero width so that the weights (1
     * for tabs, 1.3 for labels) set the widths.
     */
    lateinit var params : LayoutParams
    lateinit var labelParams : LayoutParams

    var tabStringList:ArrayList<String>? = ArrayList()

    init{
        LayoutInflater.from(context).inflate(R.layout.ui_tab_bar, this, true)

        // Removes any children the inflated layout put in the container, so only added tabs
        // appear.
        tabItemContainer.removeAllViews()

        params = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
        labelParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1.3f)
    }

    fun clearView(){
        itemList?.clear()
        tabStringList?.clear()
        tabItemContainer.removeAllViews()
    }

    fun clear() = clearView()

    fun updateLanguage(){

        // Runs only when both lists are non-empty and the same size, so that text i belongs to tab
        // i. Tabs added through the view-only overloads add no text, which makes the sizes differ
        // and skips the whole update.
        if (!itemList!!.isEmpty() && !tabStringList!!.isEmpty() && itemList!!.size==tabStringList!!.size) {

            for (i in 0..(itemList!!.size-1)) {
                if (itemList!![i] is CusTranslateTextView) {
                    (itemList!![i] as CusTranslateTextView).text = tabStringList!![i]
                }else{

                    // For composite tabs, every descendant is searched: text views get the stored
                    // string and any TabBarLabel refreshes itself.
                    itemList!![i].childrenRecursiveSequence().forEach { itemView->

                        if (itemView is CusTranslateTextView){
                            itemView.text = tabStringList!![i]
                        }

                        if (itemView is TabBarLabel){

                            itemView.updateLanguage()

                        }
                    }
                }
            }
        }
    }

    /**
     * Selects only the tab at pos and clears all others; a pos outside the list leaves no tab
     * selected.
     */
    fun setItemSelected(pos:Int){

        itemList?.let {

            for (i in 0..(it.size-1)){
                itemList!![i].isSelected = (i==pos)
            }
        }
    }

    fun setPreviousItemSelected(){
        itemList?.let {

            // Does nothing unless previousSelectedItem is still a valid index, for example after
            // clear followed by adding fewer tabs, since clear does not reset it.
            if (itemList!!.size>previousSelectedItem){

                for (i in 0..(it.size-1)){
                    itemList!![i].isSelected = false
                }

                itemList!![previousSelectedItem].isSelected = true

            }
        }
    }

    /**
     * The view that carries the selection state can differ from the one placed in the bar; only
     * view goes into itemList.
     */
    fun addTabItem(view:View, containerView:View){

        if (itemList==null){
            itemList = ArrayList<View>()
        }
        itemList!!.add(view)

        tabItemContainer.addView(containerView)
    }

    fun addTabItem(view:View){

        if (itemList==null){
            itemList = ArrayList<View>()
        }
        itemList!!.add(view)

        tabItemContainer.addView(view)
    }

    fun addTabItem(text: String, isSelected:Boolean, onItemClick:() -> Unit){

        tabStringList!!.add(text)

        var cusTranslateTextView = CusTranslateTextView(context)
        cusTranslateTextView.layoutParams = params
        cusTranslateTextView.setTextColor(Color.WHITE)
        cusTranslateTextView.setBackgroundResource(R.drawable.tab_color_selector)
        cusTranslateTextView.gravity = Gravity.CENTER
        cusTranslateTextView.isSelected = isSelected
        cusTranslateTextView.text = text
        cusTranslateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        cusTranslateTextView.setOnClickListener {

            onClickAction()
            it.isSelected = true

            onItemClick()
        }

        addTabItem(cusTranslateTextView)
    }

    fun addTabItem(text: String, label:Int, onItemClick:() -> Unit){

        tabStringList!!.add(text)

        var linLayout = LinearLayout(context)
        linLayout.layoutParams = params
        linLayout.setBackgroundResource(R.drawable.tab_color_selector)

        var cusTranslateTextView = CusTranslateTextView(context)
        cusTranslateTextView.layoutParams = params
        cusTranslateTextView.setTextColor(Color.WHITE)
        // In the tab's horizontal LinearLayout the text has weight 1 and the label 1.3, so the
        // text takes 1/2.3 of the width (about 43 percent) and END gravity pushes it against the
        // label.
        cusTranslateTextView.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        cusTranslateTextView.setPadding(0, 0, getPixels(5), 0)
        cusTranslateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        cusTranslateTextView.text = text


        var tabBarLabel = TabBarLabel(context)
        tabBarLabel.layoutParams = labelParams
        tabBarLabel.setResource(label)

        linLayout.addView(cusTranslateTextView)
        linLayout.addView(tabBarLabel)

        linLayout.setOnClickListener {

            onClickAction()
            it.isSelected = true

            onItemClick()
        }

        addTabItem(linLayout)
    }

    fun addTabItem(text: String, labels:IntArray, onItemClick:() -> Unit){

        tabStringList!!.add(text)

        var linLayout = LinearLayout(context)
        linLayout.layoutParams = params
        linLayout.setBackgroundResource(R.drawable.tab_color_selector)

        var cusTranslateTextView = CusTranslateTextView(context)
        cusTranslateTextView.layoutParams = params
        cusTranslateTextView.setTextColor(Color.WHITE)
        cusTranslateTextView.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        cusTranslateTextView.setPadding(0, 0, getPixels(5), 0)
        cusTranslateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        cusTranslateTextView.text = text


        var tabBarLabel = TabBarLabel(context)
        tabBarLabel.layoutParams = labelParams
        tabBarLabel.setImgResources(labels)

        linLayout.addView(cusTranslateTextView)
        linLayout.addView(tabBarLabel)

        linLayout.setOnClickListener {

            onClickAction()
            it.isSelected = true

            onItemClick()
        }

        addTabItem(linLayout)
    }

    fun addTabItemWithBackground(text: String, isSelected:Boolean, background:Int, onItemClick:() -> Unit){

        tabStringList!!.add(text)

        var linLayout = FrameLayout(context)
        linLayout.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
        // Padding here is in raw pixels rather than dp, so the inset looks smaller on denser
        // screens.
        linLayout.setPadding(10, 10, 10, 10)

        var cusTranslateTextView = CusTranslateTextView(context)
        cusTranslateTextView.layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        cusTranslateTextView.setTextColor(Color.WHITE)
        cusTranslateTextView.isSelected = isSelected
        cusTranslateTextView.setBackgroundResource(background)
        cusTranslateTextView.gravity = Gravity.CENTER
        cusTranslateTextView.text = text
        cusTranslateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        cusTranslateTextView.setOnClickListener {

            onClickAction()
            it.isSelected = true

            onItemClick()
        }

        linLayout.addView(cusTranslateTextView)

        // The text view is registered as the item so that selection drives its background, while
        // the padded frame is what goes into the bar.
        addTabItem(cusTranslateTextView, linLayout)
    }

    /**
     * If several tabs are selected, the highest index wins. For example, with tabs 0 to 2 and tab
     * 1 selected, a click on tab 2 stores 1 and clears all tabs before the clicked tab reselects
     * itself.
     */
    fun onClickAction(){
        itemList?.let {

            for (i in 0..(it.size-1)){
                if (itemList!![i].isSelected){
                    previousSelectedItem = i
                }
                itemList!![i].isSelected = false
            }
        }
    }

    fun getPixels(dp:Int?) : Int{

        // A null dp returns 0; otherwise dp times the screen density is truncated, so 5 dp gives
        // 10 px at density 2.0 and 7 px at density 1.5.
        var dpInt = dp?:return 0
        var scale = context.resources.displayMetrics.density

        return (dpInt.toFloat() * scale).toInt()
    }

}
