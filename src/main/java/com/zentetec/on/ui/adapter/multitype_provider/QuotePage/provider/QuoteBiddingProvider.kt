/*
 * Binds QuoteBidding items into a RecyclerView row that has a header tag and up to three
 * two-column layers of label/value pairs. onBindViewHolder picks one of three holder methods from
 * item.type. Each of those methods sets the header string, shows only the layers it fills, and
 * pairs the strings of item.textList with label resources from an overridable list method. Values
 * and labels are written by shared position, so the Nth string of textList lands beside the Nth
 * label.
 */
package com.zentetec.on.ui.adapter.multitype_provider.QuotePage.provider

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zentetec.on.R
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteBidding

import me.drakeet.multitype.ItemViewBinder

/**
 * The provider, its holder, the holder's bind methods and the label-list methods are all open, so
 * a subclass can change the labels or the layer layout for each mode.
 */
open class QuoteBiddingProvider : ItemViewBinder<QuoteBidding, QuoteBiddingProvider.QuoteBiddingViewHolder>() {
    open inner class QuoteBiddingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up once per holder. The layers are filled in the order the bind
         * methods list them in their arrays: layer 1 first, then layer 2, then layer 3.
         */
        val mainTag = itemView.findViewById<CusTranslateTextView>(R.id.mainTag)
        val layer1Container = itemView.findViewById<ConstraintLayout>(R.id.layer1Container)
        val layer2Container = itemView.findViewById<ConstraintLayout>(R.id.layer2Container)
        val layer3Container = itemView.findViewById<ConstraintLayout>(R.id.layer3Container)
        val layer1Tag1 = itemView.findViewById<CusTranslateTextView>(R.id.layer1Tag1)
        val layer1Text1 = itemView.findViewById<CusTranslateTextView>(R.id.layer1Text1)
        val layer1Tag2 = itemView.findViewById<CusTranslateTextView>(R.id.layer1Tag2)
        val layer1Text2 = itemView.findViewById<CusTranslateTextView>(R.id.layer1Text2)
        val layer2Tag1 = itemView.findViewById<CusTranslateTextView>(R.id.layer2Tag1)
        val layer2Text1 = itemView.findViewById<CusTranslateTextView>(R.id.layer2Text1)
        val layer2Tag2 = itemView.findViewById<CusTranslateTextView>(R.id.layer2Tag2)
        val layer2Text2 = itemView.findViewById<CusTranslateTextView>(R.id.layer2Text2)
        val layer3Tag1 = itemView.findViewById<CusTranslateTextView>(R.id.layer3Tag1)
        val layer3Text1 = itemView.findViewById<CusTranslateTextView>(R.id.layer3Text1)
        val layer3Tag2 = itemView.findViewById<CusTranslateTextView>(R.id.layer3Tag2)
        val layer3Text2 = itemView.findViewById<CusTranslateTextView>(R.id.layer3Text2)

        /**
         * Opening mode uses only layer 1, with two labels and two values. Layers 2 and 3 are
         * hidden because a recycled row may have shown them.
         */
        open fun openingBind(item: QuoteBidding){
            mainTag.text = itemView.context.getString(R.string.quote_bidding_opening_tag)
            val tagList = arrayOf(layer1Tag1, layer1Tag2)
            val tagListRes = openingTagListRes()
            val textList = arrayOf(layer1Text1, layer1Text2)
            layer1Container.visibility = View.VISIBLE
            layer2Container.visibility = View.GONE
            layer3Container.visibility = View.GONE
            // Nothing in the layer is written unless textList has exactly as many entries as there
            // are labels, which is 2 for opening. With any other count the views keep whatever
            // text they held before.
            if(tagListRes.size == item.textList.size){
                for(index in item.textList.indices){
                    textList[index].text = item.textList[index]
                }
                for(index in tagListRes.indices){
                    tagList[index].text = itemView.context.getString(tagListRes[index])
                }
            }
        }

        /**
         * Closing mode shows all three layers and fills every slot.
         */
        open fun closingBind(item: QuoteBidding){
            mainTag.text = itemView.context.getString(R.string.quote_bidding_closing_tag)
            // There are six slots across the three layers. Indexes 2 and 3 fall in layer 2, and
            // indexes 4 and 5 fall in layer 3, matching the six labels of closingTagListRes.
            val tagList = arrayOf(layer1Tag1, layer1Tag2, layer2Tag1, layer2Tag2, layer3Tag1, layer3Tag2)
            val tagListRes = closingTagListRes()
            val textList = arrayOf(layer1Text1, layer1Text2, layer2Text1, layer2Text2, layer3Text1, layer3Text2)
            layer1Container.visibility = View.VISIBLE
            layer2Container.visibility = View.VISIBLE
            layer3Container.visibility = View.VISIBLE
            if(tagListRes.size == item.textList.size){
                for(index in item.textList.indices){
                    textList[index].text = item.textList[index]
                }
                for(index in tagListRes.indices){
                    tagList[index].text = itemView.context.getString(tagListRes[index])
                }
            }
        }

        /**
         * Marketing mode fills layers 1 and 2 with four pairs and hides layer 3.
         */
        open fun marketingBing(item: QuoteBidding){
            mainTag.text = itemView.context.getString(R.string.quote_bidding_marketing_tag)
            layer1Container.visibility = View.VISIBLE
            layer2Container.visibility = View.VISIBLE
            layer3Container.visibility = View.GONE
            val tagList = arrayOf(layer1Tag1, layer1Tag2,layer2Tag1, layer2Tag2)
            val tagListRes = marketingTagListRes()
            val textList = arrayOf(layer1Text1, layer1Text2,layer2Text1, layer2Text2)
            if(tagListRes.size == item.textList.size){
                for(index in item.textList.indices){
                    textList[index].text = item.textList[index]
                }
                for(index in tagListRes.indices){
                    tagList[index].text = itemView.context.getString(tagListRes[index])
                }
            }
        }
    }
    override fun onBindViewHolder(
        holder: QuoteBiddingViewHolder,
        item: QuoteBidding,
    ) {
        // Only the three listed type strings bind anything. Any other value leaves the holder's
        // views as they were.
        when (item.type) {
            "opening" -> holder.openingBind(item)
            "marketing" -> holder.marketingBing(item)
            "closing" -> holder.closingBind(item)
        }
    }

    /**
     * The row is inflated without attaching it to the parent, because RecyclerView attaches the
     * view itself.
     */
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
    ): QuoteBiddingViewHolder = QuoteBiddingViewHolder(inflater.inflate(R.layout.item_quote_bidding, parent, false))

    /**
     * Labels for opening mode. The length of this array sets how many textList entries openingBind
     * requires.
     */
    open fun openingTagListRes(): Array<Int> =
        arrayOf(
            R.string.quote_bidding_iep,
            R.string.quote_bidding_iev,
        )

    // closing Tag 列表
    open fun closingTagListRes(): Array<Int> =
        arrayOf(
            R.string.quote_bidding_iep,
            R.string.quote_bidding_iev,
            R.string.quote_bidding_reference_price,
            R.string.quote_bidding_up_low_price,
            R.string.quote_bidding_direction,
            R.string.quote_bidding_quantity,
        )

    // marketing Tag 列表
    open fun marketingTagListRes(): Array<Int> =
        arrayOf(
            R.string.quote_bidding_reference_price,
            R.string.quote_bidding_up_low_price,
            R.string.quote_cooling_start,
            R.string.quote_cooling_end,
        )
}
