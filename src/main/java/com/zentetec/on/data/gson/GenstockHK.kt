/*
 * Models a quote payload that Gson reads from JSON: a root object with eight named sections, each
 * a nested data class whose fields are almost all strings defaulting to "-". Gson fills the root
 * and every section from the keys given in @SerializedName, descending into nested objects and
 * into lists of bulk trades and short-sell trades. Keys absent from the JSON keep their Kotlin
 * defaults, because every constructor parameter has one and Kotlin then emits a no-argument
 * constructor that Gson uses. Nothing is parsed or computed here; each value stays the raw string
 * from the payload.
 */
package com.zentetec.on.data.gson

import com.google.gson.annotations.SerializedName

/**
 * Each section defaults to a fresh instance, so reading a section is never null unless the JSON
 * itself sets it so. hasGenstockData has no annotation, so Gson matches it by its property name
 * and it starts false. This is a plain class, so == on two instances compares identity, unlike its
 * data-class sections.
 */
class GenstockHK(
    @SerializedName("real") var real: Real = Real(),
    @SerializedName("opening") var opening: Opening = Opening(),
    @SerializedName("daily") var daily: Daily = Daily(),
    @SerializedName("adr") var adr: Adr = Adr(),
    @SerializedName("type") var type: Type = Type(),
    @SerializedName("bulkTrade") var bulkTrade: BulkTrade = BulkTrade(),
    @SerializedName("shortPut") var shortPut: ShortPut = ShortPut(),
    @SerializedName("calculation") var calculation: Calculation = Calculation(),

    var hasGenstockData: Boolean = false
) {
    /**
     * The nine price and volume strings default to "-", but the three trailing blocks default to
     * null, so a payload without, say, "vcmTrigger" leaves vcmTrigger null and callers must check
     * it before reading coolingOffStartTime.
     */
    data class Real(
        @SerializedName("ltt") var ltt: String = "-",   // last trade time
        @SerializedName("np") var np: String = "-",     // nominal price
        @SerializedName("iep") var iep: String = "-",
        @SerializedName("iev") var iev: String = "-",
        @SerializedName("ltp") var ltp: String = "-",   // last trade price
        @SerializedName("vol") var vol: String = "-",   // Volume
        @SerializedName("tvr") var tvr: String = "-",   // turnover
        @SerializedName("dyh") var dyh: String = "-",   // Day High
        @SerializedName("dyl") var dyl: String = "-",   // Day Low

        @SerializedName("referencePrice") var referencePrice: ReferencePrice? = null,
        @SerializedName("orderImbalance") var orderImbalance: OrderImbalance? = null,
        @SerializedName("vcmTrigger") var vcmTrigger: VcmTrigger? = null
    ) {
        /**
         * The payload spells two keys with a capital first letter ("UpperPrice", "LowerPrice");
         * Gson matches names case-sensitively, so the annotations keep that casing while the
         * Kotlin properties stay lowerCamel.
         */
        data class ReferencePrice(
            @SerializedName("referencePrice") var referencePrice: String = "-",
            @SerializedName("UpperPrice") var upperPrice: String = "-",
            @SerializedName("LowerPrice") var lowerPrice: String = "-"
        )

        /**
         * Direction and quantity are kept as the payload's strings, with no check that they agree
         * or are numeric.
         */
        data class OrderImbalance(
            @SerializedName("orderImbalanceDirection") var orderImbalanceDirection: String = "-",
            @SerializedName("orderImbalanceQuantity") var orderImbalanceQuantity: String = "-"
        )

        /**
         * Even when the block is present, any of its five keys that is missing reads as "-".
         */
        data class VcmTrigger(
            @SerializedName("vcmUpperPrice") var vcmUpperPrice: String = "-",
            @SerializedName("vcmLowerPrice") var vcmLowerPrice: String = "-",
            @SerializedName("vcmReferencePrice") var vcmReferencePrice: String = "-",
            @SerializedName("coolingOffStartTime") var coolingOffStartTime: String = "-",
            @SerializedName("coolingOffEndTime") var coolingOffEndTime: String = "-"
        )
    }

    /**
     * Wraps the single "openPrice" key of the opening object; a missing key leaves "-".
     */
    data class Opening(
        @SerializedName("openPrice") var openPrice: String = "-",   // opening price
    )

    /**
     * relatedStock and relatedSZStock default to "" rather than "-", so a check for an absent
     * mapping must test for empty, not for "-". usCode is a list that defaults to empty when the
     * key is missing. volume15 and volume30 carry no annotation, so Gson matches them by their
     * property names.
     */
    data class Daily(
        @SerializedName("name") var name: String = "-",
        @SerializedName("nameChi") var nameChi: String = "-",
        @SerializedName("preCPrice") var preCPrice: String = "-",   // previous close price
        @SerializedName("lotSize") var lotSize: String = "-",
        @SerializedName("currCode") var currCode: String = "-", // currency code
        @SerializedName("currUnit") var currUnit: String = "-", // currency unit

        @SerializedName("sspnFlag") var sspnFlag: String = "-",
        @SerializedName("instType") var instType: String = "-",
        @SerializedName("spCode") var spCode: String = "-",

        @SerializedName("tenDayHigh") var tenDayHigh: String = "-",   // ten day high
        @SerializedName("tenDayLow") var tenDayLow: String = "-",   // ten day low
        @SerializedName("mthHigh") var mthHigh: String = "-",   // month high
        @SerializedName("mthLow") var mthLow: String = "-",   // month low
        @SerializedName("wk52High") var wk52High: String = "-", // 52-week high
        @SerializedName("wk52Low") var wk52Low: String = "-", // 52-week low

        @SerializedName("ma10") var ma10: String = "-",
        @SerializedName("ma20") var ma20: String = "-",
        @SerializedName("ma50") var ma50: String = "-",

        @SerializedName("rsi10") var rsi10: String = "-",
        @SerializedName("rsi14") var rsi14: String = "-",
        @SerializedName("rsi20") var rsi20: String = "-",

        @SerializedName("dividend") var dividend: String = "-",
        @SerializedName("eps") var eps: String = "-",

        @SerializedName("cnvRatio") var cnvRatio: String = "-", // conversion ratio
        @SerializedName("stkPrice") var stkPrice: String = "-",   // strike price
        @SerializedName("stkPrice1") var stkPrice1: String = "-",   // strike price 1
        @SerializedName("stkPrice2") var stkPrice2: String = "-",   // strike price 2
        @SerializedName("maturity") var maturity: String = "-", // maturity date

        @SerializedName("usCode") var usCode: List<String> = listOf(),
        @SerializedName("uaCode") var uaCode: String = "-", // underlying asset code
        @SerializedName("cpType") var cpType: String = "-", // call put type

        @SerializedName("cbbcCPrice") var cbbcCPrice: String = "-", // cbbc call price
        @SerializedName("parentType") var parentType: String = "-",

        @SerializedName("relatedStock") var relatedStock: String = "", // mapping stock code
        @SerializedName("relatedSZStock") var relatedSZStock: String = "",
        @SerializedName("issuedShare") var issuedShare: String = "-",

        @SerializedName("gearing") var gearing: String = "-",
        @SerializedName("premium") var premium: String = "-",

        @SerializedName("vcmFlag") var vcmFlag: String = "-",
        @SerializedName("casFlag") var casFlag: String = "-",
        @SerializedName("rsi10AvgUp") var rsi10AvgUp: String = "-",
        @SerializedName("rsi10AvgDown") var rsi10AvgDown: String = "-",
        @SerializedName("rsi14AvgUp") var rsi14AvgUp: String = "-",
        @SerializedName("rsi14AvgDown") var rsi14AvgDown: String = "-",
        @SerializedName("rsi20AvgUp") var rsi20AvgUp: String = "-",
        @SerializedName("rsi20AvgDown") var rsi20AvgDown: String = "-",
        @SerializedName("productType") var productType: String = "-",

        // Not part of the JSON payload
        var volume15: String = "-",
        var volume30: String = "-"
    ) {

        // True only when productType is exactly "15": the default "-", "015" or " 15" all give
        // false, since no trimming or numeric parsing happens.
        fun isInline() = productType == "15"
    }

    /**
     * Four strings read from the "adr" object; none is derived from the other sections.
     */
    data class Adr(
        @SerializedName("price") var price: String = "-",   // adr price
        @SerializedName("change") var change: String = "-",
        @SerializedName("pctChange") var pctChange: String = "-",
        @SerializedName("diff") var diff: String = "-",
    )

    /**
     * Wraps one key that is also called "type", so the payload nests it as {"type":{"type":"..."}}
     * and the value is read as type.type.
     */
    data class Type(
        @SerializedName("type") var type: String = "-"
    )

    /**
     * Outer keys are capitalized in the payload. A missing "Trade" gives an empty list, so
     * iterating it is safe without a null check.
     */
    data class BulkTrade(
        @SerializedName("StockNo") var stockNo: String = "-",
        @SerializedName("Company") var company: String = "-",
        @SerializedName("Trade") var trade: List<Trade> = listOf()
    ) {
        /**
         * One date's entry; this Trade is BulkTrade.Trade, a type separate from ShortPut.Trade
         * despite the shared simple name.
         */
        data class Trade(
            @SerializedName("Date") var date: String = "-",
            @SerializedName("Transaction") var transaction: List<Transaction> = listOf()
        ) {
            /**
             * "Qty_price" is kept as one unsplit string; quantity and price are not separated
             * here.
             */
            data class Transaction(
                @SerializedName("Qty_price") var qtyPrice: String = "-"
            )
        }
    }

    /**
     * Uses the same three outer keys as BulkTrade, but each trade here is flat, with no nested
     * transaction list.
     */
    data class ShortPut(
        @SerializedName("StockNo") var stockNo: String = "-",
        @SerializedName("Company") var company: String = "-",
        @SerializedName("Trade") var trade: List<Trade> = listOf()
    ) {
        /**
         * Quantity, amount and price for one date arrive as separate strings; no relation among
         * them is checked or computed.
         */
        data class Trade(
            @SerializedName("Date") var date: String = "-",
            @SerializedName("Qty") var qty: String = "-",
            @SerializedName("Amount") var amount: String = "-",
            @SerializedName("Price") var price: String = "-",
        )
    }

    /**
     * Although several names suggest derived figures, nothing is calculated in this class; every
     * value arrives from the "calculation" object as a string, and any missing key reads as "-".
     */
    data class Calculation(
        @SerializedName("pe") var pe: String = "-",
        @SerializedName("change") var change: String = "-",
        @SerializedName("pctChange") var pctChange: String = "-",
        @SerializedName("marketValue") var marketValue: String = "-",
        @SerializedName("relatedPrice") var relatedPrice: String = "-",
        @SerializedName("relatedChange") var relatedChange: String = "-",
        @SerializedName("relatedPercentage") var relatedPercentage: String = "-",
        @SerializedName("relatedDiff") var relatedDiff: String = "-",
        @SerializedName("spread") var spread: String = "-",
        @SerializedName("uaName") var uaName: String = "-",
        @SerializedName("uaPrice") var uaPrice: String = "-",
        @SerializedName("uaChange") var uaChange: String = "-",
        @SerializedName("uaPercentage") var uaPercentage: String = "-",
        @SerializedName("usName") var usName: String = "-",
        @SerializedName("usPrice") var usPrice: String = "-",
        @SerializedName("usChange") var usChange: String = "-",
        @SerializedName("usPercentage") var usPercentage: String = "-",
    )
}
