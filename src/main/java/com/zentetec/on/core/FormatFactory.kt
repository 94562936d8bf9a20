/*
 * Turns numeric strings and doubles into display text for prices, percentages, changes, amounts
 * and durations, and picks color and drawable resource IDs for rises and falls. Every function
 * lives in the companion object and keeps no state. Functions that append unit strings or read the
 * isHkColorTag setting go through App.getInstance(), so they need the application to be running.
 * The big-number formatters parse with strToDouble, pick a scale, divide, round through BigDecimal
 * and render with a pattern from getDecimalFormat(Int). The color and icon pickers build a fresh
 * SettingHolder on the default shared preferences at each call, so a changed setting applies on
 * the next call.
 */
package com.zentetec.on.core

import android.preference.PreferenceManager
import com.zentetec.on.R
import com.zentetec.on.data.sharedPreferences.SettingHolder
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale

/**
 * Holds no instance state; callers use the companion functions directly, such as
 * FormatFactory.formatPriceValue(...).
 */
class FormatFactory {
    companion object {

        /**
         * Uses the stock unit strings for both scaled cases, and appends a stock basic-unit string
         * to values below ten thousand.
         */
        fun formatPriceValueForStock(value: String, numOfDecimalPlaces: Int, roundingMode: RoundingMode = RoundingMode.HALF_EVEN): String {
            return formatPriceValue(value, numOfDecimalPlaces, R.string.ten_thousand_stock, R.string.hundred_million_stock, roundingMode, R.string.unit_stock)
        }

        /**
         * Same as the stock variant but with the money unit strings, including a basic unit for
         * small values.
         */
        fun formatPriceValueForDollar(value: String, numOfDecimalPlaces: Int, roundingMode: RoundingMode = RoundingMode.HALF_EVEN): String {
            return formatPriceValue(value, numOfDecimalPlaces, R.string.ten_thousand_money, R.string.hundred_million_money, roundingMode, R.string.unit_money)
        }

        /**
         * No basic-unit string is passed, so values below ten thousand come back as bare numbers.
         */
        fun formatPriceValue(value: String, numOfDecimalPlaces: Int, roundingMode: RoundingMode = RoundingMode.HALF_EVEN): String {
            return formatPriceValue(value, numOfDecimalPlaces, R.string.ten_thousand, R.string.hundred_million, roundingMode)
        }

        /**
         * Scales by powers of ten thousand rather than thousand. A magnitude of at least
         * 100,000,000 is divided by that and given idStrHundredMillion; a magnitude of at least
         * 10,000 is divided by 10,000 and given idStrTenThousand; smaller values are only rounded.
         * For example "123,456" at two places becomes 12.3456, rounds HALF_EVEN to 12.35, and is
         * shown as "12.35" plus the ten-thousand string. An idStrBasicUnit of 0 means no suffix
         * for small values.
         */
        fun formatPriceValue(value: String, numOfDecimalPlaces: Int, idStrTenThousand: Int, idStrHundredMillion: Int, roundingMode: RoundingMode = RoundingMode.HALF_EVEN, idStrBasicUnit: Int = 0): String {
            // Commas are stripped so grouped input parses, unparsable text becomes 0.0 through
            // strToDouble, and NaN or infinity are mapped to 0.0 because BigDecimal(Double) throws
            // on them.
            val double = strToDouble(value.replace(",", "")).let { if (it.isFinite()) it else 0.0 }
            val df: DecimalFormat = getDecimalFormat(numOfDecimalPlaces)
            return when {
                (double >= 1_0000_0000 || double <= -1_0000_0000) -> {
                    val divisor = 1_0000_0000.0
                    val result = calculateFraction(double, divisor)
                    // Rounding is done in BigDecimal with the caller's mode before DecimalFormat
                    // renders it, so the caller's mode decides the shown digits rather than
                    // DecimalFormat's default.
                    val formattedValue = BigDecimal(result).setScale(numOfDecimalPlaces, roundingMode).toDouble()
                    df.format(formattedValue) + App.getInstance().applicationContext.resources.getString(idStrHundredMillion)
                }
                (double >= 10000 || double <= -10000) -> {
                    val divisor = 10000.0
                    val result = calculateFraction(double, divisor)
                    val formattedValue = BigDecimal(result).setScale(numOfDecimalPlaces, roundingMode).toDouble()
                    df.format(formattedValue) + App.getInstance().applicationContext.resources.getString(idStrTenThousand)
                }
                else -> {
                    // Values under ten thousand in magnitude are rounded but never divided.
                    val formattedValue = BigDecimal(double).setScale(numOfDecimalPlaces, roundingMode).toDouble()
                    if (idStrBasicUnit != 0) {
                        df.format(formattedValue) + App.getInstance().applicationContext.resources.getString(idStrBasicUnit)
                    } else {
                        df.format(formattedValue)
                    }
                }
            }
        }

        /**
         * Scales by thousands: at least 1,000,000,000 gets the billion string, at least 1,000,000
         * the million string, and at least 1,000 the thousand string. Only the positive side is
         * tested, so negative values reach the plain branch unscaled. Commas are not stripped
         * here, so "1,000" parses to 0.0 through strToDouble.
         */
        fun formatPriceValueEng(value: String, numOfDecimalPlaces: Int, roundingMode: RoundingMode = RoundingMode.HALF_EVEN): String {
            val double = strToDouble(value).let { if (it.isFinite()) it else 0.0 }
            val df: DecimalFormat = getDecimalFormat(numOfDecimalPlaces)
            return when {
                double >= 1_000_000_000 -> {
                    val divisor = 1_000_000_000.0
                    val result = calculateFraction(double, divisor)
                    val formattedValue = BigDecimal(result).setScale(numOfDecimalPlaces, roundingMode).toDouble()
                    // For example 2,500,000 at one place is 2,500,000 / 1,000,000 = 2.5, shown as
                    // "2.5" plus the million string.
                    df.format(formattedValue) + App.getInstance().applicationContext.resources.getString(R.string.billion_eng)
                }
                double >= 1_000_000 -> {
                    val divisor = 1_000_000.0
                    val result = calculateFraction(double, divisor)
                    val formattedValue = BigDecimal(result).setScale(numOfDecimalPlaces, roundingMode).toDouble()
                    df.format(formattedValue) + App.getInstance().applicationContext.resources.getString(R.string.million_eng)
                }
                double >= 1000 -> {
                    val divisor = 1_000.0
                    val result = calculateFraction(double, divisor)
                    val formattedValue = BigDecimal(result).setScale(numOfDecimalPlaces, roundingMode).toDouble()
                    df.format(formattedValue) + App.getInstance().applicationContext.resources.getString(R.string.thousand_eng)
                }
                else -> {
                    df.format(BigDecimal(double).setScale(numOfDecimalPlaces, roundingMode).toDouble())
                }
            }
        }

        /**
         * Formats with the grouping pattern and appends a fixed suffix, using DecimalFormat's
         * default rounding.
         */
        fun formatPortfoPriceValue(value: Double, numOfDecimalPlaces: Int): String {
            val df: DecimalFormat = getDecimalFormat(numOfDecimalPlaces)
            val strValue = df.format(value)
            return try {
                strValue + "元"
            } catch (e: Exception) {
                e.printStackTrace()
                strValue
            }
        }

        /**
         * Normalizes a percentage string to a signed form with fixed places. For example "-3.456%"
         * at two places gives "-3.46%", and "5" gives "+5.00%".
         */
        fun formatPercentageValue(value: String?, numOfDecimalPlaces: Int): String {
            try {
                // Null, empty text or a place count of zero or less skips formatting; the input is
                // returned as is at the end, with null becoming "-".
                if (value != null && value.isNotEmpty() && numOfDecimalPlaces > 0) {
                    var isUpDown: String
                    var newValue: String
                    if (value.contains("-")) {
                        // Every minus sign is removed, not just a leading one, and a minus
                        // anywhere marks the value as negative.
                        newValue = value.replace(Regex("-"), "")
                        isUpDown = "-"
                    } else {
                        newValue = value
                        isUpDown = "+"
                    }
                    if (newValue.contains("%")) {
                        newValue = newValue.replace(Regex("%"), "")
                    }

                    // NaN and blank text count as zero. Any other unparsable text throws and is
                    // handled by the catch below.
                    val newDoubleValue = if ((newValue == "NaN" || newValue.isBlank())) {
                        0.0
                    } else {
                        newValue.toDouble()
                    }

                    // Zero gets no sign, so "-0" and "0" both render as the plain zero string.
                    isUpDown =
                            if (newDoubleValue.equals(0.0)) {
                                ""
                            } else {
                                isUpDown
                            }

                    return isUpDown + String.format("%." + numOfDecimalPlaces + "f", newDoubleValue) + "%"
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure the result is zero at the requested places, for example "0.00%" for
                // two.
                return String.format("%." + numOfDecimalPlaces + "f", 0.0) + "%"
            }

            return value ?: "-"
        }

        /**
         * A null value makes DecimalFormat.format throw, so the catch returns "null" from
         * toString().
         */
        fun formatChartValue(value: Double?, numOfDecimalPlaces: Int): String {
            return try {
                val df: DecimalFormat = getDecimalFormat(numOfDecimalPlaces)
                df.format(value)
            } catch (e: Exception) {
                value.toString()
            }
        }

        /**
         * Gives the sign prefix for a numeric string: "+" above zero, "-" below zero, and an empty
         * string for zero or unparsable text.
         */
        fun getOpearator(value: String): String {
            return if (value.toDoubleOrNull() != null && value.toDouble() > 0) {
                "+"
            } else if (value.toDoubleOrNull() != null && value.toDouble() < 0) {
                "-"
            } else {
                ""
            }
        }

        /**
         * Any parse failure yields 0.0, so callers cannot tell bad input from a real zero.
         */
        fun strToDouble(str: String): Double {
            return try {
                str.toDouble()
            } catch (e: Exception) {
                0.0
            }
        }

        /**
         * Same lenient parse as strToDouble, returning 0.0F on failure.
         */
        fun strToFloat(str: String): Float {
            return try {
                str.toFloat()
            } catch (e: Exception) {
                0.0F
            }
        }

        /**
         * Null or zero gives the unchanged color. Otherwise the raise color is chosen when
         * isHkColorTag equals the positive test. For example, with the flag true and value -1.2,
         * true == false is false, so the drop color is chosen.
         */
        fun getPriceTextColor(price: String): Int {
            val value = price.toDoubleOrNull()  // Convert string to double safely
            return if (value == null || value == 0.0) {
                // If the value is null or zero, return the 'unchanged' color
                R.color.txt_color_unchange
            } else {
                // Determine the color based on the value and user preference
                if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(App.getInstance().applicationContext)).isHkColorTag == value > 0) {
                    R.color.txt_color_raise
                } else {
                    R.color.txt_color_drop
                }
            }
        }

