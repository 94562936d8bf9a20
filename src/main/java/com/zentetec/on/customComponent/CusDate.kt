/*
 * Converts server timestamps in the "yyyy-MM-dd HH:mm:ss" layout into Chinese display text, and
 * converts between that layout and compact yyyyMMdd keys. The display builders start from a
 * pattern-shaped template string and replace each token literally with text from the private
 * helpers. Every helper parses its input with defaultServerFormat, so input in any other layout
 * throws ParseException. The SimpleDateFormat fields are shared by all calls and SimpleDateFormat
 * is not thread-safe, so one instance should be used from one thread at a time.
 */
package com.zentetec.on.customComponent

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CusDate {
    private val defaultServerFormat = SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss",
        Locale.CHINESE
    )
    private val monthFormat = SimpleDateFormat(
        "M月d日",
        Locale.CHINESE
    )
    private val timeFormat = SimpleDateFormat(
        "HH:mm",
        Locale.CHINESE
    )
    private val yearFormat = SimpleDateFormat(
        "yyyy年",
        Locale.CHINESE
    )
    private val listFormat = "yyyy年M月d日 (E) HH:mm"
    /**
     * Template for getOdnValidDateFormat; it has only month, day and weekday tokens.
     */
    private val odnFormat = "M月d日 (E)"

    private val dateFolderFormat = SimpleDateFormat(
        "yyyyMMdd",
        Locale.CHINESE
    )

    /**
     * Keeps only the calendar day, so a time of 14:30:05 and one of 00:00:00 on the same day give
     * the same yyyyMMdd folder name.
     */
    fun getDateFolder(pubDate:String): String {
        val date = defaultServerFormat.parse(pubDate)
        return dateFolderFormat.format(date)
    }

    /**
     * Empty input and "-" both return "-". Otherwise the patterns are chosen by the caller and new
     * formatters are built on each call; for example, "14:30:05" with "HH:mm:ss" → "HH:mm" gives
     * "14:30".
     */
    fun getDateFormat(value:String,currentFormat:String,resultFormat:String):String{
        if(value.isNotEmpty() && value != "-") {
            val fromFormat = SimpleDateFormat(currentFormat,Locale.CHINESE)
            val toFormat = SimpleDateFormat(resultFormat,Locale.CHINESE)
            val dvDate = fromFormat.parse(value)
            return toFormat.format(dvDate)
        }
        return "-"
    }

    /**
     * Expects yyyyMMdd input, which odnFormat(pubDate) turns into the server layout before the
     * helpers parse it. A Monday gives "<month>月<day>日 (一)" with no year and no time.
     */
    fun getOdnValidDateFormat(pubDate:String): String{
        var date = odnFormat
        date = date.replace("M月d日", "${getDate(odnFormat(pubDate))}")
        date = date.replace("E", "${getDayOfWeek(odnFormat(pubDate))}")
        return date
    }

    /**
     * The yyyyMMdd pattern has no time fields, so the rebuilt timestamp always ends in 00:00:00.
     */
    private fun odnFormat(pubDate:String): String {
        val dateFolderDate = dateFolderFormat.parse(pubDate)
        return defaultServerFormat.format(dateFolderDate)
    }

    /**
     * Same year is dropped; e.g. a Monday at 14:30 in the current year gives "<M>月<d>日 (一) 14:30".
     */
    fun getValidDateFormat(pubDate:String): String{
        var date = listFormat
        date = date.replace("yyyy年", getYear(pubDate))
        date = date.replace("M月d日", getDate(pubDate))
        date = date.replace("E", getDayOfWeek(pubDate))
        date = date.replace("HH:mm", getTime(pubDate))
        return date
    }

    fun getValidDateFormat(pubDate:String, editTime: String): String{
        // Branches are tried in order, so equal strings win before the empty check. An empty
        // pubDate can only be formatted without a ParseException when editTime is non-empty and
        // different.
        when {
            pubDate==editTime -> {
                var date = listFormat
                date = date.replace("yyyy年", getYear(pubDate))
                date = date.replace("M月d日", getDate(pubDate))
                date = date.replace("E", getDayOfWeek(pubDate))
                date = date.replace("HH:mm", getTime(pubDate))
                return date
            }
            editTime.isEmpty() -> {
                var date = listFormat
                date = date.replace("yyyy年", getYear(pubDate))
                date = date.replace("M月d日", getDate(pubDate))
                date = date.replace("E", getDayOfWeek(pubDate))
                date = date.replace("HH:mm", getTime(pubDate))
                return date
            }
            else -> {
                var date = listFormat
                date = date.replace("yyyy年", getYear(editTime))
                date = date.replace("M月d日", getDate(editTime))
                date = date.replace("E", getDayOfWeek(editTime))
                date = date.replace("HH:mm", getTime(editTime))
                return "$date 更新"
            }
        }
    }


    fun getContentValidDateFormat(pubDate:String, editTime: String): String{
        // Same branch order as getValidDateFormat(pubDate, editTime); only the edited case differs
        // in its output.
        when {
            pubDate==editTime -> {
                var date = listFormat
                date = date.replace("yyyy年", getYear(pubDate))
                date = date.replace("M月d日", getDate(pubDate))
                date = date.replace("E", getDayOfWeek(pubDate))
                date = date.replace("HH:mm", getTime(pubDate))
                return date
            }
            editTime.isEmpty() -> {
                var date = listFormat
                date = date.replace("yyyy年", getYear(pubDate))
                date = date.replace("M月d日", getDate(pubDate))
                date = date.replace("E", getDayOfWeek(pubDate))
                date = date.replace("HH:mm", getTime(pubDate))
                return date
            }
            else -> {
                var date = listFormat
                date = date.replace("yyyy年", getYear(editTime))
                date = date.replace("M月d日", getDate(editTime))
                date = date.replace("E", getDayOfWeek(editTime))
                date = date.replace("HH:mm", getTime(editTime))
                // Adds only pubDate's HH:mm after two tabs, so a 09:00 post edited at 14:30 ends
                // "14:30 更新\t\t09:00建立".
                return "$date 更新\t\t${getTime(pubDate)}建立"
            }
        }
    }

    /**
     * Compares year strings against the current clock, so the year is printed only for dates
     * outside the running year.
     */
    private fun getYear(year: String): String {
        val currentDate = yearFormat.format(Date())
        val date = yearFormat.format(defaultServerFormat.parse(year))

        if(currentDate == date) return ""
        return date
    }

    private fun getDate(date: String): String {
        return monthFormat.format(defaultServerFormat.parse(date))
    }
    private fun getTime(time: String): String {
        return timeFormat.format(defaultServerFormat.parse(time))
    }

    /**
     * Calendar uses the default time zone, which matches the parse, and its day-of-week constants
     * are mapped to the Chinese weekday character (Sunday is 日).
     */
    private fun getDayOfWeek(day: String): String {
        val calendar = Calendar.getInstance()
        calendar.time = defaultServerFormat.parse(day)
        return when(calendar.get(Calendar.DAY_OF_WEEK)){
            Calendar.MONDAY->"一"
            Calendar.TUESDAY->"二"
            Calendar.WEDNESDAY->"三"
            Calendar.THURSDAY->"四"
            Calendar.FRIDAY->"五"
            Calendar.SATURDAY->"六"
            Calendar.SUNDAY->"日"
            else ->""
        }
    }
}
