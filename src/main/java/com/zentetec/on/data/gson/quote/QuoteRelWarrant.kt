/*
 * Maps one JSON record with upper-case keys, such as SECURITY_CODE and GEARING_RATIO, onto a Gson
 * data class. Every value arrives as a String, including dates, day counts, prices and ratios, so
 * any arithmetic or sorting needs parsing first.
 */
package com.zentetec.on.data.gson.quote

import com.google.gson.annotations.SerializedName

data class QuoteRelWarrant(
    @SerializedName("SECURITY_CODE")
    val sECURITYCODE: String,//單號
    @SerializedName("SHORT_NAME")
    val sHORTNAME: String,//正股
    @SerializedName("BIG5_CODE")
    val bIG5CODE: String,
    @SerializedName("ISSUER")
    val iSSUER: String,//發行人
    @SerializedName("STRIKE_PRICE")
    val sTRIKEPRICE: String,//行使
    @SerializedName("MATURITY_DATE")
    val mATURITYDATE:String,
    @SerializedName("DIFF_DAY")
    val dIFFDAY: String,//剩餘
    @SerializedName("PREMIUM")
    val pREMIUM: String,
    @SerializedName("GEARING_RATIO")
    val gEARINGRATIO: String,//槓桿
    @SerializedName("CONVERSION_RATIO")
    val cONVERSIONRATIO: String,//折算率
    @SerializedName("CBBC_CALL_PRICE")
    val cBBCCALLPRICE: String,
    @SerializedName("SHARES_TRADED")
    val sHARESTRADED: String//值
)