        /**
         * Works on text that may not parse as a number: any digit makes it signed, and a minus
         * anywhere counts as a fall, with the same flag mapping as getPriceTextColor. There is no
         * unchanged case, so "0.00" is colored like a rise. Text without digits, such as "-", gets
         * the news title color.
         */
        fun getPriceTextColorByInvalidString(price: String): Int {
            // check any number
            return if (Regex("\\d").containsMatchIn(price)) {
                if (price.contains("-")) {
                    if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(App.getInstance().applicationContext)).isHkColorTag) {
                        R.color.txt_color_drop
                    } else {
                        R.color.txt_color_raise
                    }
                } else {
                    if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(App.getInstance().applicationContext)).isHkColorTag) {
                        R.color.txt_color_raise
                    } else {
                        R.color.txt_color_drop
                    }
                }
            } else {
                R.color.news_title_text_color
            }
        }

        /**
         * Uses the same null-or-zero test as getPriceTextColor, so a value shown in the unchanged
         * color there gets the empty drawable here.
         */
        fun getPriceChangeIcon(price: String): Int {
            val value = price.toDoubleOrNull()  // Convert string to double safely
            return if (value == null || value == 0.0) {
                // If the value is null or zero, return the 'unchanged' icon
                R.drawable.empty
            } else {
                // Determine the icon based on whether the value is positive or negative and user preference
                if (value > 0) {
                    // If price increases
                    if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(App.getInstance().applicationContext)).isHkColorTag) {
                        // If Hong Kong color tagging is enabled, use green up arrow
                        R.drawable.arrow_green_up
                    } else {
                        // Otherwise use red up arrow
                        R.drawable.arrow_red_up
                    }
                } else {
                    // If price decreases
                    if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(App.getInstance().applicationContext)).isHkColorTag) {
                        // If Hong Kong color tagging is enabled, use red down arrow
                        R.drawable.arrow_red_down
                    } else {
                        // Otherwise use green down arrow
                        R.drawable.arrow_green_down
                    }
                }
            }
        }


        /**
         * Pairs isUp with isHkColorTag the same way getPriceChangeIcon does. With the flag set, a
         * rise uses the green drawable and a fall the red one; otherwise the two are reversed.
         */
        fun getRadarIcon(isUp: Boolean): Int {
            return if (isUp) {
                if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(App.getInstance().applicationContext)).isHkColorTag) {
                    R.drawable.btn_radar_green_up
                } else {
                    R.drawable.btn_radar_red_up
                }
            } else {
                if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(App.getInstance().applicationContext)).isHkColorTag) {
                    R.drawable.btn_radar_red_down
                } else {
                    R.drawable.btn_radar_green_down
                }
            }
        }

        /**
         * With isHkColorTag set, a rise gets the increasing candle color and a fall the decreasing
         * one; with the flag cleared the two are swapped.
         */
        fun getChartUpDowmColor(isUp: Boolean): Int {
            return if (isUp) {
                if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(App.getInstance().applicationContext)).isHkColorTag) {
                    R.color.chart_candle_increasing_color
                } else {
                    R.color.chart_candle_decreasing_color
                }
            } else {
                if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(App.getInstance().applicationContext)).isHkColorTag) {
                    R.color.chart_candle_decreasing_color
                } else {
                    R.color.chart_candle_increasing_color
                }
            }
        }

        /**
         * Only the sign of colorIdx matters. Positive follows the rise rule and negative the fall
         * rule, as in getPriceTextColor, and zero gives the unchanged color.
         */
        fun getMainOverallColor(colorIdx: Int): Int {
            return if (colorIdx > 0) {
                if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(App.getInstance().applicationContext)).isHkColorTag) {
                    R.color.txt_color_raise
                } else {
                    R.color.txt_color_drop
                }
            } else if (colorIdx < 0){
                if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(App.getInstance().applicationContext)).isHkColorTag) {
                    R.color.txt_color_drop
                } else {
                    R.color.txt_color_raise
                }
            } else {
                R.color.txt_color_unchange
            }
        }

        /**
         * 技術指標顏色
         */
        fun getTechIndicatorColor(colorIdx: Int): Int {
            // Same sign mapping as getMainOverallColor, except that zero gets the orange indicator
            // color instead of the unchanged one.
            return if (colorIdx > 0) {
                if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(App.getInstance().applicationContext)).isHkColorTag) {
                    R.color.txt_color_raise
                } else {
                    R.color.txt_color_drop
                }
            } else if (colorIdx < 0){
                if (SettingHolder(PreferenceManager.getDefaultSharedPreferences(App.getInstance().applicationContext)).isHkColorTag) {
                    R.color.txt_color_drop
                } else {
                    R.color.txt_color_raise
                }
            } else {
                R.color.indicator_icon_orange
            }
        }

        /**
         * Builds a pattern with comma grouping and at least one integer digit, followed by exactly
         * numOfDecimalPlaces fixed decimals. For example 2 gives "##,###,###,###,##0.00", which
         * formats 1234.5 as "1,234.50". Zero or a negative count gives no decimal point. A new
         * instance is made on each call and uses the default locale's symbols.
         */
        fun getDecimalFormat(numOfDecimalPlaces: Int): DecimalFormat {
            val builder = java.lang.StringBuilder("##,###,###,###,##0")
            if (numOfDecimalPlaces > 0) {
                builder.append(".")
                for (idx in 0 until numOfDecimalPlaces) {
                    builder.append("0")
                }
            }
            return DecimalFormat(builder.toString())
        }

        /**
         * Gives the percent change from old to new in parentheses, at two places, with an explicit
         * plus for non-negative results. For example old 50 and new 55 give "(+10.00%)". An old
         * value that is zero or unparsable gives "(+0.00%)".
         */
        fun calcPercentage(strOld: String, strNew: String): String {
            val oldPrice = strToDouble(strOld)
            val newPrice = strToDouble(strNew)
            val result = if (oldPrice != 0.0) {
                (((newPrice - oldPrice) / oldPrice) * 100)
            } else {
                0.0
            }
            return if (result < 0) {
                "(" + String.format("%.2f", result) + "%)"
            } else {
                "(+" + String.format("%.2f", result) + "%)"
            }
        }

        /**
         * Same as the two-place version, with the place count taken from the caller.
         */
        fun calcPercentage(strOld: String, strNew: String, numOfDecimalPlaces: Int): String {
            val oldPrice = strToDouble(strOld)
            val newPrice = strToDouble(strNew)
            val result = if (oldPrice != 0.0) {
                (((newPrice - oldPrice) / oldPrice) * 100)
            } else {
                0.0
            }
            return if (result < 0) {
                "(" + String.format("%." + numOfDecimalPlaces + "f", result) + "%)"
            } else {
                "(+" + String.format("%." + numOfDecimalPlaces + "f", result) + "%)"
            }
        }

        /**
         * Derives the old price as new minus the difference, then computes the percent change
         * relative to it. For example new 110 and difference 10 give old 100, shown as "+10.00%"
         * at two places.
         */
        fun calcPercentageByDifference(strNew: String, strDifference: String, numOfDecimalPlaces: Int): String {
            val newPrice = strToDouble(strNew)
            val difference = strToDouble(strDifference)
            val oldPrice = newPrice - difference
            // When new equals the difference the old price is zero, so the result is 0.0 and the
            // sign still follows the difference, for example "+0.00%".
            val result = if (oldPrice != 0.0) {
                (((newPrice - oldPrice) / oldPrice) * 100)
            } else {
                0.0
            }
            // The sign comes from the difference, not the result. A negative result already
            // carries its own minus, so the added "-" doubles it and the replace collapses "--" to
            // one, for example -5.00 becomes "-5.00%".
            return if (difference < 0) {
                ("-" + String.format("%." + numOfDecimalPlaces + "f", result) + "%")
                    .replace("--", "-", true)
            } else if (difference > 0) {
                "+" + String.format("%." + numOfDecimalPlaces + "f", result) + "%"
            } else {
                "" + String.format("%." + numOfDecimalPlaces + "f", result) + "%"
            }
        }

        /**
         * Two-place variant of calcPercentageByDifference, with the same sign handling.
         */
        fun calcPercentageByDifference(strNew: String, strDifference: String): String {
            val newPrice = strToDouble(strNew)
            val difference = strToDouble(strDifference)
            val oldPrice = newPrice - difference
            val result = if (oldPrice != 0.0) {
                (((newPrice - oldPrice) / oldPrice) * 100)
            } else {
                0.0
            }
            return if (difference < 0) {
                ("-" + String.format("%.2f", result) + "%")
                    .replace("--", "-", true)
            } else if (difference > 0) {
                "+" + String.format("%.2f", result) + "%"
            } else {
                "" + String.format("%.2f", result) + "%"
            }
        }

        /**
         * Defaults to three decimal places.
         */
        fun getChangeValueFormat(change: String): String {
            return getChangeValueFormat(change, 3)
        }

        /**
         * Empty text or "-" passes through as "-". Zero and negatives get no added sign and
         * positives get "+", for example "1.5" at three places gives "+1.500".
         */
        fun getChangeValueFormat(change: String, numOfDecimalPlaces: Int): String {
            if (change.isNotEmpty() && change != "-") {
                val f: Float = change.toFloatOrNull()!!
                return if(f <= 0){
                    String.format("%." + numOfDecimalPlaces + "f", f)
                } else {
                    "+" + String.format("%." + numOfDecimalPlaces + "f", f)
                }
            } else {
                return "-"
            }
        }

        /**
         * Defaults to three decimal places.
         */
        fun getValueFormat(change: String, showZero: Boolean = true): String {
            return getValueFormat(change, 3, showZero)
        }

        /**
         * Adds no plus sign, unlike getChangeValueFormat. Empty, "-", unparsable or zero input
         * gives the fallback: zero at the requested places when showZero is true, such as "0.000",
         * and "-" otherwise.
         */
        fun getValueFormat(change: String, numOfDecimalPlaces: Int, showZero: Boolean = true): String {
            var result = if (showZero) {
                String.format("%." + numOfDecimalPlaces + "f", 0.0F)
            } else {
                "-"
            }

            if (change.isNotEmpty() && change != "-") {
                val f: Float? = change.toFloatOrNull()
                if (f != null && f != 0.0F) {
                    result = String.format("%." + numOfDecimalPlaces + "f", f)
                }
            }

            return result
        }

        /**
         * Multiplies the held amount by the price. If either fails to parse, the cost is 0.0.
         */
        fun getCost(strHeldAmount: String, strPrice: String): Double {
            try {
                val heldAmount = strHeldAmount.toDoubleOrNull()
                val price = strPrice.toDoubleOrNull()

                return if (heldAmount != null && price != null) {
                    heldAmount * price
                } else {
                    0.0
                }
            } catch (e: Exception) {
                // Handle other potential exceptions
                return 0.0
            }
        }

        /**
         * Rounds to a whole number with grouping, for example "1234.6" gives "1,235". Unparsable
         * text comes back unchanged.
         */
        fun getHeldAmount(value: String): String {
            return try {
                getDecimalFormat(0).format(value.toDouble())
            } catch (e: Exception) {
                value
            }
        }

        /**
         * Uses "$" as the prefix.
         */
        fun getDecimalFormat(value: String): String {
            return getDecimalFormat(value, "$")
        }

        /**
         * Formats as a grouped whole number after the prefix, for example "1234567" with "$" gives
         * "$1,234,567". Any fraction is rounded away by DecimalFormat. Empty text, "-" or
         * unparsable input gives "-".
         */
        fun getDecimalFormat(value: String, prefix: String): String {
            if (value.isNotEmpty() && value != "-") {
                try {
                    val decimalFormat = DecimalFormat("##,###,###,###,##0")
                    return prefix + decimalFormat.format(value.toDouble())
                } catch (e: Exception) {
                    return "-"
                }
            }
            return "-"
        }

        /**
         * Splits at the first dot so only the integer part goes through getDecimalFormat, and the
         * decimal digits are appended as written. For example "1234.50" with "$" gives
         * "$1,234.50". When nothing follows the dot, as in "1234.", no decimal part is added.
         */
        fun getDecimalFormatWithDecimalPoint(value: String, prefix: String): String {
            var valueInt = ""
            var valueDecimalPoint = ""
            if (value.contains(".")) {
                val splitList = value.split(".")
                valueInt = splitList[0]
                valueDecimalPoint = splitList[1]
            } else {
                valueInt = value
            }

            return if (valueDecimalPoint.isNotBlank()){
                "${getDecimalFormat(valueInt, prefix)}.${valueDecimalPoint}"
            } else {
                getDecimalFormat(valueInt, prefix)
            }
        }

        /**
         * convert mSec to hour:minute:second, or minute:second when under an hour
         */
        fun timeFormat(mSec: Long): String {
            // For example 3,725,000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds, shown
            // as "1:02:05"; 65,000 ms gives "1:05". Hours do not wrap at 24.
            val seconds = (mSec / 1000) % 60
            val minutes = ((mSec / 1000) / 60) % 60
            val hours = ((mSec / 1000) / 3600)

            return if (hours > 0) {
                String.format(Locale.US, "%01d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format(Locale.US, "%01d:%02d", minutes, seconds)
            }
        }

        /**
         * Truncates toward zero at the given scale, for example "1.239" at two places gives "1.23"
         * and "-1.239" gives "-1.23". BigDecimal(String) throws on text that is not a number.
         */
        fun getValueStrRoundDown(value: String, numOfDecimalPlaces: Int): String{
            return BigDecimal(value)
                .setScale(numOfDecimalPlaces, RoundingMode.DOWN)
                .toString()
        }

        /**
         * Rounds away from zero, for example "1.231" at two places gives "1.24" and "-1.231" gives
         * "-1.24". Non-numeric text throws, as in the round-down variant.
         */
        fun getValueStrRoundUp(value: String, numOfDecimalPlaces: Int): String{
            return BigDecimal(value)
                .setScale(numOfDecimalPlaces, RoundingMode.UP)
                .toString()
        }

        /**
         * Divides in Double, so the scaled value can carry floating-point error before BigDecimal
         * rounds it.
         */
        private fun calculateFraction(number: Double, divisor: Double): Double {
            return number / divisor
        }

        /**
         * Profit is the held value minus cost, so a loss comes out negative.
         */
        fun getEarn(cost: Double, heldValue: Double): Double {
            return heldValue - cost
        }

        /**
         * Gives the percent profit on cost, for example earn 25 on cost 200 gives 12.5. Zero earn
         * or zero cost gives 0.0 instead of dividing by zero.
         */
        fun getEarnPct(earn: Double, cost: Double): Double {
            return if (earn == 0.0 || cost == 0.0) {
                0.0
            } else {
                earn / cost * 100
            }
        }
    }
}
