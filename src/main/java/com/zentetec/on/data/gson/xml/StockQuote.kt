/*
 * Maps a quote XML document with Simple XML. A root quote element carries a mode attribute and
 * repeated stock elements. Each stock element holds text fields such as price, change and volume,
 * plus a nested name element with three strings. Every element is optional, and strict=false skips
 * unknown ones, so missing data keeps its empty-string default.
 */
package com.zentetec.on.data.gson.xml

import com.zentetec.on.ui.adapter.multitype_provider.QuotePage.bean.QuoteIndicatorData

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "quote", strict = false)
class StockQuote {
    
    @field:Attribute(name = "mode", required = false)
    var mode: String = ""

    /**
     * inline=true means the stock elements sit directly under quote, with no wrapping list
     * element. If none appear, the list stays an empty ArrayList.
     */
    @field:ElementList(inline = true, name = "stock", required = false)
    var stockList: ArrayList<Stock> = ArrayList()
    
    @Root(name = "stock", strict = false)
    class Stock {
        
        @field:Element(name = "mode", required = false)
        var mode: String = ""

        @field:Element(name = "no", required = false)
        var no: String = ""

        @field:Element(name = "symbol", required = false)
        var symbol: String = ""

        // Defaults to an empty Name, so a missing name element still leaves a non-null value to
        // read.
        @field:Element(name = "name", required = false)
        var name: StockQuote.Name = StockQuote.Name()

        @field:Element(name = "price", required = false)
        var price: String = ""

        @field:Element(name = "change", required = false)
        var change: String = ""

        @field:Element(name = "pct_change", required = false)
        var pct_change: String = ""

        @field:Element(name = "pexit", required = false)
        var pexit: String = ""

        @field:Element(name = "date", required = false)
        var date: String = ""

        @field:Element(name = "high", required = false)
        var high: String = ""

        @field:Element(name = "low", required = false)
        var low: String = ""

        @field:Element(name = "volume", required = false)
        var volume: String = ""

        @field:Element(name = "turnover", required = false)
        var turnover: String = ""

        // Has no XML annotation, so parsing leaves this null until code assigns it.
        var indicatorList: ArrayList<QuoteIndicatorData.IndicatorType>? = null
        
    }
    
    @Root(name = "name", strict = false)
    class Name {
        
        @field:Element(name = "chinese", required = false)
        var chinese: String = ""

        @field:Element(name = "sChinese", required = false)
        var sChinese: String = ""

        @field:Element(name = "english", required = false)
        var english: String = ""
        
    }
    
}
